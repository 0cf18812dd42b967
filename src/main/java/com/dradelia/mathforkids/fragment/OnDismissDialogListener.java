package com.dradelia.mathforkids.fragment;

/**
 * What the play dialogs call on the game (PlayFragment): each button's action, and
 * onDialogDismiss whenever a dialog goes away. It stands in its own file because a class cannot
 * implement an interface nested in itself.
 */
public interface OnDismissDialogListener {
    /**
     * Called after every dismissal, including after a button's own method has run.
     */
    void onDialogDismiss();
    void onDialogRepeatClicked();
    void onDialogNextClicked();
    void onDialogPlayClicked();
    void onDialogHomeClicked();
}
