/*
 * Shows and hides one spinner dialog around Rx work. addProgress wraps an observable so that
 * subscribing queues a start message, and completion, error or unsubscription each queue an end
 * message. A Handler turns those messages into showing or hiding the dialog created in onCreate.
 * The wrapped stream is bound to end at DESTROY, and onDestroy cancels a dialog that is still
 * showing.
 */
package com.pelvivio.endurance.spectatorapp.viewcontroller.activities.common;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.pelvivio.endurance.spectatorapp.viewcontroller.widget.SpinnerDialog;
import com.trello.rxlifecycle.android.ActivityEvent;

import rx.Observable;
import rx.functions.Action0;
import rx.functions.Action1;
import rx.functions.Func1;

/**
 * Activity that shows a progress dialog while something is loading
 */
public abstract class ProgressActivity extends RxBaseEventActivity {

  private static final int LOADING_START = 1001;
  private static final int LOADING_END = 1002;


  protected SpinnerDialog mProgress;

  /**
   * Built without a Looper argument, so it delivers on the thread that constructs the activity.
   * Posting messages instead of calling show or hide directly lets startLoading and endLoading be
   * called from any thread, while dialog changes stay on that thread in posting order.
   */
  private Handler mHandler = new Handler(new Handler.Callback() {
    @Override
    public boolean handleMessage(Message msg) {
      switch (msg.what) {
        case LOADING_START:
          showProgress();
          break;
        case LOADING_END:
          hideProgress();
          break;
        // Unknown codes return false, so the Handler's own handleMessage still receives them.
        default:
          return false;
      }
      return true;
    }
  });

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    mProgress = new SpinnerDialog(this);
  }

  protected void startLoading() {
    Message m = new Message();
    m.what = LOADING_START;
    mHandler.sendMessage(m);
  }

  protected void endLoading() {
    Message m = new Message();
    m.what = LOADING_END;
    mHandler.sendMessage(m);
  }


  private void hideProgress() {
    if (mProgress != null && mProgress.isShowing()) {
      mProgress.dismiss();
    }
  }

  private void showProgress() {
    if (mProgress != null && !mProgress.isShowing()) {
      mProgress.show();
    }
  }

  //can add progress to any subscriptions
  public <T> Observable<T> addProgress(Observable<T> observable) {
    // As in ProgressFragment, doOnUnsubscribe hides the spinner when a subscription is disposed
    // before completing or failing.
    return observable
        .compose(this.<T>bindUntilEvent(ActivityEvent.DESTROY))
        .doOnSubscribe(new Action0() {
          @Override
          public void call() {
            startLoading();
          }
        })
        .doOnError(new Action1<Throwable>() {
          @Override
          public void call(Throwable throwable) {
            endLoading();
          }
        })
        .doOnCompleted(new Action0() {
          @Override
          public void call() {
            endLoading();
          }
        })
        .doOnUnsubscribe(new Action0() {
          // This also runs after a normal finish, so a completed stream queues two end messages;
          // the second finds the dialog hidden and does nothing.
          @Override
          public void call() {
            endLoading();
          }
        });
  }

  @Override
  protected Observable<ActivityEvent> onLifeEvent(final ActivityEvent event) {
    return lifecycle()
        .filter(new Func1<ActivityEvent, Boolean>() {
          @Override
          public Boolean call(ActivityEvent newEvent) {
            return event.equals(newEvent);
          }
        });
  }

  @Override
  protected void onDestroy() {
    // The dialog is cancelled before super.onDestroy so it does not outlive the window of the
    // activity it belongs to.
    if (mProgress != null && mProgress.isShowing()) mProgress.cancel();
    super.onDestroy();
  }
}
