package unnamed;

import javax.microedition.lcdui.Command;

/** The native commands of the lcdui text boxes. */
public final class Commands {
    public static Command okCommand;
    public static Command backCommand;

    public static void init() {
        okCommand = new Command("Ok", Command.OK, 1);
        backCommand = new Command(GameCore.getMessage("0"), Command.BACK, 1);
    }
}
