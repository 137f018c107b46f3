/*
 * Three-valued outcome, where ERROR stands apart from a plain true or false.
 */
package dms.pastor.diagnostictools.cdo.enums;

public enum  ResultType {TRUE,FALSE,ERROR}
