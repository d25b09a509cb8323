/*
 * Tracks whether this object holds audio focus: requestFocus asks the subclass's
 * requestFocusByChannel only while the flag is false and keeps whether it was granted,
 * abandonFocus clears the flag, and each focus change from the system updates the flag before
 * being forwarded to the wrapped listener.
 */
package arch.tracking.core.audio;

import android.media.AudioManager;

/**
 * A wrapper of AudioManager, handle the audio focus.
 */

abstract class AudioFocus implements AudioManager.OnAudioFocusChangeListener {
	final AudioManager mAudioManager;

	private AudioManager.OnAudioFocusChangeListener mAudioFocusChangeListener;
	private boolean mFocused;

	AudioFocus(AudioManager audioManager,
			AudioManager.OnAudioFocusChangeListener listener) {
		mAudioManager = audioManager;
		mAudioFocusChangeListener = listener;
		mFocused = false;
	}

	boolean requestFocus() {
		if (!mFocused) {
			// Any result other than granted leaves the flag false, so the next call asks again.
			mFocused = AudioManager.AUDIOFOCUS_REQUEST_GRANTED == requestFocusByChannel(this);
		}
		return mFocused;
	}

	boolean abandonFocus() {
		// Cleared before the call, so hasFocused reads false even if the manager refuses to
		// abandon.
		mFocused = false;
		return AudioManager.AUDIOFOCUS_REQUEST_GRANTED == mAudioManager
				.abandonAudioFocus(this);
	}

	boolean hasFocused() {
		return mFocused;
	}

	@Override
	public void onAudioFocusChange(int focusChange) {
		switch (focusChange) {
			case AudioManager.AUDIOFOCUS_GAIN:
			case AudioManager.AUDIOFOCUS_GAIN_TRANSIENT:
			case AudioManager.AUDIOFOCUS_GAIN_TRANSIENT_MAY_DUCK:
				requestFocus();
				break;

			case AudioManager.AUDIOFOCUS_LOSS:
			case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
				abandonFocus();
				break;

			case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
			default:
				break;
		}

		mAudioFocusChangeListener.onAudioFocusChange(focusChange);
	}

	abstract int requestFocusByChannel(
			AudioManager.OnAudioFocusChangeListener listener);
}
