package com.ralnevan.sdk.metrics;

/**
 * The metric actions the SDK records; the name is what is stored and sent.
 */
public enum MetricAction {
    /** App installed with notifications enabled. */
    AINE,
    /** App installed with notifications disabled. */
    AIND,
    APP_OPENED,
    /** Push notification received. */
    SN_ACK,
    /** Push notification displayed. */
    SN_DISP,
    OS_NOTIF_ENABLED,
    OS_NOTIF_DISABLED
}
