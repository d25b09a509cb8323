/*
 * Predicate that decides, for each HyenaTask, whether it matches.
 */
package arch.anmobile.hyena.support;

import arch.pelvirel.hyena.HyenaTask;

public interface HyenaTaskFilter {
    boolean apply(HyenaTask task);
}
