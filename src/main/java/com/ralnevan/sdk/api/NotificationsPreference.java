package com.ralnevan.sdk.api;

import android.content.Context;
import android.content.Intent;

import com.ralnevan.sdk.Preferences;

/**
 * Preferences class to manage Ralnevan Notification related preferences.
 * 
 */
public class NotificationsPreference {
    private static final String LIGHTS_PREF = "LIGHTS_PREF";
    private static final String LIGHTS_ENABLED = "LIGHTS_ENABLED";
    private static final String SOUND_ENABLED = "SOUND_ENABLED";
    private static final String VIBRATE_ENABLED = "VIBRATE_ENABLED";
    private static final String VIBRATE_PATTERN="VIBRATE_PATTERN";
    private static final String NOTIF_ICON = "NOTIF_ICON";
    private static final String NOTIF_SOUND = "NOTIF_SOUND";
    private static final String NOTIF_FLAGS = "NOTIF_FLAGS";

    /**
     * Only static members; instances are never created.
     */
    private NotificationsPreference() {
    }
    
    /**
     * Add flags to the Notifications. The new-task flag is always added.
     * 
     * @param context Android context.
     * @param flags The flags to add to the Notification, or <code>null</code> to remove the stored flags.
     */
    public static void addFlags(Context context, Integer flags) {
    	if(flags==null){
    		Preferences.remove(context, NOTIF_FLAGS);
    	}else{
    		// New-task is forced into every stored value, so a caller passing 0 still stores
    		// FLAG_ACTIVITY_NEW_TASK.
    		flags |= Intent.FLAG_ACTIVITY_NEW_TASK;
    		Preferences.setInt(context, NOTIF_FLAGS, flags);
    	}
    }

    /**
     * Get the set flags for Ralnevan Notifications.
     * 
     * @param context Android context.
     * @return int representing the currently set flags for the Notification.
     */
    public static Integer getFlags(Context context) {    	
    	// With no stored value the default is new-task plus clear-top; once addFlags has stored a
    	// value, clear-top is present only if the caller included it.
    	return Preferences.getInt(context, NOTIF_FLAGS, Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
    }
    
    /**
     * Gets the icon id for Ralnevan Notifications.
     * 
     * @param context Android context.
     * @return The drawable resource id of the icon.
     */
    public static int getIcon(Context context) {
        return Preferences.getInt(context, NOTIF_ICON, android.R.drawable.sym_def_app_icon);
    }
    
    /**
     * Gets the stored color of the LEDs. Will return <code>null</code> if the
     * color has not been set.
     * 
     * @param context Android context.
     * @return int array representing the color of the LEDs; null if not explicitly set.
     */
    public static int[] getLights(Context context) {
        int[] result = null;
        // An unset value reads back as the empty string, which maps to a null result rather than
        // an empty array.
        String lightsString =Preferences.getString(context, LIGHTS_PREF, "");
        if(!lightsString.equals("")){
            // Stored as a comma separated list by setLights, for example "255,0,0" parses back to
            // {255, 0, 0}; any non-numeric entry makes parseInt throw NumberFormatException.
            String[] lightsArray = lightsString.split(",");
            result = new int[lightsArray.length];
            for(int i=0; i< lightsArray.length; i++){
                result[i]=Integer.parseInt(lightsArray[i]);
            }
        }
        return result;
        
    }

    /**
     * Gets the notification sound.
     * 
     * @param context Android context.
     * @return The raw resource id, or <code>null</code> if not set.
     */
    public static Integer getSound(Context context) {
        // -1 marks "not set"; a stored id of -1 would therefore also read back as null.
        int result = Preferences.getInt(context, NOTIF_SOUND, -1);
        return result == -1 ? null : result;
    }
    
    /**
     * Gets the vibration pattern as an array of long durations in millseconds. Will return 
     * <code>null</code> if the vibrate pattern has not been set.
     * @param context Android context.
     * @return long array of millisecond durations or <code>null</code> if the pattern has not
     * been set.
     */
    public static long[] getVibrationPattern(Context context) {
        long[] result = null;
        String vibrate = Preferences.getString(context, VIBRATE_PATTERN, "");
        if(!vibrate.equals("")){
            // Entries are parsed with parseInt, so a duration above Integer.MAX_VALUE written by
            // setVibrationPattern throws NumberFormatException here.
            String[] vibrationPattern = vibrate.split(",");
            result= new long[vibrationPattern.length];
            for(int i=0; i< vibrationPattern.length; i++){
                result[i]=Integer.parseInt(vibrationPattern[i]);
            }
        }
        return result;
        
    }

    
    /**
     * Returns if LED flashing for incoming Ralnevan notifications is enabled.
     * Default is disabled.
     * 
     * @param context Android context.
     * @return <code>true</code> if LED flashing is enabled.
     */
    public static boolean isLightsEnabled(Context context) {
    	return Preferences.getBoolean(context, LIGHTS_ENABLED, false);
    }

	/**
     * Returns if audio for incoming Ralnevan notifications is enabled. Default is
     * disabled.
     * 
     * @param context Android context.
     * @return <code>true</code> if audio is enabled.
     */
    public static boolean isSoundEnabled(Context context) {
    	return Preferences.getBoolean(context, SOUND_ENABLED, false);
    }

    /**
     * Returns if vibrate for incoming Ralnevan notifications is enabled. Default
     * is disabled.
     * 
     * @param context Android context.
     * @return <code>true</code> if vibrate is enabled.
     */
    public static boolean isVibrateEnabled(Context context) {
    	return Preferences.getBoolean(context, VIBRATE_ENABLED, false);
    }

    /**
     * Sets the icon for Ralnevan Notifications. If icon id is <code>null</code>,
     * the stored icon is removed and the default <code>sym_def_app_icon</code> is used.
     * 
     * @param context Android context.
     * @param icon The drawable resource id for the icon.
     */
    public static void setIcon(Context context, Integer icon) {
        if(icon==null){
        	Preferences.remove(context, NOTIF_ICON);
        }else{
        	Preferences.setInt(context,NOTIF_ICON, icon);
        }
    }
    
    /**
     * Sets the LED color. The values are stored as a comma separated list.
     * Passing <code>null</code> removes the stored color.
     * 
     * @param context Android context.
     * @param lights Color of the LEDs as an array or <code>null</code> to
     *               remove the stored value.
     */
    public static void setLights(Context context, int[] lights) {
        String result = "";
        if(lights==null){
            Preferences.remove(context, LIGHTS_PREF);
        }else {
            // Joins values with commas and no trailing separator, for example {255, 0, 0} becomes
            // "255,0,0".
            for(int i=0; i< lights.length; i++){
                if(i!=0){
                    result +=",";
                }
                result+=lights[i];
            }
            // An empty array yields an empty string, which is not stored, so any previously stored
            // color stays in place.
            if(!result.equals("")){
                Preferences.setString(context, LIGHTS_PREF, result);
            }
        }
    }

    /**
     * Enable/Disable the use of LED to notify of Ralnevan notifications. LED
     * flashing is disabled by default.
     * 
     * @param context Android context.
     * @param enabled <code>true</code> if LED flashing should be enabled.
     */
    public static void setLightsEnabled(Context context, Boolean enabled) {
        if(enabled==null){
            Preferences.remove(context, LIGHTS_ENABLED);
        }else{
            Preferences.setBoolean(context, LIGHTS_ENABLED, enabled);
        }
    }
    
    /**
     * Sets an audio file to be played on the notification of incoming Ralnevan
     * Notifications. Audio notification is disabled by default.
     * 
     * @param context Android context.
     * @param sound The audio resource id to play.
     */
    public static void setSound(Context context, Integer sound) {
        if(sound==null){
            Preferences.remove(context, NOTIF_SOUND);
        }else{
            Preferences.setInt(context, NOTIF_SOUND, sound);
        }
    }

    /**
     * Enable/Disable playing an audio file on notification of incoming Ralnevan
     * Notifications. Audio notification is disabled by default.
     * This is only an Ralnevan flag.
     * 
     * @param context Android context.
     * @param enabled <code>true</code> if audio notification should be enabled.
     */
    public static void setSoundEnabled(Context context, Boolean enabled) {
         if(enabled==null){
            Preferences.remove(context, SOUND_ENABLED);
        }else{
            Preferences.setBoolean(context, SOUND_ENABLED, enabled);
        }
    }
    
    /**
     * Enable/Disable vibration on notification of incoming Ralnevan Notifications.
     * Vibration is disabled by default. This is only an Ralnevan flag.
     * 
     * @param context Android context.
     * @param enabled <code>true</code> if vibration should be enabled.
     */
    public static void setVibrateEnabled(Context context, Boolean enabled) {    	
        if(enabled==null){
            Preferences.remove(context, VIBRATE_ENABLED);
        }else{
            Preferences.setBoolean(context, VIBRATE_ENABLED, enabled);
        }
    }
    
    /**
     * Sets the vibration pattern for received Ralnevan notifications. This is
     * only a stored flag for the developer to pick up. The values of the array
     * are durations in milliseconds. Passing <code>null</code> removes the
     * stored pattern.
     * 
     * @param context Android context.
     * @param pattern Durations of the vibration pattern or <code>null</code> to
     *               remove the stored value.
     */
    public static void setVibrationPattern(Context context, long[] pattern) {
        String result = "";
        if(pattern==null){
            Preferences.remove(context, VIBRATE_PATTERN);
        }else {
            // Same comma format as setLights, for example {0, 200, 100} becomes "0,200,100", which
            // getVibrationPattern splits back.
            for(int i=0; i< pattern.length; i++){
                if(i!=0){
                    result +=",";
                }
                result+=pattern[i];
            }
            // An empty pattern leaves any previously stored pattern unchanged instead of clearing
            // it.
            if(!result.equals("")){
                Preferences.setString(context, VIBRATE_PATTERN, result);
            }
        }
    }
}
