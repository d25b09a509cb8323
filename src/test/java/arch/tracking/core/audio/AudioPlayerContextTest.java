/*
 * Builds an AudioPlayerContext with German as the wanted locale and a callback that collects
 * readiness flags. The test then drives Robolectric's TextToSpeech shadow by hand. It checks that
 * text is dropped before the engine is ready, and that after init the utterances are queued in
 * order, in the fallback language. It also checks that audio focus is requested as transient with
 * ducking and given back with the same listener once an utterance is done.
 */
package arch.tracking.core.audio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.media.AudioManager;
import android.os.Looper;
import android.speech.tts.TextToSpeech;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAudioManager;
import org.robolectric.shadows.ShadowTextToSpeech;

@RunWith(RobolectricTestRunner.class)
public class AudioPlayerContextTest {

    @Test
    public void textIsSpokenOnceTheEngineIsReadyWithFocusHeldWhileSpeaking() {
        Application app = RuntimeEnvironment.getApplication();
        ShadowAudioManager audio = shadowOf((AudioManager) app.getSystemService(Context.AUDIO_SERVICE));
        List<Boolean> prepared = new ArrayList<>();
        // prepared::add receives the readiness flag, true after a successful init.
        AudioPlayerContext player = new AudioPlayerContext(app, Locale.GERMAN, prepared::add);
        // The player's engine is the most recently created TextToSpeech instance.
        TextToSpeech tts = ShadowTextToSpeech.getLastTextToSpeechInstance();

        // Dropped: the engine has not started yet.
        player.play("too early");
        assertNull(shadowOf(tts).getLastSpokenText());

        // Robolectric's engine does not start by itself: the test starts it.
        shadowOf(tts).getOnInitListener().onInit(TextToSpeech.SUCCESS);
        // Runs anything posted to the main looper during init before readiness is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of(true), prepared);
        // German is not installed, so it speaks English.
        assertEquals(Locale.ENGLISH, shadowOf(tts).getCurrentLanguage());

        player.play("1 kilometer");
        player.play("2 kilometers");
        assertEquals(List.of("1 kilometer", "2 kilometers"), shadowOf(tts).getSpokenTextList());
        // QUEUE_ADD makes the second phrase wait behind the first instead of flushing it.
        assertEquals(TextToSpeech.QUEUE_ADD, shadowOf(tts).getQueueMode());
        assertEquals(AudioManager.AUDIOFOCUS_GAIN_TRANSIENT_MAY_DUCK, audio.getLastAudioFocusRequest().durationHint);

        // Focus is given back when the utterance is done.
        shadowOf(tts).getUtteranceProgressListener().onDone("utteranceId");
        // Focus is abandoned with the same listener that was used to request it.
        assertEquals(audio.getLastAudioFocusRequest().listener, audio.getLastAbandonedAudioFocusListener());
    }
}
