// Stand-in for the Nokia phone's API (com.nokia.mid.ui), which no registry serves: only what the
// game calls. The vibrator and the backlight are the phone's; here they do nothing.
package com.nokia.mid.ui;

public class DeviceControl {
	/**
	 * Nothing is checked here, whereas Nokia's startVibra throws IllegalArgumentException for a
	 * frequency outside 0 to 100.
	 */
	public static void startVibra(int freq, long duration) {
	}

	public static void stopVibra() {
	}

	public static void setLights(int num, int level) {
	}
}
