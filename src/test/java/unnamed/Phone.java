package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.microemu.app.Headless;

import tourychat.server.StandInServer;

/**
 * Runs TouryChat as MicroEmulator runs it, without a window, against an in-process stand-in server,
 * and presses the phone's keys as a user would. One MIDlet a JVM: surefire forks one a test class.
 */
final class Phone {
    /**
     * Soft keys, fire and arrows as the canvas's keyPressed receives them.
     */
    static final int LEFT_SOFT = -6, RIGHT_SOFT = -7, FIRE = -5, UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4;
    static StandInServer server;

    /**
     * May throw, so a check can itself make requests, as the HTTP polling does.
     */
    interface Check {
        boolean ok() throws Exception;
    }

    /** Starts the stand-in server and the MIDlet, and waits for the main menu after the start-up checks. */
    static void start() throws Exception {
        startServer();
        startMidlet(jad(server.getSocketPort(), server.getHttpPort()));
        answerSoundQuestion();
    }

    /** Starts as start() does, registers nick on the stand-in and stores its login on the phone; nick's client. */
    static ChatClient start(String nick) throws Exception {
        start();
        return new ChatClient(nick).storeLogin();
    }

    static void startServer() throws IOException {
        // Port 0 lets the system pick free ports. jad() reads them back from the server.
        server = new StandInServer(0, 0);
        server.start();
    }

    /** The project's TouryChat.jad with the server's addresses at these ports. */
    static File jad(int socketPort, int httpPort) throws IOException {
        File jad = File.createTempFile("tourychat", ".jad");
        // The copy is temporary and deleted when the JVM exits.
        jad.deleteOnExit();
        // ".*" stops at the line end, so only the value after each key is replaced. Everything
        // else in the project's descriptor is kept.
        String text = new String(Files.readAllBytes(Paths.get("TouryChat.jad")), "UTF-8")
            .replaceAll("Server_URL_347: .*", "Server_URL_347: socket://127.0.0.1:" + socketPort)
            .replaceAll("Proxy_URL_347: .*", "Proxy_URL_347: http://127.0.0.1:" + httpPort + "/proxy");
        Files.write(jad.toPath(), text.getBytes("UTF-8"));
        return jad;
    }

    /** A resource of the program as text, e.g. "/PrBoy.xml". */
    static String resource(String name) throws IOException {
        InputStream in = Phone.class.getResourceAsStream(name);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // All bytes are collected and decoded once, so multi-byte characters are never split.
        for (int b; (b = in.read()) >= 0;) {
            out.write(b);
        }
        return out.toString("UTF-8");
    }

    static void startMidlet(File jad) throws Exception {
        // With the system class loader, the test and the MIDlet share classes, so the test can
        // read statics such as BaseScreen.canvas.
        Headless.main(new String[] {"--usesystemclassloader", "--device", "org/microemu/device/default/tourychat.xml",
            "ru.syteria.tourychat.TouryChat", "--propertiesjad", jad.getPath()});
        await("the loading to finish", new Check() {
            public boolean ok() {
                // The MIDlet counts as started only when its canvas exists and the load reaches
                // 100.
                return BaseScreen.canvas != null && BaseScreen.canvas.loadProgress == 100;
            }
        });
    }

    /** After the version check and the catalogue update, the sound question; answered No. */
    static void answerSoundQuestion() throws Exception {
        // Dialog "44" is the sound question. RIGHT_SOFT answers No.
        awaitDialog("44");
        press(RIGHT_SOFT);
        Phone.awaitForm(MainMenuScreen.class);
    }

    /** Waits for a screen of the type with its own form on top (no dialog or menu over it). */
    static void awaitForm(final Class<?> type) throws Exception {
        await(type.getSimpleName(), new Check() {
            public boolean ok() {
                // widget() being the screen's own focus rules out a dialog or menu drawn over it.
                return type.isInstance(screen()) && widget() == screen().focus;
            }
        });
    }

    /** Chat, the first entry of the main menu: the chat list. */
    static void openChatList() throws Exception {
        press(FIRE);
        Phone.awaitForm(ChatListScreen.class);
    }

    static BaseScreen screen() {
        // Screens and drawn widgets live on two different stacks.
        return BaseScreen.screenStack.empty() ? null : (BaseScreen) BaseScreen.screenStack.peek();
    }

    /** The widget drawn on top: a dialog, a menu or the screen's form. */
    static Widget widget() {
        // The widget stack holds whatever is drawn on top, which may be a dialog or menu rather
        // than the form.
        return GameCore.gameView.screenStack.isEmpty() ? null
            : (Widget) GameCore.gameView.screenStack.lastElement();
    }

    static DialogBox awaitDialog(final String id) throws Exception {
        await("dialog " + id, new Check() {
            public boolean ok() {
                // Dialogs are told apart by a title equal to the id.
                return widget() instanceof DialogBox && id.equals(widget().title);
            }
        });
        return (DialogBox) widget();
    }

    /** The text a dialog shows. */
    static String text(DialogBox dialog) throws Exception {
        Field f = DialogBox.class.getDeclaredField("textItem");
        f.setAccessible(true);
        // The dialog's text item is private, so it is read by reflection.
        return ((TextItem) f.get(dialog)).defaultListener();
    }

    /** Types text into the open TextInputScreen(2)'s lcdui TextBox and presses its OK, as the phone would. */
    static void type(String text) throws Exception {
        await("the text box", () -> GameCore.display.getCurrent() instanceof javax.microedition.lcdui.TextBox);
        javax.microedition.lcdui.TextBox box = (javax.microedition.lcdui.TextBox) GameCore.display.getCurrent();
        // OK is sent straight to the screen's command listener with okCommand, as the phone would
        // on pressing it.
        box.setString(text);
        ((javax.microedition.lcdui.CommandListener) screen()).commandAction(Commands.okCommand, box);
    }

    static void press(int key) throws InterruptedException {
        GameCore.gameView.keyPressed(key);
        // Waits up to 40 × 25 = 1000 ms for the canvas to take the key, then 100 ms more for its
        // effects.
        for (int i = 0; i < 40 && keyPending(); i++) {
            Thread.sleep(25);
        }
        Thread.sleep(100);
    }

    private static boolean keyPending() {
        try {
            Field f = ScreenCanvas.class.getDeclaredField("keyPending");
            f.setAccessible(true);
            return f.getBoolean(GameCore.gameView);
        } catch (Exception e) {
            return false;
        }
    }

    static void await(String what, Check check) throws Exception {
        // Each wait is capped at 20 s. The error names the screen and the top widget with its
        // title.
        long end = System.currentTimeMillis() + 20000;
        while (!check.ok()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for " + what + "; screen " + screen() + ", widget "
                    + widget() + (widget() != null ? " " + widget().title : ""));
            }
            Thread.sleep(50);
        }
    }

    /** Moves the cursor of the top list (a ChoiceList menu or a ChatBox form) to the entry showing text; FIRE. */
    static void choose(String text) throws Exception {
        // Up to 30 DOWNs, then up to 30 UPs, so an entry above the cursor is still reached.
        for (int i = 0; i < 60 && !at(text); i++) {
            press(i < 30 ? DOWN : UP);
        }
        if (!at(text)) {
            throw new AssertionError("no entry " + text + " in " + widget().title);
        }
        press(FIRE);
    }

    private static boolean at(String text) throws Exception {
        // Matches the shown text, or the component's hint, such as a room id like "main".
        return text.equals(current()) || text.equals(cursor() == null ? null : cursor().component.hint);
    }

    private static FormCursor cursor() throws Exception {
        if (!(widget() instanceof ChatBox)) {
            return null;
        }
        Field f = ChatBox.class.getDeclaredField("cursor");
        f.setAccessible(true);
        return (FormCursor) f.get(widget());
    }

    /** The text of the entry under the cursor: a menu label, a list option, an image caption or a text. */
    static String current() throws Exception {
        Widget w = widget();
        if (w instanceof ChoiceList) {
            ChoiceList list = (ChoiceList) w;
            return list.getSelectedIndex() < 0 ? null : list.getLabel(list.getSelectedIndex());
        }
        FormCursor cursor = cursor();
        Component c = cursor == null ? null : cursor.component;
        if (c instanceof ChoiceItem) {
            int i = FormCursor.indexOf(cursor);
            // With no option under the cursor, the item's own text is used.
            return i < 0 ? c.text : ((ChoiceItem) c).getLabel(i);
        }
        // An image button is matched by its image name.
        return c instanceof ImageButton ? ((ImageButton) c).imageName : c == null ? null : c.text;
    }
}
