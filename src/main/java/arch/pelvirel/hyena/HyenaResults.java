/*
 * Immutable holder for either a task's result or its HyenaError, built only through the success or
 * error factories. Only success is public; error, getResults and mError have package access. A
 * success with a null result leaves both fields null.
 */
package arch.pelvirel.hyena;

public class HyenaResults<T> {

    /** Callback interface for delivering parsed response. */
    public interface Listener<T> {
        /** Called when a task succeeds. */
        void onResults(T results);
        void onErrorResults(HyenaError error);
    }

    final HyenaError mError;
    private final T mResults;

    private HyenaResults(T result) {
        mResults = result;
        mError = null;
    }

    private HyenaResults(HyenaError error) {
        mResults = null;
        mError = error;
    }

    T getResults() {
        return mResults;
    }

    public static <T> HyenaResults<T> success(T result) {
        return new HyenaResults<T>(result);
    }

    static <T> HyenaResults<T> error(HyenaError error) {
        return new HyenaResults<T>(error);
    }
}
