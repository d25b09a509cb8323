/*
 * Wraps an inflated layout and turns a press held for three seconds into an action callback,
 * showing a progress ring that fills while the finger stays down. A down touch inside the view
 * starts a background thread that sleeps in 100 steps and posts each step to the ring through a
 * Handler created with the view. Lifting, cancelling or moving outside the bounds interrupts that
 * thread and hides the ring. If the thread finishes all steps, it posts
 * ActionListener.onActionStart to the same handler.
 */
package tile.virtualrun.view.run;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import tile.virtualrun.R;

public class LongPressView extends FrameLayout {
    private static final String TAG = "LongPressView";

    private Handler mHandler;
    private Thread mThread;
    private ActionListener mActionListener;

    private CircleProgress mCircleProgress;

    /**
     * Hold time in milliseconds, set to 3000 in init.
     */
    private long mDelayMillionSeconds;

    private Runnable mTask = new Runnable() {
        @Override
        public void run() {
            if (null != mActionListener) {
                mActionListener.onActionStart();
            }
        }
    };

    private Runnable mProgressTask = new Runnable() {
        @Override
        public void run() {
            int flag = 0;
            // Integer division: 3000 / 100 gives 30 ms per step.
            long sleepTime = mDelayMillionSeconds / 100;
            try {
                while (flag < 100) {
                    Thread.sleep(sleepTime);
                    flag++;

                    setProgress(flag);
                }
                // Reached only when all 100 sleeps finish without throwing.
                onActionStart();
            } catch (InterruptedException e) {
                // interrupted by actionCancel()
            }

            // Posted on both the completed and the interrupted path.
            setProgress(100);
        }
    };

    public LongPressView(Context context) {
        this(context, null);
    }

    public LongPressView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LongPressView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    public LongPressView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context);
    }

    private void init(Context context) {
        LayoutInflater.from(context).inflate(R.layout.vr_view_long_press, this, true);

        mCircleProgress = (CircleProgress) findViewById(R.id.progress_circle);
        // Hidden until a press starts.
        mCircleProgress.setVisibility(INVISIBLE);

        mDelayMillionSeconds = 3000;

        // The no-argument Handler binds to the looper of the thread that builds the view; every
        // ring update and the listener call go through it.
        mHandler = new Handler();
    }

    private void setProgress(final int progress) {
        // Called from the progress thread, so the update is posted rather than applied directly.
        mHandler.post(() -> mCircleProgress.setProgress(progress));
    }

    private void onActionStart() {
       if (mActionListener != null) {
           mHandler.post(() -> mActionListener.onActionStart());
       }
    }

    public void setActionListener(ActionListener listener) {
        mActionListener = listener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getActionMasked();

        // Any event outside the view's bounds cancels, whatever its action, so sliding off the
        // view ends the hold.
        if (event.getX() < 0 || event.getX() > getWidth() || event.getY() < 0 || event.getY() > getHeight()) {
            actionCancel();
        } else {

            switch (action) {
                case MotionEvent.ACTION_DOWN:
                    actionStart();
                    break;

                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    actionCancel();
                    break;

                default:
                    break;
            }
        }

        // Consumes every event, so this view keeps receiving the rest of the gesture.
        return true;
    }

    private void actionStart() {
        // Stops any earlier thread first, so only one progress thread runs at a time.
        actionCancel();
        mCircleProgress.setVisibility(VISIBLE);
        mThread = new Thread(mProgressTask);
        mThread.start();
    }

    private void actionCancel() {
        if (null != mThread) {
            // The interrupt wakes the sleeping thread, which leaves its loop through the
            // InterruptedException catch without calling the listener.
            mThread.interrupt();
            mThread = null;
        }
        mHandler.removeCallbacks(mTask);
        mCircleProgress.setProgress(0);
        mCircleProgress.setVisibility(INVISIBLE);
    }

    public interface ActionListener {
        void onActionStart();
    }
}
