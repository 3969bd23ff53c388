/*
 * Pins the two static helpers of CaptureRecordsService that turn a direction code or a violation
 * type number into Chinese text, and the exceptions they throw for input outside what they handle.
 */
package com.gardelia.app.tramera.rpc;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class CaptureRecordsServiceTest {

	@Test
	public void directionsAreDescribedIgnoringCase() {
		assertEquals("从东向西", CaptureRecordsService.getDirectionDesc("E->W"));
		// Lower-case "w->e" gives the same text as "W->E".
		assertEquals("从西向东", CaptureRecordsService.getDirectionDesc("w->e"));
		assertEquals("从南向北", CaptureRecordsService.getDirectionDesc("S->N"));
		assertEquals("从北向南", CaptureRecordsService.getDirectionDesc("N->S"));
		// A combined code matches none of the four single directions and gets the unknown text.
		assertEquals("方向未知", CaptureRecordsService.getDirectionDesc("W->E,S->N"));
	}

	@Test(expected = NullPointerException.class)
	public void nullDirectionThrows() {
		// Null is not mapped to the unknown text; the call throws.
		CaptureRecordsService.getDirectionDesc(null);
	}

	@Test
	public void typeNamesFollowTheTypeCode() {
		assertEquals("违反禁令标志指示", CaptureRecordsService.getTypeName(0));
		assertEquals("违反限行规定", CaptureRecordsService.getTypeName(1));
		assertEquals("违反尾号限行规定", CaptureRecordsService.getTypeName(2));
	}

	@Test(expected = ArrayIndexOutOfBoundsException.class)
	public void unknownTypeThrows() {
		// Only codes 0 to 2 have names; 3 indexes past the end of the array the name is read from,
		// so the call throws instead of returning a default.
		CaptureRecordsService.getTypeName(3);
	}
}
