/*
 * Checked exception whose message is the exception type string passed in.
 */
package unnamed;

public class AppException extends Exception {

	public AppException(final String exceptionType) {
		super(exceptionType);
	}
}
