package com.dradelia.mathforkids.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.GridLayout;
import android.widget.TextView;

import com.dradelia.mathforkids.R;
import com.dradelia.mathforkids.util.MySoundManager;
import com.dradelia.mathforkids.util.Preferences;

/**
 * Level screen of one world (extra INTENT_WORLD_SELECTED, 0 to 3): twenty level tiles whose art
 * shows the stars stored for them under the saved difficulty. A tap starts PlayActivity with the
 * extras PlayFragment reads; a RESULT_OK from it (the world is complete) closes this screen too.
 */
public class LevelActivity extends Activity {

    /**
     * Twenty levels, numbered 0 to 19, the range LevelAnswers holds codes for and ExampleGenerator
     * scales over.
     */
    private static final int LEVEL_COUNT = 20;

    /**
     * Only a result carrying this request code and RESULT_OK closes the screen.
     */
    private static final int REQUEST_PLAY = 1;

    // Tile art by stored stars, 0 to 3.
    private static final int[] LEVEL_ART = {R.drawable.level_blue_0, R.drawable.level_blue_1,
            R.drawable.level_blue_2, R.drawable.level_blue_3};

    /**
     * The tiles are kept so onResume can repaint their art without rebuilding the grid.
     */
    private final TextView[] mLevelTiles = new TextView[LEVEL_COUNT];

    private int mWorld;

    private Preferences mPreferences;

    private MySoundManager mSoundManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_level);

        mPreferences = new Preferences(this);
        mSoundManager = MySoundManager.getInstance(this);
        // A missing extra opens world 0.
        mWorld = getIntent().getIntExtra("INTENT_WORLD_SELECTED", 0);

        TextView title = findViewById(R.id.level_title);
        // Worlds are zero-based in code and shown one-based, so world 0 reads as 1.
        title.setText(getString(R.string.level_title, mWorld + 1));

        findViewById(R.id.level_back_button).setOnClickListener(v -> {
            mSoundManager.playSound(0);
            finish();
        });

        GridLayout grid = findViewById(R.id.container);
        for (int i = 0; i < LEVEL_COUNT; i++) {
            // The loop variable changes, so each click listener captures its own final copy.
            final int level = i;
            TextView tile = new TextView(this);
            tile.setText(String.valueOf(i + 1));
            tile.setTextSize(24);
            tile.setTextColor(Color.WHITE);
            tile.setGravity(Gravity.CENTER);

            // Weight 1 in both directions with zero width and height makes the tiles share the
            // grid's space equally.
            GridLayout.LayoutParams params = new GridLayout.LayoutParams(
                    GridLayout.spec(GridLayout.UNDEFINED, 1f), GridLayout.spec(GridLayout.UNDEFINED, 1f));
            params.width = 0;
            params.height = 0;
            params.setMargins(6, 6, 6, 6);

            tile.setOnClickListener(v -> {
                mSoundManager.playSound(0);
                Intent intent = new Intent(this, PlayActivity.class);
                intent.putExtra("INTENT_WORLD_SELECTED", mWorld);
                intent.putExtra("INTENT_LEVEL_SELECTED", level);
                startActivityForResult(intent, REQUEST_PLAY);
            });
            grid.addView(tile, params);
            mLevelTiles[i] = tile;
        }
    }

    /**
     * Stars are read again on every resume, so a level just played shows its new score.
     */
    @Override
    protected void onResume() {
        super.onResume();
        int difficulty = mPreferences.getDifficulty();
        for (int i = 0; i < LEVEL_COUNT; i++) {
            // The stored score indexes LEVEL_ART directly, so it must stay within 0 to 3.
            mLevelTiles[i].setBackgroundResource(LEVEL_ART[mPreferences.getScore(difficulty, mWorld, i)]);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_PLAY && resultCode == RESULT_OK) {
            finish();
        }
    }
}
