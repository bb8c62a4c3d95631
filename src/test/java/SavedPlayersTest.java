/*
 * Offline, stakes on a box, renames player two and plays a race. It then quits from the bet menu
 * and restarts the MIDlet through MicroEmulator. After the restart, names and coins must reload
 * exactly as they stood after the race.
 */
import static org.junit.Assert.*;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;
import org.microemu.MIDletBridge;
import org.microemu.app.Common;

public class SavedPlayersTest {
    @Test
    public void namesAndCoinsAreAsLastSavedAfterARestart() {
        Game.offline();
        Game.press(Game.action(Canvas.FIRE), Game.action(Canvas.UP), Game.action(Canvas.UP), Game.action(Canvas.FIRE));
        Game.press('1');
        // Edits a name from bet-menu item 1; the assertion below expects the second name to read
        // WLAYER2.
        Game.betMenu(1);
        Game.press(Game.RIGHT_SOFT, '9', Game.RIGHT_SOFT);
        Game.on(90);
        Game.pressTo(90, Game.RIGHT_SOFT);
        Game.press(Game.LEFT_SOFT);
        Game.pressTo(93, Game.RIGHT_SOFT);
        String[] names = Game.game.playerNames.clone();
        int[] coins = Game.game.playerCoins.clone();
        assertEquals("WLAYER2", names[1]);
        Game.pressTo(90, Game.RIGHT_SOFT);
        Game.betMenu(4);
        // The MIDlet must be gone before initMIDlet starts a fresh instance, which then has to
        // load the saved data.
        Game.waitFor("the MIDlet to end", () -> MIDletBridge.getCurrentMIDlet() != Game.midlet);

        ((Common) MIDletBridge.getMicroEmulator()).initMIDlet(true);
        Game.title();
        Game.menu();
        Game.press(Game.action(Canvas.FIRE), Game.action(Canvas.FIRE));
        Game.on(90);
        assertArrayEquals(names, Game.game.playerNames);
        assertArrayEquals(coins, Game.game.playerCoins);
    }
}
