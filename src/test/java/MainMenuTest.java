/*
 * Checks five menu items with wrap both ways, the bar gliding to item 3 at 38 + 3 × 16 = 86, and
 * key 5 opening the chosen item.
 */
import static org.junit.Assert.*;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

public class MainMenuTest {
    @Test
    public void highlightMovesRoundTheItemsAndFiveOpensTheChosenOne() {
        Game.start();
        Game.menu();
        Game.press(Game.action(Canvas.UP));
        assertEquals(4, Game.game.selectedItem);
        Game.press('8');
        assertEquals(0, Game.game.selectedItem);
        Game.press(Game.action(Canvas.DOWN), Game.action(Canvas.DOWN), Game.action(Canvas.DOWN));
        assertEquals(3, Game.game.selectedItem);
        Game.waitFor("the bar on item 3", () -> MenuPainter.barY == 38 + 3 * 16);
        Game.pressTo(42, '5');
    }
}
