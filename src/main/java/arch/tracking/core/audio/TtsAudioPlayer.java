package arch.tracking.core.audio;

import android.content.Context;
import android.media.AudioManager;
import android.speech.tts.TextToSpeech;
import android.speech.tts.UtteranceProgressListener;
import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

/**
 * A audio player for TTS audio.
 */
class TtsAudioPlayer extends AudioPlayer<TextAudio> {
	private static final String TAG = "TtsAudioPlayer";

	private static final String UTTERANCE_ID = "utteranceId";
	/**
	 * Speech rate used when the given rate is zero or negative.
	 */
	private static final float TTS_DEFAULT_SPEECH_RATE = 0.8f;		//Used when the given speech rate is not positive

	private TextToSpeech mTextToSpeech;
	private int mTextToSpeechStatus;
	private float mTtsSpeechRate;		//The speed of the speaking
	private List<String> mCachedText;
	private int mQueueMode;
	private AudioPlayerContext.AudioContextListener mAudioContextListener;
	private Locale mLanguageLocale;

	/**
	 * For audio stream
	 * @param context         Context
	 * @param focus           Used to request and abandon audio focus
	 * @param locale          The audio language.
	 * @param speechRate      The speed of the speaking, a value not above 0 uses the default rate
	 * @param listener        Callback listener listening on init State.
	 */
	TtsAudioPlayer(Context context,
			AudioFocus focus,
			Locale locale,
			float speechRate,
			AudioPlayerContext.AudioContextListener listener) {
		// QUEUE_ADD appends new text after any speech still playing instead of cutting it off.
		this(context, focus, TextToSpeech.QUEUE_ADD,
				locale, speechRate, listener);
	}

	TtsAudioPlayer(Context context,
			AudioFocus focus,
			int queueMode,
			Locale locale,
			float ttsSpeechRate,
			AudioPlayerContext.AudioContextListener listener) {
		super(focus);

		mTtsSpeechRate = ttsSpeechRate;
		if (mTtsSpeechRate <= 0) {
			mTtsSpeechRate = TTS_DEFAULT_SPEECH_RATE;
		}
		mAudioContextListener = listener;
		mLanguageLocale = locale;
		Log.v(TAG, "TextToSpeech initialize... set ttsSpeechRate as " + mTtsSpeechRate);
		mCachedText = new ArrayList<>();
		mQueueMode = queueMode;
		// -1 is not TextToSpeech.SUCCESS, so the player reports not ready until onInit runs.
		mTextToSpeechStatus = -1;  //init
		mTextToSpeech = new TextToSpeech(context, new TextToSpeech.OnInitListener() {
			@Override
			public void onInit(int status) {
				Log.v(TAG, "TextToSpeech onInit " + status);
				// Status is stored before locale setup, so hasPlayerReady() turns true while
				// setTtsLocale is still running.
				mTextToSpeechStatus = status;
				if (status == TextToSpeech.SUCCESS) {
					// On failure setTtsLocale is not called, so the context listener is told
					// here instead.
					setTtsLocale();
				} else if (mAudioContextListener != null) {
					mAudioContextListener.onAudioPlayerPrepared(false);
				}
			}
		});
	}

	@Override
	public boolean hasPlayerReady() {
		return mTextToSpeechStatus == TextToSpeech.SUCCESS;
	}

	/**
	 * @param audio      The text to be spoken
	 */
	@Override
	public void playAudio(TextAudio audio, AudioFocus audioFocus) {
		// Checked again here because playAudio can be called without going through play().
		if (mTextToSpeechStatus != TextToSpeech.SUCCESS) {
			return;
		}

		HashMap<String, String> ttsParams = new HashMap<>();
		//TTS use stream type
		ttsParams.put(TextToSpeech.Engine.KEY_PARAM_STREAM,
				String.valueOf(AudioManager.STREAM_MUSIC));
		// All utterances share one id, so progress callbacks cannot tell utterances apart.
		ttsParams.put(TextToSpeech.Engine.KEY_PARAM_UTTERANCE_ID, UTTERANCE_ID);

		//obtain TTS focus
		Log.v(TAG, "requestFocus");
		// Focus is requested before speak so other audio ducks before speech starts.
		audioFocus.requestFocus();
		mTextToSpeech.speak(audio.getText(), mQueueMode, ttsParams);
		// speak only queues the text, so the player is freed at once and further texts are
		// appended.
		setBusy(false);
	}

	@Override
	public void stopAudio(AudioFocus audioFocus) {
		if (mTextToSpeech != null) {
			Log.v(TAG, "abandonFocus");
			// Focus is given up before stopping the engine.
			audioFocus.abandonFocus();
			mTextToSpeech.stop();
		}

		setBusy(false);
	}

	@Override
	public void destroy() {
		// Releases audio focus before the engine is shut down.
		onTtsUtteranceCompleted(UTTERANCE_ID);
		if (mTextToSpeech != null) {
			mTextToSpeech.stop();		// The first thing to do is to stop all the TTS first
			mTextToSpeech.shutdown();	// Then destroy the instance
		}
	}

	private void setTtsLocale() {
		if (mTextToSpeech == null) {
			return;
		}

		boolean isLocalSupport = isLocaleSupport(mLanguageLocale);
		Log.v(TAG, "try to setTtsLocale " + mLanguageLocale + ", support? " + isLocalSupport);

		if (mTextToSpeechStatus == TextToSpeech.SUCCESS) {
			// An unsupported locale falls back to English, and the stored locale is changed to
			// match.
			if (!isLocalSupport) {
				mLanguageLocale = Locale.ENGLISH;
				Log.v(TAG, "setTtsLocale to " + mLanguageLocale);
			}
			mTextToSpeech.setLanguage(mLanguageLocale);
		} else {
			Log.e(TAG, "TextToSpeech initialize failed.");
		}

		mTextToSpeech.setSpeechRate(mTtsSpeechRate);
		// Progress callbacks keep focus in step with the speech: taken on start, released on done
		// or error.
		mTextToSpeech.setOnUtteranceProgressListener(new UtteranceProgressListener() {
			@Override
			public void onStart(String utteranceId) {
				onTtsUtteranceStarted(utteranceId);
			}

			@Override
			public void onDone(String utteranceId) {
				onTtsUtteranceCompleted(utteranceId);
			}

			@Override
			public void onError(String utteranceId) {
				Log.e(TAG, "onError " + utteranceId);
				onTtsUtteranceCompleted(utteranceId);
			}
		});

		if (mAudioContextListener != null) {
			mAudioContextListener.onAudioPlayerPrepared(mTextToSpeechStatus == TextToSpeech.SUCCESS);
		}
	}

	private boolean isLocaleSupport(Locale locale) {
		// Language-, country- or variant-level matches all count as supported.
		return mTextToSpeech != null && mTextToSpeech.isLanguageAvailable(locale)
				>= TextToSpeech.LANG_AVAILABLE;
	}

	private void onTtsUtteranceStarted(String utteranceId) {
		Log.v(TAG, "onTtsUtteranceStarted " + utteranceId);
		// Focus may have been abandoned by an earlier completion while more text was queued.
		if (!mAudioFocus.hasFocused()) {
			mAudioFocus.requestFocus();
		}
	}

	private void onTtsUtteranceCompleted(String utteranceId) {
		Log.v(TAG, "onUtteranceCompleted " + utteranceId);
		// Runs after every utterance, so focus is released even when more queued text follows.
		mAudioFocus.abandonFocus();
	}
}
