/*
 * Tests the record-ranking page. Records are posted under fresh device ids with known counts, and
 * rows are read from the list adapter into a map keyed by the shown nickname. The first test
 * checks counts, shared ranks for ties and the own-device label "我". The second makes the first
 * download fail by routing all connections to an unused proxy, restores direct access, and checks
 * that a tap on the page retries and fills the list.
 */
package com.gardelia.app.traficamera.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.gardelia.app.traficamera.MainActivity;
import com.gardelia.app.traficamera.R;
import com.gardelia.app.traficamera.Screens;
import com.gardelia.app.traficamera.util.ConfigReader;
import com.gardelia.app.tramera.data.CameraCaptureRecord;
import com.gardelia.app.tramera.rpc.CaptureRecordsService;
import com.gardelia.stubserver.StubServer;

import java.net.InetSocketAddress;
import java.net.ProxySelector;
import java.sql.Timestamp;
import java.util.HashMap;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class RecordRankFragmentTest {

	@Test
	public void ranksDevicesByRecordCountWithTiesSharingARank() {
		MainActivity activity = Screens.open(0);
		// A unique tag keeps these rows apart from data left by earlier runs.
		String tag = "rank" + System.nanoTime();
		post(tag + "-lead", tag + "-lead", 3);
		post(tag + "-tieA", tag + "-tieA", 2);
		post(tag + "-tieB", tag + "-tieB", 2);
		// This record uses the device's own id, so its row must appear as "我" rather than under
		// the posted nickname.
		post(ConfigReader.getDeviceId(), tag + "-me", 1);

		Screens.pick(activity, 4);
		ListView list = (ListView) activity.findViewById(R.id.rec_rank_listview_rank);
		settleUntil(() -> list.getAdapter() != null);
		Map<String, String[]> rows = rows(activity);

		String[] lead = rows.get(tag + "-lead");
		String[] tieA = rows.get(tag + "-tieA");
		String[] tieB = rows.get(tag + "-tieB");
		assertEquals("3", lead[1]);
		assertEquals("2", tieA[1]);
		assertEquals("2", tieB[1]);
		// Two devices with two records each must show the same rank label.
		assertEquals(tieA[0], tieB[0]);
		// Only relative ranks are checked, since other data may rank above the lead; the tie must
		// come right after it, with no gap.
		assertEquals(rank(lead[0]) + 1, rank(tieA[0]));
		// This device's own row shows "我", never its nickname.
		assertTrue(rows.containsKey("我"));
		assertFalse(rows.containsKey(tag + "-me"));
		assertEquals(View.INVISIBLE, activity.findViewById(R.id.download_failed_hint_refresh).getVisibility());
	}

	@Test
	public void aFailedDownloadShowsTheHintAndATapRetries() {
		// The record below is posted while the network is still direct.
		StubServer.start();
		String tag = "rankRetry" + System.nanoTime();
		post(tag, tag, 1);
		MainActivity activity = openWhileTheServerIsUnreachable();
		View hint = activity.findViewById(R.id.download_failed_hint_refresh);
		assertEquals(View.VISIBLE, hint.getVisibility());
		assertEquals(View.INVISIBLE, activity.findViewById(R.id.rank_header).getVisibility());
		assertEquals(":) 下载违章分享排行榜数据失败，请稍后重试。", ShadowToast.getTextOfLatestToast());
		// The failed download leaves the list empty; `rows` returns an empty map when there is no
		// adapter.
		assertFalse(rows(activity).containsKey(tag));

		// A tap on the page's root view starts a new download, now with direct access.
		activity.getFragmentManager().findFragmentById(R.id.container).getView().performClick();
		settleUntil(() -> hint.getVisibility() == View.INVISIBLE);
		assertEquals(View.VISIBLE, activity.findViewById(R.id.rank_header).getVisibility());
		assertEquals("1", rows(activity).get(tag)[1]);
	}

	/** Opens the rank page while every connection goes through a proxy that nobody runs. */
	private static MainActivity openWhileTheServerIsUnreachable() {
		ProxySelector direct = ProxySelector.getDefault();
		// Every connection is sent to a proxy on local port 9, so the download fails.
		ProxySelector.setDefault(ProxySelector.of(new InetSocketAddress("127.0.0.1", 9)));
		try {
			MainActivity activity = Screens.open(4);
			View hint = activity.findViewById(R.id.download_failed_hint_refresh);
			// Waits until the failure hint shows, so the failed attempt is over before direct
			// access returns.
			settleUntil(() -> hint.getVisibility() == View.VISIBLE);
			return activity;
		} finally {
			// Restores the previous selector even if opening fails, so later connections and other
			// tests go direct.
			ProxySelector.setDefault(direct);
		}
	}

	/** Runs the main looper until {@code done} holds, for at most half a minute. */
	private static void settleUntil(BooleanSupplier done) {
		for (int i = 0; i < 20 && !done.getAsBoolean(); i++) {
			Screens.settle();
		}
		assertTrue(done.getAsBoolean());
	}

	/**
	 * Posts `records` separate records, each of which must be accepted with a positive result.
	 */
	private static void post(String deviceId, String nickname, int records) {
		for (int i = 0; i < records; i++) {
			CameraCaptureRecord record = new CameraCaptureRecord();
			record.setCameraName(nickname + "-camera");
			record.setDate(new Timestamp(System.currentTimeMillis()));
			record.setUsername(deviceId);
			record.setNickname(nickname);
			assertTrue(CaptureRecordsService.addCameraCapRecord(record) > 0);
		}
	}

	/** The rows of the rank list as shown, by nickname: {rank, count}. */
	private static Map<String, String[]> rows(MainActivity activity) {
		ListView list = (ListView) activity.findViewById(R.id.rec_rank_listview_rank);
		Map<String, String[]> rows = new HashMap<String, String[]>();
		ListAdapter adapter = list.getAdapter();
		for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
			View row = adapter.getView(i, null, list);
			// A nickname shown twice keeps only the later row.
			rows.put(text(row, R.id.nickname), new String[] { text(row, R.id.rank), text(row, R.id.rec_count) });
		}
		return rows;
	}

	private static String text(View row, int id) {
		TextView view = (TextView) row.findViewById(id);
		assertNotNull(view);
		return view.getText().toString();
	}

	private static int rank(String label) {
		assertTrue(label, label.matches("第\\d+名"));
		// Drops the first and last characters of the label, e.g. "第12名" gives 12; the regex above
		// fails the test on any other form.
		return Integer.parseInt(label.substring(1, label.length() - 1));
	}
}
