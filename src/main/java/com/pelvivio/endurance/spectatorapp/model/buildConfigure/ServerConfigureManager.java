/*
 * Holds the single process-wide ServerConfigure and the ServerType it was built for.
 * initServerConfig picks a type: the one stored in shared preferences, if the build allows
 * changing servers and a value is saved, and otherwise the build's default. It then creates the
 * matching subclass. saveServerType persists a new choice, when the preference editor exists, and
 * rebuilds the configuration at once. getServerConfigure falls back to the build default if no
 * configuration has been created yet.
 */
package com.pelvivio.endurance.spectatorapp.model.buildConfigure;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;

import com.pelvivio.endurance.spectatorapp.BuildConfigure;
import com.pelvivio.endurance.spectatorapp.EventApp;
import com.pelvivio.endurance.spectatorapp.utils.rx.RxPreferenceUtils;

public class ServerConfigureManager {
    /**
     * Each value maps to one ServerConfigure subclass in createConfigureByType, and its name is
     * what gets stored in preferences.
     */
    public enum ServerType {
        /**
         * development
         */
        DEV,
        INT,
        /**
         * quality assurance
         */
        QA,
        /**
         * staging
         */
        STAGE,
        /**
         * performance
         */
        PERF,
        /**
         * production
         */
        PROD
    }

    ;

    private static final String SERVER_TYPE_KEY = "SERVER_TYPE";
    /**
     * Stays null until a type has been loaded with non-null Resources; getServerConfigure then
     * fills it lazily.
     */
    private ServerConfigure mServerConfigure = null;
    private static ServerConfigureManager sInstance;
    /**
     * Set only by createConfigureByType and saveServerType; it stays null before the first
     * successful creation.
     */
    private ServerType mServerType;
    private Resources mRes;
    private SharedPreferences mSharedPreferences;
    /**
     * Created lazily by getServerType(Context), which runs only when server changes are supported.
     * Until then saveServerType cannot persist anything.
     */
    private SharedPreferences.Editor mEditor;

    /**
     * Returns the current enum value of the {@link ServerType}.
     */
    public ServerType getServerType() {
        return mServerType;
    }

    /**
     * Synchronized so that concurrent first calls cannot create two instances.
     */
    public static synchronized ServerConfigureManager getInstance() {
        if (sInstance == null) {
            sInstance = new ServerConfigureManager();
        }
        return sInstance;
    }

    /**
     * A stored type takes precedence over the build default only when isSupportChangeServerAddress
     * is true and a value has been saved.
     */
    public void initServerConfig(Context context, BuildConfigure configure, Resources res) {
        mRes = res;
        if (configure.isSupportChangeServerAddress()) {
            ServerType serverType = getServerType(context);
            if (serverType != null) {
                loadEnvironmentByType(serverType, res);
                return;
            }
        }
        loadEnvironmentByType(configure.getDefaultServerConfigureType(), res);
    }

    private void loadEnvironmentByType(ServerType _serverType, Resources res) {
        mServerConfigure = createConfigureByType(_serverType, res);
    }

    /**
     * With null Resources this returns null and leaves mServerType unchanged.
     */
    private ServerConfigure createConfigureByType(ServerType _serverType, Resources res) {
        if (res == null) {
            return null;
        }
        ServerConfigure serverConfigure = null;
        // Each enum value has its own case, so the default branch, which falls back to DEV, is
        // reached only for a value not listed here.
        switch (_serverType) {
            case DEV:
                serverConfigure = new DevServerConfigure(res);
                break;
            case INT:
                serverConfigure = new IntServerConfigure(res);
                break;
            case QA:
                serverConfigure = new QaServerConfigure(res);
                break;
            case STAGE:
                serverConfigure = new StageServerConfigure(res);
                break;
            case PERF:
                serverConfigure = new PerfServerConfigure(res);
                break;
            case PROD:
                serverConfigure = new ProductionServerConfigure(res);
                break;
            default:
                serverConfigure = new DevServerConfigure(res);
                _serverType = ServerType.DEV;
        }
        // A side effect on the manager's state: the type is recorded here, not by the callers.
        mServerType = _serverType;

        return serverConfigure;
    }


    private ServerType getServerType(Context context) {
        if (mEditor == null) {
            mSharedPreferences = RxPreferenceUtils.getCommonSharedPreferences();
            mEditor = mSharedPreferences.edit();
        }
        String typeName = mSharedPreferences.getString(SERVER_TYPE_KEY, null);
        if (typeName != null) {
            // valueOf throws IllegalArgumentException if the stored name does not match an enum
            // constant.
            return ServerType.valueOf(typeName);
        }
        return null;
    }

    /**
     * The new type takes effect in memory even when no editor exists and nothing is saved. If mRes
     * is null, mServerConfigure becomes null and getServerConfigure later rebuilds it from the
     * build default.
     */
    public void saveServerType(ServerType _type) {
        if (mEditor != null) {
            mEditor.putString(SERVER_TYPE_KEY, _type.toString());
            mEditor.apply();
        }
        mServerType = _type;
        mServerConfigure = createConfigureByType(_type, mRes);
    }

    /**
     * The lazy fallback uses a new BuildConfigure's default type and the application's Resources,
     * and ignores any saved preference.
     */
    public ServerConfigure getServerConfigure() {
        if (mServerConfigure == null) {
            BuildConfigure buildConfigure = new BuildConfigure();
            mServerConfigure = createConfigureByType(buildConfigure.getDefaultServerConfigureType(), EventApp.getApplication().getResources());
        }
        return mServerConfigure;
    }

    /**
     * False before any configuration has been created, because getServerType is then null.
     */
    public static boolean isReleaseVersion() {
        return ServerType.PROD.equals(getInstance().getServerType());
    }

}
