package unnamed;

/**
 * Exception thrown when the server rejects authentication.
 */
public final class LoginFailedException extends Exception {
}
