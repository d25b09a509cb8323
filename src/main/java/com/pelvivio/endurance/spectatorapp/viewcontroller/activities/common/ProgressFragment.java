/*
 * Gives fragments the same spinner behaviour as ProgressActivity. addProgress queues start and end
 * messages on a Handler that shows or hides one SpinnerDialog. That dialog is created in onCreate
 * from the fragment's context and cancelled in onDestroy. Two helpers tie an observable either to
 * a chosen fragment lifecycle event or to DESTROY, the second with delivery on the main thread.
 */
package com.pelvivio.endurance.spectatorapp.viewcontroller.activities.common;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.pelvivio.endurance.spectatorapp.viewcontroller.widget.SpinnerDialog;
import com.trello.rxlifecycle.android.FragmentEvent;
import com.trello.rxlifecycle.components.support.RxFragment;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action0;
import rx.functions.Action1;
import rx.functions.Func1;

/**
 * Fragment that shows a progress dialog while something is loading
 */
public abstract class ProgressFragment extends RxFragment {

  private static final int LOADING_START = 1001;
  private static final int LOADING_END = 1002;

  private SpinnerDialog mProgress;
  /**
   * Messages are processed on the constructing thread's Looper in posting order. Show and hide
   * both check isShowing, so a start that arrives while the dialog is visible, or an end that
   * arrives while it is hidden, is ignored.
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
        default:
          return false;
      }
      return true;
    }
  });

  /**
   * The framework re-creates fragments through a public no-argument constructor.
   */
  public ProgressFragment() {
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    mProgress = new SpinnerDialog(getContext());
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

  private void hideProgress(){
    if(mProgress!=null && mProgress.isShowing()){
      mProgress.dismiss();
    }
  }

  private void showProgress(){
    if(mProgress!=null && !mProgress.isShowing()){
      mProgress.show();
    }
  }

  //can add progress to any subscriptions
  public <T> Observable<T> addProgress(Observable<T> observable){
    // Trace: subscribing queues START and the dialog shows. onCompleted queues END and the dialog
    // hides. The unsubscribe that follows queues END again, which finds the dialog hidden and does
    // nothing. Unsubscribing before the stream finishes also hides the dialog.
    return observable
        .compose(this.<T>bindUntilEvent(FragmentEvent.DESTROY))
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
          @Override
          public void call() {
            endLoading();
          }
        });
  }

  protected Observable<FragmentEvent> onLifeEvent(final FragmentEvent event) {
    return lifecycle()
        .filter(new Func1<FragmentEvent, Boolean>() {
          @Override
          public Boolean call(FragmentEvent newEvent) {
            return event.equals(newEvent);
          }
        });
  }

  protected <T> Observable<T> bindUntilEvent(Observable<T> observable, FragmentEvent event) {
    return observable.compose(this.<T>bindUntilEvent(event));
  }

  protected <T> Observable<T> bindOnUI(Observable<T> observable) {
    // Ends the stream at DESTROY and delivers items and terminal events on the main thread, so
    // subscribers may touch views.
    return observable
        .compose(this.<T>bindUntilEvent(FragmentEvent.DESTROY))
        .observeOn(AndroidSchedulers.mainThread());
  }

  @Override
  public void onDestroy(){
    if(mProgress!=null && mProgress.isShowing()) mProgress.cancel();
    super.onDestroy();
  }
}
