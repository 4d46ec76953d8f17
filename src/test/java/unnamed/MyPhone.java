package unnamed;

/** 'My' from the main menu, and a stand-in account whose login the phone keeps as LoginScreen2 keeps it. */
final class MyPhone {
    static GameScreen open() throws Exception {
        Account.choose(GameCore.getMessage("25"));
        Phone.await("My", new Phone.Check() {
            public boolean ok() {
                return Phone.screen() instanceof GameScreen && Phone.widget() instanceof RoomScene;
            }
        });
        return (GameScreen) Phone.screen();
    }

    /** Registers nick (password nick) and stores its login; option 1 asks My to re-read the owned items. */
    static ChatClient login(String nick) throws Exception {
        ChatClient client = new ChatClient(nick);
        Integer hash = ServerSession.hashString(nick);
        GameCore.gotouryStore.saveObjects("login", new Object[] {nick, hash});
        BaseScreen.canvas.menuManager.setCredentials(nick, hash);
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

    static void awaitMainMenu() throws Exception {
        Phone.await("the main menu", new Phone.Check() {
            public boolean ok() {
                return Phone.screen() instanceof MainMenuScreen && Phone.widget() == Phone.screen().focus;
            }
        });
    }
}
