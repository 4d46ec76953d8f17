package unnamed;

/** 'My' from the main menu, a stand-in account whose login the phone keeps, and the login form. */
final class MyPhone {
    static GameScreen open() throws Exception {
        Phone.choose(GameCore.getMessage("25"));
        Phone.await("My", new Phone.Check() {
            public boolean ok() {
                return Phone.screen() instanceof GameScreen && Phone.widget() instanceof RoomScene;
            }
        });
        return (GameScreen) Phone.screen();
    }

    /** Registers nick (password nick) and stores its login; option 1 asks My to re-read the owned items. */
    static ChatClient login(String nick) throws Exception {
        ChatClient client = new ChatClient(nick).storeLogin();
        BaseScreen.canvas.networkManager.setOption(1, true);
        return client;
    }

    /** Opens My logged in and waits for the profile on the doll and the title. */
    static GameScreen openLoggedIn(final String nick) throws Exception {
        GameScreen my = open();
        Phone.await("the profile", new Phone.Check() {
            public boolean ok() {
                return Phone.widget() instanceof RoomScene && ((RoomScene) Phone.widget()).layerStack != null
                    && (GameCore.getMessage("25") + " (" + nick + ")").equals(Phone.widget().title);
            }
        });
        return my;
    }

    /** Types nick and password into the login (or registration) form and presses its OK. */
    static void logIn(String nick, String password) throws Exception {
        Phone.press(Phone.FIRE);
        Phone.type(nick);
        Phone.press(Phone.DOWN);
        Phone.press(Phone.FIRE);
        Phone.type(password);
        Phone.press(Phone.LEFT_SOFT);
    }

    /** Waits for My after a login or a registration: the own profile is fetched and the title names the nick. */
    static void awaitLoggedIn() throws Exception {
        Phone.await("the logged-in My screen", new Phone.Check() {
            public boolean ok() {
                return Phone.screen() instanceof GameScreen && BaseScreen.canvas.contactManager.current != null
                    && Phone.widget() == Phone.screen().focus && (GameCore.getMessage("25") + " ("
                    + BaseScreen.canvas.contactManager.getCurrentName() + ")").equals(Phone.widget().title);
            }
        });
    }
}
