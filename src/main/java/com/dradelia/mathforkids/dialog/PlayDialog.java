package com.dradelia.mathforkids.dialog;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.dradelia.mathforkids.R;
import com.dradelia.mathforkids.fragment.OnDismissDialogListener;
import com.dradelia.mathforkids.util.LevelAnswers;
import com.dradelia.mathforkids.util.Preferences;

/**
 * What the three play dialogs share: not cancelable, no title, and every dismissal reported to the
 * game, the PlayFragment in R.id.play_fragment.
 */
public abstract class PlayDialog extends DialogFragment {

    /**
     * Stars image by mask: star1 + 2 * star2 + 4 * star3.
     */
    static final int[] STAR_IMAGES = {R.drawable.play_star_0, R.drawable.play_star_1, R.drawable.play_star_2,
            R.drawable.play_star_3, R.drawable.play_star_4, R.drawable.play_star_5, R.drawable.play_star_6,
            R.drawable.play_star_7};

    /**
     * A listener method called from a button, such as
     * OnDismissDialogListener::onDialogHomeClicked.
     */
    interface Action {
        void run(OnDismissDialogListener listener);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Theme 0 keeps the default dialog theme; only the title bar is removed.
        setStyle(STYLE_NO_TITLE, 0);
        // Back and outside taps cannot close the dialog, so every exit goes through a button and
        // onDismiss.
        setCancelable(false);
    }

    /**
     * startGame alone neither clears isDialogOpened nor shows the example row again, so every
     * dismissal tells the game.
     */
    @Override
    public void onDismiss(@NonNull DialogInterface dialog) {
        super.onDismiss(dialog);
        getListener().onDialogDismiss();
    }

    OnDismissDialogListener getListener() {
        // The fragment found there is cast, so it must implement OnDismissDialogListener;
        // requireActivity throws once the dialog is detached.
        return (OnDismissDialogListener) requireActivity().getSupportFragmentManager().findFragmentById(R.id.play_fragment);
    }

    /**
     * A button calls its listener method, then dismisses the dialog.
     */
    void setButton(View root, int id, Action action) {
        root.findViewById(id).setOnClickListener(v -> {
            // The action runs before dismiss(), so the game handles the button before
            // onDialogDismiss reaches it.
            action.run(getListener());
            dismiss();
        });
    }

    /**
     * Writes the level's three goals, by the goal types of the saved difficulty.
     */
    static void showGoals(View root, int world, int level, int id1, int id2, int id3) {
        // The difficulty is read when the dialog is built, from what is saved at that moment.
        int difficulty = new Preferences(root.getContext()).getDifficulty();
        showGoal(root.findViewById(id1), LevelAnswers.getAnswer1(difficulty, world, level));
        showGoal(root.findViewById(id2), LevelAnswers.getAnswer2(difficulty, world, level));
        showGoal(root.findViewById(id3), LevelAnswers.getAnswer3(difficulty, world, level));
    }

    // Goal types: 0 right answers, 1 no life lost, 2 time.
    private static void showGoal(TextView textView, int type) {
        if (type == 0) {
            textView.setText(R.string.play_answers_answers);
        } else if (type == 1) {
            textView.setText(R.string.play_answers_live);
        } else {
            textView.setText(R.string.play_answers_time);
        }
    }
}
