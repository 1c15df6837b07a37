/*
 * Passes each observed alert value to the video chat activity's showAlert, once per change.
 */
package app.ui;

import androidx.lifecycle.Observer;

import app.assist.AlertInfo;

import io.supportvector.activities.VideoChatViewActivity;

public final class AlertObserver implements Observer<AlertInfo> {
    public final VideoChatViewActivity activity;

    public AlertObserver(VideoChatViewActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onChanged(AlertInfo alertInfo) {
        activity.showAlert(alertInfo);
    }
}
