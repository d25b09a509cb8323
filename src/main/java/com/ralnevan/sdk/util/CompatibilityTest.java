package com.ralnevan.sdk.util;

import android.content.Context;

/**
 * A check of the device or of the libraries linked into the app, loaded by class name so that the
 * caller does not need the checked library at compile time.
 */
public abstract class CompatibilityTest {

    /** Runs the check; an exception counts as a failed check. */
    protected abstract Result test(Context context) throws Exception;

    /** Loads the named CompatibilityTest subclass and runs it; any failure to load or run fails the result. */
    public static Result runTest(Context context, String testClassName) {
        try {
            // Catching Throwable also covers NoClassDefFoundError when the checked library is not
            // in the app, and ClassCastException for a class of the wrong type.
            CompatibilityTest test = (CompatibilityTest) Class.forName(testClassName).newInstance();
            return test.test(context);
        } catch (Throwable t) {
            // The message names the class and the cause, and the cause is kept in the result.
            return new Result(false, "Compatibility test " + testClassName + " failed: " + t, t);
        }
    }

    public static class Result {
        private final boolean passed;
        private final String message;
        private final Throwable error;

        public Result(boolean passed, String message, Throwable error) {
            this.passed = passed;
            this.message = message;
            this.error = error;
        }

        public boolean isPassed() {
            return passed;
        }

        public String getMessage() {
            return message;
        }

        public Throwable getError() {
            return error;
        }
    }
}
