/*
 * Declares AnalysisReportService with no members; it holds no state and does no work.
 */
package com.pelvivio.endurance.spectatorapp.model.services;

public class AnalysisReportService {
}
