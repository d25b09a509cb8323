/*
 * Single-method sink that accepts one analytics item for sending.
 */
package com.pelvivio.endurance.spectatorapp.features.analysis;

public interface Analysis {
    void addItem(AnalysisItem item);
}
