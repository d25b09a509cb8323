package arch.tracking.core.ikalman;

/**
 * State of a linear Kalman filter: the state estimate x with its covariance P, the transition
 * model F, the observation model H and the process (Q) and observation (R) noise covariances.
 * Each update predicts the state over the time step and corrects it with one observation.
 */
public class KalmanFilter {
    final int mStateSize;
    final int mObservationSize;

    /**
     * F, Q and P are n by n, H is m by n, R is m by m and x has n entries, with n = mStateSize and
     * m = mObservationSize.
     */
    final double[][] mStateTransition;
    final double[][] mObservationModel;
    final double[][] mProcessNoise;
    final double[][] mObservationNoise;

    final double[] mState;
    final double[][] mCovariance;
    /**
     * False until the first observation has set the starting state.
     */
    boolean mHasState;

    /**
     * Every matrix and the state start at zero; the caller sets H, R, F, Q and any starting
     * covariance before the first update.
     */
    KalmanFilter(int stateSize, int observationSize) {
        mStateSize = stateSize;
        mObservationSize = observationSize;
        mStateTransition = new double[stateSize][stateSize];
        mObservationModel = new double[observationSize][stateSize];
        mProcessNoise = new double[stateSize][stateSize];
        mObservationNoise = new double[observationSize][observationSize];
        mState = new double[stateSize];
        mCovariance = new double[stateSize][stateSize];
    }

    /**
     * Predicts with F and Q, then corrects with the observation z.
     */
    void update(double[] z) {
        // Predict: x = F x, P = F P F' + Q
        double[] x = multiply(mStateTransition, mState);
        // F P F' adds the uncertainty of the motion: with P00 = 4, P02 = 0, P22 = 1 and dt = 2 the
        // position variance becomes 4 + 4 = 8 before Q.
        double[][] p = add(multiply(multiply(mStateTransition, mCovariance), transpose(mStateTransition)), mProcessNoise);

        // Innovation y = z - H x, its covariance S = H P H' + R
        double[] hx = multiply(mObservationModel, x);
        double[] y = new double[mObservationSize];
        for (int i = 0; i < mObservationSize; i++) {
            // z must hold mObservationSize entries in the same units as the state.
            y[i] = z[i] - hx[i];
        }
        double[][] pht = multiply(p, transpose(mObservationModel));
        double[][] s = add(multiply(mObservationModel, pht), mObservationNoise);

        // Gain K = P H' S^-1; x = x + K y; P = (I - K H) P
        double[][] k = multiply(pht, invert(s));
        double[] ky = multiply(k, y);
        double[][] kh = multiply(k, mObservationModel);
        double[][] ikh = new double[mStateSize][mStateSize];
        for (int i = 0; i < mStateSize; i++) {
            // mState is overwritten in place; x was computed from the old state before this loop.
            mState[i] = x[i] + ky[i];
            for (int j = 0; j < mStateSize; j++) {
                ikh[i][j] = (i == j ? 1 : 0) - kh[i][j];
            }
        }
        // (I - K H) P is the short form of the covariance update and holds for the gain K computed
        // above.
        double[][] updated = multiply(ikh, p);
        for (int i = 0; i < mStateSize; i++) {
            // Copied into the existing rows because the field is final and Gps writes into the
            // same arrays.
            System.arraycopy(updated[i], 0, mCovariance[i], 0, mStateSize);
        }
    }

    private static double[][] multiply(double[][] a, double[][] b) {
        // The row length of a must equal b.length; the result is a.length by b[0].length.
        double[][] c = new double[a.length][b[0].length];
        for (int i = 0; i < a.length; i++) {
            for (int j = 0; j < b[0].length; j++) {
                double sum = 0;
                for (int k = 0; k < b.length; k++) {
                    sum += a[i][k] * b[k][j];
                }
                c[i][j] = sum;
            }
        }
        return c;
    }

    private static double[] multiply(double[][] a, double[] v) {
        double[] c = new double[a.length];
        for (int i = 0; i < a.length; i++) {
            double sum = 0;
            for (int k = 0; k < v.length; k++) {
                sum += a[i][k] * v[k];
            }
            c[i] = sum;
        }
        return c;
    }

    private static double[][] add(double[][] a, double[][] b) {
        double[][] c = new double[a.length][a[0].length];
        for (int i = 0; i < a.length; i++) {
            for (int j = 0; j < a[0].length; j++) {
                c[i][j] = a[i][j] + b[i][j];
            }
        }
        return c;
    }

    private static double[][] transpose(double[][] a) {
        double[][] t = new double[a[0].length][a.length];
        for (int i = 0; i < a.length; i++) {
            for (int j = 0; j < a[0].length; j++) {
                t[j][i] = a[i][j];
            }
        }
        return t;
    }

    /**
     * Gauss-Jordan inversion with partial pivoting; S is symmetric positive definite, so it is
     * never singular while R is.
     */
    private static double[][] invert(double[][] a) {
        int n = a.length;
        // The augmented matrix [A | I]; once the left half becomes I, the right half is the
        // inverse.
        double[][] m = new double[n][2 * n];
        for (int i = 0; i < n; i++) {
            System.arraycopy(a[i], 0, m[i], 0, n);
            m[i][n + i] = 1;
        }
        for (int col = 0; col < n; col++) {
            // The largest absolute value in the column becomes the pivot, to keep the division
            // well conditioned.
            int pivot = col;
            for (int row = col + 1; row < n; row++) {
                if (Math.abs(m[row][col]) > Math.abs(m[pivot][col])) {
                    pivot = row;
                }
            }
            double[] swap = m[col];
            m[col] = m[pivot];
            m[pivot] = swap;
            // A zero pivot would fill the row with infinities or NaN.
            double scale = m[col][col];
            for (int j = 0; j < 2 * n; j++) {
                m[col][j] /= scale;
            }
            // Clears the column in every other row, above and below, so no back substitution is
            // needed.
            for (int row = 0; row < n; row++) {
                if (row != col) {
                    double factor = m[row][col];
                    for (int j = 0; j < 2 * n; j++) {
                        m[row][j] -= factor * m[col][j];
                    }
                }
            }
        }
        double[][] inverse = new double[n][n];
        for (int i = 0; i < n; i++) {
            System.arraycopy(m[i], n, inverse[i], 0, n);
        }
        return inverse;
    }
}
