package com.dradelia.mathforkids.util;

import android.content.Context;
import android.media.AudioAttributes;
import android.media.SoundPool;

import com.dradelia.mathforkids.R;

/**
 * Single SoundPool holding the game's short sounds. Index for playSound: 0 click, 1 amazing,
 * 2 excellent, 3 great job, 4 well done, 5 try again, 6 mymym, 7 wrong click.
 */
public class MySoundManager {

    /**
     * Created on first use and kept for the life of the process.
     */
    private static MySoundManager sInstance;

    private final SoundPool mSoundPool;

    private final int[] mSoundIds;

    private MySoundManager(Context context) {
        AudioAttributes attributes = new AudioAttributes.Builder()
                .setUsage(AudioAttributes.USAGE_GAME)
                .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                .build();
        mSoundPool = new SoundPool.Builder()
                .setMaxStreams(4)
                .setAudioAttributes(attributes)
                .build();

        int[] resIds = {
                R.raw.on_click_sound, R.raw.amazing, R.raw.excellent, R.raw.great_job,
                R.raw.well_done, R.raw.try_again, R.raw.mymym, R.raw.on_click_wrong
        };
        mSoundIds = new int[resIds.length];
        for (int i = 0; i < resIds.length; i++) {
            // Loading runs in the background, so a sound played before it has loaded is not heard.
            mSoundIds[i] = mSoundPool.load(context, resIds[i], 1);
        }
    }

    /**
     * Returns the shared instance, built on the application context.
     */
    public static synchronized MySoundManager getInstance(Context context) {
        if (sInstance == null) {
            // Built on the application context, so the shared instance holds no activity.
            sInstance = new MySoundManager(context.getApplicationContext());
        }
        return sInstance;
    }

    /**
     * Plays the INDEX-th sound (see the class comment) once at full volume.
     */
    public void playSound(int index) {
        // INDEX must be 0 to 7, or the array lookup throws; loop 0 plays once, at priority 1 and
        // normal rate.
        mSoundPool.play(mSoundIds[index], 1f, 1f, 1, 0, 1f);
    }
}
