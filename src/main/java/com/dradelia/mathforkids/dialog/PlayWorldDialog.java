/*
 * Dialog that closes a world. newInstance stores world and level as arguments, but onCreateView
 * reads neither and only sets fixed title and subtitle texts. Its three buttons each call one
 * listener method through setButton and then dismiss, after which the base onDismiss notifies the
 * game.
 */
package com.dradelia.mathforkids.dialog;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.dradelia.mathforkids.R;
import com.dradelia.mathforkids.fragment.OnDismissDialogListener;

/**
 * Shown after the last level of a world: next (back to the world picker), repeat and home.
 */
public class PlayWorldDialog extends PlayDialog {

    public static PlayWorldDialog newInstance(final int WORLD, final int LEVEL) {
        Bundle args = new Bundle();
        args.putInt("world", WORLD);
        args.putInt("level", LEVEL);
        PlayWorldDialog dialog = new PlayWorldDialog();
        dialog.setArguments(args);
        return dialog;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_world, container, false);
        TextView title = view.findViewById(R.id.dialog_world_title);
        title.setText(R.string.play_world_title);
        TextView subtitle = view.findViewById(R.id.dialog_world_subtitle);
        subtitle.setText(R.string.play_world_subtitle);

        // Of the three play dialogs, only this one uses onDialogNextClicked. Repeat and home share
        // their listener methods with the pause and result dialogs.
        setButton(view, R.id.dialog_world_next, OnDismissDialogListener::onDialogNextClicked);
        setButton(view, R.id.dialog_world_repeat, OnDismissDialogListener::onDialogRepeatClicked);
        setButton(view, R.id.dialog_world_home, OnDismissDialogListener::onDialogHomeClicked);
        return view;
    }
}
