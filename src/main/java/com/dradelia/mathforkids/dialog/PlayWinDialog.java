/*
 * Round result dialog. newInstance stores world, level, right and wrong counts and star flags as
 * arguments. onCreateView turns the flags into one star mask that picks the image and decides
 * whether the next-level button shows. Goals come from the shared showGoals. Each button reports
 * through setButton before dismissing, and the base onDismiss then notifies the game.
 */
package com.dradelia.mathforkids.dialog;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.dradelia.mathforkids.R;
import com.dradelia.mathforkids.fragment.OnDismissDialogListener;

/**
 * Result of a round: the stars earned, the level's goals, the right and wrong answers; repeat,
 * home and, only when a star was earned, the next level.
 */
public class PlayWinDialog extends PlayDialog {

    public static PlayWinDialog newInstance(final int WORLD, final int LEVEL, final int RIGHT_ANSWERS,
                                            final int WRONG_ANSWERS, final int[] STAR_ARR) {
        Bundle args = new Bundle();
        args.putInt("world", WORLD);
        args.putInt("level", LEVEL);
        args.putInt("right", RIGHT_ANSWERS);
        args.putInt("wrong", WRONG_ANSWERS);
        args.putIntArray("stars", STAR_ARR);
        PlayWinDialog dialog = new PlayWinDialog();
        dialog.setArguments(args);
        return dialog;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_play, container, false);
        Bundle args = requireArguments();
        int[] starArr = args.getIntArray("stars");
        // Unlike the pause dialog, stars is read with no null check, so newInstance must always
        // get three 0-or-1 flags. For example {1, 1, 0} gives 1 + 2 + 0 = 3, and that nonzero mask
        // also shows the next button.
        int mask = starArr[0] + 2 * starArr[1] + 4 * starArr[2];

        ImageView stars = view.findViewById(R.id.dialog_play_stars);
        stars.setImageResource(STAR_IMAGES[mask]);
        showGoals(view, args.getInt("world"), args.getInt("level"),
                R.id.dialog_play_answer_1, R.id.dialog_play_answer_2, R.id.dialog_play_answer_3);

        TextView right = view.findViewById(R.id.dialog_play_text_right);
        right.setText(String.valueOf(args.getInt("right")));
        TextView wrong = view.findViewById(R.id.dialog_play_text_wrong);
        wrong.setText(String.valueOf(args.getInt("wrong")));

        setButton(view, R.id.dialog_play_repeat, OnDismissDialogListener::onDialogRepeatClicked);
        setButton(view, R.id.dialog_play_home, OnDismissDialogListener::onDialogHomeClicked);
        // The listener is set even when the button is hidden below. A GONE view takes no taps, so
        // only the mask decides whether the next level is reachable.
        setButton(view, R.id.dialog_play_play, OnDismissDialogListener::onDialogPlayClicked);
        // With no star there is no next level, which also keeps the last level from leading past it.
        view.findViewById(R.id.dialog_play_play).setVisibility(mask > 0 ? View.VISIBLE : View.GONE);
        return view;
    }
}
