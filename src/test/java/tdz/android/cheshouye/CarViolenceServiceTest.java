/*
 * Pins how CarViolenceService.parseResult chooses its result from the status field of the JSON
 * text. Status 2001 gives the detailed subclass with its history list, 2000 gives the basic
 * result, 1002 throws IllegalArgumentException, 5000 throws another exception whose message names
 * the code, and a missing status gives null.
 */
package tdz.android.cheshouye;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.gardelia.app.cheshouye.car.CarViolenceQueryResult;
import com.gardelia.app.cheshouye.car.CarViolenceQueryResultBasic;

import org.junit.Test;

public class CarViolenceServiceTest {

	@Test
	public void status2001GivesTheDetailedResultWithItsList() throws Exception {
		CarViolenceQueryResultBasic r = CarViolenceService.parseResult(
		        "{\"status\":2001,\"count\":1,\"total_money\":200,\"total_score\":3,"
		        + "\"historys\":[{\"occur_date\":\"2014-05-01 10:00:00\",\"occur_area\":\"长安街\","
		        + "\"info\":\"违反禁令标志\",\"money\":200,\"fen\":3}]}");
		// The declared type is the basic class; only the detailed subclass carries getHistorys.
		assertTrue(r instanceof CarViolenceQueryResult);
		assertEquals(1, ((CarViolenceQueryResult) r).getHistorys().size());
		assertEquals(1, r.getCount());
	}

	@Test
	public void status2000GivesTheBasicResult() throws Exception {
		CarViolenceQueryResultBasic r = CarViolenceService.parseResult(
		        "{\"status\":2000,\"count\":0,\"total_money\":0,\"total_score\":0}");
		assertFalse(r instanceof CarViolenceQueryResult);
		assertEquals(2000, r.getStatus());
	}

	@Test(expected = IllegalArgumentException.class)
	public void status1002IsAnInputError() throws Exception {
		CarViolenceService.parseResult("{\"status\":1002}");
	}

	@Test
	public void status5000IsABusyError() {
		try {
			CarViolenceService.parseResult("{\"status\":5000}");
			// AssertionError is an Error, not an Exception, so the catch below lets it through and
			// the test fails when nothing is thrown.
			throw new AssertionError("no exception");
		} catch (Exception e) {
			// The busy error is not the input-error type, so a caller that catches
			// IllegalArgumentException for bad input does not also catch this one.
			assertFalse(e instanceof IllegalArgumentException);
			assertTrue(e.getMessage().contains("5000"));
		}
	}

	@Test
	public void aMissingStatusGivesNull() throws Exception {
		// With no status, the call returns null rather than throwing, so callers have to check for
		// null.
		assertNull(CarViolenceService.parseResult("{\"count\":0}"));
	}
}
