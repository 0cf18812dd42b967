package com.dradelia.mathforkids.activity;

import android.os.Bundle;

import androidx.fragment.app.FragmentActivity;

import com.dradelia.mathforkids.R;
import com.dradelia.mathforkids.fragment.PlayFragment;

/**
 * Hosts one level of play (PlayFragment in R.id.play_fragment). The back key pauses the game
 * instead of leaving it.
 */
public class PlayActivity extends FragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_play);
    }

    /**
     * Without a null check, the layout must hold a PlayFragment at R.id.play_fragment; super is
     * not called, so the back key never finishes the activity by itself.
     */
    @Override @SuppressWarnings("deprecation")
    public void onBackPressed() {
        ((PlayFragment) getSupportFragmentManager().findFragmentById(R.id.play_fragment)).onBackPressed();
    }
}
