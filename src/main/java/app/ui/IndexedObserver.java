/*
 * Reacts to one of two string LiveData values of the video chat screen, with index choosing the
 * reaction.
 */
package app.ui;

import android.widget.Toast;

import androidx.lifecycle.Observer;

import io.supportvector.activities.VideoChatViewActivity;

/**
 * Index 0 shows an image the peer shared on the whiteboard, 1 shows a status text as a toast.
 */
public final class IndexedObserver<T> implements Observer<T> {
    public final int index;
    public final VideoChatViewActivity activity;

    public IndexedObserver(int index, VideoChatViewActivity activity) {
        this.index = index;
        this.activity = activity;
    }

    @Override
    public void onChanged(T value) {
        switch (index) {
            case 0:
                // The value is cast to String, so this observer must only watch String data.
                activity.binding.whiteboard.showImage((String) value);
                break;
            case 1:
                // Each change shows a new short toast, even when the text is the same as before.
                Toast.makeText(activity, (String) value, Toast.LENGTH_SHORT).show();
                break;
            default:
                throw new NullPointerException();
        }
    }
}
