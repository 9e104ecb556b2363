package com.telnoza.cam_free;

public final class BuildConfig {
	public static final boolean DEBUG = false;
}
