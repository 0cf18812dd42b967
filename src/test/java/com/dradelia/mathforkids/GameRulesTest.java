/*
 * Randomised JUnit checks over every difficulty 0 to 2, world 0 to 3 and level 0 to 19. Generated
 * examples must follow their operator and answer rules, operand ranges must grow, and goal codes
 * must be ordered. Because values are random, each case is sampled RUNS times. Each failure
 * message carries the difficulty, world, level and the whole example array.
 */
package com.dradelia.mathforkids;

import static org.junit.Assert.*;

import com.dradelia.mathforkids.util.ExampleGenerator;
import com.dradelia.mathforkids.util.LevelAnswers;

import org.junit.Test;

import java.util.Arrays;

/** Plain-JVM rules of ExampleGenerator and LevelAnswers. */
public class GameRulesTest {

    /**
     * The right button is drawn uniformly from four. The chance that one index never appears in
     * 300 runs is about 4 × 0.75^300, roughly 1e-37 per case.
     */
    private static final int RUNS = 300;

    /** Operator = world, exact right value on a random button, four distinct non-negative values. */
    @Test
    public void examplesFollowTheRules() {
        for (int d = 0; d < 3; d++) for (int w = 0; w < 4; w++) for (int l = 0; l < 20; l++) {
            boolean[] used = new boolean[4];
            for (int n = 0; n < RUNS; n++) {
                int[] e = ExampleGenerator.generateExamples(d, w, l);
                String at = "d" + d + " w" + w + " l" + l + " " + Arrays.toString(e);
                assertEquals(at, 8, e.length);
                assertEquals(at, w, e[7]);
                assertTrue(at, e[6] >= 0 && e[6] <= 3);
                // Records which buttons held the right answer; the check runs after the sampling
                // loop.
                used[e[6]] = true;
                int a = e[4], b = e[5], right;
                assertTrue(at, a >= 0 && b >= 0);
                if (w == 0) right = a + b;
                else if (w == 1) { right = a - b; assertTrue(at, right >= 0); }
                else if (w == 2) right = a * b;
                else { assertTrue(at, b != 0 && a % b == 0); right = a / b; }
                assertEquals(at, right, e[e[6]]);
                for (int i = 0; i < 4; i++) {
                    assertTrue(at, e[i] >= 0);
                    for (int j = i + 1; j < 4; j++) assertNotEquals(at, e[i], e[j]);
                }
            }
            for (int i = 0; i < 4; i++) assertTrue("d" + d + " w" + w + " l" + l + " never right on " + i, used[i]);
        }
    }

    /** Number ranges grow: hard level 19 reaches larger operands than easy level 0 in every world. */
    @Test
    public void rangesGrowWithDifficultyAndLevel() {
        for (int w = 0; w < 4; w++) {
            // maxOperand takes the largest of RUNS samples, so this compares sampled maxima, not
            // the true bounds. For example, world 0 caps sums at 10 on easy level 0 but at 100 on
            // hard level 19.
            assertTrue("world " + w, maxOperand(2, w, 19) > maxOperand(0, w, 0));
            // Only requires that the range does not shrink across levels, so equal sampled maxima
            // still pass.
            assertTrue("world " + w, maxOperand(0, w, 19) >= maxOperand(0, w, 0));
        }
    }

    private static int maxOperand(int d, int w, int l) {
        int max = 0;
        for (int n = 0; n < RUNS; n++) {
            int[] e = ExampleGenerator.generateExamples(d, w, l);
            max = Math.max(max, Math.max(e[4], e[5]));
        }
        return max;
    }

    /** Goal triples are 0-2 and non-decreasing: right-answer goals first, as gameWin assumes. */
    @Test
    public void levelGoalsAreOrdered() {
        for (int d = 0; d < 3; d++) for (int w = 0; w < 4; w++) for (int l = 0; l < 20; l++) {
            int a1 = LevelAnswers.getAnswer1(d, w, l), a2 = LevelAnswers.getAnswer2(d, w, l), a3 = LevelAnswers.getAnswer3(d, w, l);
            String at = "d" + d + " w" + w + " l" + l + ": " + a1 + a2 + a3;
            // a1 >= 0 and a3 <= 2, together with the two ordering checks, bound all three values
            // to 0..2.
            assertTrue(at, a1 >= 0 && a3 <= 2 && a1 <= a2 && a2 <= a3);
        }
    }
}
