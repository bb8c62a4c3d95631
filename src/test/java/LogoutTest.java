import static org.junit.Assert.*;

import org.junit.After;
import org.junit.Test;

public class LogoutTest {
    GameServer server = new GameServer();

    @After
    public void stopServer() {
        server.stop();
    }

    @Test
    public void logoutTellsTheServerAndGoesBackOffline() throws Exception {
        Game.online(server, "5550005", "pw");
        Game.betMenu(4);
        Game.on(12);
        assertFalse(HorseRaceCanvas.onlineMode);
        assertTrue(server.requests.get(server.requests.size() - 1).startsWith("q=102|5550005|"));
    }
}
