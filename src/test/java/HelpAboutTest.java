/*
 * Opens help from the menu, pages it with keys 8 and 2, then opens about as item 3.
 */
import static org.junit.Assert.*;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

public class HelpAboutTest {
    @Test
    public void helpScrollsByPagesAndAboutShowsTheVersion() {
        Game.start();
        Game.menu();
        Game.pressTo(41, Game.action(Canvas.DOWN), Game.action(Canvas.FIRE));
        assertEquals(24, Game.game.helpLines.length);
        Game.press('8');
        // Each 8 moves one 120-pixel page; the offset stops at -240, and three presses of 2 bring
        // it back to 0.
        assertEquals(-120, HorseRaceCanvas.scrollOffset);
        Game.press('8');
        assertEquals(-240, HorseRaceCanvas.scrollOffset);
        Game.press('8');
        assertEquals("no page past the last", -240, HorseRaceCanvas.scrollOffset);
        Game.press('2', '2', '2');
        assertEquals(0, HorseRaceCanvas.scrollOffset);
        Game.pressTo(12, Game.RIGHT_SOFT);
        Game.press(Game.action(Canvas.DOWN), Game.action(Canvas.DOWN));
        Game.pressTo(42, Game.action(Canvas.FIRE));
        // The third line of about ends with the version V1.0.
        assertEquals("\u7248\u672c: V1.0", Game.game.helpLines[2]);
        Game.pressTo(12, Game.RIGHT_SOFT);
    }
}
