package com.gardelia.app.traficamera;

import android.content.Context;
import android.speech.tts.TextToSpeech;

import com.amap.api.navi.AMapNaviListener;
import com.amap.api.navi.model.AMapNaviInfo;
import com.amap.api.navi.model.AMapNaviLocation;

import java.util.Locale;

/**
 * Speaks text with Android's TextToSpeech, one engine for the whole app. As a navigation listener
 * it speaks the navigator's guidance texts. Text given before the engine is ready is dropped.
 */
public class TTSController implements AMapNaviListener, TextToSpeech.OnInitListener {
	private static TTSController instance;

	private final Context context;
	private TextToSpeech tts;
	private boolean ready = false;

	private TTSController(Context context) {
		this.context = context;
	}

	public static synchronized TTSController getInstance(Context context) {
		if (instance == null) {
			instance = new TTSController(context.getApplicationContext());
		}
		return instance;
	}

	/**
	 * Starts the engine; a second call before destroy keeps the running one.
	 */
	public void init() {
		if (tts == null) {
			ready = false;
			tts = new TextToSpeech(context, this);
		}
	}

	@Override
	public void onInit(int status) {
		if (status == TextToSpeech.SUCCESS && tts != null) {
			tts.setLanguage(Locale.CHINESE);
			ready = true;
		}
	}

	/**
	 * Queued after what is being spoken.
	 */
	public void playText(String text) {
		if (ready) {
			tts.speak(text, TextToSpeech.QUEUE_ADD, null, null);
		}
	}

	public void stopSpeaking() {
		if (tts != null) {
			tts.stop();
		}
	}

	public void destroy() {
		if (tts != null) {
			tts.shutdown();
			tts = null;
		}
		ready = false;
	}

	@Override
	public void onGetNavigationText(int type, String text) {
		playText(text);
	}

	@Override
	public void onInitNaviFailure() {
	}

	@Override
	public void onInitNaviSuccess() {
	}

	@Override
	public void onStartNavi(int type) {
	}

	@Override
	public void onTrafficStatusUpdate() {
	}

	@Override
	public void onLocationChange(AMapNaviLocation location) {
	}

	@Override
	public void onEndEmulatorNavi() {
	}

	@Override
	public void onArriveDestination() {
	}

	@Override
	public void onCalculateRouteSuccess() {
	}

	@Override
	public void onCalculateRouteFailure(int errorCode) {
	}

	@Override
	public void onReCalculateRouteForYaw() {
	}

	@Override
	public void onReCalculateRouteForTrafficJam() {
	}

	@Override
	public void onArrivedWayPoint(int wayPointIndex) {
	}

	@Override
	public void onGpsOpenStatus(boolean enabled) {
	}

	@Override
	public void onNaviInfoUpdated(AMapNaviInfo naviInfo) {
	}
}
