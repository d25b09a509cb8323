/*
 * Counts retries of a failed task and rethrows the given error once the count passes the maximum;
 * with the default maximum of 1, the first retry passes and the second throws.
 */
package arch.anmobile.hyena.support;

import arch.pelvirel.hyena.HyenaError;

public class DefaultRetryPolicy implements RetryPolicy {
    private int mCurrentRetryCount;

    private final int mMaxNumRetries;

    public static final int DEFAULT_MAX_RETRIES = 1;

    public DefaultRetryPolicy() {
        this(DEFAULT_MAX_RETRIES);
    }

    public DefaultRetryPolicy(int maxNumRetries) {
        mMaxNumRetries = maxNumRetries;
    }

    @Override
    public int getCurrentRetryCount() {
        return mCurrentRetryCount;
    }

    @Override
    public void retry(HyenaError error) throws HyenaError {
        mCurrentRetryCount++;
        if (!hasAttemptRemaining()) {
            throw error;
        }
    }

    /**
     * The check is inclusive, so a maximum of 0 makes the very first retry throw.
     */
    protected boolean hasAttemptRemaining() {
        return mCurrentRetryCount <= mMaxNumRetries;
    }
}
