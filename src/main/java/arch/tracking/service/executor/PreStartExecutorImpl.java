/*
 * Reads a locale and a speech rate from the command bundle at construction and hands both to the
 * run manager's preStart when executed.
 */
package arch.tracking.service.executor;

import android.os.Bundle;

import arch.tracking.core.RunManager;

import java.util.Locale;

public class PreStartExecutorImpl extends AbsRunExecutor
{
    /**
     * These bundle keys are also read by the start executor.
     */
    public static final String BUNDLE_LOCALE = "bundle.locale";
    public static final String BUNDLE_SPEECH_RATE = "bundle.speech.rate";

    private Locale mLanguageLocale;
    private float mSpeechRate;

    public PreStartExecutorImpl(RunManager runManager, Bundle bundle)
    {
        super(runManager);
        // Load the passed input command datas here
        mLanguageLocale = (Locale)bundle.getSerializable(BUNDLE_LOCALE);
        // The speech rate becomes -1 when its key is missing, while the locale, unlike in the
        // start executor, stays null if it was not passed.
        mSpeechRate = bundle.getFloat(BUNDLE_SPEECH_RATE, -1f);
    }

    /**
     * This method is start PreStart executor/receiver.
     */
    @Override
    public void execute()
    {
        mRunManager.preStart(mLanguageLocale, mSpeechRate);
    }

    @Override
    public void destroy()
    {
    }
}
