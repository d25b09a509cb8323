/*
 * Checked exception for task failures that can carry the HyenaTask it belongs to; the task stays
 * null until package code calls setHyenaTask.
 */
package arch.pelvirel.hyena;

public class HyenaError extends Exception {

    private HyenaTask<?> task;
    public HyenaError() {
    }

    public HyenaError(String msg) {
        super(msg);
    }

    public HyenaError(String msg, Throwable e) {
        super(msg, e);
    }

    public HyenaError(Throwable e) {
        super(e);
    }

    void setHyenaTask(HyenaTask<?> task) {
        this.task = task;
    }

    public HyenaTask<?> getTask() {
        return task;
    }
}
