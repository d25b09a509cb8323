package arch.tracking.core.audio;

/**
 * Define a audio.
 */
public class Audio {
}
