package arch.component.hyena.support;

import arch.pelvirel.hyena.HyenaTask;

/**
 * The L&F filtering the task to add into queue.
 *
 */

public interface HyenaTaskFilter {

    /**
     * Returns whether the given task may be added to the queue.
     */
    boolean apply(HyenaTask task);

}
