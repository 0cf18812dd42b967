/*
 * Launcher screen whose whole job is setting the activity_world layout, so any behaviour on this
 * screen comes from what that layout holds.
 */
package com.dradelia.mathforkids.activity;

import android.os.Bundle;

import androidx.fragment.app.FragmentActivity;

import com.dradelia.mathforkids.R;

/**
 * Launcher: hosts the world picker (WorldFragment in R.id.world_fragment).
 */
public class WorldActivity extends FragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_world);
    }
}
