/*
 * Callback contract for passing key-down events to an implementer.
 */
package com.gardelia.app.traficamera.activity;

import android.view.KeyEvent;

public interface KeyListener {

	public boolean onKeyDown(int keyCode, KeyEvent event);
}
