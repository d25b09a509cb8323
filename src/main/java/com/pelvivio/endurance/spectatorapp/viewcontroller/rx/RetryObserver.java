/*
 * Base for RxJava observers that decide whether a failed request may be retried. Subclasses call
 * canRetry with the error, commitRetry to count an attempt and resetRetry to clear the count. The
 * counter lives in the instance, so one observer tracks one retry sequence. A string-keyed
 * attribute map lets callers attach extra values to the observer.
 */
package com.pelvivio.endurance.spectatorapp.viewcontroller.rx;

import com.pelvivio.endurance.spectatorapp.model.event.TrackManager;

import java.util.HashMap;
import java.util.Map;

import retrofit2.adapter.rxjava.HttpException;

import rx.Observer;

/**
 * 可以自动重试的Observer
 *
 */
public abstract class RetryObserver<T> implements Observer<T> {

  /*重试的次数，最多3次*/
  private static final int MAX_RETRY_TIMES = 3;
  private int retryTimes = 0;
  private Map<String, Object> attributes = new HashMap<>();

  private static final int HTTP_CLIENT_ERROR = 400;
  private static final int HTTP_SERVICE_ERROR = 500;

  public void putAttr(String key, Object value) {
    attributes.put(key, value);
  }

  public Object getAttr(String key) {
    return attributes.get(key);
  }

  protected boolean canRetry(Throwable e) {
    // With a limit of 3, retryTimes of 0, 1 and 2 pass and 3 fails, so three commitRetry calls
    // exhaust the retries; 4xx HTTP errors and invalid-device errors are refused at any count.
    return retryTimes + 1 <= MAX_RETRY_TIMES &&
            isNotClientError(e) && !isForceLogoutError(e);
  }

  /**
   * 4xx不能重试，我们是客户端错误，不应该重试
   */
  private boolean isNotClientError(Throwable e) {
    // Non-HTTP errors and HTTP codes outside 400–499, such as 500, count as retryable here.
    return !(e instanceof HttpException &&
            ((HttpException) e).code() >=400 &&
            ((HttpException) e).code() <500);
  }

  /**
   * 认为是无效设备的就需要强制用户登出
   * 不应该进行重试
   */
  protected boolean isForceLogoutError(Throwable e) {
    return TrackManager.isInvalidDevice(e);

  }

  protected void commitRetry() {
    retryTimes++;
  }

  protected void resetRetry() {
    retryTimes = 0;
  }
}
