// Stand-in for the Nokia phone's API (com.nokia.mid.sound), which no registry serves: only what
// the game calls. The tone player is the phone's; here it plays nothing.
package com.nokia.mid.sound;

public class Sound {
	public static final int FORMAT_TONE = 1;

	public Sound(int freq, long duration) {
	}

	/**
	 * The data and type are ignored here, whereas Nokia's init loads the tone sequence to play.
	 */
	public void init(byte[] data, int type) {
	}

	public void setGain(int gain) {
	}

	public void play(int loop) {
	}

	public void stop() {
	}

	public void release() {
	}
}
