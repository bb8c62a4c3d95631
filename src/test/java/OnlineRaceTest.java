/*
 * Plays one online race against the fixture's in-process server. It checks that the balance, odds
 * and ranking the game shows come from the server's replies. The test logs in, stakes 3 coins on
 * one box, then starts and skips the race. It then returns to the bet screen.
 */
import static org.junit.Assert.*;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

public class OnlineRaceTest extends OnlineFixture {
    @Test
    public void theServerDecidesTheRaceAndTheCoins() throws Exception {
        Game.online(server, "5550002", "pw");
        HorseRaceCanvas game = Game.game;
        // DOWN then FIRE opens box row 1 column 0, three UPs set the stake to 3 and FIRE confirms,
        // so 200 − 3 leaves 197.
        Game.press(Game.action(Canvas.DOWN), Game.action(Canvas.FIRE), Game.action(Canvas.UP),
                Game.action(Canvas.UP), Game.action(Canvas.UP), Game.action(Canvas.FIRE));
        assertEquals(197, game.onlineCoins);
        Game.pressTo(90, Game.RIGHT_SOFT);
        Game.press(Game.LEFT_SOFT);
        Game.pressTo(93, Game.RIGHT_SOFT);
        String race = server.requests.get(server.requests.size() - 1);
        assertTrue(race, race.startsWith("q=1002|5550002|"));
        // Level 1 comes first, then the 15 stakes in row order; the sixth stake is box (1, 0),
        // which holds the 3 coins.
        assertTrue(race, race.endsWith("|1|0|0|0|0|0|3|0|0|0|0|0|0|0|0|0|"));
        GameServer.Account account = server.accounts.get("5550002");
        assertEquals(account.coins, game.onlineCoins);
        int first = Math.min(game.finishOrder[0], game.finishOrder[1]);
        int second = Math.max(game.finishOrder[0], game.finishOrder[1]);
        // The box for a pair sits at row = smaller horse, column = 5 − larger; finishers 5 and 1
        // give oddsTable[1][0].
        assertEquals(HorseRaceCanvas.oddsTable[first][5 - second], HorseRaceCanvas.odds);
        // Only box (1, 0) holds coins, and it covers horses 1 and 5, so any other pair pays
        // nothing.
        int paid = first == 1 && second == 5 ? 3 * HorseRaceCanvas.odds : 0;
        assertEquals(197 + paid, game.onlineCoins);
        // Going back to betting must fetch fresh horses from the server (1001), and the new
        // ranking must match the account's, with the old stake cleared.
        Game.pressTo(90, Game.RIGHT_SOFT);
        assertTrue(server.requests.get(server.requests.size() - 1).startsWith("q=1001|"));
        assertArrayEquals(account.ranking, game.horseRanking);
        assertEquals(0, HorseRaceCanvas.onlineBets[1][0]);
    }
}
