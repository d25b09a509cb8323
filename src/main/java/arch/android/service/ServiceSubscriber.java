/*
 * Receives the Messages the service sends back to its caller.
 */
package arch.android.service;

import android.os.Message;

public interface ServiceSubscriber {
    void onServiceMessage(Message msg);
}
