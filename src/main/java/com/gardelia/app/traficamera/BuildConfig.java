package com.gardelia.app.traficamera;

public final class BuildConfig {
    public static final boolean DEBUG = false;
}
