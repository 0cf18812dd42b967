package com.dradelia.mathforkids.util;

/**
 * Builds one example with four answer choices. The operator is the world: 0 "+", 1 "-",
 * 2 "x", 3 "÷". Number ranges grow linearly from level 0 to level 19 and with difficulty.
 */
public class ExampleGenerator {

    /**
     * Largest sum for "+" and largest first operand for "-" at level 0 and level 19, per
     * difficulty (easy, medium, hard).
     */
    private static final int[][] SUM_MAX = {{10, 20}, {20, 50}, {50, 100}};

    /**
     * Largest factor for "x" and largest divisor and quotient for "÷" at level 0 and level 19.
     */
    private static final int[][] FACTOR_MAX = {{5, 10}, {10, 12}, {12, 20}};

    /**
     * Returns int[8]: 0..3 the button values, 4 and 5 the operands, 6 the index of the right
     * button and 7 the operator code.
     */
    public static int[] generateExamples(int difficulty, int world, int level) {
        // Any difficulty other than 0 and 1 uses the hard row.
        int row = difficulty == 0 ? 0 : difficulty == 1 ? 1 : 2;
        // Multiply before the integer division; medium level 10 gives 20 + 30 * 10 / 19 = 35, and
        // level 19 gives the top value exactly.
        int sumMax = SUM_MAX[row][0] + (SUM_MAX[row][1] - SUM_MAX[row][0]) * level / 19;
        // Hard level 10 gives 12 + 8 * 10 / 19 = 16.
        int factorMax = FACTOR_MAX[row][0] + (FACTOR_MAX[row][1] - FACTOR_MAX[row][0]) * level / 19;

        int first;
        int second;
        int right;
        if (world == 0) {
            // The first addend stops at sumMax - 1, leaving the second at least 1, so the sum
            // never exceeds sumMax.
            first = Utility.generateNumber(1, sumMax - 1);
            second = Utility.generateNumber(1, sumMax - first);
            right = first + second;
        } else if (world == 1) {
            first = Utility.generateNumber(1, sumMax);
            // The subtrahend ranges up to the first operand, so the difference is never negative
            // and may be 0.
            second = Utility.generateNumber(0, first);
            right = first - second;
        } else if (world == 2) {
            first = Utility.generateNumber(1, factorMax);
            second = Utility.generateNumber(1, factorMax);
            right = first * second;
        } else {
            // (quotient * divisor) ÷ divisor, so the division is exact and never by zero.
            second = Utility.generateNumber(1, factorMax);
            right = Utility.generateNumber(1, factorMax);
            first = right * second;
        }

        int[] result = new int[8];
        result[4] = first;
        result[5] = second;
        // The right answer lands on each of the four buttons with equal chance.
        result[6] = Utility.generateNumber(0, 3);
        result[7] = world;

        // Wrong values lie within SPREAD of the right one; SPREAD >= 3 leaves at least three
        // non-negative candidates above it, so the loop always finishes.
        int spread = 3 + right / 10;
        for (int i = 0; i < 4; i++) {
            if (i == result[6]) {
                result[i] = right;
                continue;
            }
            int candidate;
            do {
                candidate = right + Utility.generateNumber(-spread, spread);
            } while (candidate < 0 || candidate == right || contains(result, i, candidate));
            result[i] = candidate;
        }
        return result;
    }

    // True if VALUE is among the first COUNT buttons.
    private static boolean contains(int[] buttons, int count, int value) {
        for (int i = 0; i < count; i++) {
            if (buttons[i] == value) {
                return true;
            }
        }
        return false;
    }
}
