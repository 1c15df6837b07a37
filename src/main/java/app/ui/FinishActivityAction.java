/*
 * Zero-argument callback that finishes the video chat activity and returns Unit, for code that
 * expects a Kotlin function.
 */
package app.ui;

import io.supportvector.activities.VideoChatViewActivity;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

public final class FinishActivityAction extends Lambda<Unit> implements Function0<Unit> {
    public final VideoChatViewActivity activity;

    public FinishActivityAction(VideoChatViewActivity activity) {
        super(0);
        this.activity = activity;
    }

    @Override
    public Unit invoke() {
        activity.finish();
        return Unit.INSTANCE;
    }
}
