/*
 * Bets one coin, opens horse info as item 0 of the bet screen's menu, and checks that UP and DOWN
 * step through the horses with wrap.
 */
import static org.junit.Assert.*;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

public class HorseInfoTest {
    @Test
    public void upAndDownChangeHorseAndBackKeepsTheBets() {
        Game.offline();
        Game.press(Game.action(Canvas.FIRE), Game.action(Canvas.UP), Game.action(Canvas.FIRE));
        String[] horses = Game.game.horseNames.clone();
        Game.betMenu(0);
        Game.on(92);
        Game.press(Game.action(Canvas.DOWN));
        assertEquals(1, Game.game.infoHorse);
        Game.press(Game.action(Canvas.UP), Game.action(Canvas.UP));
        // From horse 1, two UP presses go to 0 and then wrap to 5.
        assertEquals(5, Game.game.infoHorse);
        Game.pressTo(90, Game.RIGHT_SOFT);
        // Leaving the info screen keeps the horse names, the bet and the 199 coins.
        assertArrayEquals(horses, Game.game.horseNames);
        assertEquals(1, HorseRaceCanvas.localBets[0][0][0]);
        assertEquals(199, Game.game.playerCoins[0]);
    }
}
