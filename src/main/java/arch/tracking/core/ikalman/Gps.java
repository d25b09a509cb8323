package arch.tracking.core.ikalman;

/**
 * Smooths GPS fixes with a constant-velocity Kalman filter in two dimensions. The state is
 * (lat, lon, lat velocity, lon velocity); only the position is observed. Latitude and longitude
 * are treated as flat axes, which is close enough over the few metres between fixes. Positions
 * are kept in units of 1e-5 degree (about a metre) so the covariances stay well scaled.
 */
public class Gps {
    /**
     * 1e-5 degree per unit: a latitude of 51.5 is kept as 5,150,000 units.
     */
    private static final double UNITS_PER_DEGREE = 100000.0;
    /**
     * Spectral density of the random acceleration, in units^2/s^3 (about 1 m/s^2 for a runner).
     */
    private static final double ACCELERATION_NOISE = 1.0;
    /**
     * Variance of the unknown starting velocity (about 100 m/s standard deviation).
     */
    private static final double INITIAL_VELOCITY_VARIANCE = 1e4;

    /**
     * A filter whose observation noise grows with the given value: the higher it is, the more the
     * path is smoothed. The value is the standard deviation of a fix, in about metres.
     */
    public static KalmanFilter alloc_filter_velocity2d(double noise) {
        KalmanFilter f = new KalmanFilter(4, 2);
        // F and Q for 1 s until update_velocity2d sets the real time step.
        setSecondsPerTimestep(f, 1.0);
        f.mObservationModel[0][0] = 1;
        f.mObservationModel[1][1] = 1;
        // The floor keeps R positive, so S stays invertible even for a noise of 0.
        double variance = Math.max(noise * noise, 1e-9);
        f.mObservationNoise[0][0] = variance;
        f.mObservationNoise[1][1] = variance;
        // Velocity starts at 0 with a wide variance, so the first updates mostly take it from the
        // fixes.
        f.mCovariance[2][2] = INITIAL_VELOCITY_VARIANCE;
        f.mCovariance[3][3] = INITIAL_VELOCITY_VARIANCE;
        return f;
    }

    /**
     * Feeds one fix taken the given seconds after the previous one.
     */
    public static void update_velocity2d(KalmanFilter f, double lat, double lon, double secondsSinceLastTimestep) {
        if (!f.mHasState) {
            // The first fix is the starting position; there is nothing to predict from yet.
            f.mHasState = true;
            f.mState[0] = lat * UNITS_PER_DEGREE;
            f.mState[1] = lon * UNITS_PER_DEGREE;
            // The first fix is trusted only as far as one observation: its variance is R.
            f.mCovariance[0][0] = f.mObservationNoise[0][0];
            f.mCovariance[1][1] = f.mObservationNoise[1][1];
            return;
        }
        // A zero or negative gap counts as 0 s: no motion is predicted and no process noise added.
        setSecondsPerTimestep(f, secondsSinceLastTimestep);
        f.update(new double[]{lat * UNITS_PER_DEGREE, lon * UNITS_PER_DEGREE});
    }

    /**
     * Writes the smoothed latitude and longitude into latLon[0] and latLon[1].
     */
    public static void get_lat_long(KalmanFilter f, double[] latLon) {
        latLon[0] = f.mState[0] / UNITS_PER_DEGREE;
        latLon[1] = f.mState[1] / UNITS_PER_DEGREE;
    }

    /**
     * Sets F to move the position by velocity times dt, and Q to the noise a random acceleration
     * adds over dt.
     */
    private static void setSecondsPerTimestep(KalmanFilter f, double dt) {
        // Clamped so a fix out of order cannot move the state backwards or make Q negative.
        dt = Math.max(dt, 0);
        for (int i = 0; i < 4; i++) {
            for (int j = 0; j < 4; j++) {
                // Reset fully each time, since the same arrays serve every step.
                f.mStateTransition[i][j] = i == j ? 1 : 0;
                f.mProcessNoise[i][j] = 0;
            }
        }
        f.mStateTransition[0][2] = dt;
        f.mStateTransition[1][3] = dt;
        double q = ACCELERATION_NOISE;
        for (int axis = 0; axis < 2; axis++) {
            int p = axis;
            int v = axis + 2;
            // Q of white-noise acceleration: for dt = 2 s and q = 1 the position variance is 8/3,
            // the cross term 2 and the velocity variance 2.
            f.mProcessNoise[p][p] = q * dt * dt * dt / 3;
            f.mProcessNoise[p][v] = q * dt * dt / 2;
            f.mProcessNoise[v][p] = q * dt * dt / 2;
            f.mProcessNoise[v][v] = q * dt;
        }
    }
}
