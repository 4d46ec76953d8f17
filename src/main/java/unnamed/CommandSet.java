/*
 * Holds the shared Action objects that screens compare by identity, as MainMenuScreen does with
 * method == CommandSet.cmdOk. The fields stay null until initCommands runs, so it must be called
 * before screens compare against them.
 */
package unnamed;

/**
 *
 * Predefined commands shared by the screens
 */
public final class CommandSet {

    public static Action cmdSelect;
    public static Action cmdBack;
    public static Action cmdUpdate;
    public static Action cmdExit;
    public static Action cmdConfirm;
    public static Action cmdHelp;
    public static Action cmdNext;
    public static Action cmdCancel;
    public static Action cmdOk;
    public static Action cmdMenu;
    public static Action cmdRetry;
    public static Action cmdAbout;

    /**
     * Creates each command once. Captions come from GameCore.getMessage keys, except cmdOk, whose
     * caption is the literal "Ok". Calling this again replaces every instance, so actions kept
     * from an earlier call no longer compare equal to the fields.
     */
    public static void initCommands() {
      cmdSelect = new Action(GameCore.getMessage("7"), 2, 1);
      cmdBack = new Action(GameCore.getMessage("20"), 2, 1);
      cmdUpdate = new Action(GameCore.getMessage("19"), 4, 1);
      cmdExit = new Action(GameCore.getMessage("9"), 2, 1);
      cmdNext = new Action(GameCore.getMessage("14"), 2, 1);
      cmdCancel = new Action(GameCore.getMessage("0"), 2, 1);
      cmdRetry = new Action(GameCore.getMessage("5"), 4, 1);
      cmdMenu = new Action(GameCore.getMessage("6"), 4, 1);
      cmdHelp = new Action(GameCore.getMessage("23"), 8, 1);
      cmdOk = new Action("Ok", 4, 1);
      new Action(GameCore.getMessage("108"), 4, 1);
      cmdConfirm = new Action(GameCore.getMessage("110"), 2, 1);
      cmdAbout = new Action(GameCore.getMessage("33"), 4, 1);
    }
}
