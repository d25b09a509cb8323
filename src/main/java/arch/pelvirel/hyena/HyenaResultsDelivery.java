/*
 * Contract for posting a task's results or error, with an optional extra Runnable.
 */
package arch.pelvirel.hyena;

public interface HyenaResultsDelivery {
    void postResults(HyenaTask<?> task, HyenaResults<?> result);

    void postResults(HyenaTask<?> task, HyenaResults<?> result, Runnable runnable);

    void postError(HyenaTask<?> task, HyenaError error);
}
