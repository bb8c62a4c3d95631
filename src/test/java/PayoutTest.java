/*
 * Bets offline on all 15 boxes with a different stake in each, then runs and skips a race. Only
 * the box of the first two finishers may pay, and the new balance must be saved to the profile.
 * Player two must stay untouched. Once the winnings have counted down, returning to bets must pick
 * new horses and clear the winning box.
 */
import static org.junit.Assert.*;

import java.util.Arrays;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

public class PayoutTest {
    @Test
    public void onlyTheBoxOfTheFirstTwoHorsesPaysItsOdds() {
        Game.offline();
        HorseRaceCanvas game = Game.game;
        // box k of the 15 gets k + 1 coins, so the payout tells which box paid
        int k = 0;
        // Row r holds 5 − r boxes; after each row the four LEFTs and a DOWN move the cursor on for
        // the next row.
        for (int r = 0; r < 5; r++) {
            for (int c = 0; c < 5 - r; c++) {
                Game.press(Game.action(Canvas.FIRE));
                for (int n = 0; n <= k; n++) {
                    // One UP per coin: k + 1 presses give this box a stake of k + 1.
                    Game.press(Game.action(Canvas.UP));
                }
                Game.press(Game.action(Canvas.FIRE), Game.action(Canvas.RIGHT));
                k++;
            }
            Game.press(Game.action(Canvas.LEFT), Game.action(Canvas.LEFT), Game.action(Canvas.LEFT),
                    Game.action(Canvas.LEFT), Game.action(Canvas.DOWN));
        }
        // Stakes 1 through 15 add up to 120, so 80 of the starting 200 remain.
        assertEquals(200 - 120, game.playerCoins[0]);
        String[] horses = game.horseNames.clone();
        Game.pressTo(90, Game.RIGHT_SOFT);
        Game.press(Game.LEFT_SOFT);
        Game.pressTo(93, Game.RIGHT_SOFT);
        int first = Math.min(game.finishOrder[0], game.finishOrder[1]);
        int second = Math.max(game.finishOrder[0], game.finishOrder[1]);
        int row = first, column = 5 - second;
        int bet = HorseRaceCanvas.localBets[0][row][column];
        assertEquals(HorseRaceCanvas.oddsTable[row][column], HorseRaceCanvas.odds);
        // Finishers 1 and 3 land on box (1, 2), the eighth box, so the balance becomes 80 + 8 ×
        // odds.
        assertEquals(80 + bet * HorseRaceCanvas.odds, game.playerCoins[0]);
        assertEquals(game.playerCoins[0], game.profile.coins[0]);
        assertEquals(200, game.playerCoins[1]);
        Game.waitFor("the payout counting down", () -> game.playerWinnings[0] == 0);
        Game.pressTo(90, Game.RIGHT_SOFT);
        assertFalse(Arrays.equals(horses, game.horseNames));
        assertEquals(0, HorseRaceCanvas.localBets[0][row][column]);
    }
}
