/*
 * Contract for implementers to build options menu items and supply a click listener.
 */
package com.gardelia.app.traficamera.activity;

import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;

public interface MenuListener {

	public boolean onCreateOptionsMenu(MenuInflater inflater,Menu menu);
	
	public View.OnClickListener getOnClickListener();
	
}
