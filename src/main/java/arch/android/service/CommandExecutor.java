/*
 * Contract for a unit of command work that is run and later destroyed.
 */
package arch.android.service;

public interface CommandExecutor {
    void execute();
    void destroy();
}
