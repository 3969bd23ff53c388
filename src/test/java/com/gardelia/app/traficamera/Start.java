/*
 * The run follows a fixed order: server, activity, optional drawer pick, then printing and
 * drawing. After the pick, a share chooser is printed instead of launched. Any other started
 * activity is built from its intent and replaces the one reported. The same settle call that lets
 * the loopers run also returns the last drawn frame, and that frame is what gets saved.
 */
package com.gardelia.app.traficamera;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.support.v4.widget.DrawerLayout;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import com.gardelia.stubserver.StubServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

/**
 * Starts the app the way its users meet it here: starts the stand-in servers, launches
 * MainActivity, opens drawer page -Dpage=N (0 to 10) when given, lets the loopers run, prints the
 * texts on screen and writes target/screen.png. Run by the README's start command; it checks
 * nothing.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

	@Test
	public void run() throws Exception {
		StubServer.start();
		Activity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		settle(activity);
		// Empty when -Dpage is absent, so no page is picked; a value that is not a number makes
		// parseInt throw.
		String page = System.getProperty("page", "");
		if (page.length() > 0) {
			int position = Integer.parseInt(page);
			ListView drawer = (ListView) activity.findViewById(R.id.navigation_drawer);
			((DrawerLayout) activity.findViewById(R.id.drawer_layout)).openDrawer(drawer);
			// Lets the drawer's opening run, so its rows exist as children before one is clicked.
			settle(activity);
			drawer.performItemClick(drawer.getChildAt(position), position, position);
			settle(activity);
			Intent started = shadowOf(activity).getNextStartedActivity();
			if (started != null && Intent.ACTION_CHOOSER.equals(started.getAction())) {
				Intent shared = started.getParcelableExtra(Intent.EXTRA_INTENT);
				System.out.println("[chooser] " + shared.getStringExtra(Intent.EXTRA_TEXT));
			} else if (started != null) {
				// Only one started activity is followed; any activity that it starts in turn is
				// not.
				activity = Robolectric.buildActivity(
				        Class.forName(started.getComponent().getClassName()).asSubclass(Activity.class),
				        started).setup().get();
				settle(activity);
			}
		}
		System.out.println("[screen] " + activity.getClass().getSimpleName());
		print(activity.getWindow().getDecorView());
		// Only the latest toast is printed, and only if one was shown during the run.
		Toast toast = ShadowToast.getLatestToast();
		if (toast != null) {
			System.out.println("[toast] " + ShadowToast.getTextOfLatestToast());
		}
		// Settled once more so the saved frame shows the final state of the screen.
		Bitmap bitmap = settle(activity);
		// A relative path resolved against the working directory; if the target folder is missing,
		// FileOutputStream throws.
		File png = new File("target/screen.png");
		try (FileOutputStream out = new FileOutputStream(png)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("[png] " + png.getAbsolutePath());
	}

	/**
	 * Runs the main looper, its clock included, while background work finishes, and draws the
	 * window as a screen would, so that animations such as the drawer's move on.
	 */
	private static Bitmap settle(Activity activity) throws InterruptedException {
		View root = activity.getWindow().getDecorView();
		// Sized from the decor view once; a root with zero width or height would make createBitmap
		// throw.
		Bitmap frame = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		for (int i = 0; i < 20; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			// Cleared to transparent before each draw, so the frame holds only the latest drawing.
			frame.eraseColor(0);
			root.draw(new Canvas(frame));
			// Real sleeps let background threads move on between looper steps.
			Thread.sleep(100);
		}
		shadowOf(Looper.getMainLooper()).idle();
		frame.eraseColor(0);
		root.draw(new Canvas(frame));
		return frame;
	}

	private static void print(View view) {
		// Hidden or zero-size views are skipped together with all their children.
		if (!view.isShown() || view.getWidth() == 0 || view.getHeight() == 0) {
			return;
		}
		if (view instanceof TextView) {
			CharSequence text = ((TextView) view).getText();
			// A TextView with empty text prints its hint instead.
			if (text.length() == 0) {
				text = ((TextView) view).getHint();
			}
			if (text != null && text.length() > 0) {
				System.out.println(text);
			}
		} else if (view instanceof ViewGroup) {
			// Groups are walked in child order; views that are neither text nor groups print
			// nothing.
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				print(group.getChildAt(i));
			}
		}
	}
}
