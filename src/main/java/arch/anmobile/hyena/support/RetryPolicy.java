package arch.anmobile.hyena.support;

import arch.pelvirel.hyena.HyenaError;

/**
 * The interface class that represents retry policy for executing a HyenaTask
 */
public interface RetryPolicy {
    /**
     * Get the current retry count
     *
     * @return The current retry count
     */
    int getCurrentRetryCount();

    /**
     * Prepares for the next retry by updating the retry count,
     * and throws an error if there is no remaining retry count
     *
     * @param error The error result with current retry count
     * @throws HyenaError
     */
    void retry(HyenaError error) throws HyenaError;
}
