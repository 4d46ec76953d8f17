/*
 * Gives readable names to a set of TokenStack token constants, so request code can refer to a
 * command by its purpose. Each field holds the same Integer reference as the TokenStack constant
 * it names. The numbering has gaps. Tokens such as TOKEN_1005 and TOKEN_1028, which
 * RegisterCommand sends directly, have no alias here.
 */
package unnamed;

/**
 * The request tokens of ChatSession, taken from TokenStack's constants.
 * The stand-in server in stubs/ shares this table.
 */
public final class ProtocolTokenSet {
    /**
     * For example, CMD_COUNT is TOKEN_1002, so a reference comparison against either name gives
     * the same result.
     */
    public static final Integer CMD_COUNT = TokenStack.TOKEN_1002;
    public static final Integer CMD_CONFIG = TokenStack.TOKEN_1003;
    public static final Integer CMD_LEAVE_ROOM = TokenStack.TOKEN_1009;
    public static final Integer CMD_SYNC = TokenStack.TOKEN_1012;
    public static final Integer CMD_QUERY_ID = TokenStack.TOKEN_1013;
    public static final Integer CMD_BALANCE = TokenStack.TOKEN_1016;
    public static final Integer CMD_CHECK = TokenStack.TOKEN_1017;
    public static final Integer CMD_IS_OWNED = TokenStack.TOKEN_1018;
    public static final Integer CMD_QUERY = TokenStack.TOKEN_1021;
    public static final Integer CMD_TEXT_SETTING = TokenStack.TOKEN_1022;
    public static final Integer CMD_NUMBER_SETTING = TokenStack.TOKEN_1023;
    public static final Integer CMD_CALLBACK = TokenStack.TOKEN_1027;
    public static final Integer CMD_SYNC_AVATAR = TokenStack.TOKEN_1030;
    public static final Integer CMD_SMS_PIN = TokenStack.TOKEN_1031;
    public static final Integer CMD_LOGOUT = TokenStack.TOKEN_1032;
    public static final Integer CMD_GET_GROUP = TokenStack.TOKEN_1033;
    public static final Integer CMD_ADD = TokenStack.TOKEN_1034;
    public static final Integer CMD_FRIENDS_ROOMS = TokenStack.TOKEN_1035;
    public static final Integer CMD_LEADER = TokenStack.TOKEN_1036;
    public static final Integer CMD_RATING = TokenStack.TOKEN_1037;
    public static final Integer CMD_RATING_CATEGORIES = TokenStack.TOKEN_1038;
    public static final Integer CMD_ACCEPT = TokenStack.TOKEN_1040;
    public static final Integer CMD_SAVE_ROOM = TokenStack.TOKEN_1041;
}
