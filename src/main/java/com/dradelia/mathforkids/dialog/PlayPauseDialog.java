/*
 * Pause dialog for the level in play. newInstance packs world, level and optional star flags into
 * the arguments, and onCreateView reads them back to fill the title, goals and star image. Repeat
 * and home report to the game through setButton. Continue only dismisses, and the base class's
 * onDismiss then tells the game.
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
 * Pause dialog: "Level N", the level's three goals and, when given, the stars; continue, repeat
 * and home.
 */
public class PlayPauseDialog extends PlayDialog {

    /**
     * Arguments go in a Bundle rather than in fields, so the fragment manager can rebuild the
     * dialog after recreation. STAR_ARR may be null, in which case no star image is set.
     */
    public static PlayPauseDialog newInstance(final int WORLD, final int LEVEL, final int[] STAR_ARR) {
        Bundle args = new Bundle();
        args.putInt("world", WORLD);
        args.putInt("level", LEVEL);
        args.putIntArray("stars", STAR_ARR);
        PlayPauseDialog dialog = new PlayPauseDialog();
        dialog.setArguments(args);
        return dialog;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_pause, container, false);
        int world = requireArguments().getInt("world");
        int level = requireArguments().getInt("level");
        int[] starArr = requireArguments().getIntArray("stars");

        TextView text = view.findViewById(R.id.dialog_pause_text);
        text.setText(getString(R.string.play_level, level + 1));
        showGoals(view, world, level, R.id.dialog_pause_answer_1, R.id.dialog_pause_answer_2, R.id.dialog_pause_answer_3);

        if (starArr != null) {
            ImageView stars = view.findViewById(R.id.dialog_pause_stars);
            // The array needs at least three entries, each 0 or 1, to stay within the eight
            // STAR_IMAGES. For example {1, 0, 1} gives 1 + 0 + 4 = 5, so play_star_5 is shown.
            stars.setImageResource(STAR_IMAGES[starArr[0] + 2 * starArr[1] + 4 * starArr[2]]);
            stars.setVisibility(View.VISIBLE);
        }

        // Continue only dismisses: onDismiss resumes the game.
        view.findViewById(R.id.dialog_pause_play).setOnClickListener(v -> dismiss());
        setButton(view, R.id.dialog_pause_repeat, OnDismissDialogListener::onDialogRepeatClicked);
        setButton(view, R.id.dialog_pause_home, OnDismissDialogListener::onDialogHomeClicked);
        return view;
    }
}
