/*
 * Checks cursor movement, that two UP presses bet two coins, and that player 1, reached with key
 * 1, cannot bet below zero.
 */
import static org.junit.Assert.*;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

public class BettingTest {
    @Test
    public void playersMoveTheCursorAndBetCoins() {
        Game.offline();
        HorseRaceCanvas game = Game.game;
        assertFalse(HorseRaceCanvas.firstLaunch);
        Game.press('6', Game.action(Canvas.DOWN));
        assertEquals(1, HorseRaceCanvas.cursorCol);
        assertEquals(1, HorseRaceCanvas.cursorRow);
        // Column 1, row 1 puts the cursor 28 pixels right of 27 and 24 pixels below 54.
        assertEquals(27 + 28, game.cursor.x);
        assertEquals(54 + 24, game.cursor.y);
        Game.press(Game.action(Canvas.FIRE), Game.action(Canvas.UP), Game.action(Canvas.UP));
        assertTrue(game.editingBet);
        assertEquals(2, HorseRaceCanvas.localBets[0][1][1]);
        assertEquals(198, game.playerCoins[0]);
        // Player 1 bets one coin with UP and takes it back with DOWN; the second DOWN leaves the
        // bet at 0 and the coins at 200.
        Game.press(Game.action(Canvas.FIRE), '1', Game.action(Canvas.FIRE), Game.action(Canvas.UP),
                Game.action(Canvas.DOWN), Game.action(Canvas.DOWN));
        assertEquals(1, HorseRaceCanvas.currentPlayer);
        assertEquals(0, HorseRaceCanvas.localBets[1][1][1]);
        assertEquals(200, game.playerCoins[1]);
    }
}
