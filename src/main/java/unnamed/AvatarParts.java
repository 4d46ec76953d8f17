package unnamed;

/** The avatar catalogue names: jar resources, gotoury_price records and the CMD_CONFIG order. */
public interface AvatarParts {
    public static final String[] avatarPartNames = { "PrBoy", "PrGirl", "PrInterior" };
}
