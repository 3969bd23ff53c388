package com.gardelia.app.traficamera;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.amap.api.maps.AMap;
import com.amap.api.maps.model.Marker;
import com.gardelia.stubserver.StubServer;

import java.lang.reflect.Field;

import java.time.Duration;
import java.util.List;

import org.robolectric.Robolectric;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/** Opens the app on a drawer page against the stand-in servers, as a user would. */
public final class Screens {

	private Screens() {
	}

	/** Starts the stand-in servers and MainActivity, and picks drawer page {@code page}. */
	public static MainActivity open(int page) {
		StubServer.start();
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		settle();
		if (page != 0) {
			pick(activity, page);
		}
		return activity;
	}

	/** Picks drawer page {@code page}, as a tap on its entry does. */
	public static void pick(MainActivity activity, int page) {
		ListView drawer = (ListView) activity.findViewById(R.id.navigation_drawer);
		drawer.performItemClick(drawer.getChildAt(page), page, page);
		settle();
	}

	/** The text of the TextView {@code id} under {@code view}. */
	public static String text(View view, int id) {
		return ((TextView) view.findViewById(id)).getText().toString();
	}

	/** The text of the TextView {@code id} on the activity's screen. */
	public static String text(Activity activity, int id) {
		return text(activity.getWindow().getDecorView(), id);
	}

	/** The markers on a map, in the order they were added (the map stand-in keeps them). */
	@SuppressWarnings("unchecked")
	public static List<Marker> markers(AMap map) {
		try {
			Field field = AMap.class.getDeclaredField("markers");
			field.setAccessible(true);
			return (List<Marker>) field.get(map);
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
	}

	/** Runs the main looper, its clock included, while background work finishes. */
	public static void settle() {
		for (int i = 0; i < 10; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			try {
				Thread.sleep(50);
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
		}
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Clicks a button that starts an AsyncTask and cancels the progress dialog before the task
	 * runs: the task waits in a paused executor. A cancel that interrupts a task talking to the
	 * stand-in server would fail its host lookup, and the failure is cached for later tests.
	 */
	public static void cancelBeforeItRuns(View button) {
		ShadowPausedAsyncTask.overrideExecutor(new PausedExecutorService());
		button.performClick();
		ShadowDialog.getLatestDialog().cancel();
		settle();
	}
}
