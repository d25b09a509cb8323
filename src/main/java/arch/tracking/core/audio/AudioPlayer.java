package arch.tracking.core.audio;

/**
 * Base class of the audio players.
 */
public abstract class AudioPlayer<T extends Audio> {
	private static final String TAG = "AudioPlayer";

	protected final AudioFocus mAudioFocus;

	/**
	 * Set by play() and cleared by stop(), setBusy(false) or the subclass once an audio is handed
	 * over.
	 */
	private boolean mBusy;    //AudioPlayer is occupied

	/**
	 * For audio stream.
	 * @param audioFocus    Used to request and abandon audio focus.
	 */
	public AudioPlayer(AudioFocus audioFocus) {
		mAudioFocus = audioFocus;
		mBusy = false;
	}


	/**
	 * @return   Check the player is ready and could play audio,
	 */
	public abstract boolean hasPlayerReady();

	/**
	 * Play the given audio, it would be played soon.
	 *
	 * @param audio     The audio to be play.
	 */
	public abstract void playAudio(T audio, AudioFocus audioFocus);

	/**
	 * Stop the given audio realtime.
	 */
	public abstract void stopAudio(AudioFocus audioFocus);

	/**
	 * Release the AudioPlayer.
	 */
	public abstract void destroy();

	/**
	 * Play the given audio if the player is ready and not busy, otherwise the request is ignored.
	 */
	public final void play(T audio) {
		// A request made before the player is ready is dropped, not queued.
		if (!hasPlayerReady()) {
			return;
		}

		if (mBusy) {    //the player is busy, ignore the request.
			return;
		}

		// Marked busy before playAudio so a play() re-entered from inside playAudio is ignored.
		mBusy = true;
		playAudio(audio, mAudioFocus);
	}

	/**
	 * Stop all the audio realtime.
	 */
	public final void stop() {
		stopAudio(mAudioFocus);
		// Cleared after stopAudio so the player accepts new audio once stopping has finished.
		mBusy = false;
	}

	/**
	 * @param busy   Occupy the player and then it could not play new audio.
	 */
	void setBusy(boolean busy) {
		mBusy = busy;
	}
}
