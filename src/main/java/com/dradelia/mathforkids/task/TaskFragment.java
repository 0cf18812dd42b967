package com.dradelia.mathforkids.task;

import androidx.fragment.app.Fragment;

import java.util.ArrayList;
import java.util.List;

/**
 * Base fragment that runs UI callbacks only while it is resumed. Callbacks posted outside
 * onResume..onPause are queued and run in order on the next onResume.
 */
public class TaskFragment extends Fragment {

    private final List<Runnable> mPendingCallbacks = new ArrayList<>();

    private boolean mReady;

    /**
     * True from onResume until onPause.
     */
    public boolean isTaskFragmentReady() {
        return mReady;
    }

    /**
     * Runs the callback at once when ready, otherwise queues it for the next onResume.
     */
    public void runTaskCallback(Runnable runnable) {
        if (mReady) {
            runnable.run();
        } else {
            mPendingCallbacks.add(runnable);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Set before draining, so a callback that posts another one runs it at once instead of
        // queuing it.
        mReady = true;
        while (!mPendingCallbacks.isEmpty()) {
            // Each callback is removed before it runs, so it runs at most once, in the order it
            // was posted.
            mPendingCallbacks.remove(0).run();
        }
    }

    /**
     * Clears the flag before returning, so a subclass calling runTaskCallback after
     * super.onPause() gets its callback queued.
     */
    @Override
    public void onPause() {
        mReady = false;
        super.onPause();
    }
}
