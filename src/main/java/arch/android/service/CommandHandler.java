/*
 * Handler on the service's background thread that receives one Message per command and keeps at
 * most one CommandExecutor per command number. Subclasses override handleMessage and use the
 * getters to read the startId, command and Bundle back out of arg1, arg2 and the message data.
 */
package arch.android.service;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.util.HashMap;
import java.util.Map;

public abstract class CommandHandler extends Handler {

    protected final BackgroundService mBackgroundService;
    private Map<Integer, CommandExecutor> mCommandExecutors;

    public CommandHandler(BackgroundService backgroundService, Looper looper)
    {
        super(looper);
        mBackgroundService = backgroundService;
        mCommandExecutors = new HashMap<>();
    }

    @Override
    public void handleMessage(Message msg) {

    }

    protected int getStartId(Message message) {
        return message.arg1;
    }

    protected int getCommand(Message message) {
        return message.arg2;
    }

    protected Bundle getData(Message message) {
        return message.getData();
    }

    /**
     * Replacing a command's executor destroys the old one first; adding two executors under
     * command 3 destroys the first before the second is stored.
     */
    public void addCommandExecutor(int command, CommandExecutor cmdExecutor) {
        CommandExecutor existsExecutor = mCommandExecutors.get(command);
        stopCommandExecutor(existsExecutor);
        mCommandExecutors.put(command, cmdExecutor);
    }

    private void stopCommandExecutor(CommandExecutor cmdExecutor) {
        if (cmdExecutor != null) {
            cmdExecutor.destroy();
        }
    }

    /**
     * Called from BackgroundService.commandStop; destroys each executor, then empties the map.
     */
    void destroyExecutors() {
        if (mCommandExecutors.size() == 0) {
            return;
        }

        for (CommandExecutor cmdExecutor : mCommandExecutors.values()) {
            stopCommandExecutor(cmdExecutor);
        }
        mCommandExecutors.clear();
    }
}
