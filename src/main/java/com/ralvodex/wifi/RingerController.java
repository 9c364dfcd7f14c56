/*
 * Gets AudioManager once from the given context and passes each call to it; the volume calls act
 * on the ring stream and show the system volume panel.
 */
package com.ralvodex.wifi;

import android.content.Context;
import android.media.AudioManager;

/** The ringer mode and the ring volume, through AudioManager. */
public class RingerController {
	private AudioManager audioManager;

	public RingerController(Context context) {
		audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
	}

	public int getRingerMode() {
		return audioManager.getRingerMode();
	}

	// Silent (0), vibrate (1), normal (2), then silent again.
	public void cycleRingerMode() {
		// From normal (2): (2 + 1) % 3 = 0, which is silent.
		audioManager.setRingerMode((getRingerMode() + 1) % 3);
	}

	public void volumeUp() {
		audioManager.adjustStreamVolume(AudioManager.STREAM_RING, AudioManager.ADJUST_RAISE, AudioManager.FLAG_SHOW_UI);
	}

	public void volumeDown() {
		audioManager.adjustStreamVolume(AudioManager.STREAM_RING, AudioManager.ADJUST_LOWER, AudioManager.FLAG_SHOW_UI);
	}
}
