/*
 * Holds one virtual event's distance rules and start and end dates, set at construction and read
 * back through getters. The constructor is package-private, so only code in this package creates
 * instances, and the list and dates are kept as the references passed in.
 */
package pelvirel.app.event;

import java.util.Date;
import java.util.List;

public class VirtualEventConfig {

    private Date mStartDate;
    private Date mEndDate;
    private List<DistanceRule> mDistanceRules;

    VirtualEventConfig(List<DistanceRule> distanceRules, Date startDate, Date endDate) {
        mDistanceRules = distanceRules;
        mStartDate = startDate;
        mEndDate = endDate;
    }

    public List<DistanceRule> getDistanceRules() {
        return mDistanceRules;
    }

    public Date getStartDate() {
        return mStartDate;
    }

    public Date getEndDate() {
        return mEndDate;
    }
}
