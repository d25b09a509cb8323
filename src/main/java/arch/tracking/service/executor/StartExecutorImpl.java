/*
 * Reads the workout, the user and participant ids, the locale and the speech rate from the command
 * bundle at construction, then starts the run through the run manager on execute. It reads the
 * locale and speech rate with the pre-start executor's keys, so both commands can be built from
 * bundles filled the same way.
 */
package arch.tracking.service.executor;

import android.os.Bundle;

import arch.tracking.core.RunManager;
import arch.tracking.core.data.Workout;

import java.util.Locale;

public class StartExecutorImpl extends AbsRunExecutor
{
    public static final String DATA_WORKOUT = "data.workout";
    public static final String DATA_USER_ID = "data.user_id";
    public static final String DATA_PARTICIPANT_ID = "data.participant_id";

    private Workout mWorkout;
    private String mUserId;
    private String mParticipantId;
    private Locale mLanguageLocale;
    private float mSpeechRate;

    public StartExecutorImpl(RunManager runManager, Bundle bundle)
    {
        super(runManager);
        // Load the passed input command datas here
        mWorkout = (Workout) bundle.getSerializable(DATA_WORKOUT);
        // getString returns null when a key is missing, and the ids are passed on to start as they
        // are.
        mUserId = bundle.getString(DATA_USER_ID);
        mParticipantId = bundle.getString(DATA_PARTICIPANT_ID);
        mLanguageLocale = (Locale)bundle.getSerializable(PreStartExecutorImpl.BUNDLE_LOCALE);
        // Falls back to English when no locale is passed, so start never receives a null locale
        // from this executor.
        if (mLanguageLocale == null)
        {
            // Default as english if no language is passed
            mLanguageLocale = Locale.ENGLISH;
        }
        mSpeechRate = bundle.getFloat(PreStartExecutorImpl.BUNDLE_SPEECH_RATE, -1f);
    }

    /**
     * This method is start command executor/receiver.
     */
    @Override
    public void execute()
    {
        mRunManager.start(mWorkout, mUserId, mParticipantId, mLanguageLocale);
    }

    @Override
    public void destroy()
    {
    }
}
