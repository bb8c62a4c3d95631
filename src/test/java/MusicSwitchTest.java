/*
 * Checks that the music item, as item 2 of the main menu and item 3 of the bet screen's menu,
 * flips the enabled flag of all seven players and swaps the label between ON and OFF.
 */
import static org.junit.Assert.*;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

public class MusicSwitchTest {
    static final String ON = "\u97f3\u4e50 (\u5f00)", OFF = "\u97f3\u4e50 (\u5173)";

    static void assertMusic(boolean enabled) {
        // Every shared player must match, so a player the switch misses fails the test.
        MidiPlayer[] players = {HorseRaceCanvas.introMusic, HorseRaceCanvas.backgroundMusic,
            HorseRaceCanvas.finishMusic, HorseRaceCanvas.enterMusic, HorseRaceCanvas.selectMusic,
            HorseRaceCanvas.startMusic, HorseRaceCanvas.cancelMusic};
        for (MidiPlayer player : players) {
            assertEquals(enabled, player.enabled);
        }
    }

    @Test
    public void bothMenusFlipTheLabelAndEveryPlayer() {
        Game.start();
        Game.menu();
        assertMusic(true);
        Game.press(Game.action(Canvas.DOWN), Game.action(Canvas.DOWN), Game.action(Canvas.FIRE));
        assertEquals(ON, Game.game.mainMenuItems[2]);
        // The ON label shows while the players are off, and the OFF label while they are on.
        assertMusic(false);
        Game.press(Game.action(Canvas.FIRE));
        assertEquals(OFF, Game.game.mainMenuItems[2]);
        assertMusic(true);
        // Goes back to item 0 and into the offline game; FIRE then clears the first hint.
        Game.press(Game.action(Canvas.UP), Game.action(Canvas.UP), Game.action(Canvas.FIRE),
                Game.action(Canvas.FIRE));
        Game.on(90);
        Game.pressTo(90, Game.action(Canvas.FIRE));
        Game.betMenu(3);
        assertEquals(ON, HorseRaceCanvas.musicLabel);
        assertMusic(false);
        Game.press(Game.action(Canvas.FIRE));
        assertEquals(OFF, HorseRaceCanvas.musicLabel);
        assertMusic(true);
    }
}
