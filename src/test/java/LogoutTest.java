/*
 * Checks that logging out as item 4 of the bet screen's menu sends a 102 request and leaves online
 * mode, and that destroying the MIDlet while logged in sends exactly one more 102 request.
 */
import static org.junit.Assert.*;

import org.junit.Test;
import org.microemu.MIDletBridge;

public class LogoutTest extends OnlineFixture {
    @Test
    public void logoutAndLeavingTheGameTellTheServer() throws Exception {
        Game.online(server, "5550005", "pw");
        Game.betMenu(4);
        Game.on(12);
        assertFalse(HorseRaceCanvas.onlineMode);
        assertTrue(server.requests.get(server.requests.size() - 1).startsWith("q=102|5550005|"));

        Game.login("5550005", "pw");
        Game.on(90);
        int requests = server.requests.size();
        MIDletBridge.getMIDletAccess(Game.midlet).destroyApp(true);
        assertEquals(requests + 1, server.requests.size());
        assertTrue(server.requests.get(requests).startsWith("q=102|5550005|"));
    }
}
