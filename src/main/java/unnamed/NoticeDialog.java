package unnamed;

public final class NoticeDialog
extends AppException
{
    public NoticeDialog(String string, BooleanRequest booleanRequest)
    {
        super(string);
    }
}
