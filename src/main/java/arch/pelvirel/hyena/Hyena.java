package arch.pelvirel.hyena;

/**
 * Entry point of the task queues: Hyena.create(poolSize) builds a queue that runs at most poolSize
 * tasks at the same time once it is started.
 */
public class Hyena {

    /**
     * The queue runs nothing until start(); results reach listeners on the main thread.
     */
    public static HyenaQueue create(int poolSize) {
        return new HyenaQueue(poolSize, new MainThreadResultsDelivery());
    }
}
