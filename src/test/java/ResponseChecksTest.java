/*
 * Drives three failing online cases against a server subclass whose answers can be replaced or
 * held back. A malformed horses reply must show the invalid-data message and leave online mode
 * off. A held request, cancelled with the right soft key, must report a cancelled connection. A
 * race the server refuses for lack of coins must give the coins back and clear the bet.
 */
import static org.junit.Assert.*;

import javax.microedition.lcdui.Canvas;

import org.junit.After;
import org.junit.Test;

public class ResponseChecksTest extends OnlineFixture {
    /**
     * Volatile because the server's handler thread reads these while the test thread writes them.
     */
    volatile String horses;
    volatile boolean hang;

    {
        // Swaps in a subclass for the fixture's server; the test starts it itself.
        server = new GameServer() {
            String answer(String body) {
                while (hang) {
                    Game.pause();
                }
                // Only horse requests (1001) are replaced while horses is set; all other requests
                // get the normal answers.
                return horses != null && body.startsWith("q=1001") ? horses : super.answer(body);
            }
        };
    }

    @After
    public void release() {
        // Releases a held request so the handler's wait loop ends even when the test fails.
        hang = false;
    }

    @Test
    public void invalidDataACancelledConnectionAndARefusedRaceAreHandled() throws Exception {
        server.start(GameServer.PORT);
        Game.start();
        HorseRaceCanvas game = Game.game;
        Game.menu();
        // The ranks 0, 0, 1, 2, 3, 4 repeat 0 and leave out 5, unlike the six distinct ranks the
        // normal deal sends.
        horses = "1001|200|1|0|0|1|2|3|4|200|ACE|";
        Game.login("5550006", "pw");
        Game.waitFor("the invalid data", () -> game.screen == 75);
        assertEquals("Invalid Data. Please Try Again", HorseRaceCanvas.statusMessage);
        Game.on(12);
        assertFalse(HorseRaceCanvas.onlineMode);

        horses = null;
        hang = true;
        Game.login("5550006", "pw");
        Game.on(74);
        Game.press(Game.RIGHT_SOFT);
        Game.waitFor("the cancelled connection", () -> game.screen == 75);
        assertEquals("Connection Cancelled", HorseRaceCanvas.statusMessage);
        assertTrue(game.requestFailed);
        Game.on(12);
        hang = false;

        Game.login("5550006", "pw");
        Game.on(90);
        // The server balance drops to 3 after login while the game still shows 200, so the 4-coin
        // stake below (196 = 200 − 4) exceeds 3 and is refused.
        server.accounts.get("5550006").coins = 3;
        Game.press(Game.action(Canvas.FIRE), Game.action(Canvas.UP), Game.action(Canvas.UP),
                Game.action(Canvas.UP), Game.action(Canvas.UP), Game.action(Canvas.FIRE));
        assertEquals(196, game.onlineCoins);
        Game.pressTo(90, Game.RIGHT_SOFT);
        Game.press(Game.LEFT_SOFT, Game.RIGHT_SOFT);
        Game.waitFor("the refused race", () -> game.screen == 75);
        assertEquals("Not enough coins", HorseRaceCanvas.statusMessage);
        assertEquals(200, game.onlineCoins);
        assertEquals(0, HorseRaceCanvas.onlineBets[0][0]);
        Game.on(90);
    }
}
