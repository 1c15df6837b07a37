/*
 * Shows the given message as a long toast through the application context. It is packaged as a
 * Runnable so any code that runs Runnables can trigger it.
 */
package app.ui;

import android.widget.Toast;

import io.supportvector.activities.HomeActivity;

public final class ShowToastRunnable implements Runnable {
    public final HomeActivity activity;
    public final String message;

    public ShowToastRunnable(HomeActivity activity, String message) {
        this.activity = activity;
        this.message = message;
    }

    @Override
    public final void run() {
        Toast.makeText(activity.getApplicationContext(), message, Toast.LENGTH_LONG).show();
    }
}
