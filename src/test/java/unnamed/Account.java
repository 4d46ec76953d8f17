package unnamed;

import java.lang.reflect.Field;

/**
 * Accounts on the stand-in, made through the program's own ServerConnection as a second client would, a login
 * stored the way LoginScreen2 stores it, and choosing a list entry with the arrow keys and FIRE.
 */
final class Account {
    final String nick;
    final Integer hash;
    Integer id;
    private final ServerConnection connection = new ServerConnection();

    /** Registers nick (password = nick) on the stand-in from a second connection. */
    Account(String nick) throws Exception {
        this.nick = nick;
        hash = ServerSession.hashString(nick);
        connection.connect();
        if ((id = (Integer) send(TokenStack.TOKEN_1028, new Object[] {nick, hash})).intValue() < 0) {
            throw new AssertionError("not registered: " + nick);
        }
        send(TokenStack.TOKEN_1029, new Object[] {nick, hash});
    }

    /** One request of this account: token, userId, then args. */
    Object request(Integer token, Object[] args) throws Exception {
        Object[] all = new Object[args.length + 1];
        all[0] = id;
        System.arraycopy(args, 0, all, 1, args.length);
        return send(token, all);
    }

    private Object send(Integer token, Object[] args) throws Exception {
        TokenStack t = new TokenStack();
        t.replaceWith(token);
        for (int i = 0; i < args.length; i++) {
            t.push(args[i]);
        }
        return connection.sendRequest(t);
    }

    /** The phone keeps this login as LoginScreen2 does after a successful login. */
    Account storeOnPhone() throws Exception {
        GameCore.gotouryStore.saveObjects("login", new Object[] {nick, hash});
        BaseScreen.canvas.menuManager.setCredentials(nick, hash);
        return this;
    }

    /** Moves the cursor of the top list (a ChoiceList menu or a ChatBox form) to the entry showing text; FIRE. */
    static void choose(final String text) throws Exception {
        for (int i = 0; i < 60 && !at(text); i++) {
            Phone.press(i < 30 ? Phone.DOWN : Phone.UP);
        }
        if (!at(text)) {
            throw new AssertionError("no entry " + text + " in " + Phone.widget().title);
        }
        Phone.press(Phone.FIRE);
    }

    private static boolean at(String text) throws Exception {
        return text.equals(current()) || text.equals(cursor() == null ? null : cursor().component.hint);
    }

    private static AwClosure cursor() throws Exception {
        if (!(Phone.widget() instanceof ChatBox)) {
            return null;
        }
        Field f = ChatBox.class.getDeclaredField("cursor");
        f.setAccessible(true);
        return (AwClosure) f.get(Phone.widget());
    }

    /** The text of the entry under the cursor: a menu label, a list option, an image caption or a text. */
    static String current() throws Exception {
        BaseScreen2 w = Phone.widget();
        if (w instanceof ChoiceList) {
            ChoiceList list = (ChoiceList) w;
            return list.getSelectedIndex() < 0 ? null : list.getLabel(list.getSelectedIndex());
        }
        AwClosure cursor = cursor();
        Component c = cursor == null ? null : cursor.component;
        if (c instanceof ChoiceItem) {
            int i = AwClosure.indexOf(cursor);
            return i < 0 ? c.text : ((ChoiceItem) c).getLabel(i);
        }
        return c instanceof ImageItem2 ? ((ImageItem2) c).imageName : c == null ? null : c.text;
    }
}
