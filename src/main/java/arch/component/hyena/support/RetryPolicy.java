package arch.component.hyena.support;

import arch.pelvirel.hyena.HyenaError;

/**
 *
 * The retry policy defines customized task retry behavior
 */

public interface RetryPolicy {

    /**
     * 
     * Returns the retry count for your customized request.
     */
    public int getCurrentRetryCount();

    /**
     *
     * Uses policy to retry your customized request.
     *
     * @param error The error that may occur during task execution.
     * @throws HyenaError The given error will be thrown if neither retry is
     *             allowed nor retried policy requirement is met.
     */
    public void retry(HyenaError error) throws HyenaError;

}
