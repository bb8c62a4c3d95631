/*
 * The right soft key on the bet screen shows a race confirmation, flagged as having no bets while
 * none are placed. Pressing it again dismisses the confirmation. After a bet, the confirmation
 * shows again and the left soft key accepts it. The skip prompt then leads straight to screen 93.
 */
import static org.junit.Assert.*;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

public class StartRaceTest {
    @Test
    public void confirmThenSkipGoesStraightToResults() {
        Game.offline();
        Game.pressTo(90, Game.RIGHT_SOFT);
        assertTrue(HorseRaceCanvas.betConfirmShown);
        assertTrue("no bets yet", HorseRaceCanvas.noBetsPlaced);
        Game.pressTo(90, Game.RIGHT_SOFT);
        assertFalse(HorseRaceCanvas.betConfirmShown);
        Game.press(Game.action(Canvas.FIRE), Game.action(Canvas.UP), Game.action(Canvas.FIRE));
        Game.pressTo(90, Game.RIGHT_SOFT);
        assertFalse(HorseRaceCanvas.noBetsPlaced);
        Game.press(Game.LEFT_SOFT);
        assertTrue(HorseRaceCanvas.skipPromptShown);
        Game.pressTo(93, Game.RIGHT_SOFT);
    }
}
