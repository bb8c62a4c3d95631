import static org.junit.Assert.*;

import org.junit.Test;

public class EditAccountTest extends OnlineFixture {
    /**
     * Opens the form, fills all three fields and sends it with the confirm command.
     */
    static void edit(String name, String password, String confirm) {
        Game.betMenu(1);
        Game.on(72);
        Game.midlet.nameField.setString(name);
        Game.midlet.passwordField.setString(password);
        Game.midlet.confirmPasswordField.setString(confirm);
        Game.command(Game.midlet.confirmCommand);
    }

    @Test
    public void matchingPasswordsChangeNameAndPasswordOnTheServer() throws Exception {
        Game.online(server, "5550004", "old");
        HorseRaceCanvas game = Game.game;
        edit("ACE", "new", "new");
        Game.waitFor("the success message", () -> game.screen == 75);
        assertEquals("You have successfully change password and name!", HorseRaceCanvas.statusMessage);
        Game.on(90);
        assertEquals("ACE", server.accounts.get("5550004").name);
        assertEquals("new", server.accounts.get("5550004").password);
        assertEquals("ACE", game.profile.playerName);

        edit("ACE", "one", "two");
        Game.waitFor("the mismatch", () -> game.screen == 75);
        assertEquals("Invalid confirm Password! Please type again!", HorseRaceCanvas.statusMessage);
        Game.on(72);
        assertSame(Game.midlet.editForm, Game.display().getCurrent());

        // Only the name is set here; the server still holding new shows the request was refused.
        Game.midlet.nameField.setString("ACE");
        Game.command(Game.midlet.confirmCommand);
        Game.waitFor("the empty password refused", () -> game.screen == 75);
        Game.on(90);
        assertEquals("new", server.accounts.get("5550004").password);

        Game.betMenu(1);
        Game.on(72);
        Game.command(Game.midlet.backCommand);
        Game.on(90);
        assertSame(game, Game.display().getCurrent());
    }
}
