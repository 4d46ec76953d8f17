package unnamed;

public final class ParseException extends Exception {
    public ParseException(String message) {
        super(message);
    }
}
