package com.ralnevan.sdk.wi;

/**
 * The receiver declared in the manifest for the SDK's alarms and for BOOT_COMPLETED; the work is
 * in {@link BaseAlarmReceiver}.
 */
public class AlarmReceiver extends BaseAlarmReceiver {
}
