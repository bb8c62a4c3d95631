/*
 * Offline, item 2 of the bet screen's menu leads to the main menu, and two FIRE presses return to
 * betting; item 4 shows screen 20, after which the MIDlet ends.
 */
import static org.junit.Assert.*;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;
import org.microemu.MIDletBridge;

public class ExitTest {
    @Test
    public void betMenuGoesBackToTheMenuAndExitEndsTheMidlet() {
        Game.offline();
        Game.betMenu(2);
        Game.on(12);
        Game.press(Game.action(Canvas.FIRE), Game.action(Canvas.FIRE));
        Game.on(90);
        Game.betMenu(4);
        Game.on(20);
        Game.waitFor("the MIDlet to end", () -> MIDletBridge.getCurrentMIDlet() != Game.midlet);
    }
}
