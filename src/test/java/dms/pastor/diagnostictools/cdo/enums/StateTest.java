/*
 * Checks State.updateState over every State value: a current ERROR is kept, while OK, NOT_FOUND
 * and UNKNOWN are replaced by the new state, ERROR included.
 */
package dms.pastor.diagnostictools.cdo.enums;

import org.junit.Test;

import static org.junit.Assert.assertEquals;

public class StateTest {

    @Test
    public void errorIsStickyAndAnyOtherStateIsReplaced() {
        for (State newState : State.values()) {
            assertEquals(State.ERROR, State.updateState(newState, State.ERROR));
            for (State current : new State[]{State.OK, State.NOT_FOUND, State.UNKNOWN}) {
                assertEquals(newState, State.updateState(newState, current));
            }
        }
    }
}
