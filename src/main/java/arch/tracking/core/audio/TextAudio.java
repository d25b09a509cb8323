/*
 * Holds one piece of text for the TTS player to speak.
 */
package arch.tracking.core.audio;

/**
 * TTS text.
 */
public class TextAudio extends Audio {
	private String mText;

	public TextAudio(String tts) {
		mText = tts;
	}

	public String getText() {
		return mText;
	}
}
