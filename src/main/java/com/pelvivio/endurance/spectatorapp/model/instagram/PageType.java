/*
 * Kinds of page load attached to Instagram results; Init is what the one-argument searchTag uses.
 */
package com.pelvivio.endurance.spectatorapp.model.instagram;

public enum PageType {
    Init,
    Refresh,
    Next
}
