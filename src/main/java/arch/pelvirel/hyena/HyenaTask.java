package arch.pelvirel.hyena;

/**
 * A unit of work run on a HyenaQueue thread; its results or error reach the listener, if any, on
 * the main thread.
 */
public abstract class HyenaTask<T> {

    /**
     * May be null; results and errors are then dropped.
     */
    private final HyenaResults.Listener<T> mListener;

    public HyenaTask(HyenaResults.Listener<T> listener) {
        mListener = listener;
    }

    /**
     * Runs on a queue thread.
     */
    protected abstract HyenaResults<T> execute() throws HyenaError;

    /**
     * Called on the main thread by the delivery.
     */
    void deliverResults(T results) {
        if (mListener != null) {
            mListener.onResults(results);
        }
    }

    void deliverError(HyenaError error) {
        if (mListener != null) {
            mListener.onErrorResults(error);
        }
    }
}
