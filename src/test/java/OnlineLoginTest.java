/*
 * Logs in and checks the login request 101, the 1001 request that follows, and the ranking and 200
 * coins taken from the server. It then logs out and checks that a wrong password shows the
 * server's message and leaves online mode.
 */
import static org.junit.Assert.*;

import org.junit.Test;

public class OnlineLoginTest extends OnlineFixture {
    @Test
    public void loginFetchesHorsesAndCoinsAndARefusalShowsTheServersMessage() throws Exception {
        Game.online(server, "5550001", "secret");
        HorseRaceCanvas game = Game.game;
        assertTrue(HorseRaceCanvas.onlineMode);
        assertTrue(server.requests.get(0).startsWith("q=101|5550001|HorseRace|"));
        assertTrue(server.requests.get(1).startsWith("q=1001|5550001|"));
        assertArrayEquals(server.accounts.get("5550001").ranking, game.horseRanking);
        assertEquals(200, game.onlineCoins);
        Game.betMenu(4);
        Game.on(12);

        Game.login("5550001", "wrong");
        Game.waitFor("the refusal", () -> game.screen == 75);
        assertEquals("Wrong phone number or password", HorseRaceCanvas.statusMessage);
        Game.on(12);
        assertFalse(HorseRaceCanvas.onlineMode);
    }
}
