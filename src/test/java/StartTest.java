/*
 * Starts the MIDlet and checks that the splash is dropped. It opens the menu with the left soft
 * key and waits for the items to slide in. The highlight must then target the first item's
 * position and text width.
 */
import static org.junit.Assert.*;

import org.junit.Test;

public class StartTest {
    @Test
    public void splashThenTitleThenMenuWithHighlightOnChosenItem() {
        Game.start();
        assertNull("the splash is gone", Game.midlet.splash);
        Game.press(Game.LEFT_SOFT);
        Game.waitFor("the items sliding in", () -> Game.game.menuSlide[5] >= 50);
        assertEquals(12, Game.game.screen);
        assertEquals(38, MenuPainter.targetY);
        assertEquals(BitmapFont.textWidth(Game.game.mainMenuItems[0], 2), MenuPainter.targetWidth);
    }
}
