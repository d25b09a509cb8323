/*
 * Handles each command message the workout service receives. handleMessage unpacks the start id,
 * command code and data, builds the matching executor through WorkoutCommandFactory, registers it
 * with addCommandExecutor under its code, and executes it straight away. Every executor shares the
 * service's RunManager, and the cancel-pre-start and abort executors also receive the
 * BackgroundService itself. A code with no case yields no executor and ends in an
 * IllegalStateException.
 */
package arch.tracking.service;

import android.os.Bundle;
import android.os.Looper;
import android.os.Message;

import arch.android.service.BackgroundService;
import arch.android.service.CommandExecutor;
import arch.android.service.CommandHandler;
import arch.component.logger.MobileLog;
import arch.tracking.core.RunManager;
import arch.tracking.service.executor.AbortExecutorImpl;
import arch.tracking.service.executor.CancelPreStartExecutorImpl;
import arch.tracking.service.executor.FinishExecutorImpl;
import arch.tracking.service.executor.PauseExecutorImpl;
import arch.tracking.service.executor.PreStartExecutorImpl;
import arch.tracking.service.executor.RestoreExecutorImpl;
import arch.tracking.service.executor.ResumeExecutorImpl;
import arch.tracking.service.executor.StartExecutorImpl;

public class WorkoutCommandHandler extends CommandHandler {

    private final static Class<WorkoutCommandHandler> TAG = WorkoutCommandHandler.class;

    /**
     * Run state shared by every executor, supplied by the service when it builds this handler.
     */
    private final RunManager mRunManager;

    public WorkoutCommandHandler(RunManager runManager, BackgroundService bgService, Looper looper) {
        super(bgService, looper);

        mRunManager = runManager;
    }

    @Override
    public void handleMessage(Message msg) {
        // The start id is only logged. Executor selection uses cmd and data alone.
        final int startId = getStartId(msg);
        final int cmd = getCommand(msg);
        final Bundle data = getData(msg);

        MobileLog.d(TAG, "handleMessage startId: " + startId);
        MobileLog.d(TAG, "handleMessage command: " + cmd);
        MobileLog.d(TAG, "handleMessage data: " + String.valueOf(data));

        // Create command and add into cacher.
        CommandExecutor command = WorkoutCommandFactory.createCommand(cmd, data, mRunManager, mBackgroundService);
        addCommandExecutor(cmd, command);

        // Execute command.
        if (command == null) {
            // Fails loudly for a code with no case in the factory. Any code outside 0 to 7, such
            // as 8 or -1, reaches here.
            throw new IllegalStateException("Missing implementation of the command " + cmd);
        }
        // Runs synchronously inside handleMessage, so the next queued command waits until this one
        // returns.
        command.execute();
    }

    /**
     * Maps Command codes to executors. Each message gets a new executor, so no executor state
     * carries over between commands.
     */
    private static class WorkoutCommandFactory {
        static CommandExecutor createCommand(int cmd, Bundle data, RunManager manager, BackgroundService service) {
            CommandExecutor command = null;

            // Only pre-start, start and restore receive data. Their extras are built by the
            // matching cmd helpers in WorkoutForegroundService: locale and speech rate, workout
            // and ids, and run id.
            switch (cmd) {
                case WorkoutForegroundService.Command.PRE_START_WORKOUT: {
                    command = new PreStartExecutorImpl(manager, data);
                    break;
                }
                case WorkoutForegroundService.Command.CANCEL_PRE_START: {
                    // Cancel-pre-start and abort are the only executors that also get the service.
                    command = new CancelPreStartExecutorImpl(manager, service);
                    break;
                }
                case WorkoutForegroundService.Command.START_WORKOUT: {
                    command = new StartExecutorImpl(manager, data);
                    break;
                }
                case WorkoutForegroundService.Command.PAUSE_WORKOUT: {
                    command = new PauseExecutorImpl(manager);
                    break;
                }
                case WorkoutForegroundService.Command.RESUME_WORKOUT: {
                    command = new ResumeExecutorImpl(manager);
                    break;
                }
                case WorkoutForegroundService.Command.ABORT_WORKOUT: {
                    command = new AbortExecutorImpl(manager, service);
                    break;
                }
                case WorkoutForegroundService.Command.RESTORE_WORKOUT: {
                    command = new RestoreExecutorImpl(manager, data);
                    break;
                }
                case WorkoutForegroundService.Command.FINISH_WORKOUT: {
                    command = new FinishExecutorImpl(manager);
                }
            }

            // Null when cmd matches no case, which handleMessage turns into an exception.
            return command;
        }
    }
}
