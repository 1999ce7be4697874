/*
 * Declares native methods of the loaded soundtouch library; AudioRecorder calls setSettings first,
 * then modulateSound with an input and an output WAV path.
 */
package com.cydalin.wieiee;

/**
 * this class is wrapper for the native methods of the soundtouch library
 */
public final class SoundTouch {
	static {
		// loading soundtouch library
		System.loadLibrary("soundtouch");
	}

	public final native void modulateSound(String inputString, String outputString);

	public final native void setSettings(float newTempo, int newPitchSemi,
			float newRate, boolean usequickseek);

	public final native String getVersionString();

}
