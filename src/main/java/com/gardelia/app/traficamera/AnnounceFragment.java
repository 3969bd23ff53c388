/*
 * On each view creation, builds the page URL from the configured server address plus a fixed path
 * and loads it into a WebView.
 */
package com.gardelia.app.traficamera;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.gardelia.app.traficamera.util.ConfigReader;

/**
 * Shows the server's announcement page.
 */
public class AnnounceFragment extends Fragment {

	/**
	 * Appended as is, so ConfigReader.getServerUrl() must end without a slash to avoid a double
	 * slash.
	 */
	private static final String ANNOUNCE_PATH = "/mobile/splash.html";

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
	        Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.activity_announce, container, false);
		WebView webView = (WebView) rootView.findViewById(R.id.announceWebView);
		webView.loadUrl(ConfigReader.getServerUrl() + ANNOUNCE_PATH);
		return rootView;
	}
}
