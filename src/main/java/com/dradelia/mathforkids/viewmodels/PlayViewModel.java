/*
 * Holds the play screen's state as public fields that the game reads and writes directly. The
 * constructor restores each field from the SavedStateHandle. Assigning a field does not touch the
 * handle, so saveViewModelData must be called after changes for them to be kept.
 */
package com.dradelia.mathforkids.viewmodels;

import androidx.lifecycle.SavedStateHandle;
import androidx.lifecycle.ViewModel;

/**
 * State of the level being played. saveViewModelData copies every field into the
 * SavedStateHandle, and the constructor reads them back, so a level in progress also survives
 * process death; a missing key gives 0 or false.
 */
public class PlayViewModel extends ViewModel {

    /**
     * The handle the constructor reads from and saveViewModelData writes to. Values put here are
     * what the next constructor call reads back.
     */
    private final SavedStateHandle mHandle;

    public int level;
    public int world;
    public int answer1;
    public int answer2;
    public int answer3;
    public int timerProgress1;
    public int timerProgress2;
    public int timerProgress3;
    public int rightAnswerButton;
    public int rightAnswers;
    public int leftLives;

    /**
     * On a fresh handle every flag starts false: not initialized, no dialog open, and the game not
     * started, ended or won.
     */
    public boolean initialized;
    public boolean isDialogOpened;
    public boolean isGameStarted;
    public boolean isGameEnded;
    public boolean isGameWon;

    /**
     * Each key must match the one in saveViewModelData exactly. A mismatch in either place
     * silently gives 0 or false after a restore.
     */
    public PlayViewModel(SavedStateHandle handle) {
        mHandle = handle;
        level = getInt("level");
        world = getInt("world");
        answer1 = getInt("answer1");
        answer2 = getInt("answer2");
        answer3 = getInt("answer3");
        timerProgress1 = getInt("timerProgress1");
        timerProgress2 = getInt("timerProgress2");
        timerProgress3 = getInt("timerProgress3");
        rightAnswerButton = getInt("rightAnswerButton");
        rightAnswers = getInt("rightAnswers");
        leftLives = getInt("leftLives");
        initialized = getBoolean("initialized");
        isDialogOpened = getBoolean("isDialogOpened");
        isGameStarted = getBoolean("isGameStarted");
        isGameEnded = getBoolean("isGameEnded");
        isGameWon = getBoolean("isGameWon");
    }

    /**
     * Writes every field into the SavedStateHandle under its own name.
     */
    public void saveViewModelData() {
        mHandle.set("level", level);
        mHandle.set("world", world);
        mHandle.set("answer1", answer1);
        mHandle.set("answer2", answer2);
        mHandle.set("answer3", answer3);
        mHandle.set("timerProgress1", timerProgress1);
        mHandle.set("timerProgress2", timerProgress2);
        mHandle.set("timerProgress3", timerProgress3);
        mHandle.set("rightAnswerButton", rightAnswerButton);
        mHandle.set("rightAnswers", rightAnswers);
        mHandle.set("leftLives", leftLives);
        mHandle.set("initialized", initialized);
        mHandle.set("isDialogOpened", isDialogOpened);
        mHandle.set("isGameStarted", isGameStarted);
        mHandle.set("isGameEnded", isGameEnded);
        mHandle.set("isGameWon", isGameWon);
    }

    private int getInt(String key) {
        // The unchecked get relies on the key having been stored as an Integer. A value of another
        // type under the same key would throw ClassCastException at this assignment.
        Integer value = mHandle.get(key);
        return value != null ? value : 0;
    }

    private boolean getBoolean(String key) {
        Boolean value = mHandle.get(key);
        // A stored null reads as false, the same as a missing key.
        return value != null && value;
    }
}
