package com.dradelia.mathforkids.util;

import java.util.Random;

public class Utility {

    private static final Random RANDOM = new Random();

    /**
     * Random int from MIN to MAX, both included.
     */
    public static int generateNumber(int min, int max) {
        // MAX must not be below MIN, or nextInt throws; (0, 3) gives 0, 1, 2 or 3.
        return min + RANDOM.nextInt(max - min + 1);
    }
}
