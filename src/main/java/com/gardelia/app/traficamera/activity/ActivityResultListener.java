/*
 * Callback receiving an activity's request code, result code and result intent.
 */
package com.gardelia.app.traficamera.activity;

import android.content.Intent;

public interface ActivityResultListener {
	
	public void onActivityResult( int requestCode,  int resultCode, Intent intent);

	
}
