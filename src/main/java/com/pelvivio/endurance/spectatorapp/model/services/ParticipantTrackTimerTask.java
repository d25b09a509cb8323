/*
 * TimerTask that posts an empty Message to the given Handler on every tick, moving the tick onto
 * that Handler's thread; with a null Handler the ticks do nothing.
 */
package com.pelvivio.endurance.spectatorapp.model.services;

import android.os.Handler;
import android.os.Message;

import java.util.TimerTask;

public class ParticipantTrackTimerTask extends TimerTask {

    private Handler mHandler;
    public ParticipantTrackTimerTask(Handler handler) {
        mHandler = handler;
    }

    @Override
    public void run() {
        if (mHandler != null) {
            mHandler.sendMessage(new Message());
        }
    }
}
