/*
 * Checks name entry for a new player. A player with no coins goes straight to it, while one with
 * coins is asked first. Saving sets 200 coins, clears the bet and writes the profile, and a blank
 * name becomes PLAYER followed by the player's number.
 */
import static org.junit.Assert.*;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

public class NewPlayerTest {
    @Test
    public void multiTapNameAndTwoHundredCoinsAreSaved() {
        Game.offline();
        HorseRaceCanvas game = Game.game;
        // a player with no coins left goes straight to the name, and its last letter takes keys too
        game.playerCoins[2] = 0;
        Game.press('1', '1');
        Game.betMenu(1);
        assertTrue(game.enteringName);
        for (int k = 0; k < 6; k++) {
            Game.press(Game.action(Canvas.RIGHT));
        }
        // One press of key 2 writes A over the seventh letter, so PLAYER2 becomes PLAYERA.
        Game.press('2', Game.RIGHT_SOFT);
        assertEquals("PLAYERA", game.playerNames[2]);
        assertEquals(200, game.playerCoins[2]);
        Game.on(90);
        Game.press('1');
        Game.press(Game.action(Canvas.FIRE), Game.action(Canvas.UP), Game.action(Canvas.FIRE));
        Game.betMenu(1);
        assertTrue("coins left: asks first", game.confirmNewAccount);
        Game.press(Game.RIGHT_SOFT);
        assertTrue(game.enteringName);
        Game.press(Game.action(Canvas.LEFT), '2', '2', Game.action(Canvas.RIGHT), '7', '7', '7', '7', '7',
                Game.action(Canvas.RIGHT), '9', '9', '9', '9', Game.action(Canvas.RIGHT), '0');
        for (int k = 0; k < 6; k++) {
            Game.press(Game.action(Canvas.RIGHT));
        }
        Game.press('3', '3', '3');
        assertEquals("BPZ ERF", String.join("", game.nameLetters));
        Game.press(Game.RIGHT_SOFT);
        assertEquals("BPZ ERF", game.playerNames[0]);
        assertEquals(200, game.playerCoins[0]);
        assertEquals(0, HorseRaceCanvas.localBets[0][0][0]);
        assertEquals("BPZ ERF", game.profile.names[0]);
        assertEquals(200, game.profile.coins[0]);
        // a name left blank is PLAYERn
        Game.on(90);
        Game.press('1');
        Game.betMenu(1);
        Game.press(Game.RIGHT_SOFT);
        for (int k = 0; k < 7; k++) {
            // Key 0 on each of the seven letters leaves them all blank.
            Game.press('0', Game.action(Canvas.RIGHT));
        }
        Game.press(Game.RIGHT_SOFT);
        assertEquals("PLAYER2", game.playerNames[1]);
    }
}
