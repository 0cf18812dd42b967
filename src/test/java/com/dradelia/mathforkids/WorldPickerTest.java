/*
 * Robolectric tests of the launcher and the world picker. They set unlock flags through
 * Preferences and the difficulty in the "preferences" store, then launch WorldActivity. For each
 * of the four worlds they check the tile art by drawable resource id and whether clicking the tile
 * starts LevelActivity. open returns the world extra from the started intent, or -1 when the click
 * started nothing, which is how a locked tile is told apart. Several tests stop and resume the
 * picker to check that art and click handling are rebuilt from the current preferences when it
 * returns.
 */
package com.dradelia.mathforkids;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.media.SoundPool;
import android.os.Looper;
import android.widget.ImageView;

import androidx.fragment.app.FragmentActivity;

import com.dradelia.mathforkids.activity.LevelActivity;
import com.dradelia.mathforkids.activity.WorldActivity;
import com.dradelia.mathforkids.fragment.WorldFragment;
import com.dradelia.mathforkids.util.MySoundManager;
import com.dradelia.mathforkids.util.Preferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowSoundPool;

import java.lang.reflect.Field;

/** The launcher and the world picker, through WorldActivity and WorldFragment. */
@RunWith(RobolectricTestRunner.class)
public class WorldPickerTest {

    /**
     * TILES and IMGS run in parallel by world index 0 to 3: the clickable tile and the image that
     * shows its art.
     */
    private static final int[] TILES = {R.id.world_first, R.id.world_second, R.id.world_third, R.id.world_fourth};
    private static final int[] IMGS = {R.id.world_1_bgr, R.id.world_2_bgr, R.id.world_3_bgr, R.id.world_4_bgr};

    private final Context ctx = RuntimeEnvironment.getApplication();
    private final Preferences prefs = new Preferences(ctx);

    /**
     * commit() writes synchronously, so the value is in place before the next launch or resume
     * reads it.
     */
    private void setDifficulty(int d) {
        ctx.getSharedPreferences("preferences", Context.MODE_PRIVATE).edit().putInt("difficulty", d).commit();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static ActivityController<WorldActivity> launch() {
        ActivityController<WorldActivity> c = Robolectric.buildActivity(WorldActivity.class).setup();
        idle();
        return c;
    }

    /** Clicks tile w: the started LevelActivity's world extra, or -1 if none. */
    private static int open(FragmentActivity a, int w) {
        a.findViewById(TILES[w]).performClick();
        idle();
        Intent i = shadowOf(a).getNextStartedActivity();
        // No started activity means the tile did nothing, as a locked world should.
        if (i == null) return -1;
        // getNextStartedActivity takes the intent off the queue, so each open sees only the intent
        // from its own click.
        assertEquals(LevelActivity.class.getName(), i.getComponent().getClassName());
        return i.getIntExtra("INTENT_WORLD_SELECTED", -1);
    }

    private static int art(FragmentActivity a, int w) {
        return shadowOf(((ImageView) a.findViewById(IMGS[w])).getDrawable()).getCreatedFromResId();
    }

    private static void assertArt(FragmentActivity a, int... res) {
        // The failure message names the world one-based, so "world 1" is index 0.
        for (int w = 0; w < 4; w++) assertEquals("world " + (w + 1), res[w], art(a, w));
    }

    /**
     * Reflection reads MySoundManager's private SoundPool to get Robolectric's record of played
     * sounds.
     */
    private static ShadowSoundPool sounds(Context ctx) throws Exception {
        Field f = MySoundManager.class.getDeclaredField("mSoundPool");
        f.setAccessible(true);
        return shadowOf((SoundPool) f.get(MySoundManager.getInstance(ctx)));
    }

    /** The manifest's launcher is WorldActivity, which hosts WorldFragment in world_fragment. */
    @Test
    public void launcherShowsWorldPicker() throws Exception {
        Intent launch = ctx.getPackageManager().getLaunchIntentForPackage(ctx.getPackageName());
        // Confirms the manifest's launcher intent points at WorldActivity before the activity is
        // built from that intent.
        assertEquals(WorldActivity.class.getName(), launch.getComponent().getClassName());
        FragmentActivity a = Robolectric.buildActivity(WorldActivity.class, launch).setup().get();
        idle();
        assertTrue(a.getSupportFragmentManager().findFragmentById(R.id.world_fragment) instanceof WorldFragment);
        // isShown also requires every parent to be visible, so this checks the fragment's views
        // are actually on screen.
        assertTrue(a.findViewById(R.id.world_first).isShown());
    }

    /** Fresh easy game: world 1 opens level screen 0 with the click sound; locked tiles start nothing. */
    @Test
    public void easyWithoutUnlocksOpensOnlyWorldOne() throws Exception {
        FragmentActivity a = launch().get();
        assertArt(a, R.drawable.worldmenu_easy_world1, R.drawable.worldmenu_easy_world2_locked,
                R.drawable.worldmenu_easy_world3_locked, R.drawable.worldmenu_easy_world4_locked);
        ShadowSoundPool sp = sounds(a);
        // Clears earlier plays so the check below sees only the sound from the world 1 click.
        sp.clearPlayed();
        assertEquals(0, open(a, 0));
        assertTrue(sp.wasResourcePlayed(R.raw.on_click_sound));
        sp.clearPlayed();
        // Each locked tile returns -1, and after clearing, no click sound is recorded for them.
        for (int w = 1; w < 4; w++) assertEquals(-1, open(a, w));
        assertFalse(sp.wasResourcePlayed(R.raw.on_click_sound));
    }

    /** An unlock flag opens its tile with its index and open art. */
    @Test
    public void unlockedWorldOpensWithItsIndex() {
        // Only the third world's easy flag is set: tile index 2 opens with its world index, while
        // tile index 1 stays locked, so one flag does not open the worlds before it.
        prefs.setEasyUnlocked3(true);
        FragmentActivity a = launch().get();
        assertArt(a, R.drawable.worldmenu_easy_world1, R.drawable.worldmenu_easy_world2_locked,
                R.drawable.worldmenu_easy_world3, R.drawable.worldmenu_easy_world4_locked);
        assertEquals(2, open(a, 2));
        assertEquals(-1, open(a, 1));
    }

    /** Medium (1) and hard (2, or e.g. 5) use their own art and flags. */
    @Test
    public void mediumAndHardShowTheirArtAndFlags() {
        prefs.setEasyUnlocked2(true);
        prefs.setMediumUnlocked4(true);
        // The easy flag for world 2 is set, but under medium tile index 1 stays locked; only the
        // medium flag for world 4 opens a tile.
        setDifficulty(1);
        FragmentActivity a = launch().get();
        assertArt(a, R.drawable.worldmenu_medium_world1, R.drawable.worldmenu_medium_world2_locked,
                R.drawable.worldmenu_medium_world3_locked, R.drawable.worldmenu_medium_world4);
        assertEquals(-1, open(a, 1));
        assertEquals(3, open(a, 3));
        prefs.setHardUnlocked2(true);
        // Each value relaunches a new picker, and a is reassigned so the checks read the new one;
        // 5 is expected to behave the same as 2.
        for (int d : new int[]{2, 5}) {
            setDifficulty(d);
            a = launch().get();
            assertArt(a, R.drawable.worldmenu_hard_world1, R.drawable.worldmenu_hard_world2,
                    R.drawable.worldmenu_hard_world3_locked, R.drawable.worldmenu_hard_world4_locked);
            assertEquals(1, open(a, 1));
            assertEquals(-1, open(a, 3));
        }
    }

    /**
     * A world unlocked while the picker is stopped shows open and opens after resume; after a
     * switch to a difficulty where it is locked, it opens nothing again.
     */
    @Test
    public void artAndListenersRefreshOnResume() {
        ActivityController<WorldActivity> c = launch();
        FragmentActivity a = c.get();
        // The fourth world starts locked.
        assertEquals(-1, open(a, 3));
        c.pause().stop();
        // The flag changes while the picker is stopped, so the open art and the working click
        // after resume prove both are re-read on the way back.
        prefs.setEasyUnlocked4(true);
        c.restart().resume();
        idle();
        assertEquals(R.drawable.worldmenu_easy_world4, art(a, 3));
        assertEquals(3, open(a, 3));

        c.pause().stop();
        // Switching to medium while stopped relocks the fourth tile, since only the easy flag was
        // set.
        setDifficulty(1);
        c.restart().resume();
        idle();
        assertEquals(R.drawable.worldmenu_medium_world4_locked, art(a, 3));
        assertEquals(-1, open(a, 3));
    }

    /** The back button finishes the picker. */
    @Test
    public void backButtonFinishes() {
        FragmentActivity a = launch().get();
        assertFalse(a.isFinishing());
        // Idle runs any posted click work before isFinishing is checked.
        a.findViewById(R.id.world_back_button).performClick();
        idle();
        assertTrue(a.isFinishing());
    }
}
