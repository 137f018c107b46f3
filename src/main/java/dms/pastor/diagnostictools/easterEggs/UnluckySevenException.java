/*
 * Runtime exception exposing a fixed crash message through getError.
 */
package dms.pastor.diagnostictools.easterEggs;

public final class UnluckySevenException extends RuntimeException {

	private String errorMessage = "Unlucky seven bug appear and program was force to crash";

	public String getError() {
		return errorMessage;
	}
}
