/*
 * Robolectric tests of one level of play: PlayActivity started with world and level extras, its
 * activity-scoped PlayViewModel, and the pause, win and world dialogs it shows under the tag
 * "showDialog". start builds the activity, optionally from saved state, and attach picks up the
 * live activity and model, so attach must run again whenever the controller swaps the activity
 * instance. answer taps the right button, or a wrong one, using the model's current
 * rightAnswerButton. wait advances the main looper clock to drive the per-second timer. Sounds are
 * checked on the SoundPool held by the MySoundManager singleton, reached by reflection, and
 * outcomes are read from the dialog views, the model fields and Preferences.
 */
package com.dradelia.mathforkids;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.media.SoundPool;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.lifecycle.ViewModelProvider;

import com.dradelia.mathforkids.activity.PlayActivity;
import com.dradelia.mathforkids.dialog.PlayPauseDialog;
import com.dradelia.mathforkids.dialog.PlayWinDialog;
import com.dradelia.mathforkids.dialog.PlayWorldDialog;
import com.dradelia.mathforkids.util.MySoundManager;
import com.dradelia.mathforkids.util.Preferences;
import com.dradelia.mathforkids.viewmodels.PlayViewModel;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowSoundPool;

import java.lang.reflect.Field;
import java.time.Duration;

/**
 * One level of play (PlayActivity hosting PlayFragment) with its dialogs, as the level screen
 * starts it. Easy world 0 goals: level 0 three right-answer goals, level 3 one life goal, level 9
 * one time goal, level 19 right answers, life and time.
 */
@RunWith(RobolectricTestRunner.class)
public class PlayScreenTest {

    /**
     * Button index 0 to 3 here matches the values of mModel.rightAnswerButton used by answer.
     */
    private static final int[] ANSWER_BUTTONS = {R.id.play_third_line_1_root, R.id.play_third_line_2_root,
            R.id.play_third_line_3_root, R.id.play_third_line_4_root};

    private final Context mContext = RuntimeEnvironment.getApplication();
    private final Preferences mPreferences = new Preferences(mContext);
    /**
     * Replaced by every start, so after recreate it still refers to the same controller, and
     * attach re-reads the activity from it.
     */
    private ActivityController<PlayActivity> mController;
    private PlayActivity mActivity;
    private PlayViewModel mModel;
    private ShadowSoundPool mSounds;

    @Before
    public void setUp() throws Exception {
        // mSoundPool is private, so reflection reads it from the MySoundManager instance to get
        // Robolectric's record of played sounds.
        Field field = MySoundManager.class.getDeclaredField("mSoundPool");
        field.setAccessible(true);
        mSounds = shadowOf((SoundPool) field.get(MySoundManager.getInstance(mContext)));
        // Clears plays left on the shared SoundPool by earlier setup or tests, so
        // wasResourcePlayed only reports sounds from the current test.
        mSounds.clearPlayed();
    }

    private Intent intent(int world, int level) {
        return new Intent(mContext, PlayActivity.class)
                .putExtra("INTENT_WORLD_SELECTED", world).putExtra("INTENT_LEVEL_SELECTED", level);
    }

    /**
     * A null savedState means a fresh start; otherwise setup(savedState) passes the bundle into
     * creation and restore, as a process restore would.
     */
    private void start(int world, int level, Bundle savedState) {
        mController = Robolectric.buildActivity(PlayActivity.class, intent(world, level));
        if (savedState == null) {
            mController.setup();
        } else {
            mController.setup(savedState);
        }
        attach();
    }

    private void attach() {
        mActivity = mController.get();
        idle();
        // ViewModelProvider keyed on the activity returns the activity's existing PlayViewModel,
        // the same one kept across recreate(), so tests read and change live game state.
        mModel = new ViewModelProvider(mActivity).get(PlayViewModel.class);
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * For example, wait(10) advances 10.5 seconds, enough for ten ticks even if each one runs
     * slightly late.
     */
    private static void wait(int seconds) {
        // Each tick is posted a second after the last one ran, so allow for a little drift.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(seconds * 1000L + 500));
    }

    private void answer(boolean right, int times) {
        for (int i = 0; i < times; i++) {
            // A wrong tap uses the next button, wrapping around: with right answer 3 it taps
            // button 0, so it never hits the right one.
            int button = right ? mModel.rightAnswerButton : (mModel.rightAnswerButton + 1) % 4;
            // rightAnswerButton is read again on each pass because every answer brings a new
            // question with its own right button.
            mActivity.findViewById(ANSWER_BUTTONS[button]).performClick();
            idle();
        }
    }

    /**
     * Returns null when no dialog with that tag is showing, which the tests use to check that a
     * dialog has gone.
     */
    private DialogFragment dialog() {
        return (DialogFragment) mActivity.getSupportFragmentManager().findFragmentByTag("showDialog");
    }

    private View inDialog(int id) {
        // requireDialog throws if the fragment has no dialog, so this only works while a dialog is
        // showing.
        return dialog().requireDialog().findViewById(id);
    }

    private void tapInDialog(int id) {
        inDialog(id).performClick();
        idle();
    }

    private String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private int starImage() {
        return shadowOf(((ImageView) inDialog(R.id.dialog_play_stars)).getDrawable()).getCreatedFromResId();
    }

    /**
     * Praise counts as any one of the four sounds, so the check holds whichever one the screen
     * picks.
     */
    private boolean praised() {
        return mSounds.wasResourcePlayed(R.raw.amazing) || mSounds.wasResourcePlayed(R.raw.excellent)
                || mSounds.wasResourcePlayed(R.raw.great_job) || mSounds.wasResourcePlayed(R.raw.well_done);
    }

    @Test
    public void sevenRightAnswersWinTheLevelAndNextStartsTheNextOne() {
        // Level 0 of world 0 on easy: six right answers leave the round open (no dialog) but
        // already play praise, and the seventh ends it with a win.
        start(0, 0, null);
        answer(true, 6);
        assertNull(dialog());
        assertTrue(praised());
        answer(true, 1);

        assertTrue(dialog() instanceof PlayWinDialog);
        assertEquals(R.drawable.play_star_7, starImage());
        assertEquals("7", text(dialog().requireDialog().getWindow().getDecorView(), R.id.dialog_play_text_right));
        assertEquals("0", text(dialog().requireDialog().getWindow().getDecorView(), R.id.dialog_play_text_wrong));
        // Stored under difficulty 0, world 0, level 0, the same order in which
        // Preferences.getScore is called elsewhere.
        assertEquals(3, mPreferences.getScore(0, 0, 0));

        // Next starts level index 1 of the same world as a plain activity, not for result, and
        // finishes this one.
        tapInDialog(R.id.dialog_play_play);
        Intent next = shadowOf(mActivity).getNextStartedActivity();
        assertEquals(PlayActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(0, next.getIntExtra("INTENT_WORLD_SELECTED", -1));
        assertEquals(1, next.getIntExtra("INTENT_LEVEL_SELECTED", -1));
        assertTrue(mActivity.isFinishing());
    }

    /** A right-answer goal in the last slot, the level's only one, is met at seven. */
    @Test
    public void lastSlotRightAnswerGoalIsMetAtSeven() {
        start(0, 0, null);
        mModel.answer1 = 1;
        mModel.answer2 = 2;
        mModel.answer3 = 0;
        answer(true, 7);
        assertEquals(R.drawable.play_star_7, starImage());
        assertEquals(3, mPreferences.getScore(0, 0, 0));
    }

    @Test
    public void wrongAnswersCostLivesAndTheThirdEndsTheRoundWithoutNextLevel() {
        // Level 3 has a life goal. One wrong answer takes the third heart, shows the cancel mark
        // and plays the wrong-click sound plus one of two retry sounds.
        start(0, 3, null);
        answer(false, 1);
        assertEquals(2, mModel.leftLives);
        assertEquals(View.INVISIBLE, mActivity.findViewById(R.id.play_heart_3).getVisibility());
        assertEquals(View.VISIBLE, mActivity.findViewById(R.id.play_live_cancel).getVisibility());
        assertTrue(mSounds.wasResourcePlayed(R.raw.on_click_wrong));
        assertTrue(mSounds.wasResourcePlayed(R.raw.try_again) || mSounds.wasResourcePlayed(R.raw.mymym));

        // The third wrong answer ends the round with no stars: the dialog counts 3 wrong, hides
        // the next-level button and stores 0.
        answer(false, 2);
        assertTrue(dialog() instanceof PlayWinDialog);
        assertEquals(R.drawable.play_star_0, starImage());
        assertEquals("3", text(dialog().requireDialog().getWindow().getDecorView(), R.id.dialog_play_text_wrong));
        assertEquals(View.GONE, inDialog(R.id.dialog_play_play).getVisibility());
        assertEquals(0, mPreferences.getScore(0, 0, 3));
    }

    @Test
    public void timersCountDownAndATimeGoalIsMissedAfterItsTime() {
        // Level 9 has one time goal, so only the first timer is shown.
        start(0, 9, null);
        assertEquals(View.VISIBLE, mActivity.findViewById(R.id.play_timer_1).getVisibility());
        assertEquals(View.GONE, mActivity.findViewById(R.id.play_timer_2).getVisibility());
        wait(10);
        // After 10.5 seconds the display reads 00:50, so this timer starts from one minute.
        assertEquals("00:50", text(mActivity.getWindow().getDecorView(), R.id.play_timer_text_1));
        wait(55);
        // At 65.5 seconds in, the display still reads 00:00, so the count stops at zero and does
        // not go negative.
        assertEquals("00:00", text(mActivity.getWindow().getDecorView(), R.id.play_timer_text_1));

        // Seven right answers still win after the time goal is missed, but they store 2 rather
        // than 3.
        answer(true, 7);
        assertEquals(R.drawable.play_star_3, starImage());
        assertEquals(2, mPreferences.getScore(0, 0, 9));
    }

    @Test
    public void storedScoreNeverFalls() {
        // A 3-star score is stored first. Three right and three wrong answers then end the round
        // with a one-star image, yet the next button stays visible and the stored 3 is kept.
        mPreferences.setScore(0, 0, 0, 3);
        start(0, 0, null);
        answer(true, 3);
        answer(false, 3);
        assertEquals(R.drawable.play_star_1, starImage());
        assertEquals(View.VISIBLE, inDialog(R.id.dialog_play_play).getVisibility());
        assertEquals(3, mPreferences.getScore(0, 0, 0));
    }

    @Test
    public void lastLevelUnlocksTheNextWorldSetsTheStickerFlagAndNextReturnsOk() {
        mPreferences.setScore(0, 1, 0, 3);
        mPreferences.setScore(0, 1, 1, 1);
        // Level 19 is the last of the world. Winning it sets the easy unlock flag for the second
        // world and the easy sticker flag, and shows PlayWorldDialog instead of the win dialog.
        start(0, 19, null);
        answer(true, 7);

        assertEquals(3, mPreferences.getScore(0, 0, 19));
        assertTrue(mPreferences.getEasyUnlocked2());
        assertTrue(mContext.getSharedPreferences("preferences", Context.MODE_PRIVATE).getBoolean("new_sticker_easy", false));
        assertTrue(dialog() instanceof PlayWorldDialog);

        tapInDialog(R.id.dialog_world_next);
        // RESULT_OK is the result that makes the level screen finish, as LevelScreenTest checks.
        assertEquals(Activity.RESULT_OK, shadowOf(mActivity).getResultCode());
        assertTrue(mActivity.isFinishing());
    }

    @Test
    public void mediumDifficultyScoresAndUnlocksUnderMediumOnly() {
        // With difficulty 1 stored, the score, the unlock flag and the sticker flag are all
        // checked under medium only. new_sticker_medium stays false here, unlike the easy flag in
        // the previous test.
        mContext.getSharedPreferences("preferences", Context.MODE_PRIVATE).edit().putInt("difficulty", 1).commit();
        start(2, 19, null);
        answer(true, 7);

        assertEquals(3, mPreferences.getScore(1, 2, 19));
        assertEquals(0, mPreferences.getScore(0, 2, 19));
        assertTrue(mPreferences.getMediumUnlocked4());
        assertFalse(mPreferences.getEasyUnlocked4());
        assertFalse(mContext.getSharedPreferences("preferences", Context.MODE_PRIVATE).getBoolean("new_sticker_medium", false));
    }

    @Test
    public void pauseIconFreezesTheClockAndContinueResumesIt() {
        // Pauses at 5.5 seconds into a one-minute timer. The pause dialog titles the level
        // one-based ("Level 10" for index 9), and the number pad is hidden while paused.
        start(0, 9, null);
        wait(5);
        mActivity.findViewById(R.id.play_pause).performClick();
        idle();
        assertTrue(dialog() instanceof PlayPauseDialog);
        assertTrue(mSounds.wasResourcePlayed(R.raw.on_click_sound));
        assertEquals("Level 10", text(dialog().requireDialog().getWindow().getDecorView(), R.id.dialog_pause_text));
        assertEquals(View.GONE, mActivity.findViewById(R.id.play_number_root).getVisibility());
        wait(10);
        // 55 after 15.5 seconds in total shows the 10 paused seconds were not counted.
        assertEquals(55, mModel.timerProgress1);

        tapInDialog(R.id.dialog_pause_play);
        assertNull(dialog());
        assertEquals(View.VISIBLE, mActivity.findViewById(R.id.play_number_root).getVisibility());
        wait(5);
        // Five more seconds after continuing take it to 50, so counting picks up from where it was
        // paused.
        assertEquals(50, mModel.timerProgress1);
    }

    @Test
    public void backKeyAndLeavingTheScreenShowThePauseDialog() {
        start(0, 0, null);
        // Back shows the pause dialog instead of leaving the screen.
        mActivity.onBackPressed();
        idle();
        assertTrue(dialog() instanceof PlayPauseDialog);
        assertFalse(mActivity.isFinishing());
        tapInDialog(R.id.dialog_pause_play);

        // Stopping for 5 seconds and coming back shows the pause dialog again. timerProgress1
        // stays at 60, so no time passed while the screen was stopped.
        mController.pause().stop();
        wait(5);
        mController.start().resume();
        idle();
        assertTrue(dialog() instanceof PlayPauseDialog);
        assertEquals(60, mModel.timerProgress1);
    }

    @Test
    public void repeatRestartsTheLevelAndHomeLeavesIt() {
        start(0, 3, null);
        answer(true, 2);
        answer(false, 1);
        wait(5);
        mActivity.findViewById(R.id.play_pause).performClick();
        idle();
        // Repeat resets the answers, lives and timer to their start values and shows the number
        // pad again.
        tapInDialog(R.id.dialog_pause_repeat);
        assertEquals(0, mModel.rightAnswers);
        assertEquals(3, mModel.leftLives);
        assertEquals(60, mModel.timerProgress1);
        assertEquals(View.VISIBLE, mActivity.findViewById(R.id.play_number_root).getVisibility());

        mActivity.findViewById(R.id.play_pause).performClick();
        idle();
        tapInDialog(R.id.dialog_pause_home);
        assertTrue(mActivity.isFinishing());
    }

    @Test
    public void levelInProgressSurvivesSavedStateAndRecreation() {
        start(0, 3, null);
        answer(true, 2);
        answer(false, 1);
        Bundle state = new Bundle();
        // The state is saved before destroy, so the new controller below can be built from it as
        // after a process restore.
        mController.pause().saveInstanceState(state).stop().destroy();

        // Rebuilt from the bundle: 2 right answers and 2 lives come back, and the progress text
        // reads "2/7".
        start(0, 3, state);
        assertEquals(2, mModel.rightAnswers);
        assertEquals(2, mModel.leftLives);
        assertEquals("2/7", text(mActivity.getWindow().getDecorView(), R.id.play_answer_text_3));

        // recreate() replaces the activity instance as on a configuration change, so attach must
        // run to pick up the new one before reading its views.
        mController.recreate();
        attach();
        assertEquals("2/7", text(mActivity.getWindow().getDecorView(), R.id.play_answer_text_3));
        assertEquals(View.INVISIBLE, mActivity.findViewById(R.id.play_heart_3).getVisibility());
    }
}
