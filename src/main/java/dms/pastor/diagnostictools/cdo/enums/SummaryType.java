/*
 * Five outcomes a test can record, passed to TestInterface.addToSummary.
 */
package dms.pastor.diagnostictools.cdo.enums;

public enum SummaryType
{
    SUCCESS,
    FAIL,
    NOT_SUPPORTED,
    SKIPPED,
    NOT_FOUND
}
