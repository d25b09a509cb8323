/*
 * Handler that forwards service reply Messages to a ServiceSubscriber held only weakly, so the
 * subscriber can be garbage collected; messages that arrive after that are dropped.
 */
package arch.android.service;

import android.os.Handler;
import android.os.Message;

import java.lang.ref.WeakReference;

public class ServiceSubscriberHandler extends Handler
{
    private final WeakReference<ServiceSubscriber> mServiceSubscriberRef;

    public ServiceSubscriberHandler(ServiceSubscriber screen) {
        mServiceSubscriberRef = new WeakReference<>(screen);
    }

    @Override
    public void handleMessage(Message msg)
    {
        ServiceSubscriber serviceSubscriber = mServiceSubscriberRef.get();
        if (serviceSubscriber != null) {
            serviceSubscriber.onServiceMessage(msg);
        }
    }
}
