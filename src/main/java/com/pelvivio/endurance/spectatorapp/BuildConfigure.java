package com.pelvivio.endurance.spectatorapp;

import android.content.Context;

import com.pelvivio.endurance.spectatorapp.model.buildConfigure.ServerConfigureManager;

/**
 * The type Build configure.
 */
public class BuildConfigure {


    /**
     * 是否支持模拟器
     *
     * @return true if running on a simulator
     */
    public boolean isOnSimulator() {
        // Fixed flags for this build type; callers read them through getBuildConfig().
        return false;
    }

    /**
     * DEBUG LOG 是否支持写入文件
     *
     * @return true is support, or false no support
     */
    public boolean isSupportLogToStorage() {
        return true;
    }

    /**
     * Is support change server address.
     *
     * @return the boolean
     */
    public boolean isSupportChangeServerAddress() {
        return false;
    }

    /**
     * Is support simulation functions.
     *
     * @return the boolean
     */
    public boolean isSupportSimulationFunctions() {
        return true;
    }

    /**
     * Gets default server configure type.
     *
     * @return the default server configure type
     */
    public ServerConfigureManager.ServerType getDefaultServerConfigureType() {
        // Release builds start on the production server unless ServerConfigureManager has a stored
        // override.
        return ServerConfigureManager.ServerType.PROD;
    }

    /**
     * Handle menu by i id boolean.
     *
     * @param itemId  the item id
     * @param context the context
     * @return true if the menu item was handled
     */
    public boolean handleMenuByiId(int itemId, Context context) {
        // Handles no menu items here; callers must fall back to their own handling when false is
        // returned.
        return false;
    }
}
