package com.dradelia.mathforkids.util;

/**
 * Goal types of the three stars of every level: 0 right-answer goal, 1 no life lost, 2 time goal.
 * Each three-digit code is non-decreasing, so right-answer goals always come first, and holds at
 * most one lives goal.
 */
public class LevelAnswers {

    /**
     * One row per difficulty (easy, medium, hard) and world (0 to 3), one code per level 0 to 19.
     */
    private static final String[][] TABLE = {
            {
                    "000 000 000 001 000 001 001 000 001 002 001 001 002 001 002 002 012 002 012 012",
                    "000 000 001 000 001 001 002 001 002 001 002 002 012 002 012 012 002 012 012 022",
                    "000 001 000 001 001 002 001 002 002 012 002 012 012 002 012 022 012 022 012 022",
                    "000 001 001 002 001 002 002 012 002 012 012 022 012 022 012 022 022 122 022 122"
            },
            {
                    "000 001 001 002 001 002 002 012 002 012 012 022 012 022 022 122 022 122 122 222",
                    "000 001 002 001 002 012 002 012 012 022 012 022 022 122 022 122 122 222 122 222",
                    "001 000 002 012 002 012 022 012 022 022 122 022 122 122 222 122 222 122 222 222",
                    "001 002 001 012 002 022 012 022 022 122 022 122 122 222 122 222 222 122 222 222"
            },
            {
                    "000 001 002 012 002 012 022 012 022 122 022 122 122 222 122 222 122 222 222 222",
                    "001 002 012 002 022 012 022 122 022 122 122 222 122 222 222 122 222 222 222 222",
                    "001 012 002 022 012 122 022 122 122 222 122 222 222 122 222 222 222 222 222 222",
                    "002 012 022 012 122 022 122 222 122 222 222 122 222 222 222 222 222 222 222 222"
            }
    };

    /**
     * Goal type of the first star; the second and third follow the same lookup.
     */
    public static int getAnswer1(int difficulty, int world, int level) {
        return getAnswer(difficulty, world, level, 0);
    }

    public static int getAnswer2(int difficulty, int world, int level) {
        return getAnswer(difficulty, world, level, 1);
    }

    public static int getAnswer3(int difficulty, int world, int level) {
        return getAnswer(difficulty, world, level, 2);
    }

    // Difficulty values other than 0 and 1 read the hard rows.
    private static int getAnswer(int difficulty, int world, int level, int slot) {
        int row = difficulty == 0 ? 0 : difficulty == 1 ? 1 : 2;
        // Codes sit four characters apart, three digits and a space; easy world 0 level 3 slot 2
        // reads index 14 of "000 000 000 001 ...", giving 1.
        return TABLE[row][world].charAt(level * 4 + slot) - '0';
    }
}
