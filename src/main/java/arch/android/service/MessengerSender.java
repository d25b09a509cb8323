/*
 * Contract for anything that delivers a Message to a receiver.
 */
package arch.android.service;

import android.os.Message;

public interface MessengerSender {
    void sendMessage(Message message);
}
