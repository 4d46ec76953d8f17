package unnamed;

/** A second chat client on the stand-in, through the program's own ServerConnection; and the phone's stored login. */
final class ChatClient {
    final ServerConnection conn = new ServerConnection();
    final String nick;
    final Integer id;

    /** Registers nick (password = nick), which logs it in. */
    ChatClient(String nick) throws Exception {
        this.nick = nick;
        conn.connect();
        // Arguments are nick, password hash, nick and null. The reply is the user id, and a
        // negative id means registration was refused.
        id = (Integer) send(TokenStack.TOKEN_1028, nick, ServerSession.hashString(nick), nick, null);
        if (id.intValue() < 0) {
            throw new AssertionError("not registered: " + nick);
        }
    }

    Object send(Integer token, Object... args) throws Exception {
        return send(conn, token, args);
    }

    /** One request over connection c: token, then args. */
    static Object send(ServerConnection c, Integer token, Object... args) throws Exception {
        TokenStack t = new TokenStack();
        t.replaceWith(token);
        for (Object a : args) {
            t.push(a);
        }
        return c.sendRequest(t);
    }

    /** One request of this client: token, its userId, then args. */
    Object request(Integer token, Object... args) throws Exception {
        Object[] all = new Object[args.length + 1];
        all[0] = id;
        System.arraycopy(args, 0, all, 1, args.length);
        return send(token, all);
    }

    void enter(String room) throws Exception {
        request(TokenStack.TOKEN_1008, room);
    }

    /** Says a public line (Packet type 2), or a private one to userId (type 5). */
    void say(String room, String text, Integer to) throws Exception {
        // A public line is a StringBlob. A private one is a ChatRecord addressed to userId.
        Packet p = to == null ? (Packet) new StringBlob(text) : new ChatRecord(text, to, true);
        request(TokenStack.TOKEN_1011, room, new byte[][] {p.serialize()});
    }

    /** The room's events since the last poll. */
    byte[][] poll(String room) throws Exception {
        return (byte[][]) request(TokenStack.TOKEN_1010, room);
    }

    /** The phone keeps this login as LoginScreen does after a successful login. */
    ChatClient storeLogin() throws Exception {
        Integer hash = ServerSession.hashString(nick);
        GameCore.gotouryStore.saveObjects("login", new Object[] {nick, hash});
        BaseScreen.canvas.session.setCredentials(nick, hash);
        return this;
    }

    /** An alert with its white space made single, as a dialog shows it. */
    static String alert(String key) {
        return GameCore.getAlert(key).replaceAll("\\s+", " ").trim();
    }

    /** Whether the screen last drawn shows img (its opaque pixels) somewhere. */
    static boolean onScreen(javax.microedition.lcdui.Image img) throws Exception {
        java.lang.reflect.Field f = javax.microedition.lcdui.game.GameCanvas.class.getDeclaredField("offscreenBuffer");
        f.setAccessible(true);
        javax.microedition.lcdui.Image screen = (javax.microedition.lcdui.Image) f.get(GameCore.gameView);
        int w = img.getWidth(), h = img.getHeight(), sw = screen.getWidth(), sh = screen.getHeight();
        int[] p = new int[w * h], s = new int[sw * sh];
        img.getRGB(p, 0, w, 0, 0, w, h);
        screen.getRGB(s, 0, sw, 0, 0, sw, sh);
        for (int y = 0; y + h <= sh; y++) {
            search: for (int x = 0; x + w <= sw; x++) {
                for (int i = 0; i < p.length; i++) {
                    // Pixel i of img lies at column x + i % w and row y + i / w of the screen.
                    if (p[i] >>> 24 == 255 && (p[i] & 0xFFFFFF) != (s[(y + i / w) * sw + x + i % w] & 0xFFFFFF)) {
                        continue search;
                    }
                }
                return true;
            }
        }
        return false;
    }
}
