/*
 * Adds a richer account before login, then opens the hall of fame as item 2 of the bet screen's
 * menu.
 */
import static org.junit.Assert.*;

import org.junit.Test;

public class HallOfFameTest extends OnlineFixture {
    @Test
    public void showsTheTopNamesAndThePlayersRank() throws Exception {
        GameServer.Account rich = new GameServer.Account();
        rich.name = "RICH";
        rich.password = "x";
        rich.coins = 900;
        server.accounts.put("5559999", rich);
        Game.online(server, "5550003", "pw");
        Game.betMenu(2);
        Game.on(50);
        // The reply starts with code 1003; RICH, with 900 coins, ranks first, so the logged-in
        // number comes second with rank 2.
        assertEquals("1003", Game.game.response[0]);
        assertEquals("RICH", Game.game.topNames[0]);
        assertEquals(900, Game.game.topScores[0]);
        assertEquals("5550003", Game.game.topNames[1]);
        assertEquals(2, Game.game.playerRank);
        Game.pressTo(90, Game.RIGHT_SOFT);
    }
}
