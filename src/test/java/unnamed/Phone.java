package unnamed;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

import org.microemu.app.Headless;

import tourychat.server.StandInServer;

/**
 * Runs TouryChat as MicroEmulator runs it, without a window, against an in-process stand-in server,
 * and presses the phone's keys as a user would. One MIDlet a JVM: surefire forks one a test class.
 */
final class Phone {
    static final int LEFT_SOFT = -6, RIGHT_SOFT = -7, FIRE = -5, UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4;
    static StandInServer server;

    interface Check {
        boolean ok() throws Exception;
    }

    /** Starts the stand-in server and the MIDlet, and waits for the main menu after the start-up checks. */
    static void start() throws Exception {
        startServer();
        startMidlet(jad(server.getSocketPort(), server.getHttpPort()));
        answerSoundQuestion();
    }

    static void startServer() throws IOException {
        server = new StandInServer(0, 0);
        server.start();
    }

    static File jad(int socketPort, int httpPort) throws IOException {
        File jad = File.createTempFile("tourychat", ".jad");
        jad.deleteOnExit();
        FileWriter out = new FileWriter(jad);
        out.write("MIDlet-1: TouryChat,,ru.syteria.tourychat.TouryChat\nMIDlet-Name: TouryChat\n"
                + "MIDlet-Vendor: Syteria\nMIDlet-Version: 1.0.0\nMicroEdition-Configuration: CLDC-1.1\n"
                + "MicroEdition-Profile: MIDP-2.0\nConfig: standin\nDelivery-ID: local\n"
                + "Server_URL_347: socket://127.0.0.1:" + socketPort + "\n"
                + "Proxy_URL_347: http://127.0.0.1:" + httpPort + "/proxy\n");
        out.close();
        return jad;
    }

    static void startMidlet(File jad) throws Exception {
        Headless.main(new String[] {"--usesystemclassloader", "--device", "org/microemu/device/default/tourychat.xml",
            "ru.syteria.tourychat.TouryChat", "--propertiesjad", jad.getPath()});
        await("the loading to finish", new Check() {
            public boolean ok() {
                return BaseScreen.canvas != null && BaseScreen.canvas.loadProgress == 100;
            }
        });
    }

    /** After the version check and the catalogue update, the sound question; answered No. */
    static void answerSoundQuestion() throws Exception {
        awaitDialog("44");
        press(RIGHT_SOFT);
        await("the main menu", new Check() {
            public boolean ok() {
                return screen() instanceof MainMenuScreen && widget() == screen().focus;
            }
        });
    }

    static BaseScreen screen() {
        return BaseScreen.screenStack.empty() ? null : (BaseScreen) BaseScreen.screenStack.peek();
    }

    /** The widget drawn on top: a dialog, a menu or the screen's form. */
    static BaseScreen2 widget() {
        return GameCore.gameView.screenStack.isEmpty() ? null
            : (BaseScreen2) GameCore.gameView.screenStack.lastElement();
    }

    static TextBox2 awaitDialog(final String id) throws Exception {
        await("dialog " + id, new Check() {
            public boolean ok() {
                return widget() instanceof TextBox2 && id.equals(widget().title);
            }
        });
        return (TextBox2) widget();
    }

    /** The text a dialog shows. */
    static String text(TextBox2 dialog) throws Exception {
        java.lang.reflect.Field f = TextBox2.class.getDeclaredField("textItem");
        f.setAccessible(true);
        return ((TextItem) f.get(dialog)).defaultListener();
    }

    /** Types text into the open TextInputScreen(2)'s lcdui TextBox and presses its OK, as the phone would. */
    static void type(String text) {
        javax.microedition.lcdui.TextBox box = (javax.microedition.lcdui.TextBox) GameCore.display.getCurrent();
        box.setString(text);
        ((javax.microedition.lcdui.CommandListener) screen()).commandAction(Commands.okCommand, box);
    }

    static void press(int key) throws InterruptedException {
        GameCore.gameView.keyPressed(key);
        for (int i = 0; i < 40 && keyPending(); i++) {
            Thread.sleep(25);
        }
        Thread.sleep(100);
    }

    private static boolean keyPending() {
        try {
            java.lang.reflect.Field f = GameScreen2.class.getDeclaredField("keyPending");
            f.setAccessible(true);
            return f.getBoolean(GameCore.gameView);
        } catch (Exception e) {
            return false;
        }
    }

    static void await(String what, Check check) throws Exception {
        long end = System.currentTimeMillis() + 20000;
        while (!check.ok()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for " + what + "; screen " + screen() + ", widget "
                    + widget() + (widget() != null ? " " + widget().title : ""));
            }
            Thread.sleep(50);
        }
    }
}
