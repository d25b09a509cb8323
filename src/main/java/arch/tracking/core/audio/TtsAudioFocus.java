/*
 * Requests transient, duckable focus on the music stream, the stream the TTS player speaks on, so
 * other audio may lower its volume rather than stop.
 */
package arch.tracking.core.audio;

import android.media.AudioManager;

/**
 * For TTS audio, specific for the type of channel.
 */

class TtsAudioFocus extends AudioFocus {
	TtsAudioFocus(AudioManager audioManager,
			AudioManager.OnAudioFocusChangeListener listener) {
		super(audioManager, listener);
	}

	@Override
	int requestFocusByChannel(AudioManager.OnAudioFocusChangeListener listener) {
		return mAudioManager.requestAudioFocus(
				listener,
				AudioManager.STREAM_MUSIC,
				AudioManager.AUDIOFOCUS_GAIN_TRANSIENT_MAY_DUCK);
	}
}
