package dms.pastor.diagnostictools.cdo.enums;

public enum State
{
    OK, //status is ok, can be displayed
    ERROR, //problems,error during processing
    NOT_FOUND, //some info were not found
    UNKNOWN; //unknown info

    /**
     * ERROR is sticky: once the current state is ERROR, no new state replaces it, so a run that
     * failed once stays failed.
     */
    public static State updateState(State newState,State currentState)
    {
        if(currentState.equals(ERROR))
            return ERROR;
        return newState;
    }
}
