/*
 * Abstract base for the whiteboard call screen. It exposes the root layout, the mic and camera
 * buttons, the video frames and the WhiteboardView as final fields, along with the current
 * AssistSession. ActiveWhiteboardBinding supplies the views from its mapped array and implements
 * setViewModel; its executeBindings reads mViewModel to set these views' visibility and selected
 * state.
 */
package app.binding;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.ViewDataBinding;

import app.assist.AssistSession;

import io.supportvector.views.WhiteboardView;

public abstract class WhiteboardBinding extends ViewDataBinding {
  @NonNull
  public final RelativeLayout layoutRoot;
  @NonNull
  public final ImageButton micButton;
  @NonNull
  public final ImageButton cameraButton;
  @NonNull
  public final FrameLayout videoContainer;
  @NonNull
  public final FrameLayout localVideoContainer;
  @NonNull
  public final FrameLayout remoteVideoContainer;
  @NonNull
  public final FrameLayout whiteboardContainer;
  @NonNull
  public final WhiteboardView whiteboard;
  /**
   * Set by ActiveWhiteboardBinding.setViewModel and null until then; executeBindings reads it once
   * per pass.
   */
  @Bindable
  public AssistSession mViewModel;

  public WhiteboardBinding(Object _bindingComponent, View _root, int _localFieldCount,
      RelativeLayout layoutRoot, ImageButton micButton, ImageButton cameraButton,
      ProgressBar loadingSpinner, FrameLayout videoContainer, FrameLayout localVideoContainer,
      FrameLayout remoteVideoContainer, FrameLayout whiteboardContainer,
      WhiteboardView whiteboard) {
    super(_bindingComponent, _root, _localFieldCount);
    this.layoutRoot = layoutRoot;
    this.micButton = micButton;
    this.cameraButton = cameraButton;
    this.videoContainer = videoContainer;
    this.localVideoContainer = localVideoContainer;
    this.remoteVideoContainer = remoteVideoContainer;
    this.whiteboardContainer = whiteboardContainer;
    this.whiteboard = whiteboard;
  }

  /**
   * ActiveWhiteboardBinding's version registers the session for change tracking and schedules a
   * rebind; a null session makes every bound LiveData read as false.
   */
  public abstract void setViewModel(@Nullable AssistSession viewModel);
}
