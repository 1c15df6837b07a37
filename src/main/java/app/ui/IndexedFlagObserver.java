/*
 * Reacts to one of two boolean LiveData flags of the video chat screen, with index choosing which
 * reaction runs.
 */
package app.ui;

import android.view.View;

import androidx.lifecycle.Observer;

import io.supportvector.activities.VideoChatViewActivity;
import io.supportvector.apps.sv.R;

/**
 * Index 0 hides the loading spinner while the remote party is in the call, 1 finishes the screen
 * once the closing dialog has been confirmed.
 */
public final class IndexedFlagObserver implements Observer<Boolean> {
    public final int index;
    public final VideoChatViewActivity activity;

    public IndexedFlagObserver(int index, VideoChatViewActivity activity) {
        this.index = index;
        this.activity = activity;
    }

    @Override
    public void onChanged(Boolean flag) {
        switch (index) {
            case 0:
                // True hides the spinner and false shows it again, so the spinner follows every
                // change of the flag.
                activity.findViewById(R.id.loading_spinner).setVisibility(flag ? View.GONE : View.VISIBLE);
                break;
            case 1:
                // A false value does nothing, so only true ends the screen.
                if (flag) new FinishActivityAction(activity).invoke();
                break;
            default:
                throw new NullPointerException();
        }
    }
}
