/*
 * Shows the world-selection menu: a back button, four world tiles and a text view whose number
 * flips between 9 and 10. On each resume, renderView reads the stored difficulty and per-world
 * unlock flags from Preferences. It picks each tile's image for that difficulty and locked state,
 * and attaches click listeners that start LevelActivity with a world index of 0 to 3. A Handler
 * loop drives the flipping text. onResume starts it, and onPause and onDestroy remove it, because
 * the runnable reschedules itself indefinitely. buttonEffect adds a press-to-shrink touch feedback
 * to the back button and to every tile that opens a world.
 */
package com.dradelia.mathforkids.fragment;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.core.content.res.ResourcesCompat;

import com.dradelia.mathforkids.R;
import com.dradelia.mathforkids.activity.LevelActivity;
import com.dradelia.mathforkids.task.TaskFragment;
import com.dradelia.mathforkids.util.MySoundManager;
import com.dradelia.mathforkids.util.Preferences;

public class WorldFragment extends TaskFragment {

    private MySoundManager mSoundManager;
    private ImageView mBackButton;
    private Preferences mPreferences;
    /**
     * Clickable containers for worlds 1 to 4; whether tiles 2 to 4 do anything depends on the
     * current difficulty and unlock flags.
     */
    private RelativeLayout mWorldRoot1, mWorldRoot2, mWorldRoot3, mWorldRoot4;
    /**
     * Background images for the four tiles, swapped on every resume to the matching easy, medium
     * or hard drawable, locked or unlocked.
     */
    private ImageView mWorldImg1, mWorldImg2, mWorldImg3, mWorldImg4;

    private TextView mFuGoogleTv;

    /**
     * Starts at 9, so the first tick shows 9 and stores 10, the next shows 10 and stores 9.
     */
    private int mCounter = 9;
    // Alternates the text between 9 and 10 every 32 ms while the fragment is resumed.
    private final Runnable mUpdater = new Runnable() {
        @Override
        public void run() {
            // When the view is gone, the fragment is paused or detached, the text update is
            // skipped, but the runnable still reposts itself below.
            if (mFuGoogleTv != null && isTaskFragmentReady() && isResumed() && getActivity() != null) {
                mFuGoogleTv.setText(String.valueOf(mCounter));
                if (mCounter == 9) {
                    mCounter = 10;
                } else {
                    mCounter = 9;
                }
            }
            // Clearing every pending message on this handler before reposting keeps a single
            // scheduled tick, even if run was also posted from onResume.
            mTimerHandler.removeCallbacksAndMessages(null);
            mTimerHandler.postDelayed(mUpdater, 32);
        }
    };
    /**
     * The no-argument Handler binds to the looper of the thread that constructs the fragment, so
     * mUpdater runs on that thread.
     */
    private final Handler mTimerHandler = new Handler();

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Both helpers need a context and are created here, before any view exists, because the
        // click listeners and renderView use them.
        mSoundManager = MySoundManager.getInstance(getActivity());
        mPreferences = new Preferences(getActivity());
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, @Nullable final ViewGroup container, @Nullable final Bundle savedInstanceState) {
        // attachToRoot is false because the fragment machinery adds the returned view to the
        // container itself.
        final View view = inflater.inflate(R.layout.fragment_world, container, false);
        mFuGoogleTv = view.findViewById(R.id.fu_android_tv);
        mBackButton = view.findViewById(R.id.world_back_button);

        mWorldRoot1 = view.findViewById(R.id.world_first);
        mWorldRoot2 = view.findViewById(R.id.world_second);
        mWorldRoot3 = view.findViewById(R.id.world_third);
        mWorldRoot4 = view.findViewById(R.id.world_fourth);

        mWorldImg1 = view.findViewById(R.id.world_1_bgr);
        mWorldImg2 = view.findViewById(R.id.world_2_bgr);
        mWorldImg3 = view.findViewById(R.id.world_3_bgr);
        mWorldImg4 = view.findViewById(R.id.world_4_bgr);

        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Plays sound 0 and closes the hosting activity; the null check covers a click arriving
        // after the fragment has detached.
        mBackButton.setOnClickListener(v -> {
            mSoundManager.playSound(0);
            if (getActivity() != null) {
                getActivity().finish();
            }
        });
        buttonEffect(mBackButton, true);
    }

    @SuppressLint("ClickableViewAccessibility")
    private void buttonEffect(@NonNull View button, final boolean isImageView) {
        // The listener is replaced, not added, so calling buttonEffect again on the same view on
        // later resumes leaves one touch listener.
        button.setOnTouchListener((v, event) -> {
            // The view's drawing rect is local; offsetting it by the on-screen location lets it be
            // compared with raw screen coordinates. For example, a rect (0,0,200,100) at screen
            // position (50,300) becomes (50,300,250,400), and a move to raw (260,350) falls
            // outside.
            Rect r = new Rect();
            int[] coordinatesOnScreen = new int[2];
            v.getDrawingRect(r);
            v.getLocationOnScreen(coordinatesOnScreen);
            r.offset(coordinatesOnScreen[0], coordinatesOnScreen[1]);
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                // Image buttons shrink to 95 percent, layout tiles only to 98 percent.
                if (isImageView) {
                    button.setScaleX(0.95f);
                    button.setScaleY(0.95f);
                } else {
                    button.setScaleX(0.98f);
                    button.setScaleY(0.98f);
                }
            } else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
                if (button.getScaleX() != 1f) {
                    button.setScaleX(1f);
                    button.setScaleY(1f);
                }
            } else if (event.getAction() == MotionEvent.ACTION_MOVE) {
                // Dragging the finger off the view restores full size early, so the press no
                // longer looks held.
                if (!r.contains((int) event.getRawX(), (int) event.getRawY()) && button.getScaleX() != 1f) {
                    button.setScaleX(1f);
                    button.setScaleY(1f);
                }
            }
            // Returning false leaves the event unconsumed, so the click listener still receives
            // the tap.
            return false;
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Restarts the ticking loop; removing first ensures a resume never leaves two loops
        // queued.
        try {
            mTimerHandler.removeCallbacksAndMessages(null);
            mTimerHandler.post(mUpdater);
        } catch (Exception e) {
            Log.e("error", e.toString());
        }
        // Re-reads difficulty and unlock flags on each resume, so the tiles show the stored state
        // whenever the screen comes back.
        renderView();
    }

    @Override
    public void onPause() {
        super.onPause();
        try {
            // Stops the self-reposting loop; without this the runnable would keep firing every 32
            // ms while paused.
            mTimerHandler.removeCallbacksAndMessages(null);
        } catch (Exception e) {
            Log.e("error", e.toString());
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        try {
            // Removes any remaining mUpdater post when the fragment is destroyed.
            mTimerHandler.removeCallbacks(mUpdater);
        } catch (Exception e) {
            Log.e("error", e.toString());
        }
    }

    /**
     * The extra INTENT_WORLD_SELECTED carries a zero-based world index, 0 for tile 1 through 3 for
     * tile 4. Difficulty 0 uses the easy drawables and flags, 1 the medium ones, and any other
     * value the hard ones.
     */
    private void renderView() {
        // World 1 is always open, whatever the difficulty, so its listener is set unconditionally.
        mWorldRoot1.setOnClickListener(view -> {
            mSoundManager.playSound(0);
            final Intent intent = new Intent(getActivity(), LevelActivity.class);
            intent.putExtra("INTENT_WORLD_SELECTED", 0);
            startActivity(intent);
        });

        buttonEffect(mWorldRoot1, false);

        // Tiles 2 to 4 lose any listener from an earlier resume, so a tile locked under this
        // difficulty opens nothing.
        mWorldRoot2.setOnClickListener(null);
        mWorldRoot3.setOnClickListener(null);
        mWorldRoot4.setOnClickListener(null);

        // Only tile images and the listeners for tiles 2 to 4 differ per branch; world 1 changes
        // only its background.
        if (mPreferences.getDifficulty() == 0) {
            mWorldImg1.setImageDrawable(ResourcesCompat.getDrawable(getResources(), R.drawable.worldmenu_easy_world1, null));

            // Each later world is unlocked separately, so world 3 can open even when world 2 shows
            // as locked.
            if (mPreferences.getEasyUnlocked2()) {
                mWorldImg2.setImageDrawable(ResourcesCompat.getDrawable(getResources(), R.drawable.worldmenu_easy_world2, null));

                buttonEffect(mWorldRoot2, false);
                mWorldRoot2.setOnClickListener(view -> {
                    mSoundManager.playSound(0);
                    final Intent intent = new Intent(getActivity(), LevelActivity.class);
                    intent.putExtra("INTENT_WORLD_SELECTED", 1);
                    startActivity(intent);
                });
            } else {
                mWorldImg2.setImageDrawable(ResourcesCompat.getDrawable(getResources(), R.drawable.worldmenu_easy_world2_locked, null));
            }

            if (mPreferences.getEasyUnlocked3()) {
                mWorldImg3.setImageDrawable(ResourcesCompat.getDrawable(getResources(), R.drawable.worldmenu_easy_world3, null));
                buttonEffect(mWorldRoot3, false);
                mWorldRoot3.setOnClickListener(view -> {
                    mSoundManager.playSound(0);
                    final Intent intent = new Intent(getActivity(), LevelActivity.class);
                    intent.putExtra("INTENT_WORLD_SELECTED", 2);
                    startActivity(intent);
                });
            } else {
                mWorldImg3.setImageDrawable(ResourcesCompat.getDrawable(getResources(), R.drawable.worldmenu_easy_world3_locked, null));
            }

            if (mPreferences.getEasyUnlocked4()) {
                mWorldImg4.setImageDrawable(ResourcesCompat.getDrawable(getResources(), R.drawable.worldmenu_easy_world4, null));
                buttonEffect(mWorldRoot4, false);
                mWorldRoot4.setOnClickListener(view -> {
                    mSoundManager.playSound(0);
                    final Intent intent = new Intent(getActivity(), LevelActivity.class);
                    intent.putExtra("INTENT_WORLD_SELECTED", 3);
                    startActivity(intent);
                });
            } else {
                mWorldImg4.setImageDrawable(ResourcesCompat.getDrawable(getResources(), R.drawable.worldmenu_easy_world4_locked, null));
            }
        } else if (mPreferences.getDifficulty() == 1) {
            mWorldImg1.setImageDrawable(ResourcesCompat.getDrawable(getResources(), R.drawable.worldmenu_medium_world1, null));

            if (mPreferences.getMediumUnlocked2()) {
                mWorldImg2.setImageDrawable(ResourcesCompat.getDrawable(getResources(), R.drawable.worldmenu_medium_world2, null));
                buttonEffect(mWorldRoot2, false);
                mWorldRoot2.setOnClickListener(view -> {
                    mSoundManager.playSound(0);
                    final Intent intent = new Intent(getActivity(), LevelActivity.class);
                    intent.putExtra("INTENT_WORLD_SELECTED", 1);
                    startActivity(intent);
                });
            } else {
                mWorldImg2.setImageDrawable(ResourcesCompat.getDrawable(getResources(), R.drawable.worldmenu_medium_world2_locked, null));
            }

            if (mPreferences.getMediumUnlocked3()) {
                mWorldImg3.setImageDrawable(ResourcesCompat.getDrawable(getResources(), R.drawable.worldmenu_medium_world3, null));
                buttonEffect(mWorldRoot3, false);
                mWorldRoot3.setOnClickListener(view -> {
                    mSoundManager.playSound(0);
                    final Intent intent = new Intent(getActivity(), LevelActivity.class);
                    intent.putExtra("INTENT_WORLD_SELECTED", 2);
                    startActivity(intent);
                });
            } else {
                mWorldImg3.setImageDrawable(ResourcesCompat.getDrawable(getResources(), R.drawable.worldmenu_medium_world3_locked, null));
            }

            if (mPreferences.getMediumUnlocked4()) {
                mWorldImg4.setImageDrawable(ResourcesCompat.getDrawable(getResources(), R.drawable.worldmenu_medium_world4, null));
                buttonEffect(mWorldRoot4, false);
                mWorldRoot4.setOnClickListener(view -> {
                    mSoundManager.playSound(0);
                    final Intent intent = new Intent(getActivity(), LevelActivity.class);
                    intent.putExtra("INTENT_WORLD_SELECTED", 3);
                    startActivity(intent);
                });
            } else {
                // Only this locked image is loaded through the activity context; when the fragment
                // is detached, the image is left as it was.
                if (getActivity() != null) {
                    mWorldImg4.setImageDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.worldmenu_medium_world4_locked));
                }
            }
        } else {
            // Reached for difficulty 2 or any other stored value besides 0 and 1.
            mWorldImg1.setImageDrawable(ResourcesCompat.getDrawable(getResources(), R.drawable.worldmenu_hard_world1, null));

            if (mPreferences.getHardUnlocked2()) {
                mWorldImg2.setImageDrawable(ResourcesCompat.getDrawable(getResources(), R.drawable.worldmenu_hard_world2, null));
                buttonEffect(mWorldRoot2, false);
                mWorldRoot2.setOnClickListener(view -> {
                    mSoundManager.playSound(0);
                    final Intent intent = new Intent(getActivity(), LevelActivity.class);
                    intent.putExtra("INTENT_WORLD_SELECTED", 1);
                    startActivity(intent);
                });
            } else {
                mWorldImg2.setImageDrawable(ResourcesCompat.getDrawable(getResources(), R.drawable.worldmenu_hard_world2_locked, null));
            }

            if (mPreferences.getHardUnlocked3()) {
                mWorldImg3.setImageDrawable(ResourcesCompat.getDrawable(getResources(), R.drawable.worldmenu_hard_world3, null));
                buttonEffect(mWorldRoot3, false);
                mWorldRoot3.setOnClickListener(view -> {
                    mSoundManager.playSound(0);
                    final Intent intent = new Intent(getActivity(), LevelActivity.class);
                    intent.putExtra("INTENT_WORLD_SELECTED", 2);
                    startActivity(intent);
                });
            } else {
                mWorldImg3.setImageDrawable(ResourcesCompat.getDrawable(getResources(), R.drawable.worldmenu_hard_world3_locked, null));
            }

            if (mPreferences.getHardUnlocked4()) {
                mWorldImg4.setImageDrawable(ResourcesCompat.getDrawable(getResources(), R.drawable.worldmenu_hard_world4, null));
                buttonEffect(mWorldRoot4, false);
                mWorldRoot4.setOnClickListener(view -> {
                    mSoundManager.playSound(0);
                    final Intent intent = new Intent(getActivity(), LevelActivity.class);
                    intent.putExtra("INTENT_WORLD_SELECTED", 3);
                    startActivity(intent);
                });
            } else {
                mWorldImg4.setImageDrawable(ResourcesCompat.getDrawable(getResources(), R.drawable.worldmenu_hard_world4_locked, null));
            }
        }
    }
}
