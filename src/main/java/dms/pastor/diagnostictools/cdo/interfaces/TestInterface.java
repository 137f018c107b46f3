package dms.pastor.diagnostictools.cdo.interfaces;

import dms.pastor.diagnostictools.cdo.enums.SummaryType;

/**
 * Implemented in all tests activities
 */
public interface TestInterface {

     void updateUI(); //update display after a preference has been changed
     void addToNotFound(); //when feature was not found in used device
     /**
      * errorTitlePrefix is put in front of reason to build the summary text for this entry.
      */
     void addToSummary(SummaryType type, String errorTitlePrefix, String reason); //add an entry to the summary
     void addReasonToFail(String errorMessage, String solution);
}
