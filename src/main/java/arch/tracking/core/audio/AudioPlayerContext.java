package arch.tracking.core.audio;

import android.content.Context;
import android.media.AudioManager;
import android.text.TextUtils;
import android.util.Log;

import java.util.Locale;

/**
 * Hold the context of a TextToSpeech(TTS) AudioPlayer.
 * Use this class as command interface to player audio.
 */
public class AudioPlayerContext implements AudioManager.OnAudioFocusChangeListener {

	private static final String TAG = "AudioPlayerContext";

	private boolean mInit = false;

	private Context mContext;
	private AudioPlayer<TextAudio> mAudioPlayer;
	private String mTextToBePlay;

	public AudioPlayerContext() {
		// With a null Context nothing is initialised; init() must be called before play() does
		// anything.
		this(null, Locale.ENGLISH, null);
	}

	/**
	 * @param context         The player Context
	 * @param locale          The Locale to set TTS
	 * @param listener        Will be notified while the AudioPlayer been init
	 */
	public AudioPlayerContext(Context context,
			Locale locale,
			AudioContextListener listener) {
		// A rate of -1 is not positive, so the player falls back to its default speech rate.
		this(context, locale, -1, listener);
	}

	/**
	 * @param context            The player Context
	 * @param locale             The Locale to set TTS
	 * @param ttsSpeechRate      TextToSpeech Speech rate
	 * @param listener           Will be notified while the AudioPlayer been init
	 */
	public AudioPlayerContext(Context context,
			Locale locale,
			float ttsSpeechRate,
			AudioContextListener listener) {
		// Without a Context, mAudioPlayer stays null and play() and stop() do nothing.
		if (context != null) {
			init(context, locale, ttsSpeechRate, listener);
		}
	}

	/**
	 * Init the AudioPlayer, called by the constructor when a Context is given.
	 *
	 * @param context            The player Context
	 * @param locale             The Locale to set TTS
	 * @param ttsSpeechRate      TextToSpeech Speech rate
	 * @param listener           Will be notified while the AudioPlayer been init
	 */
	public void init(Context context,
			Locale locale,
			float ttsSpeechRate,
			AudioContextListener listener) {
		Log.i(TAG, "Init the AudioPlayer...");

		mContext = context;
		AudioManager audioManager = (AudioManager) context.
				getSystemService(Context.AUDIO_SERVICE);
		// This object is the focus listener, so a focus loss stops playback here.
		TtsAudioFocus ttsAudioFocus = new TtsAudioFocus(audioManager, this);

		// A player from an earlier init is shut down before it is replaced.
		destroy();
		// The TTS engine starts asynchronously; the listener hears whether preparation succeeded
		// only later.
		mAudioPlayer = new TtsAudioPlayer(context, ttsAudioFocus, locale, ttsSpeechRate, listener);
		mInit = true;
	}

	/**
	 * Check the player already init
	 */
	public boolean hasInit() {
		return mInit;
	}

	public Context getContext() {
		return mContext;
	}

	/**
	 * Play the given text if the AudioPlayer is ready and not busy.
	 */
	public void play(String ttsText) {
		// Null or empty text is ignored and leaves the previous text in place.
		if (TextUtils.isEmpty(ttsText)) {
			return;
		}

		// The text is kept so the private play() re-checks it before building the audio.
		mTextToBePlay = ttsText;
		play();
	}

	/**
	 * Stop the given audio realtime.
	 */
	public void stop() {
		if (mAudioPlayer != null) {
			mAudioPlayer.stop();
		}
	}

	/**
	 * Shut the AudioPlayer down; the context plays nothing more until init is called again.
	 */
	public void destroy() {
		if (mAudioPlayer != null) {
			mAudioPlayer.destroy();
			mAudioPlayer = null;
		}
	}

	private void play() {
		if (mAudioPlayer != null && !TextUtils.isEmpty(mTextToBePlay)) {
			mAudioPlayer.play(new TextAudio(mTextToBePlay));
		}
	}

	@Override
	public void onAudioFocusChange(int focusChange) {
		// Only permanent and transient losses stop playback; duckable losses and gains are ignored
		// here.
		switch (focusChange) {
			case AudioManager.AUDIOFOCUS_LOSS:
			case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
				if (mAudioPlayer != null) {
					mAudioPlayer.stop();
				}
				break;

			default:
				break;
		}
	}

	public interface AudioContextListener {
		/**
		 * AudioPlayer call this method while it is been prepared.
		 *
		 * @param ready   True if it is ready to init,  otherwise it init is failed.
		 */
		void onAudioPlayerPrepared(boolean ready);
	}

}
