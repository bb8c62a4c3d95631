import org.junit.After;

/** Online tests run the stand-in game server on the descriptor's port and stop it after. */
abstract class OnlineFixture {
    GameServer server = new GameServer();

    @After
    public void stopServer() {
        server.stop();
    }
}
