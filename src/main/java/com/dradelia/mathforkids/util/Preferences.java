/*
 * Thin wrapper over one SharedPreferences file holding game progress: the chosen difficulty,
 * unlock flags per difficulty for worlds 2 to 4, star scores per difficulty, world and level, and
 * new-sticker flags. Each setter writes through apply(), so later reads see the value at once
 * while the disk write runs in the background. An instance keeps only the SharedPreferences
 * reference, and callers such as LevelActivity and PlayDialog.showGoals build one whenever they
 * need it.
 */
package com.dradelia.mathforkids.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Game progress stored in the SharedPreferences file "preferences" (MODE_PRIVATE). Keys:
 * <ul>
 *     <li>"difficulty" (int, 0 easy, 1 medium, 2 hard; default 0)</li>
 *     <li>"easy_unlocked_N", "medium_unlocked_N", "hard_unlocked_N" for N = 2, 3, 4 (boolean,
 *     default false)</li>
 *     <li>"score_D_W_L" with difficulty D, world W and level L, all zero-based, for example
 *     "score_0_1_5" (int stars 0 to 3, default 0)</li>
 *     <li>"new_sticker_easy", "new_sticker_medium", "new_sticker_hard" (boolean)</li>
 * </ul>
 */
public class Preferences {

    /**
     * Renaming the file or any key below would leave progress already saved under the old names
     * unread.
     */
    private static final String PREFERENCES_NAME = "preferences";

    private static final String KEY_DIFFICULTY = "difficulty";
    /**
     * Unlock keys are this prefix plus the world number, as in easy_unlocked_2. The + 2 in the
     * accessors is string concatenation, not arithmetic.
     */
    private static final String KEY_EASY_UNLOCKED = "easy_unlocked_";
    private static final String KEY_MEDIUM_UNLOCKED = "medium_unlocked_";
    private static final String KEY_HARD_UNLOCKED = "hard_unlocked_";
    private static final String KEY_SCORE = "score_";
    private static final String KEY_NEW_STICKER_EASY = "new_sticker_easy";
    private static final String KEY_NEW_STICKER_MEDIUM = "new_sticker_medium";
    private static final String KEY_NEW_STICKER_HARD = "new_sticker_hard";

    private final SharedPreferences mPreferences;

    public Preferences(Context context) {
        mPreferences = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
    }

    /**
     * Gives 0 (easy) until a value is saved. This class has no setter for it, so here it is
     * read-only.
     */
    public int getDifficulty() {
        return mPreferences.getInt(KEY_DIFFICULTY, 0);
    }

    /**
     * Every unlock getter defaults to false, so a fresh install reports worlds 2 to 4 as locked at
     * every difficulty.
     */
    public boolean getEasyUnlocked2() {
        return mPreferences.getBoolean(KEY_EASY_UNLOCKED + 2, false);
    }

    public boolean getEasyUnlocked3() {
        return mPreferences.getBoolean(KEY_EASY_UNLOCKED + 3, false);
    }

    public boolean getEasyUnlocked4() {
        return mPreferences.getBoolean(KEY_EASY_UNLOCKED + 4, false);
    }

    public boolean getMediumUnlocked2() {
        return mPreferences.getBoolean(KEY_MEDIUM_UNLOCKED + 2, false);
    }

    public boolean getMediumUnlocked3() {
        return mPreferences.getBoolean(KEY_MEDIUM_UNLOCKED + 3, false);
    }

    public boolean getMediumUnlocked4() {
        return mPreferences.getBoolean(KEY_MEDIUM_UNLOCKED + 4, false);
    }

    public boolean getHardUnlocked2() {
        return mPreferences.getBoolean(KEY_HARD_UNLOCKED + 2, false);
    }

    public boolean getHardUnlocked3() {
        return mPreferences.getBoolean(KEY_HARD_UNLOCKED + 3, false);
    }

    public boolean getHardUnlocked4() {
        return mPreferences.getBoolean(KEY_HARD_UNLOCKED + 4, false);
    }

    public void setEasyUnlocked2(boolean unlocked) {
        putBoolean(KEY_EASY_UNLOCKED + 2, unlocked);
    }

    public void setEasyUnlocked3(boolean unlocked) {
        putBoolean(KEY_EASY_UNLOCKED + 3, unlocked);
    }

    public void setEasyUnlocked4(boolean unlocked) {
        putBoolean(KEY_EASY_UNLOCKED + 4, unlocked);
    }

    public void setMediumUnlocked2(boolean unlocked) {
        putBoolean(KEY_MEDIUM_UNLOCKED + 2, unlocked);
    }

    public void setMediumUnlocked3(boolean unlocked) {
        putBoolean(KEY_MEDIUM_UNLOCKED + 3, unlocked);
    }

    public void setMediumUnlocked4(boolean unlocked) {
        putBoolean(KEY_MEDIUM_UNLOCKED + 4, unlocked);
    }

    public void setHardUnlocked2(boolean unlocked) {
        putBoolean(KEY_HARD_UNLOCKED + 2, unlocked);
    }

    public void setHardUnlocked3(boolean unlocked) {
        putBoolean(KEY_HARD_UNLOCKED + 3, unlocked);
    }

    public void setHardUnlocked4(boolean unlocked) {
        putBoolean(KEY_HARD_UNLOCKED + 4, unlocked);
    }

    /**
     * Stars (0 to 3) saved for the level; 0 if it was never scored.
     */
    public int getScore(int difficulty, int world, int level) {
        // The stored value comes back as is. LevelActivity uses it directly as an index into its
        // four-entry art table, so only 0 to 3 should ever be saved.
        return mPreferences.getInt(scoreKey(difficulty, world, level), 0);
    }

    public void setScore(int difficulty, int world, int level, int stars) {
        // Overwrites whatever was saved, whether lower or higher. Keeping the best score is left
        // to the caller.
        mPreferences.edit().putInt(scoreKey(difficulty, world, level), stars).apply();
    }

    /**
     * The sticker flags only have setters here, so this class writes them but never reads them.
     */
    public void setNewStickerEasy(boolean newSticker) {
        putBoolean(KEY_NEW_STICKER_EASY, newSticker);
    }

    public void setNewStickerMedium(boolean newSticker) {
        putBoolean(KEY_NEW_STICKER_MEDIUM, newSticker);
    }

    public void setNewStickerHard(boolean newSticker) {
        putBoolean(KEY_NEW_STICKER_HARD, newSticker);
    }

    // For example difficulty 0, world 1, level 5 gives "score_0_1_5".
    private static String scoreKey(int difficulty, int world, int level) {
        return KEY_SCORE + difficulty + "_" + world + "_" + level;
    }

    private void putBoolean(String key, boolean value) {
        // Each call opens its own editor for one key, so setting several flags in a row queues
        // several separate writes.
        mPreferences.edit().putBoolean(key, value).apply();
    }
}
