/*
 * Calls the game's private odds-table and race-picking methods through reflection, over 300
 * shuffled rankings. Each table's 15 triangular boxes must hold exactly the fixed payout set. The
 * pair of horses ranked 0 and 1 must pay 3. Each picked race must finish all six horses, paying
 * only the box of the first two.
 */
import static org.junit.Assert.*;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Test;

public class PayoutRulesTest {
    @Test
    public void oddsTableAndPayoutFollowTheRanksOfTheFirstTwoHorses() throws Exception {
        Game.start();
        Game.menu();
        HorseRaceCanvas game = Game.game;
        Method createOddsTable = HorseRaceCanvas.class.getDeclaredMethod("createOddsTable");
        Method pickRaceHorses = HorseRaceCanvas.class.getDeclaredMethod("pickRaceHorses");
        createOddsTable.setAccessible(true);
        pickRaceHorses.setAccessible(true);
        List<Integer> ranks = new ArrayList<>(Arrays.asList(0, 1, 2, 3, 4, 5));
        for (int round = 0; round < 300; round++) {
            Collections.shuffle(ranks);
            // Entry h is horse h's rank, so horseRanking is a random permutation of 0 to 5.
            game.horseRanking = ranks.stream().mapToInt(Integer::intValue).toArray();
            int[][] table = (int[][]) createOddsTable.invoke(game);
            HorseRaceCanvas.oddsTable = table;
            List<Integer> payouts = new ArrayList<>();
            for (int r = 0; r < 5; r++) {
                for (int c = 0; c < 5 - r; c++) {
                    payouts.add(table[r][c]);
                    // Stake r × 5 + c + 1 differs for every box (box (0, 4) gets 5 and box (1, 0)
                    // gets 6), so the winnings identify which box paid.
                    HorseRaceCanvas.localBets[1][r][c] = r * 5 + c + 1;
                }
            }
            Collections.sort(payouts);
            assertEquals(Arrays.asList(3, 4, 5, 8, 10, 20, 30, 40, 60, 80, 100, 125, 250, 500, 1000), payouts);
            // These are the horse indexes holding rank 0 and rank 1, not ranks.
            int favourite = ranks.indexOf(0), second = ranks.indexOf(1);
            assertEquals(3, table[Math.min(favourite, second)][5 - Math.max(favourite, second)]);

            // With the balance at zero, the assertion below expects it to end at exactly stake ×
            // odds of the winning box.
            game.playerCoins[1] = 0;
            pickRaceHorses.invoke(game);
            int[] order = game.finishOrder.clone();
            Arrays.sort(order);
            assertArrayEquals(new int[] {0, 1, 2, 3, 4, 5}, order);
            int row = Math.min(game.finishOrder[0], game.finishOrder[1]);
            // Finishers 4 and 2, for example, give row 2 and column 1.
            int column = 5 - Math.max(game.finishOrder[0], game.finishOrder[1]);
            assertEquals(table[row][column], HorseRaceCanvas.odds);
            assertEquals((row * 5 + column + 1) * HorseRaceCanvas.odds, game.playerCoins[1]);
        }
    }
}
