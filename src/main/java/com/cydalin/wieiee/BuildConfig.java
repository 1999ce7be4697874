package com.cydalin.wieiee;

public final class BuildConfig {
	public final static boolean DEBUG = false;
}
