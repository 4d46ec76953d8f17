package unnamed;

public abstract class RequestFactory {
    public abstract StreamParser createRequest()
            throws ParseException, AppException;

    public static RequestFactory create()
            throws FatalErrorSignal {
        return new DefaultRequestFactory();
    }
}
