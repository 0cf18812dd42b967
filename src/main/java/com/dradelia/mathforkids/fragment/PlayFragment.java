/*
 * Runs one timed arithmetic round: it draws a question with four answer choices, counts right
 * answers and remaining lives, ticks up to three countdowns, and on the seventh right answer or
 * the loss of the last life scores the level and shows a result dialog. All round state lives in
 * an activity-scoped PlayViewModel, so it outlives view recreation. The three goal types loaded in
 * onCreate decide which timer, answer-counter and lives rows are shown and which rule awards each
 * star. The main-looper handler drives the countdown with start, stop and tick messages, while a
 * second handler loop refreshes a text view every 32 ms. Pause, win and world dialogs share one
 * fragment tag and report back through the OnDismissDialogListener callbacks at the end.
 */
package com.dradelia.mathforkids.fragment;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.core.content.res.ResourcesCompat;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;

import com.dradelia.mathforkids.R;
import com.dradelia.mathforkids.activity.PlayActivity;
import com.dradelia.mathforkids.dialog.PlayPauseDialog;
import com.dradelia.mathforkids.dialog.PlayWinDialog;
import com.dradelia.mathforkids.dialog.PlayWorldDialog;
import com.dradelia.mathforkids.task.TaskFragment;
import com.dradelia.mathforkids.util.ExampleGenerator;
import com.dradelia.mathforkids.util.LevelAnswers;
import com.dradelia.mathforkids.util.MySoundManager;
import com.dradelia.mathforkids.util.Preferences;
import com.dradelia.mathforkids.util.Utility;
import com.dradelia.mathforkids.viewmodels.PlayViewModel;

public class PlayFragment extends TaskFragment implements OnDismissDialogListener {

    /**
     * Message codes for mHandler: start begins the one-second tick chain, stop ends it and redraws
     * the timers, and update is a single tick.
     */
    private static final int MSG_START_TIMER = 0;
    private static final int MSG_STOP_TIMER = 1;
    private static final int MSG_UPDATE_TIMER = 2;

    /**
     * Delay between countdown ticks in milliseconds, since it is passed straight to
     * sendEmptyMessageDelayed; each tick takes one second off every running timer.
     */
    private static final int REFRESH_RATE = 1000;

    /**
     * Number of right answers that ends the round through gameWin; it matches the highest counter
     * label, "0/7".
     */
    private static final int WIN_ANSWERS = 7;

    /**
     * Taken from the activity's ViewModelProvider in onCreate, so counters, timers, lives and
     * flags survive recreation of this fragment's view.
     */
    private PlayViewModel mViewModel;

    private ImageView mBackgroundImageView;

    private TextView mFirstLineTextView;

    private TextView mThirdLineTextView1;
    private TextView mThirdLineTextView2;
    private TextView mThirdLineTextView3;
    private TextView mThirdLineTextView4;

    private View mThirdLineRoot1;
    private View mThirdLineRoot2;
    private View mThirdLineRoot3;
    private View mThirdLineRoot4;

    private ImageView mHeartImageView1;
    private ImageView mHeartImageView2;
    private ImageView mHeartImageView3;

    private ImageView mPauseImage;

    private LinearLayout mNumberLinearLayout;

    private MySoundManager mMySoundManager;

    private Preferences mPreferences;

    /**
     * Cross image shown once at least one life is lost; startGame hides it again and
     * setupPlayVisibility restores it from leftLives.
     */
    private ImageView mImageViewLiveCancel;

    private TextView mTimerTextView1;
    private TextView mTimerTextView2;
    private TextView mTimerTextView3;

    private TextView mAnswerTextView1;
    private TextView mAnswerTextView2;
    private TextView mAnswerTextView3;

    private View mRootView;

    /**
     * Countdown driver bound to the main looper, so its timer fields and views are only touched on
     * the UI thread. The isGameStarted flag it sets is the gate every tick checks.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(@NonNull Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case MSG_START_TIMER:

                    mViewModel.isGameStarted = true;

                    // Dropping any queued tick first keeps a single tick chain alive; without it a
                    // second START would double the countdown speed.
                    mHandler.removeMessages(MSG_UPDATE_TIMER); // no pending updates
                    mHandler.sendEmptyMessageDelayed(MSG_UPDATE_TIMER, REFRESH_RATE); // start timer

                    break;
                case MSG_STOP_TIMER:

                    mViewModel.isGameStarted = false;

                    mHandler.removeMessages(MSG_UPDATE_TIMER); // no more updates.

                    // Stopping also redraws all three timers, so the shown values match the view
                    // model while the round is paused.
                    runTaskCallback(() -> {

                        mTimerTextView1.setText(getTimeText(mViewModel.timerProgress1));
                        mTimerTextView2.setText(getTimeText(mViewModel.timerProgress2));
                        mTimerTextView3.setText(getTimeText(mViewModel.timerProgress3));

                    });

                    break;
                case MSG_UPDATE_TIMER:

                    handleMsgUpdateTimer();

                    break;
            }
        }

        // One tick: it leaves at once when the round is not started, decrements each timer still
        // above zero (never below zero), redraws them and decides whether to schedule the next
        // tick.
        private void handleMsgUpdateTimer() {

            if (!mViewModel.isGameStarted) {
                return;
            }

            if (mViewModel.timerProgress1 > 0) {
                mViewModel.timerProgress1--;
            }

            if (mViewModel.timerProgress2 > 0) {
                mViewModel.timerProgress2--;
            }

            if (mViewModel.timerProgress3 > 0) {
                mViewModel.timerProgress3--;
            }

            runTaskCallback(() -> {

                // A timer is redrawn only when it is zero or more; because the decrements stop at
                // zero, this holds for any value startGame sets.
                if (mViewModel.timerProgress1 >= 0) {
                    mTimerTextView1.setText(getTimeText(mViewModel.timerProgress1));
                }

                if (mViewModel.timerProgress2 >= 0) {
                    mTimerTextView2.setText(getTimeText(mViewModel.timerProgress2));
                }

                if (mViewModel.timerProgress3 >= 0) {
                    mTimerTextView3.setText(getTimeText(mViewModel.timerProgress3));
                }

                // At three seconds or less a timer turns red. For example, the 30-second third
                // timer reaches 3 after 27 ticks and stays red until it is reset.
                if (mViewModel.timerProgress1 <= 3) {
                    if (getActivity() != null) {
                        mTimerTextView1.setTextColor(ContextCompat.getColor(getActivity(), R.color.play_timer_text_color_red));
                    }
                } else {
                    if (getActivity() != null) {
                        mTimerTextView1.setTextColor(ContextCompat.getColor(getActivity(), R.color.play_timer_text_color));
                    }
                }

                if (mViewModel.timerProgress2 <= 3) {
                    mTimerTextView2.setTextColor(ContextCompat.getColor(getActivity(), R.color.play_timer_text_color_red));
                } else {
                    mTimerTextView2.setTextColor(ContextCompat.getColor(getActivity(), R.color.play_timer_text_color));
                }

                if (mViewModel.timerProgress3 <= 3) {
                    mTimerTextView3.setTextColor(ContextCompat.getColor(getActivity(), R.color.play_timer_text_color_red));
                } else {
                    mTimerTextView3.setTextColor(ContextCompat.getColor(getActivity(), R.color.play_timer_text_color));
                }
            });

            // The chain keeps going while the first (60-second) timer is above zero, or after a
            // win. Since timers two and three start lower, they reach zero first and simply stay
            // there while timer one keeps the chain alive.
            if (mViewModel.timerProgress1 > 0 || mViewModel.isGameWon) {
                mHandler.sendEmptyMessageDelayed(MSG_UPDATE_TIMER, REFRESH_RATE); // continue timer
            }
        }
    };

    private TextView mFuGoogleTv;
    /**
     * Value written into mFuGoogleTv by mUpdater; it alternates between 9 and 10 on each run.
     */
    private int mCounter = 9;
    /**
     * Self-reposting loop started in onResume: on each run, while the text view exists, the task
     * fragment is ready and the fragment is resumed and attached, it writes mCounter and flips it
     * between 9 and 10, then posts itself again 32 ms later.
     */
    private final Runnable mUpdater = new Runnable() {
        @Override
        public void run() {
            if (mFuGoogleTv != null && isTaskFragmentReady() && isResumed() && getActivity() != null) {
                mFuGoogleTv.setText(String.valueOf(mCounter));
                if (mCounter == 9) {
                    mCounter = 10;
                } else {
                    mCounter = 9;
                }
            }
            // Clearing every pending callback before posting keeps exactly one copy of mUpdater
            // queued, even if run is entered twice.
            mTimerHandler.removeCallbacksAndMessages(null);
            mTimerHandler.postDelayed(mUpdater, 32);
        }
    };
    private final Handler mTimerHandler = new Handler();

    /**
     * Loads the chosen world and level from the launching intent and resolves the three goal types
     * for them. The extra keys must match the ones written in onDialogPlayClicked.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Scoped to the activity rather than the fragment, so a new fragment instance after
        // recreation sees the same round state.
        mViewModel = new ViewModelProvider(requireActivity()).get(PlayViewModel.class);

        // Keep reference to the MySoundManager
        mMySoundManager = MySoundManager.getInstance(getActivity());

        mPreferences = new Preferences(getActivity());

        // A fresh fragment starts with no dialog flagged; onViewCreated sets it again when a
        // tagged dialog is still attached.
        mViewModel.isDialogOpened = false;

        if (getActivity() != null
                && getActivity().getIntent() != null) {
            mViewModel.level = getActivity().getIntent().getIntExtra("INTENT_LEVEL_SELECTED", 0);
            mViewModel.world = getActivity().getIntent().getIntExtra("INTENT_WORLD_SELECTED", 0);
        }

        // Each of the three answer values picks a goal type: 0 is judged by the right-answer
        // count, 1 by keeping all three lives, and 2 by the time left on a timer, as gameWin and
        // setupPlayVisibility read them.
        int difficulty = mPreferences.getDifficulty();
        mViewModel.answer1 = LevelAnswers.getAnswer1(difficulty, mViewModel.world, mViewModel.level);
        mViewModel.answer2 = LevelAnswers.getAnswer2(difficulty, mViewModel.world, mViewModel.level);
        mViewModel.answer3 = LevelAnswers.getAnswer3(difficulty, mViewModel.world, mViewModel.level);

        mViewModel.initialized = true;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflates the play layout and caches every view the round updates. The live cancel image
        // starts hidden so a fresh screen shows no lost life.
        mRootView = inflater.inflate(R.layout.fragment_play, container, false);

        mFuGoogleTv = mRootView.findViewById(R.id.fu_android_tv);

        mBackgroundImageView = mRootView.findViewById(R.id.play_background);

        mFirstLineTextView = mRootView.findViewById(R.id.play_first_line);

        mThirdLineTextView1 = mRootView.findViewById(R.id.play_third_line_1);
        mThirdLineTextView2 = mRootView.findViewById(R.id.play_third_line_2);
        mThirdLineTextView3 = mRootView.findViewById(R.id.play_third_line_3);
        mThirdLineTextView4 = mRootView.findViewById(R.id.play_third_line_4);

        mThirdLineRoot1 = mRootView.findViewById(R.id.play_third_line_1_root);
        mThirdLineRoot2 = mRootView.findViewById(R.id.play_third_line_2_root);
        mThirdLineRoot3 = mRootView.findViewById(R.id.play_third_line_3_root);
        mThirdLineRoot4 = mRootView.findViewById(R.id.play_third_line_4_root);

        mHeartImageView1 = mRootView.findViewById(R.id.play_heart_1);
        mHeartImageView2 = mRootView.findViewById(R.id.play_heart_2);
        mHeartImageView3 = mRootView.findViewById(R.id.play_heart_3);

        mPauseImage = mRootView.findViewById(R.id.play_pause);

        mNumberLinearLayout = mRootView.findViewById(R.id.play_number_root);

        mTimerTextView1 = mRootView.findViewById(R.id.play_timer_text_1);
        mTimerTextView2 = mRootView.findViewById(R.id.play_timer_text_2);
        mTimerTextView3 = mRootView.findViewById(R.id.play_timer_text_3);

        mAnswerTextView1 = mRootView.findViewById(R.id.play_answer_text_1);
        mAnswerTextView2 = mRootView.findViewById(R.id.play_answer_text_2);
        mAnswerTextView3 = mRootView.findViewById(R.id.play_answer_text_3);

        mImageViewLiveCancel = mRootView.findViewById(R.id.play_live_cancel);
        mImageViewLiveCancel.setVisibility(View.INVISIBLE);

        return mRootView;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Every choice gets the shrink-on-press effect; false selects the 97.5 % scale.
        choiceClickSetup(mThirdLineRoot1, false);
        choiceClickSetup(mThirdLineRoot2, false);
        choiceClickSetup(mThirdLineRoot3, false);
        choiceClickSetup(mThirdLineRoot4, false);

        // Must run after onCreate has loaded the three goal types, since it decides which timer,
        // counter and lives rows are shown.
        setupPlayVisibility();

        // Choice rows map to button indices 0 to 3, which handleAnswer compares with the
        // rightAnswerButton stored by renderNewExample.
        mThirdLineRoot1.setOnClickListener(v -> runTaskCallback(() -> handleAnswer(0)));

        mThirdLineRoot2.setOnClickListener(v -> runTaskCallback(() -> handleAnswer(1)));

        mThirdLineRoot3.setOnClickListener(v -> runTaskCallback(() -> handleAnswer(2)));

        mThirdLineRoot4.setOnClickListener(v -> runTaskCallback(() -> handleAnswer(3)));

        mPauseImage.setOnClickListener(v -> {
            // Play the click sound
            mMySoundManager.playSound(0);

            showPauseDialog(null);
        });

        // World 0 to 2 pick their own background; any other world value falls through to the
        // fourth drawable.
        if (mViewModel.world == 0) {
            mBackgroundImageView.setImageDrawable(ResourcesCompat.getDrawable(getResources(), R.drawable.world_first_bgr, null));
        } else if (mViewModel.world == 1) {
            mBackgroundImageView.setImageDrawable(ResourcesCompat.getDrawable(getResources(), R.drawable.world_second_bgr, null));
        } else if (mViewModel.world == 2) {
            mBackgroundImageView.setImageDrawable(ResourcesCompat.getDrawable(getResources(), R.drawable.world_third_bgr, null));
        } else {
            mBackgroundImageView.setImageDrawable(ResourcesCompat.getDrawable(getResources(), R.drawable.world_fourth_bgr, null));
        }

        if (getActivity() != null) {
            // After recreation a dialog may still be attached under the shared "showDialog" tag.
            // In that case the number row is hidden, the timer stopped and the dialog flag
            // restored, so no second dialog is opened over it.
            Fragment dialogFragment = getActivity().getSupportFragmentManager().findFragmentByTag("showDialog");
            if (dialogFragment != null) {
                mNumberLinearLayout.setVisibility(View.GONE);
                mHandler.sendEmptyMessage(MSG_STOP_TIMER);
                mViewModel.isDialogOpened = true;
            }

            // If game is active - continue, else start a new one
            if (mViewModel.isGameEnded || mViewModel.isGameStarted || mViewModel.isDialogOpened) {
                // Resuming an existing round: the tick only continues the countdown if
                // isGameStarted is still true; otherwise handleMsgUpdateTimer returns at once. A
                // new question is drawn, so rightAnswerButton is replaced, and the number row
                // stays hidden while a dialog is open.
                mHandler.sendEmptyMessage(MSG_UPDATE_TIMER); // tick timer.

                renderNewExample();

                mNumberLinearLayout.setVisibility(dialogFragment == null ? View.VISIBLE : View.GONE);
            } else {
                startGame();
            }
        }
    }

    /**
     * Shrinks the pressed choice (to 95 % for a spinner, 97.5 % otherwise) and restores full size
     * on release or cancel, or when the finger moves outside the view's on-screen bounds.
     */
    private void choiceClickSetup(final View choice, final boolean isSpinner) {
        // The on-screen bounds are rebuilt on each event because the view may have moved since the
        // last touch.
        choice.setOnTouchListener((v, event) -> {
            Rect rect = new Rect();
            int[] location = new int[2];
            v.getDrawingRect(rect);
            v.getLocationOnScreen(location);
            // getRawX and getRawY report screen coordinates, so the drawing rect is shifted by the
            // view's screen location before the contains test.
            rect.offset(location[0], location[1]);
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                if (isSpinner) {
                    choice.setScaleX(0.95f);
                    choice.setScaleY(0.95f);
                } else {
                    choice.setScaleX(0.975f);
                    choice.setScaleY(0.975f);
                }
            } else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
                if (choice.getScaleX() != 1.0f) {
                    choice.setScaleX(1.0f);
                    choice.setScaleY(1.0f);
                }
            } else if (event.getAction() == MotionEvent.ACTION_MOVE) {
                if (!rect.contains((int) event.getRawX(), (int) event.getRawY())) {
                    if (choice.getScaleX() != 1.0f) {
                        choice.setScaleX(1.0f);
                        choice.setScaleY(1.0f);
                    }
                }
            }
            // Returning false leaves the event unconsumed, so the click listener set in
            // onViewCreated still receives the tap.
            return false;
        });
    }

    /**
     * Reads an int array from ExampleGenerator: indices 0 to 3 are the four choices, 4 and 5 the
     * operands, 6 the index of the right choice and 7 the operator code.
     */
    private synchronized void renderNewExample() {

        int[] arrExample = ExampleGenerator.generateExamples(mPreferences.getDifficulty(), mViewModel.world, mViewModel.level);

        // The right button index must be stored before any click can arrive, because handleAnswer
        // compares the tapped index with it.
        mViewModel.rightAnswerButton = arrExample[6];

        mThirdLineTextView1.setText(String.valueOf(arrExample[0]));
        mThirdLineTextView2.setText(String.valueOf(arrExample[1]));
        mThirdLineTextView3.setText(String.valueOf(arrExample[2]));
        mThirdLineTextView4.setText(String.valueOf(arrExample[3]));

        String sign = "";
        // Operator code 0 gives "+", 1 gives "-", 2 gives "x", and any other value gives "÷".
        if (arrExample[7] == 0) {
            sign = "+";
        } else if (arrExample[7] == 1) {
            sign = "-";
        } else if (arrExample[7] == 2) {
            sign = "x";
        } else {
            sign = "÷";
        }
        // For operands 2 and 3 with code 0 the first line reads " 2 + 3 = ", leaving the answer to
        // be picked from the choices.
        mFirstLineTextView.setText(" " + arrExample[4] + " " + sign + " " + arrExample[5] + " = ");
    }

    /**
     * Formats a second count as mm:ss, dropping whole hours. For example, 45 gives "00:45" and 60
     * gives "01:00".
     */
    private String getTimeText(int seconds) {
        int minutes = seconds % 3600 / 60;
        seconds = seconds % 60;

        return String.format("%02d:%02d", minutes, seconds);
    }

    /**
     * Called both on the seventh right answer and when the last life is lost. It marks the round
     * ended and won, stops the timer, awards up to three stars, stores the best score, unlocks the
     * next world and sticker flags, then opens the world or win dialog.
     */
    private void gameWin() {

        mViewModel.isGameEnded = true;
        mViewModel.isGameWon = true;

        mHandler.sendEmptyMessage(MSG_STOP_TIMER);

        // combineStar counts goals of type 0 (answer count) and timerStar counts goals of type 2
        // (timer). These counts decide which threshold and which timer apply to each goal, in the
        // same order as the rows shown by setupPlayVisibility.
        int combineStar = 0;

        if (mViewModel.answer1 == 0) {
            combineStar++;
        }

        if (mViewModel.answer2 == 0) {
            combineStar++;
        }

        if (mViewModel.answer3 == 0) {
            combineStar++;
        }

        int timerStar = 0;

        if (mViewModel.answer1 == 2) {
            timerStar++;
        }

        if (mViewModel.answer2 == 2) {
            timerStar++;
        }

        if (mViewModel.answer3 == 2) {
            timerStar++;
        }

        int[] starArr = new int[3];

        // Answer-count goals take their thresholds in goal order. With three such goals they need
        // 3, 5 and 7 right answers; with two goals, 5 and 7; with one goal, 7. For example, goals
        // 0, 0, 1 need 5 answers for star one and 7 for star two.
        if (mViewModel.answer1 == 0) {
            if (combineStar == 1 && mViewModel.rightAnswers >= 7) {
                starArr[0] = 1;
            } else if (combineStar == 2 && mViewModel.rightAnswers >= 5) {
                starArr[0] = 1;
            } else if (combineStar == 3 && mViewModel.rightAnswers >= 3) {
                starArr[0] = 1;
            }
        }

        if (mViewModel.answer2 == 0) {
            if (combineStar == 1 && mViewModel.rightAnswers >= 7) {
                starArr[1] = 1;
            } else if (combineStar == 2 && mViewModel.answer1 == 0 && mViewModel.rightAnswers >= 7) {
                starArr[1] = 1;
            } else if (combineStar == 2 && mViewModel.answer1 != 0 && mViewModel.rightAnswers >= 5) {
                starArr[1] = 1;
            } else if (combineStar == 3 && mViewModel.rightAnswers >= 5) {
                starArr[1] = 1;
            }
        }

        // A count goal in third place is always the last one, so it always needs 7 right answers.
        if (mViewModel.answer3 == 0) {
            if (mViewModel.rightAnswers >= 7) {
                starArr[2] = 1;
            }
        }

        // A lives goal is met only when no life was lost, so a round ended by losing all lives
        // never earns it.
        if (mViewModel.answer1 == 1) {
            if (mViewModel.leftLives == 3) {
                starArr[0] = 1;
            }
        }

        if (mViewModel.answer2 == 1) {
            if (mViewModel.leftLives == 3) {
                starArr[1] = 1;
            }
        }

        if (mViewModel.answer3 == 1) {
            if (mViewModel.leftLives == 3) {
                starArr[2] = 1;
            }
        }

        // Timer goals are matched to timers in order: the first uses timer 1, the second timer 2,
        // the third timer 3, and each also needs at least 3 right answers. For goals 0, 2, 2, star
        // two checks timer 1 and star three checks timer 2.
        if (mViewModel.answer1 == 2) {
            if (mViewModel.timerProgress1 > 0 && mViewModel.rightAnswers >= 3) {
                starArr[0] = 1;
            }
        }

        if (mViewModel.answer2 == 2) {
            if (timerStar == 3 && mViewModel.timerProgress2 > 0 && mViewModel.rightAnswers >= 3) {
                starArr[1] = 1;
            } else if (timerStar == 2 && mViewModel.answer1 == 2 && mViewModel.timerProgress2 > 0 && mViewModel.rightAnswers >= 3) {
                starArr[1] = 1;
            } else if (timerStar == 2 && mViewModel.answer1 != 2 && mViewModel.timerProgress1 > 0 && mViewModel.rightAnswers >= 3) {
                starArr[1] = 1;
            } else if (timerStar == 1 && mViewModel.timerProgress1 > 0 && mViewModel.rightAnswers >= 3) {
                starArr[1] = 1;
            }
        }

        if (mViewModel.answer3 == 2) {

            if (timerStar == 3 && mViewModel.timerProgress3 > 0 && mViewModel.rightAnswers >= 3) {
                starArr[2] = 1;
            } else if (timerStar == 2 && mViewModel.timerProgress2 > 0 && mViewModel.rightAnswers >= 3) {
                starArr[2] = 1;
            } else if (timerStar == 1 && mViewModel.timerProgress1 > 0 && mViewModel.rightAnswers >= 3) {
                starArr[2] = 1;
            }
        }

        // Number of goals met in this round, from 0 to 3.
        int starCount = (starArr[0] == 1 ? 1 : 0) + (starArr[1] == 1 ? 1 : 0) + (starArr[2] == 1 ? 1 : 0);

        // Sum of stored scores over 4 worlds and 20 levels for the current difficulty, taken
        // before this round is saved so the sticker check below can compare before and after.
        int totalStars = 0;
        for (int i = 0; i < 4; i++) {
            for (int j = 0; j < 20; j++) {
                totalStars += mPreferences.getScore(mPreferences.getDifficulty(), i, j);
            }
        }

        // The stored score can only rise: 3 stars always overwrite, 2 overwrite a stored value
        // below 3, and 1 overwrites a stored value below 2. For example, a stored 2 followed by a
        // 1-star round stays 2.
        if (mPreferences.getDifficulty() == 0) {
            if (starCount >= 3) {
                mPreferences.setScore(mPreferences.getDifficulty(), mViewModel.world, mViewModel.level, 3);
            } else if (starCount >= 2 && mPreferences.getScore(mPreferences.getDifficulty(), mViewModel.world, mViewModel.level) < 3) {
                mPreferences.setScore(mPreferences.getDifficulty(), mViewModel.world, mViewModel.level, 2);
            } else {
                if (starCount >= 1) {
                    if (mPreferences.getScore(mPreferences.getDifficulty(), mViewModel.world, mViewModel.level) < 2) {
                        mPreferences.setScore(mPreferences.getDifficulty(), mViewModel.world, mViewModel.level, 1);
                    }
                }
            }

            // Level index 19 is the last of a world; finishing it with at least one star unlocks
            // the next world for this difficulty. World 3 has no next world to unlock.
            if ((mViewModel.level + 1) == 20 && starCount > 0) {
                if (mViewModel.world == 0) {
                    mPreferences.setEasyUnlocked2(true);
                } else if (mViewModel.world == 1) {
                    mPreferences.setEasyUnlocked3(true);
                } else if (mViewModel.world == 2) {
                    mPreferences.setEasyUnlocked4(true);
                }
            }

        } else if (mPreferences.getDifficulty() == 1) {
            if (starCount >= 3) {
                mPreferences.setScore(mPreferences.getDifficulty(), mViewModel.world, mViewModel.level, 3);
            } else if (starCount >= 2 && mPreferences.getScore(mPreferences.getDifficulty(), mViewModel.world, mViewModel.level) < 3) {
                mPreferences.setScore(mPreferences.getDifficulty(), mViewModel.world, mViewModel.level, 2);
            } else {
                if (starCount >= 1) {
                    if (mPreferences.getScore(mPreferences.getDifficulty(), mViewModel.world, mViewModel.level) < 2) {
                        mPreferences.setScore(mPreferences.getDifficulty(), mViewModel.world, mViewModel.level, 1);
                    }
                }
            }

            if ((mViewModel.level + 1) == 20 && starCount > 0) {
                if (mViewModel.world == 0) {
                    mPreferences.setMediumUnlocked2(true);
                } else if (mViewModel.world == 1) {
                    mPreferences.setMediumUnlocked3(true);
                } else if (mViewModel.world == 2) {
                    mPreferences.setMediumUnlocked4(true);
                }
            }

        } else {
            if (starCount >= 3) {
                mPreferences.setScore(mPreferences.getDifficulty(), mViewModel.world, mViewModel.level, 3);
            } else if (starCount >= 2 && mPreferences.getScore(mPreferences.getDifficulty(), mViewModel.world, mViewModel.level) < 3) {
                mPreferences.setScore(mPreferences.getDifficulty(), mViewModel.world, mViewModel.level, 2);
            } else {
                if (starCount >= 1) {
                    if (mPreferences.getScore(mPreferences.getDifficulty(), mViewModel.world, mViewModel.level) < 2) {
                        mPreferences.setScore(mPreferences.getDifficulty(), mViewModel.world, mViewModel.level, 1);
                    }
                }
            }

            if ((mViewModel.level + 1) == 20 && starCount > 0) {
                if (mViewModel.world == 0) {
                    mPreferences.setHardUnlocked2(true);
                } else if (mViewModel.world == 1) {
                    mPreferences.setHardUnlocked3(true);
                } else if (mViewModel.world == 2) {
                    mPreferences.setHardUnlocked4(true);
                }
            }

        }

        // Recomputes the same sum after saving, so any gain comes only from this round.
        int newTotalStars = 0;
        for (int i = 0; i < 4; i++) {
            for (int j = 0; j < 20; j++) {
                newTotalStars += mPreferences.getScore(mPreferences.getDifficulty(), i, j);
            }
        }

        // One sticker for every 6 stars. For example, going from 11 to 12 stars moves the sticker
        // count from 1 to 2 and sets the new-sticker flag for this difficulty.
        int totalStickers = totalStars / 6;
        int newTotalStickers = newTotalStars / 6;

        if (newTotalStickers > totalStickers) {
            if (mPreferences.getDifficulty() == 0) {
                mPreferences.setNewStickerEasy(true);
            } else if (mPreferences.getDifficulty() == 1) {
                mPreferences.setNewStickerMedium(true);
            } else {
                mPreferences.setNewStickerHard(true);
            }
        }

        // Finishing the last level with at least 3 right answers opens the world dialog in place
        // of the win dialog.
        if (((mViewModel.level + 1) == 20) && mViewModel.rightAnswers >= 3) {
            showWorldDialog();
        } else {
            showWinDialog(starArr);
        }
    }

    /**
     * Resets counters, lives, labels and the three timers to 60, 45 and 30 seconds, then draws the
     * first question. isGameStarted stays false until the START message is handled on the main
     * looper.
     */
    private void startGame() {
        mViewModel.rightAnswers = 0;

        mViewModel.isGameStarted = false;
        mViewModel.isGameEnded = false;
        mViewModel.isGameWon = false;

        mViewModel.timerProgress1 = 60;
        mViewModel.timerProgress2 = 45;
        mViewModel.timerProgress3 = 30;

        mViewModel.leftLives = 3;
        mAnswerTextView1.setText("0/3");
        mAnswerTextView2.setText("0/5");
        mAnswerTextView3.setText("0/7");

        mImageViewLiveCancel.setVisibility(View.INVISIBLE);

        mHeartImageView1.setVisibility(View.VISIBLE);
        mHeartImageView2.setVisibility(View.VISIBLE);
        mHeartImageView3.setVisibility(View.VISIBLE);

        renderNewExample();

        if (getActivity() != null) {

            mTimerTextView1.setText(getTimeText(mViewModel.timerProgress1));
            mTimerTextView1.setTextColor(ContextCompat.getColor(getActivity(), R.color.play_timer_text_color));

            mTimerTextView2.setText(getTimeText(mViewModel.timerProgress2));
            mTimerTextView2.setTextColor(ContextCompat.getColor(getActivity(), R.color.play_timer_text_color));

            mTimerTextView3.setText(getTimeText(mViewModel.timerProgress3));
            mTimerTextView3.setTextColor(ContextCompat.getColor(getActivity(), R.color.play_timer_text_color));
        }

        // Sent last so the first tick comes one second after every field and label has been reset.
        mHandler.sendEmptyMessage(MSG_START_TIMER);
    }

    /**
     * A right tap plays two sounds, adds one to rightAnswers, draws a new question and updates the
     * counters; a wrong tap plays two other sounds, takes a life and redraws the hearts. Either
     * path can end the round through gameWin.
     */
    private void handleAnswer(final int BUTTON) {

        if (mViewModel.rightAnswerButton == BUTTON) {

            // answered right.

            int rnd = Utility.generateNumber( 1, 4);

            // Sound 0 is played first, followed by a second index from Utility.generateNumber(1,
            // 4).
            mMySoundManager.playSound(0);
            mMySoundManager.playSound(rnd);

            mViewModel.rightAnswers++;

            // load new example.

            renderNewExample();

            // gameWin runs before the labels below are updated, so the seventh answer is still
            // written to the last counter after the result dialog is requested.
            if (mViewModel.rightAnswers == WIN_ANSWERS) {
                gameWin();
            }

            // Each counter stops at its goal. For example, at 4 right answers the first label
            // stays "3/3" while the others read "4/5" and "4/7".
            if (mViewModel.rightAnswers <= 3) {
                mAnswerTextView1.setText(mViewModel.rightAnswers + "/3");
            }

            if (mViewModel.rightAnswers <= 5) {
                mAnswerTextView2.setText(mViewModel.rightAnswers + "/5");
            }

            if (mViewModel.rightAnswers <= 7) {
                mAnswerTextView3.setText(mViewModel.rightAnswers + "/7");
            }

        } else {
            int rnd = Utility.generateNumber(5, 6);

            mMySoundManager.playSound(7);
            mMySoundManager.playSound(rnd);

            // leftLives starts at 3 in startGame; each wrong tap lowers it by one and shows the
            // cross image.
            mViewModel.leftLives--;

            mImageViewLiveCancel.setVisibility(View.VISIBLE);

            // Reaching zero lives also ends the round through gameWin, which then scores whatever
            // goals were already met.
            if (mViewModel.leftLives <= 0) {
                mHeartImageView1.setVisibility(View.INVISIBLE);
                mHeartImageView2.setVisibility(View.INVISIBLE);
                mHeartImageView3.setVisibility(View.INVISIBLE);

                gameWin();
            } else if (mViewModel.leftLives == 1) {
                mHeartImageView1.setVisibility(View.VISIBLE);
                mHeartImageView2.setVisibility(View.INVISIBLE);
                mHeartImageView3.setVisibility(View.INVISIBLE);

            } else if (mViewModel.leftLives == 2) {
                mHeartImageView1.setVisibility(View.VISIBLE);
                mHeartImageView2.setVisibility(View.VISIBLE);
                mHeartImageView3.setVisibility(View.INVISIBLE);

            } else {
                mHeartImageView1.setVisibility(View.VISIBLE);
                mHeartImageView2.setVisibility(View.VISIBLE);
                mHeartImageView3.setVisibility(View.VISIBLE);

            }
        }
    }

    // Called on pause icon click, back press and when the fragment is paused.

    private synchronized void showPauseDialog(final int[] STAR_ARR) {

        // Guarded by the shared isDialogOpened flag, so only one of the pause, win and world
        // dialogs can be requested at a time.
        if (mViewModel.isDialogOpened) {
            // No dialog will be shown when another one is open.
            return;
        }

        mNumberLinearLayout.setVisibility(View.GONE);
        mHandler.sendEmptyMessage(MSG_STOP_TIMER);

        mViewModel.isDialogOpened = true;

        // A null star array is passed from every call in this fragment.
        PlayPauseDialog dialog = PlayPauseDialog.newInstance(mViewModel.world, mViewModel.level, STAR_ARR);
        if (getActivity() != null) {
            Fragment fragment =
                    getActivity().getSupportFragmentManager().findFragmentByTag("showDialog");
            // If a win dialog already holds the tag, no pause dialog is added over it; the timer
            // stays stopped and the flag stays set.
            if (fragment != null && fragment instanceof PlayWinDialog) {
                return;
            }
            dialog.show(getActivity().getSupportFragmentManager(), "showDialog");
        }
    }

    // Called from gameWin() each stage except world win.

    private synchronized void showWinDialog(final int[] STAR_ARR) {
        if (mViewModel.isDialogOpened) {
            // No dialog will be shown when another one is open.
            return;
        }

        mNumberLinearLayout.setVisibility(View.GONE);

        mHandler.sendEmptyMessage(MSG_STOP_TIMER);

        mViewModel.isDialogOpened = true;

        // The dialog receives the right-answer count, the lives lost (3 minus leftLives, so 1
        // after one miss) and the per-goal star array.
        PlayWinDialog dialog = PlayWinDialog.newInstance(mViewModel.world, mViewModel.level, mViewModel.rightAnswers, 3 - mViewModel.leftLives, STAR_ARR);
        if (getActivity() != null) {
            Fragment fragment =
                    getActivity().getSupportFragmentManager().findFragmentByTag("showDialog");
            // Any fragment under the shared tag blocks this dialog, whatever its type.
            if (fragment != null) {
                return;
            }
            dialog.show(getActivity().getSupportFragmentManager(), "showDialog");
        }
    }

    // Called from gameWin() if stage 20 is passed.

    private synchronized void showWorldDialog() {
        if (mViewModel.isDialogOpened) {
            // no dialog will be shown when another one is open.
            return;
        }

        mNumberLinearLayout.setVisibility(View.GONE);

        mHandler.sendEmptyMessage(MSG_STOP_TIMER);

        mViewModel.isDialogOpened = true;

        // Only the world and level are passed; the stars of this round are not shown by this
        // dialog.
        PlayWorldDialog dialog = PlayWorldDialog.newInstance(mViewModel.world, mViewModel.level);
        if (getActivity() != null) {
            Fragment fragment =
                    getActivity().getSupportFragmentManager().findFragmentByTag("showDialog");
            if (fragment != null) {
                return;
            }
            dialog.show(getActivity().getSupportFragmentManager(), "showDialog");
        }
    }

    /**
     * Shows as many timer rows as there are timer goals, the lives row when any goal is a lives
     * goal, and answer-count rows filled from the last one backwards. It then restores the counter
     * labels, hearts and cross image from the view model, so a recreated view matches the round in
     * progress.
     */
    private void setupPlayVisibility() {
        LinearLayout liner_timer1 = mRootView.findViewById(R.id.play_timer_1);
        LinearLayout liner_timer2 = mRootView.findViewById(R.id.play_timer_2);
        LinearLayout liner_timer3 = mRootView.findViewById(R.id.play_timer_3);

        LinearLayout liner_live = mRootView.findViewById(R.id.play_live);

        LinearLayout liner_answer_1 = mRootView.findViewById(R.id.play_answer_1);
        LinearLayout liner_answer_2 = mRootView.findViewById(R.id.play_answer_2);
        LinearLayout liner_answer_3 = mRootView.findViewById(R.id.play_answer_3);

        int timerStar = 0;

        if (mViewModel.answer1 == 2) {
            timerStar++;
        }

        if (mViewModel.answer2 == 2) {
            timerStar++;
        }

        if (mViewModel.answer3 == 2) {
            timerStar++;
        }

        // Timer rows are shown from the first: two timer goals show rows 1 and 2, in line with the
        // timer each goal uses in gameWin.
        if (timerStar == 0) {
            liner_timer1.setVisibility(View.GONE);
            liner_timer2.setVisibility(View.GONE);
            liner_timer3.setVisibility(View.GONE);
        } else if (timerStar == 1) {
            liner_timer1.setVisibility(View.VISIBLE);
            liner_timer2.setVisibility(View.GONE);
            liner_timer3.setVisibility(View.GONE);
        } else if (timerStar == 2) {
            liner_timer1.setVisibility(View.VISIBLE);
            liner_timer2.setVisibility(View.VISIBLE);
            liner_timer3.setVisibility(View.GONE);
        } else {
            liner_timer1.setVisibility(View.VISIBLE);
            liner_timer2.setVisibility(View.VISIBLE);
            liner_timer3.setVisibility(View.VISIBLE);
        }

        if (mViewModel.answer1 == 1 || mViewModel.answer2 == 1 || mViewModel.answer3 == 1) {
            liner_live.setVisibility(View.VISIBLE);
        } else {
            liner_live.setVisibility(View.GONE);
        }

        int combineStar = 0;

        if (mViewModel.answer1 == 0) {
            combineStar++;
        }

        if (mViewModel.answer2 == 0) {
            combineStar++;
        }

        if (mViewModel.answer3 == 0) {
            combineStar++;
        }

        // Answer rows are shown from the last: one count goal shows only the "/7" row, two show
        // the "/5" and "/7" rows, in line with the thresholds in gameWin.
        if (combineStar == 0) {
            liner_answer_1.setVisibility(View.GONE);
            liner_answer_2.setVisibility(View.GONE);
            liner_answer_3.setVisibility(View.GONE);
        } else if (combineStar == 1) {
            liner_answer_1.setVisibility(View.GONE);
            liner_answer_2.setVisibility(View.GONE);
            liner_answer_3.setVisibility(View.VISIBLE);
        } else if (combineStar == 2) {
            liner_answer_1.setVisibility(View.GONE);
            liner_answer_2.setVisibility(View.VISIBLE);
            liner_answer_3.setVisibility(View.VISIBLE);
        } else {
            liner_answer_1.setVisibility(View.VISIBLE);
            liner_answer_2.setVisibility(View.VISIBLE);
            liner_answer_3.setVisibility(View.VISIBLE);
        }

        if (mViewModel.rightAnswers <= 3) {
            mAnswerTextView1.setText(mViewModel.rightAnswers + "/3");
        }

        if (mViewModel.rightAnswers <= 5) {
            mAnswerTextView2.setText(mViewModel.rightAnswers + "/5");
        }

        if (mViewModel.rightAnswers <= 7) {
            mAnswerTextView3.setText(mViewModel.rightAnswers + "/7");
        }

        if (mViewModel.leftLives <= 0) {
            mHeartImageView1.setVisibility(View.INVISIBLE);
            mHeartImageView2.setVisibility(View.INVISIBLE);
            mHeartImageView3.setVisibility(View.INVISIBLE);

        } else if (mViewModel.leftLives == 1) {

            mHeartImageView1.setVisibility(View.VISIBLE);
            mHeartImageView2.setVisibility(View.INVISIBLE);
            mHeartImageView3.setVisibility(View.INVISIBLE);

        } else if (mViewModel.leftLives == 2) {
            mHeartImageView1.setVisibility(View.VISIBLE);
            mHeartImageView2.setVisibility(View.VISIBLE);
            mHeartImageView3.setVisibility(View.INVISIBLE);

        } else {
            mHeartImageView1.setVisibility(View.VISIBLE);
            mHeartImageView2.setVisibility(View.VISIBLE);
            mHeartImageView3.setVisibility(View.VISIBLE);

        }

        // The cross image is shown whenever any life has been lost.
        if (mViewModel.leftLives == 3) {
            mImageViewLiveCancel.setVisibility(View.INVISIBLE);
        } else {
            mImageViewLiveCancel.setVisibility(View.VISIBLE);
        }
    }

    // Called on back press to show the pause dialog instead of leaving the game

    public void onBackPressed() {
        // Goes through runTaskCallback like the other UI actions, and uses the same dialog guard
        // as the pause icon.
        runTaskCallback(() -> showPauseDialog(null));
    }

    @Override
    public void onResume() {
        super.onResume();
        // Start "counting" to update the text view -
        try {
            // Removing pending callbacks before posting keeps a single mUpdater loop running after
            // repeated resumes.
            mTimerHandler.removeCallbacksAndMessages(null);
            mTimerHandler.post(mUpdater);
        } catch (Exception exception) {
            Log.e("error", exception.toString());
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        // Save the view model data.
        if (mViewModel != null) {
            // Round state is saved before the pause dialog is requested and the timer stopped.
            mViewModel.saveViewModelData();
        }

        // Stop "counting" to update the text view -
        try {
            mTimerHandler.removeCallbacksAndMessages(null);
        } catch (Exception exception) {
            Log.e("error", exception.toString());
        }

        // Leaving the screen always requests the pause dialog; if another dialog is already open,
        // the request returns early.
        runTaskCallback(() -> showPauseDialog(null));

        // Stop the game timer.
        mHandler.sendEmptyMessage(MSG_STOP_TIMER);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // stop "counting" to update the text view -
        try {
            // Removes only the mUpdater posts; onPause has already cleared this handler's queue.
            mTimerHandler.removeCallbacks(mUpdater);
        } catch (Exception exception) {
            Log.e("error", exception.toString());
        }
    }

    // Interface OnDismissDialogListener

    public void onDialogDismiss() {
        // Clearing the flag lets the next pause, win or world dialog be shown.
        mViewModel.isDialogOpened = false;

        runTaskCallback(() -> {
            // Resuming after any dialog restarts the tick chain, draws a new question and shows
            // the number row again.
            mHandler.sendEmptyMessage(MSG_START_TIMER);
            renderNewExample();
            mNumberLinearLayout.setVisibility(View.VISIBLE);
        });
    }

    public void onDialogPlayClicked() {
        if (getActivity() != null) {
            getActivity().finish();
        }

        // Starts a new PlayActivity for the same world and the next level, using the same extra
        // keys that onCreate reads.
        Intent intent = new Intent(getActivity(), PlayActivity.class);
        intent.putExtra( "INTENT_WORLD_SELECTED", mViewModel.world);
        intent.putExtra( "INTENT_LEVEL_SELECTED", mViewModel.level + 1);
        startActivity(intent);
        getActivity().overridePendingTransition(R.anim.zoom_in, R.anim.zoom_exit);
    }

    public void onDialogHomeClicked() {
        // Returns to the launching screen by finishing the activity; no result is set.
        runTaskCallback(() -> {
            if (getActivity() != null) {
                getActivity().finish();
            }
        });
    }

    public void onDialogRepeatClicked() {
        // Replays the same level with all counters, lives and timers reset by startGame.
        runTaskCallback(this::startGame);
    }

    public void onDialogNextClicked() {
        if (getActivity() != null) {
            // Unlike the home action, this finishes with RESULT_OK, so the launching activity can
            // tell the two apart.
            getActivity().setResult(Activity.RESULT_OK);
            getActivity().finish();
        }
    }

}
