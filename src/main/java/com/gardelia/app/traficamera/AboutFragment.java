/*
 * Builds a page that shows the app name and the installed version name from the package manager.
 * Tapping the single button hands the check to the Umeng update agent.
 */
package com.gardelia.app.traficamera;

import android.app.Fragment;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.umeng.update.UmengUpdateAgent;

/**
 * Shows the app's name and version, with a button that checks for an update.
 */
public class AboutFragment extends Fragment implements View.OnClickListener {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
	        Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_about, container, false);
		((TextView) rootView.findViewById(R.id.txtAppName)).setText(R.string.app_name);
		// Starts as an empty string, so if the lookup throws, the version view shows nothing
		// instead of null.
		String version = "";
		try {
			version = getActivity().getPackageManager().getPackageInfo(
			        getActivity().getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			// The running package is always found.
		}
		((TextView) rootView.findViewById(R.id.txtVersion)).setText(version);
		// The fragment itself is the listener. onClick therefore does not check which view was
		// tapped, since only this button is wired.
		rootView.findViewById(R.id.btnCheckUpdate).setOnClickListener(this);
		return rootView;
	}

	@Override
	public void onClick(View v) {
		UmengUpdateAgent.forceUpdate(getActivity());
	}
}
