import static org.junit.Assert.fail;

import java.util.function.BooleanSupplier;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;

import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/** Runs MainMidlet in MicroEmulator's headless host and drives it as a player would. */
final class Game {
    static final int LEFT_SOFT = -6, RIGHT_SOFT = -7;
    static MainMidlet midlet;
    static HorseRaceCanvas game;

    static void start() {
        System.setProperty("java.awt.headless", "true");
        Headless.main(new String[] {"--appclassloader", "system", "--propertiesjad", "HorseRace.jad", "MainMidlet"});
        title();
    }

    /** Waits for the title screen of the MIDlet the host runs now. */
    static void title() {
        waitFor("the title screen", () -> MIDletBridge.getCurrentMIDlet() instanceof MainMidlet
                && MIDletBridge.getCurrentMIDlet() != midlet
                && ((MainMidlet) MIDletBridge.getCurrentMIDlet()).game != null
                && ((MainMidlet) MIDletBridge.getCurrentMIDlet()).game.screen == 11);
        midlet = (MainMidlet) MIDletBridge.getCurrentMIDlet();
        game = midlet.game;
    }

    static DisplayAccess display() {
        return MIDletBridge.getMIDletAccess(midlet).getDisplayAccess();
    }

    static void press(int... keyCodes) {
        for (int keyCode : keyCodes) {
            game.keyPressed(keyCode);
            game.keyReleased(keyCode);
        }
    }

    static int action(int gameAction) {
        return game.getKeyCode(gameAction);
    }

    static void command(Command command) {
        display().commandAction(command, display().getCurrent());
    }

    static void waitFor(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 90000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out waiting for " + what + " (screen " + game.screen + ")");
            }
            pause();
        }
    }

    static void pause() {
        try {
            Thread.sleep(20);
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }
    }

    /** Waits until the screen is shown, its transition and overlay have ended and it takes keys. */
    static void on(int screen) {
        waitFor("screen " + screen, () -> game.screen == screen && !game.dialog.active
                && HorseRaceCanvas.inputEnabled && (screen != 90 || !game.paused
                || game.overlayOpening && HorseRaceCanvas.slideOffset >= 176));
    }

    /** Presses the keys, then waits for the screen to settle. */
    static void pressTo(int screen, int... keyCodes) {
        press(keyCodes);
        on(screen);
    }

    /** Starts the offline game from the main menu and hides the first visit's hint. */
    static void offline() {
        start();
        menu();
        press(action(Canvas.FIRE), action(Canvas.FIRE));
        on(90);
        pressTo(90, action(Canvas.FIRE));
    }

    /** Starts the stand-in server, then the game, and logs in from the main menu. */
    static void online(GameServer server, String account, String password) throws Exception {
        server.start(GameServer.PORT);
        start();
        menu();
        login(account, password);
        on(90);
    }

    /** From the main menu: the online game's login form, filled and sent. */
    static void login(String account, String password) {
        if (!game.onlineMenu) {
            press(action(Canvas.FIRE));
        }
        while (game.selectedItem != 1) {
            press(action(Canvas.DOWN));
        }
        press(action(Canvas.FIRE));
        on(71);
        midlet.userField.setString(account);
        midlet.passwordField.setString(password);
        command(midlet.okCommand);
    }

    /** Opens the bet screen's menu and chooses the item. */
    static void betMenu(int item) {
        pressTo(90, LEFT_SOFT);
        for (int k = 0; k < item; k++) {
            press(action(Canvas.DOWN));
        }
        press(action(Canvas.FIRE));
    }

    /** From the title screen to the main menu, the items slid in. */
    static void menu() {
        press(action(Canvas.FIRE));
        waitFor("the menu", () -> game.screen == 12 && game.menuSlide[5] >= 50);
    }
}
