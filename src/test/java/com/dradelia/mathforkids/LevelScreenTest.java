/*
 * Robolectric tests of LevelActivity, the screen that shows one world's levels as tiles. launch
 * starts the activity with a world index and runs its queued main-thread work. tile and art then
 * read the GridLayout child for a level and the drawable resource that child's background came
 * from. Scores go in through Preferences, and the difficulty goes straight into the "preferences"
 * store before launch, so each test controls what the screen reads when it builds or refreshes its
 * tiles. Clicks and results are checked through the ShadowActivity records of started activities.
 */
package com.dradelia.mathforkids;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.GridLayout;
import android.widget.TextView;

import com.dradelia.mathforkids.activity.LevelActivity;
import com.dradelia.mathforkids.activity.PlayActivity;
import com.dradelia.mathforkids.util.Preferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

/** The level screen of one world. */
@RunWith(RobolectricTestRunner.class)
public class LevelScreenTest {

    /**
     * Indexed by star count from 0 to 3, so ART[stars] is the background a tile with that many
     * stars is expected to show.
     */
    private static final int[] ART = {R.drawable.level_blue_0, R.drawable.level_blue_1,
            R.drawable.level_blue_2, R.drawable.level_blue_3};

    private final Context ctx = RuntimeEnvironment.getApplication();
    private final Preferences prefs = new Preferences(ctx);

    /**
     * setup() runs create, start and resume, and idling the main looper then runs any posted work,
     * so the tiles exist before a test looks at them.
     */
    private static ActivityController<LevelActivity> launch(int world) {
        Intent i = new Intent(RuntimeEnvironment.getApplication(), LevelActivity.class)
                .putExtra("INTENT_WORLD_SELECTED", world);
        ActivityController<LevelActivity> c = Robolectric.buildActivity(LevelActivity.class, i).setup();
        shadowOf(Looper.getMainLooper()).idle();
        return c;
    }

    /**
     * Assumes the container holds one child per level in level order, so the child index is the
     * level number.
     */
    private static View tile(Activity a, int level) {
        return ((GridLayout) a.findViewById(R.id.container)).getChildAt(level);
    }

    /**
     * getCreatedFromResId gives the resource id the background drawable was loaded from, which is
     * compared against ART.
     */
    private static int art(Activity a, int level) {
        return shadowOf(tile(a, level).getBackground()).getCreatedFromResId();
    }

    /** Title names the world; tiles show this world's stars under the saved difficulty only. */
    @Test
    public void titleAndStarsOfSavedDifficulty() {
        // commit() writes synchronously, so difficulty 1 is stored before the activity first reads
        // it.
        ctx.getSharedPreferences("preferences", Context.MODE_PRIVATE).edit().putInt("difficulty", 1).commit();
        int[] stars = new int[20];
        // Levels left at 0 here are expected to show level_blue_0; for example, level 7 with 3
        // stars expects level_blue_3.
        stars[0] = 3; stars[5] = 1; stars[19] = 2; stars[7] = 3;
        for (int l = 0; l < 20; l++) prefs.setScore(1, 2, l, stars[l]);
        // Decoy scores: other difficulties for world 2 (levels 1 and 2) and difficulty 1 for world
        // 1 (level 3), all on levels whose stars entry is 0, so any leak would change their art.
        prefs.setScore(0, 2, 1, 3);
        prefs.setScore(2, 2, 2, 2);
        prefs.setScore(1, 1, 3, 1);
        // World index 2 is titled "World 3", so the title is one-based.
        Activity a = launch(2).get();
        assertEquals("World 3", ((TextView) a.findViewById(R.id.level_title)).getText().toString());
        assertEquals(20, ((GridLayout) a.findViewById(R.id.container)).getChildCount());
        for (int l = 0; l < 20; l++) assertEquals("level " + l, ART[stars[l]], art(a, l));
    }

    /** Tile i starts PlayActivity for request 1 with the extras PlayFragment reads. */
    @Test
    public void tapStartsPlayForResult() {
        Activity a = launch(3).get();
        // Tile 7 of world index 3; the idle runs any click work posted to the main thread before
        // the started intent is read.
        tile(a, 7).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Returns null if no activity was started for a result, which assertNotNull catches.
        IntentForResult r = shadowOf(a).getNextStartedActivityForResult();
        assertNotNull(r);
        assertEquals(1, r.requestCode);
        assertEquals(PlayActivity.class.getName(), r.intent.getComponent().getClassName());
        assertEquals(3, r.intent.getIntExtra("INTENT_WORLD_SELECTED", -1));
        assertEquals(7, r.intent.getIntExtra("INTENT_LEVEL_SELECTED", -1));
    }

    /** A score stored while the screen is stopped shows after it resumes. */
    @Test
    public void starsRefreshOnResume() {
        // No difficulty is stored here, so the score written below under difficulty 0 is the one
        // this screen is expected to show.
        ActivityController<LevelActivity> c = launch(0);
        assertEquals(R.drawable.level_blue_0, art(c.get(), 4));
        // Stop and restart stand in for leaving and coming back, so the tile art must be re-read
        // on the way back to resumed and not only in onCreate.
        c.pause().stop();
        prefs.setScore(0, 0, 4, 2);
        c.restart().resume();
        assertEquals(R.drawable.level_blue_2, art(c.get(), 4));
    }

    /** RESULT_CANCELED from play keeps the level screen; RESULT_OK (world complete) finishes it. */
    @Test
    public void playResultOkFinishes() {
        Activity a = launch(1).get();
        // CANCELED comes first because the activity is finishing after OK; in the reverse order
        // the second check would run on a finishing screen.
        for (int code : new int[]{Activity.RESULT_CANCELED, Activity.RESULT_OK}) {
            tile(a, 19).performClick();
            // Each click queues a new intent for result, and this call takes it, so every pass
            // delivers its result for a fresh request.
            IntentForResult r = shadowOf(a).getNextStartedActivityForResult();
            // receiveResult hands the result to the activity's onActivityResult with that intent's
            // request code.
            shadowOf(a).receiveResult(r.intent, code, null);
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(code == Activity.RESULT_OK, a.isFinishing());
        }
    }

    /** The back button finishes the level screen. */
    @Test
    public void backButtonFinishes() {
        Activity a = launch(0).get();
        // No idle is needed, because the assertion expects finish() to run directly in the click
        // handler.
        a.findViewById(R.id.level_back_button).performClick();
        assertTrue(a.isFinishing());
    }
}
