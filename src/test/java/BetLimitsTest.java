/*
 * Checks offline that one box takes at most twenty coins from all players together, that DOWN
 * returns only the current player's coins, and that a bet stops at the coins a player has.
 */
import static org.junit.Assert.*;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

public class BetLimitsTest {
    static void bet(int presses, int direction) {
        for (int k = 0; k < presses; k++) {
            Game.press(Game.action(direction));
        }
    }

    @Test
    public void aBoxTakesTwentyCoinsOfAllPlayersAndOnlyOwnCoinsComeBack() {
        Game.offline();
        HorseRaceCanvas game = Game.game;
        Game.press(Game.action(Canvas.FIRE));
        bet(15, Canvas.UP);
        Game.press(Game.action(Canvas.FIRE), '1', Game.action(Canvas.FIRE));
        bet(10, Canvas.UP);
        // Player 0 already holds 15 on the box, so ten presses by player 1 place only 5: 15 + 5 =
        // 20, leaving 200 - 5 = 195 coins.
        assertEquals(5, HorseRaceCanvas.localBets[1][0][0]);
        assertEquals(195, game.playerCoins[1]);
        bet(8, Canvas.DOWN);
        assertEquals(0, HorseRaceCanvas.localBets[1][0][0]);
        assertEquals(15, HorseRaceCanvas.localBets[0][0][0]);
        assertEquals(200, game.playerCoins[1]);

        Game.press(Game.action(Canvas.FIRE), '1', Game.action(Canvas.RIGHT), Game.action(Canvas.FIRE));
        game.playerCoins[2] = 1;
        // With one coin left, three presses place a single coin.
        bet(3, Canvas.UP);
        assertEquals(1, HorseRaceCanvas.localBets[2][0][1]);
        assertEquals(0, game.playerCoins[2]);
    }
}
