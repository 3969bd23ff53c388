/*
 * Checks that UiUtils.bindData fills a Spinner's adapter one way for a List and another way for an
 * array.
 */
package tdz.android;

import static org.junit.Assert.assertEquals;

import android.widget.Spinner;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class UiUtilsTest {

	@Test
	public void aListGetsAChooseEntryFirstAndAnArrayDoesNot() {
		Spinner spinner = new Spinner(RuntimeEnvironment.getApplication());
		// A List of two Integers gives three entries: 请选择 at index 0, then the items as strings,
		// so item 2 is "2".
		UiUtils.bindData(RuntimeEnvironment.getApplication(), spinner, Arrays.asList(1, 2));
		assertEquals(3, spinner.getAdapter().getCount());
		assertEquals("请选择", spinner.getAdapter().getItem(0));
		assertEquals("2", spinner.getAdapter().getItem(2));

		// Binding an array to the same spinner replaces the adapter and adds no first entry: two
		// items, with 京 first.
		UiUtils.bindData(RuntimeEnvironment.getApplication(), spinner, new String[] { "京", "津" });
		assertEquals(2, spinner.getAdapter().getCount());
		assertEquals("京", spinner.getAdapter().getItem(0));
	}
}
