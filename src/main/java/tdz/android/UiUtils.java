package tdz.android;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.Spinner;

import java.util.List;

/**
 * View and storage helpers shared by the screens.
 */
public class UiUtils {

	/**
	 * The first spinner entry of a list bound by bindData(Context, Spinner, List); its position 0
	 * means no choice.
	 */
	private static final String PLEASE_CHOOSE = "请选择";

	private UiUtils() {
	}

	/**
	 * The app's private files folder (writable, created if missing), without a trailing "/".
	 */
	public static String getFileData(Activity activity) {
		return activity.getFilesDir().getAbsolutePath();
	}

	/**
	 * Shows the items as they are.
	 */
	public static void bindData(Context context, Spinner spinner, String[] items) {
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(context, android.R.layout.simple_spinner_item, items);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinner.setAdapter(adapter);
	}

	/**
	 * Shows "请选择" at position 0, then each item's toString(), so item i sits at position i+1.
	 */
	public static void bindData(Context context, Spinner spinner, List<?> items) {
		String[] names = new String[items.size() + 1];
		names[0] = PLEASE_CHOOSE;
		for (int i = 0; i < items.size(); i++) {
			names[i + 1] = items.get(i).toString();
		}
		bindData(context, spinner, names);
	}

	/**
	 * Sets the list's height to the sum of its rows and dividers, so a ListView inside a
	 * ScrollView shows all rows. Call it after setAdapter.
	 */
	public static void setListViewHeightBasedOnChildren(ListView listView) {
		ListAdapter adapter = listView.getAdapter();
		int totalHeight = 0;
		for (int i = 0; i < adapter.getCount(); i++) {
			View item = adapter.getView(i, null, listView);
			item.measure(0, 0);
			totalHeight += item.getMeasuredHeight();
		}
		ViewGroup.LayoutParams params = listView.getLayoutParams();
		params.height = totalHeight + listView.getDividerHeight() * Math.max(adapter.getCount() - 1, 0);
		listView.setLayoutParams(params);
	}
}
