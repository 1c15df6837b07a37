/*
 * Centres the activity's whiteboard on each observed media item's URL and info text. Values with a
 * null or empty URL are skipped.
 */
package app.ui;

import androidx.lifecycle.Observer;

import io.supportvector.activities.VideoChatViewActivity;
import io.supportvector.libs.WikiMediaInfo;

public final class MediaInfoObserver implements Observer<WikiMediaInfo> {
    public final VideoChatViewActivity activity;

    public MediaInfoObserver(VideoChatViewActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onChanged(WikiMediaInfo info) {
        String url = info.getUrl();
        if (url != null && url.length() != 0) {
            activity.binding.whiteboard.center(info.getUrl(), info.getInfo());
        }
    }
}
