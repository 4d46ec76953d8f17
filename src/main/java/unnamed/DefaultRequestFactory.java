package unnamed;

public final class DefaultRequestFactory extends RequestFactory {
    private boolean wantsReply = false;
    private boolean wantsNotify = true;

    public final StreamParser createRequest()
            throws ParseException, AppException {
        if (wantsReply && !wantsNotify)
            return new BooleanRequest(true);

        else if (!wantsReply && wantsNotify)
            return new BooleanRequest(false);
        else
            throw new ParseException("");
    }
}
