package unnamed;

/** 'My' from the main menu, a stand-in account whose login the phone keeps, and the login form. */
final class MyPhone {
    /**
     * Must be called on the main menu. Entry "25" is My.
     */
    static MyScreen open() throws Exception {
        Phone.choose(GameCore.getMessage("25"));
        Phone.awaitForm(MyScreen.class);
        return (MyScreen) Phone.screen();
    }

    /** Registers nick (password nick) and stores its login; option 1 asks My to re-read the owned items. */
    static ChatClient login(String nick) throws Exception {
        // Registers nick and stores its login, so My logs in by itself on opening.
        ChatClient client = new ChatClient(nick).storeLogin();
        BaseScreen.canvas.options.setOption(1, true);
        return client;
    }

    /** Opens My logged in and waits for the profile on the doll and the title. */
    static MyScreen openLoggedIn(String nick) throws Exception {
        MyScreen my = open();
        awaitLoggedIn(nick);
        return my;
    }

    /** Types nick and password into the login (or registration) form and presses its OK. */
    static void logIn(String nick, String password) throws Exception {
        Phone.press(Phone.FIRE);
        Phone.type(nick);
        // DOWN moves from the nick field to the password field.
        Phone.press(Phone.DOWN);
        Phone.press(Phone.FIRE);
        Phone.type(password);
        Phone.press(Phone.LEFT_SOFT);
    }

    /** Waits for My logged in as nick: its own form on top, the profile on the doll and the nick in the title. */
    static void awaitLoggedIn(final String nick) throws Exception {
        // All three must hold at once. A dialog or menu on top, a profile not yet applied or a
        // title not yet updated keeps it waiting.
        Phone.await("My of " + nick, () -> Phone.screen() instanceof MyScreen && Phone.widget() == Phone.screen().focus
            && ((RoomScene) Phone.widget()).layerStack != null
            && (GameCore.getMessage("25") + " (" + nick + ")").equals(Phone.widget().title));
    }
}
