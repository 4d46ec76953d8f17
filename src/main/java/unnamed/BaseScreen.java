/*
 * Base class for screens that share one static stack of screens and show a dialog over each
 * screen's focus widget. Packets arrive at onPacket, which either hands them to the subclass
 * through processResponse or opens a dialog built from one of the cmd* strings. When a dialog
 * fires, handleEvent matches its title against the same strings and then forwards the event
 * through onWidgetEvent. Only the screen on top of screenStack draws, and popScreen and
 * closeScreen redraw whichever screen becomes the top.
 */
package unnamed;

import java.io.EOFException;
import java.util.Stack;

public abstract class BaseScreen implements PacketListener, EventListener {
    public static GameCore canvas = null;
    /**
     * Shared by every screen and null until assigned, so it must hold a Stack before pushScreen or
     * any other static method here runs.
     */
    public static Stack screenStack;
    /**
     * Dialogs recorded by showWidgets when its first flag is set; handleEvent pops one per dialog
     * event and restores the next one as activeButton.
     */
    private Stack history = new Stack();
    public Widget focus = null;
    public DialogBox activeButton = null;
    // string literals
    public String cmdCancel = "47";
    public String cmdBuy = "88";
    public String cmdClose = "al3s";
    public String cmdError= "IOSMSErr";
    public String cmdSettings = "IOSMSSE";
    public String cmdErrorSse = "IOERRSE";
    public Element pending = null;

    public BaseScreen() {}

    public void setFocus(Widget f) {
        focus = f;
    }

    /**
     * A dialog event clears activeButton and drops the newest history entry before the title
     * dispatch, so the answered dialog is not redrawn; every event, dialog or not, then reaches
     * the subclass through onWidgetEvent.
     */
    public final void handleEvent(Action c, Widget d) {
        if (d instanceof DialogBox) {
            activeButton = null;
            if (!history.empty()) {
                history.pop();
            }
            String text = d.title;
            if (text.equals(cmdCancel) || text.equals(cmdError)) {
                onCommand(c);
            } else if (text.equals(cmdSettings)) {
                showWidget(focus, false);
            } else if (text.equals(cmdBuy) || text.equals(cmdErrorSse)) {
                new MainMenuScreen(false, true);
            } else if (text.equals(cmdClose)) {
                // The cmdClose dialog reacts only to cmdNext; any other command reaches
                // onWidgetEvent alone.
                if (c == CommandSet.cmdNext) {
                    if (pending != null) {
                        pending.markDirty();
                    }
                    onActivate();
                }
            }
        }
        onWidgetEvent(c, d);
        // If an earlier dialog is still recorded, it becomes activeButton again and is drawn above
        // focus, so nested dialogs unwind one per event.
        if (!history.empty()) {
                activeButton = (DialogBox) history.peek();
        }
        if (activeButton != null) {
                GameCore.gameView.show(focus);
                GameCore.gameView.show(activeButton);
        }
    }

    public final DialogBox createDialog(String messageKey) {
        return createDialogWithAction(messageKey, CommandSet.cmdNext);
    }

    public final DialogBox createDialogWithAction(String messageKey, Action command)
    {
        DialogBox dialog = new DialogBox(messageKey, null,
                                           GameCore.loaderAnimation,
                                           GameCore.loaderAnimation.getWidth() / 4,
                                           GameCore.loaderAnimation.getHeight());

        dialog.alignment = 51;
        dialog.setListener(this);
        dialog.addCommand(command);
        return dialog;
    }

    public final DialogBox createInfo(String bodyText) {
        return buildDialog(bodyText, null, CommandSet.cmdUpdate,
            CommandSet.cmdBack);
    }

    public final DialogBox createTextDialog(String bodyText, String headerText) {
        return buildDialog(bodyText, headerText, CommandSet.cmdUpdate,
            CommandSet.cmdBack);
    }

    public final DialogBox createWarning(String bodyText) {
        return buildDialog(bodyText, null, CommandSet.cmdOk, null);
    }

    public final DialogBox createWarningText(String bodyText, String messageKey) {
        return buildDialog(bodyText, messageKey, CommandSet.cmdOk, null);
    }

    public final DialogBox createDialogActions(String messageKey, Action firstAction,
        Action secondAction) {
        return buildDialog(messageKey, null, firstAction, secondAction);
    }

    /**
     * When bodyText is null the body comes from GameCore.getAlert(messageKey), so
     * createInfo(cmdError) uses the alert stored under cmdError; createTextDialog and
     * createWarningText pass their second argument as bodyText.
     */
    public final DialogBox buildDialog(String messageKey, String bodyText,
        Action firstAction, Action secondAction) {
        DialogBox dialog;
        if (bodyText != null) {
            dialog = new DialogBox(messageKey, bodyText, null, null);
        } else {
            dialog = new DialogBox(messageKey, GameCore.getAlert(messageKey),
                    null, null);
        }
        dialog.setFrames(GameCore.whiteCorners, 2969966, 13099496,
            16777215);
        dialog.alignment = 35;
        dialog.setListener(this);
        dialog.addCommand(firstAction);

        if (secondAction != null) {
            dialog.addCommand(secondAction);
        }
        return dialog;
    }

    /**
     * A cmdClose dialog still open when any packet arrives loses cmdNext and stops being
     * activeButton.
     */
    public final void onPacket(Element packet) {
        if ((activeButton != null) && (activeButton.title != null)) {
            if (activeButton.title.equals(cmdClose)) {
                activeButton.removeCommand(CommandSet.cmdNext);
                activeButton = null;
            }
        }
        // Null or done packets are ignored. Index 0 goes to the subclass, 1 shows the packet's
        // message, 2, 3, 5 and 6 open fixed dialogs, and any other index, such as 4, just redraws
        // focus.
        if ((packet != null) && (!packet.done)) {
            if (packet.index == 0) {
                processErrorResponse(packet);
            } else if (packet.index == 1) {
                showResponseMessage(packet);
            } else if (packet.index == 2) {
                activeButton = createWarning(cmdErrorSse);
                showWidgets(focus, activeButton, false, true);
            } else if (packet.index == 3) {
                activeButton = createWarning(cmdBuy);
                showWidgets(focus, activeButton, false, true);
            } else if (packet.index == 5) {
                activeButton = createInfo(cmdError);
                showWidgets(focus, activeButton, false, true);
            } else if (packet.index == 6) {
                activeButton = createWarning(cmdSettings);
                showWidgets(focus, activeButton, false, true);
            }
            else {
                showWidget(focus, false);
            }
        }
    }

    public abstract void processResponse(Element packet) throws Exception;

    public abstract void onWidgetEvent(Action c, Widget d);

    public abstract void onCommand(Action command);

    public abstract void onActivate();

    public final void showWidget(Widget displayable, boolean writeFlag) {
        showWidgets(displayable, null, writeFlag, true);
    }

    /**
     * A true second flag clears history before any pushes. Nothing is drawn unless this screen is
     * the top of screenStack, so a background screen only updates its history and shows later
     * through popScreen or closeScreen.
     */
    public final void showWidgets(Widget displayable1,
        Widget displayable2, boolean flag1, boolean flag2) {
        if (flag2) {
            history.removeAllElements();
        }
        if (flag1) {
            if (displayable1 instanceof DialogBox) {
                history.push(displayable1);
            }
            if (displayable2 instanceof DialogBox) {
                history.push(displayable2);
            }
        }
        if (!screenStack.empty()) {
            if ((screenStack.peek() instanceof BaseScreen) &&
                    screenStack.peek().equals(this)) {
                GameCore.gameView.show(displayable1);

                if (displayable2 != null) {
                    GameCore.gameView.show(displayable2);
                }
            }
        }
    }

    public static void pushScreen(BaseScreen m) {
        screenStack.push(m);
    }

    public static void clearScreens() {
        screenStack.removeAllElements();
    }

    public final void repaintFocus() {
        GameCore.gameView.show(focus);
    }

    /**
     * Returns the screen left on top after the pop, or null when the stack was empty or held one
     * screen.
     */
    public static BaseScreen popScreen() {
            BaseScreen s = null;
            if (!screenStack.empty()) {
                    screenStack.pop();
                if (!screenStack.empty()) {
                    s = (BaseScreen) screenStack.peek();
                    GameCore.gameView.show(s.focus);
                    if (s.activeButton != null) {
                            GameCore.gameView.show(s.activeButton);
                    }
                }

            }
            return s;
    }

    /**
     * Searches from the bottom for the first screen whose focus displayTitle equals title, drops
     * every screen above it and puts f in its place. Returns the replaced screen, or null with the
     * stack unchanged. Every screen up to the match needs a non-null focus. Example: [A, B, C]
     * with B matching becomes [A, f] and returns B; nothing is redrawn.
     */
    public static BaseScreen replaceScreen(String title, BaseScreen f)
    {
        BaseScreen s = null;
        String t;
        for (int i = 0; i < screenStack.size(); i++)
        {
            s = (BaseScreen)screenStack.elementAt(i);
            t = s.focus.displayTitle;
            if ((t != null) && (t.equals(title)))
            {
                screenStack.setSize(i + 1);
                screenStack.setElementAt(f, i);
                break;
            }
            else {s = null;} // if title not match
        }
        return s;
    }

    /**
     * Same search, but the match stays, the screens above it are dropped, and it is redrawn with
     * its dialog.
     */
    public static BaseScreen closeScreen(String title)
    {
        BaseScreen s = null;
        Widget f = null;
        String t;
        for (int i = 0; i < screenStack.size(); i++)
        {
            s = (BaseScreen)screenStack.elementAt(i);
            f = s.focus;
            t = f.displayTitle;
            if ((t != null) && (t.equals(title)))
            {
                screenStack.setSize(i + 1);
                GameCore.gameView.show(s.focus);
                if (s.activeButton != null) {
                        GameCore.gameView.show(s.activeButton);
                }
                break;
            }
            else {s = null;} // if title not match
        }
        return s;
    }

    /**
     * Turns a processResponse failure into a dialog carrying a code for the exception kind plus
     * request and focus text: e12 for a bad cast, e13 for an array index or null pointer, e14 for
     * end of stream, e01 for any other Exception.
     */
    private void processErrorResponse(Element ex) {
        String errId = null;
        try {
            processResponse(ex);
        } catch (ClassCastException cce) {
            errId = "e12" + ServerSession.describeRequest(ex) + describeFocus();
        } catch (ArrayIndexOutOfBoundsException xe) {
            errId = "e13" + ServerSession.describeRequest(ex) + describeFocus();
        } catch (NullPointerException npe) {
            errId = "e13" + ServerSession.describeRequest(ex) + describeFocus();
        } catch (EOFException CNFexp) {
            errId = "e14" + ServerSession.describeRequest(ex) + describeFocus();
        } catch (Exception xcp) {
            errId = "e01" + ServerSession.describeRequest(ex) + describeFocus();
        } finally {
            // errId stays null on success and for an Error, which is not caught, so no dialog
            // opens then.
            if (errId != null) {
                activeButton = createTextDialog(this.cmdCancel,
                    formatMessage(errId));
                showWidgets(focus, activeButton, false, true);
            }
        }
    }

    private void showResponseMessage(Element ex) {
        if (pending != null) {
            pending.markDirty();
        }
        String tempString;
        if (ex.target instanceof String) {
            tempString = formatMessage((String) ex.target);
        }
        else {
            tempString = formatMessage("");
        }
        activeButton = createTextDialog(cmdCancel, tempString);
        showWidgets(focus, activeButton, false, true);
    }

    /**
     * Keeps at most 20 characters and substitutes them for "$1" in the cmdCancel alert text; a
     * 26-letter alphabet body keeps "abcdefghijklmnopqrst", so long error codes are cut.
     */
    private String formatMessage(String body) {
        if (body.length() > 20) {
            body = body.substring(0, 20);
        }
        return StringUtil.replaceAll(GameCore.getAlert(cmdCancel), "$1", body);
    }

    private String describeFocus() {
        if (focus != null) {
            return "s_" + focus.title;
        } else {
            return "";
        }
    }
}
