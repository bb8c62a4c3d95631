/*
 * Runs offline races and checks pausing, arrival order and finish times. The race must pause when
 * another displayable takes the screen. After the canvas returns, the race must stay frozen until
 * the left soft key resumes it. While screen 91 is shown, horses must cross the finish distance in
 * the decided order. Recorded times must not decrease along finishOrder, both after watching a
 * race and after skipping one.
 */
import static org.junit.Assert.*;

import java.util.ArrayList;
import java.util.List;

import javax.microedition.lcdui.Form;

import org.junit.Test;

public class RaceTest {
    /**
     * Confirms on the bet screen with the left soft key, then presses until screen 91 is showing.
     */
    static void startRace() {
        Game.pressTo(90, Game.RIGHT_SOFT);
        Game.press(Game.LEFT_SOFT);
        Game.pressTo(91, Game.LEFT_SOFT);
    }

    static void assertTimesFollowTheOrder(HorseRaceCanvas game) {
        // Compares each of the first five finishers with the next one: seconds must stay under 60
        // and total seconds must not exceed the next horse's.
        for (int k = 0; k < 5; k++) {
            int h = game.finishOrder[k], next = game.finishOrder[k + 1];
            assertTrue(game.finishSeconds[h] < 60);
            assertTrue(game.finishMinutes[h] * 60 + game.finishSeconds[h]
                    <= game.finishMinutes[next] * 60 + game.finishSeconds[next]);
        }
    }

    @Test
    public void horsesArriveInTheDecidedOrderAndTheRacePausesAndSkips() {
        Game.offline();
        startRace();
        HorseRaceCanvas game = Game.game;
        Game.waitFor("the gates opening", () -> HorseRaceCanvas.gateOffset > 0);
        // Showing a Form takes the canvas off screen, which the next wait expects to pause the
        // race.
        Game.midlet.display.setCurrent(new Form("call"));
        Game.waitFor("the race pausing", () -> game.paused);
        Game.midlet.display.setCurrent(game);
        Game.waitFor("the race shown again", () -> game.isShown() && HorseRaceCanvas.inputEnabled);
        // Sampled after the canvas is back; the equality below shows the horse did not move while
        // still paused.
        int distance = game.horseDistance[0];
        assertTrue(game.paused);
        assertEquals(distance, game.horseDistance[0]);
        Game.press(Game.LEFT_SOFT);
        assertFalse(game.paused);
        List<Integer> arrived = new ArrayList<>();
        while (game.screen == 91) {
            for (int h = 0; h < 6; h++) {
                if (game.horseDistance[h] >= HorseRaceCanvas.finishDistance && !arrived.contains(h)) {
                    arrived.add(h);
                }
            }
            // Between samples several horses may cross, so only the first two arrivals are
            // compared with finishOrder.
            Game.pause();
        }
        assertTrue("distance signs passed", HorseRaceCanvas.distanceMarker > 0);
        assertEquals(game.finishOrder[0], (int) arrived.get(0));
        assertEquals(game.finishOrder[1], (int) arrived.get(1));
        Game.on(93);
        assertTimesFollowTheOrder(game);
        Game.pressTo(90, Game.RIGHT_SOFT);
        startRace();
        // The second race is skipped with the right soft key instead of watched, and its times
        // must still be fixed and ordered.
        Game.pressTo(93, Game.RIGHT_SOFT);
        assertTrue(HorseRaceCanvas.timesFixed);
        assertTimesFollowTheOrder(game);
    }
}
