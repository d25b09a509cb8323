/*
 * Exposes a SwitchCompat's checked-state changes as an RxJava Observable of booleans. Subscribing
 * must happen on the main thread. It sets a checked-change listener that forwards each new state,
 * and it clears that listener on unsubscribe. Nothing is emitted at subscription time, only later
 * changes. Because the switch holds one listener, a new subscription replaces the previous
 * subscriber's listener.
 */
package com.pelvivio.endurance.spectatorapp.viewcontroller.rx;

import android.widget.CompoundButton;

import androidx.appcompat.widget.SwitchCompat;

import rx.Observable;
import rx.Subscriber;
import rx.android.MainThreadSubscription;

public class RxSwitch {

  public static Observable<Boolean> checkedChanges(SwitchCompat switcher) {
    return Observable.create(new SwitchCheckedChangesOnSubscribe(switcher));
  }

  private static class SwitchCheckedChangesOnSubscribe implements Observable.OnSubscribe<Boolean> {

    private final SwitchCompat mSwitcher;

    public SwitchCheckedChangesOnSubscribe(
            SwitchCompat switcher) {
      mSwitcher = switcher;
    }

    @Override
    public void call(final Subscriber<? super Boolean> subscriber) {
      // Main线程验证。
      MainThreadSubscription.verifyMainThread();

      // Switch状态改变监听
      CompoundButton.OnCheckedChangeListener listener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean checked) {
          // 判断是否取消订阅
          if (!subscriber.isUnsubscribed()) {
            // Subscriber没有取消订阅，则将状态传递到观察者。
            subscriber.onNext(checked);
          }
        }
      };

      // 清除操作。在unsubscribe()方法调用的时候执行。
      subscriber.add(new MainThreadSubscription() {
        @Override
        protected void onUnsubscribe() {
          // 将Switch的状态监听设置为null
          mSwitcher.setOnCheckedChangeListener(null);
        }
      });
      // 设置Switch的状态监听
      mSwitcher.setOnCheckedChangeListener(listener);
    }
  }

}
