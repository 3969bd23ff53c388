package com.gardelia.app.traficamera.util;

import android.text.method.ReplacementTransformationMethod;

/**
 * Shows the letters of an input field upper-case; the text itself keeps what was typed.
 */
public class AllCapTransformatioMethod extends ReplacementTransformationMethod {

	private static final char[] LOWER = "abcdefghijklmnopqrstuvwxyz".toCharArray();
	private static final char[] UPPER = "ABCDEFGHIJKLMNOPQRSTUVWXYZ".toCharArray();

	@Override
	protected char[] getOriginal() {
		return LOWER;
	}

	@Override
	protected char[] getReplacement() {
		return UPPER;
	}
}
