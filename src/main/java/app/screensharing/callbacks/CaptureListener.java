/*
 * A ScreenCapture.Listener built with a ScreenSharingService; its body declares no methods of its
 * own.
 */
package app.screensharing.callbacks;

import io.supportvector.screensharing.impl.ScreenCapture;
import io.supportvector.screensharing.impl.ScreenSharingService;

public class CaptureListener implements ScreenCapture.Listener {

    public CaptureListener(ScreenSharingService screenSharingService) {
    }
}
