/*
 * Drives the visibility and selected state of a call screen's views from an AssistSession's
 * LiveData fields. setViewModel registers the session and marks it dirty, and onFieldChange turns
 * each observed change into one bit of mDirtyFlags. executeBindings later takes and clears those
 * bits under the lock, re-reads only the affected LiveData values and runs only the matching view
 * setters. Each of the six observed sources has a local field id from 0 to 5, and its dirty bit is
 * 1 shifted left by that id. Bit 0x40 forces every expression to run.
 */
package app.binding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.lifecycle.LiveData;

import app.assist.AssistSession;
import app.assist.ShareSource;

import io.supportvector.apps.sv.R;
import io.supportvector.views.WhiteboardView;

public class ActiveWhiteboardBinding extends WhiteboardBinding  {

    /**
     * Only the loading spinner is found by resource id; mapBindings puts it in slot 9 of the
     * ten-slot array, after the tagged views in slots 0 to 8.
     */
    public static final SparseIntArray sViewsWithIds;
  static {
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.loading_spinner, 9);
    }
  /**
   * Frame from slot 8 whose visibility follows readyFlag: VISIBLE when true, GONE when false or
   * null.
   */
  @NonNull
    public final FrameLayout mboundView8;

  /**
   * Bitmask of pending changes, guarded by this object's lock; the constructor replaces this
   * starting value with 0x40 before the first rebind.
   */
  public long mDirtyFlags = -1L;

  /**
   * Public entry point: maps the root's view tree into ten slots and hands the array to the
   * private constructor.
   */
  public ActiveWhiteboardBinding(@NonNull DataBindingComponent bindingComponent, @NonNull View root) {
    this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 10, null, sViewsWithIds));
  }

  // the view tree is mapped once and the resulting views are shared by all fields
  private ActiveWhiteboardBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
    // Passes 6 as the local field count, one for each observed source with ids 0 to 5 as used by
    // onFieldChange; the view arguments are positional and must match WhiteboardBinding's
    // constructor parameters.
    super(bindingComponent, root, 6, (RelativeLayout) bindings[0], (ImageButton) bindings[6], (ImageButton) bindings[7], (ProgressBar) bindings[9], (FrameLayout) bindings[1], (FrameLayout) bindings[2], (FrameLayout) bindings[3], (FrameLayout) bindings[4], (WhiteboardView) bindings[5]);
    // Clears the tags that mapBindings used to locate each bound view, so they are free for other
    // use.
    this.layoutRoot.setTag(null);
    this.micButton.setTag(null);
    this.cameraButton.setTag(null);
    this.videoContainer.setTag(null);
    this.localVideoContainer.setTag(null);
    this.mboundView8 = (FrameLayout) bindings[8];
    this.mboundView8.setTag(null);
    this.remoteVideoContainer.setTag(null);
    this.whiteboardContainer.setTag(null);
    this.whiteboard.setTag(null);
    // Attaches this binding to the root view so it can be found from that view later.
    setRootTag(root);
    // Sets only the full-refresh bit 0x40, which every mask in executeBindings includes, so the
    // first pass evaluates every expression even before a view model is set.
    synchronized(this) {
        mDirtyFlags = 64L;
    }
    requestRebind();
  }

  @Override
  public void invalidateAll() {
    // Replaces the flags rather than ORing them in; 0x40 alone is enough because every setter
    // guard in executeBindings tests it.
    synchronized(this) {
        mDirtyFlags = 64L;
    }
    requestRebind();
  }

  @Override
  public boolean hasPendingBindings() {
    // Any nonzero bit counts as pending, including one set by a change that arrived after the last
    // executeBindings took its snapshot.
    synchronized(this) {
        if (mDirtyFlags != 0) {
            return true;
        }
    }
    return false;
  }

  @Override
  public boolean setVariable(int variableId, @Nullable Object variable)  {
    boolean variableSet = true;
    // Variable id 1 is the view model. Any other id returns false so the caller knows it was not
    // handled, and a non-AssistSession value for id 1 fails the cast.
    if (1 == variableId) {
      setViewModel((AssistSession) variable);
    }
    else {
      variableSet = false;
    }
    return variableSet;
  }

  @Override
  public void setViewModel(@Nullable AssistSession ViewModel) {
    // Registers the session as local field 2, replacing whatever was registered at that id, so
    // that its own change notifications reach case 2 of onFieldChange.
    updateRegistration(2, ViewModel);
    this.mViewModel = ViewModel;
    synchronized(this) {
        // Bit 0x4 is in every field's mask, so a new session makes the next pass re-read and
        // re-register all five LiveData fields.
        mDirtyFlags |= 0x4L;
    }
    // Tells property listeners that id 1, the id setVariable accepts for the view model, has
    // changed, then schedules executeBindings.
    notifyPropertyChanged(1);
    super.requestRebind();
  }

  @Override
  public boolean onFieldChange(int localFieldId, Object object, int fieldId) {
    // localFieldId is the id given to updateRegistration or updateLiveDataRegistration, and each
    // case sets the bit 1 shifted by that id; for example, id 3 (mainSource) sets 0x8. Unknown ids
    // return false.
    switch (localFieldId) {
      case 0 :
        return onChangeViewModelRemoteVideoOff((LiveData<Boolean>) object, fieldId);
      case 1 :
        return onChangeViewModelReadyFlag((LiveData<Boolean>) object, fieldId);
      case 2 :
        return onChangeViewModel((AssistSession) object, fieldId);
      case 3 :
        return onChangeViewModelMainSource((LiveData<ShareSource>) object, fieldId);
      case 4 :
        return onChangeViewModelLocalVideoMuted((LiveData<Boolean>) object, fieldId);
      case 5 :
        return onChangeViewModelLocalAudioMuted((LiveData<Boolean>) object, fieldId);
    }
    return false;
  }
  private boolean onChangeViewModelRemoteVideoOff(LiveData<Boolean> ViewModelRemoteVideoOff, int fieldId) {
    // Only a change reported with fieldId 0 marks the bit and returns true; any other fieldId
    // leaves the flags unchanged and returns false. Every handler below follows the same rule.
    if (fieldId == 0) {
      synchronized(this) {
          mDirtyFlags |= 0x1L;
      }
      return true;
    }
    return false;
  }
  private boolean onChangeViewModelReadyFlag(LiveData<Boolean> ViewModelReadyFlag, int fieldId) {
    if (fieldId == 0) {
      synchronized(this) {
          mDirtyFlags |= 0x2L;
      }
      return true;
    }
    return false;
  }
  private boolean onChangeViewModel(AssistSession ViewModel, int fieldId) {
    if (fieldId == 0) {
      synchronized(this) {
          mDirtyFlags |= 0x4L;
      }
      return true;
    }
    return false;
  }
  private boolean onChangeViewModelMainSource(LiveData<ShareSource> ViewModelMainSource, int fieldId) {
    if (fieldId == 0) {
      synchronized(this) {
          mDirtyFlags |= 0x8L;
      }
      return true;
    }
    return false;
  }
  private boolean onChangeViewModelLocalVideoMuted(LiveData<Boolean> ViewModelLocalVideoMuted, int fieldId) {
    if (fieldId == 0) {
      synchronized(this) {
          mDirtyFlags |= 0x10L;
      }
      return true;
    }
    return false;
  }
  private boolean onChangeViewModelLocalAudioMuted(LiveData<Boolean> ViewModelLocalAudioMuted, int fieldId) {
    if (fieldId == 0) {
      synchronized(this) {
          mDirtyFlags |= 0x20L;
      }
      return true;
    }
    return false;
  }

  @Override
  public void executeBindings() {
    long dirtyFlags = 0;
    // Snapshots and clears the flags under the lock, so a change arriving while the views are
    // being updated sets a fresh bit and triggers another pass instead of being lost.
    synchronized(this) {
        dirtyFlags = mDirtyFlags;
        mDirtyFlags = 0;
    }
    // Read once per pass. With a null view model every LiveData below is null and reads as false,
    // so whiteboardContainer and localVideoContainer show, the ready frame and all three
    // main-source views hide, and both buttons are selected.
    AssistSession viewModel = mViewModel;
    int whiteboardContainerVisibility;
    int remoteVideoContainerVisibility;
    int videoContainerVisibility;
    int whiteboardVisibility;
    boolean cameraButtonSelected;
    int localVideoContainerVisibility;
    boolean micButtonSelected;
    int readyViewVisibility;

    // Bits are 0x1 remoteVideoOff, 0x2 readyFlag, 0x4 viewModel, 0x8 mainSource, 0x10
    // localVideoMuted, 0x20 localAudioMuted, 0x40 full refresh. Each mask is one field's bit plus
    // 0x4 and 0x40, e.g. 0x45 = 0x40 | 0x4 | 0x1.
    if ((dirtyFlags & 0x7fL) != 0) {
        if ((dirtyFlags & 0x45L) != 0) {
            LiveData<Boolean> viewModelRemoteVideoOff = null;
            if (viewModel != null) {
                // read viewModel.remoteVideoOff
                viewModelRemoteVideoOff = viewModel.remoteVideoOff;
            }
            // Registering again on each pass makes the binding follow the LiveData instance of the
            // current session; safeUnbox then turns a null value into false.
            updateLiveDataRegistration(0, viewModelRemoteVideoOff);
            boolean viewModelRemoteVideoOffGetValue = ViewDataBinding.safeUnbox(viewModelRemoteVideoOff != null ? viewModelRemoteVideoOff.getValue() : null);
            if((dirtyFlags & 0x45L) != 0) {
                if(viewModelRemoteVideoOffGetValue) {
                        dirtyFlags |= 0x100L;
                }
                else {
                        dirtyFlags |= 0x80L;
                }
            }
            // For example, remoteVideoOff true gives GONE, and false or null gives VISIBLE.
            whiteboardContainerVisibility = (viewModelRemoteVideoOffGetValue) ? (View.GONE) : (View.VISIBLE);
        } else {
            // This 0 placeholder is never applied, because the setter for this value is guarded by
            // the same mask, 0x45; the other else branches below work the same way.
            whiteboardContainerVisibility = 0;
        }
        if ((dirtyFlags & 0x46L) != 0) {
            LiveData<Boolean> viewModelReadyFlag = null;
            if (viewModel != null) {
                // read viewModel.readyFlag
                viewModelReadyFlag = viewModel.readyFlag;
            }
            updateLiveDataRegistration(1, viewModelReadyFlag);
            boolean viewModelReadyFlagGetValue = ViewDataBinding.safeUnbox(viewModelReadyFlag != null ? viewModelReadyFlag.getValue() : null);
            if((dirtyFlags & 0x46L) != 0) {
                if(viewModelReadyFlagGetValue) {
                        dirtyFlags |= 0x10000L;
                }
                else {
                        dirtyFlags |= 0x8000L;
                }
            }
            // readyFlag true shows the frame from slot 8; false or null hides it.
            readyViewVisibility = (viewModelReadyFlagGetValue) ? (View.VISIBLE) : (View.GONE);
        } else {
            readyViewVisibility = 0;
        }
        if ((dirtyFlags & 0x4cL) != 0) {
            LiveData<ShareSource> viewModelMainSource = null;
            if (viewModel != null) {
                // read viewModel.mainSource
                viewModelMainSource = viewModel.mainSource;
            }
            updateLiveDataRegistration(3, viewModelMainSource);
            ShareSource viewModelMainSourceGetValue = null;
            if (viewModelMainSource != null) {
                viewModelMainSourceGetValue = viewModelMainSource.getValue();
            }
            // Enums compare by reference. A null mainSource matches none of the three, so the
            // video, remote video and whiteboard views are all hidden.
            boolean viewModelMainSourceEqualsRemote = (ShareSource.REMOTE) == (viewModelMainSourceGetValue);
            boolean viewModelMainSourceEqualsLOCAL = (ShareSource.LOCAL) == (viewModelMainSourceGetValue);
            boolean viewModelMainSourceEqualsWHITEBOARD = (ShareSource.WHITEBOARD) == (viewModelMainSourceGetValue);
            if((dirtyFlags & 0x4cL) != 0) {
                if(viewModelMainSourceEqualsRemote) {
                        dirtyFlags |= 0x400L;
                }
                else {
                        dirtyFlags |= 0x200L;
                }
            }
            if((dirtyFlags & 0x4cL) != 0) {
                if(viewModelMainSourceEqualsLOCAL) {
                        dirtyFlags |= 0x4000L;
                }
                else {
                        dirtyFlags |= 0x2000L;
                }
            }
            if((dirtyFlags & 0x4cL) != 0) {
                if(viewModelMainSourceEqualsWHITEBOARD) {
                        dirtyFlags |= 0x40000L;
                }
                else {
                        dirtyFlags |= 0x20000L;
                }
            }
            // When mainSource is REMOTE, LOCAL or WHITEBOARD, exactly one of these three views
            // becomes VISIBLE; LOCAL, for example, shows videoContainer and hides the other two.
            // The whiteboard view is separate from whiteboardContainer, which follows
            // remoteVideoOff.
            remoteVideoContainerVisibility = (viewModelMainSourceEqualsRemote) ? (View.VISIBLE) : (View.GONE);
            videoContainerVisibility = (viewModelMainSourceEqualsLOCAL) ? (View.VISIBLE) : (View.GONE);
            whiteboardVisibility = (viewModelMainSourceEqualsWHITEBOARD) ? (View.VISIBLE) : (View.GONE);
        } else {
            whiteboardVisibility = 0;
            remoteVideoContainerVisibility = 0;
            videoContainerVisibility = 0;
        }
        if ((dirtyFlags & 0x54L) != 0) {
            LiveData<Boolean> viewModelLocalVideoMuted = null;
            if (viewModel != null) {
                // read viewModel.localVideoMuted
                viewModelLocalVideoMuted = viewModel.localVideoMuted;
            }
            updateLiveDataRegistration(4, viewModelLocalVideoMuted);
            boolean viewModelLocalVideoMutedGetValue = ViewDataBinding.safeUnbox(viewModelLocalVideoMuted != null ? viewModelLocalVideoMuted.getValue() : null);
            if((dirtyFlags & 0x54L) != 0) {
                if(viewModelLocalVideoMutedGetValue) {
                        dirtyFlags |= 0x1000L;
                }
                else {
                        dirtyFlags |= 0x800L;
                }
            }
            // The local preview is hidden while local video is muted, and the camera button is
            // selected while it is not. Null counts as not muted.
            localVideoContainerVisibility = (viewModelLocalVideoMutedGetValue) ? (View.GONE) : (View.VISIBLE);
            cameraButtonSelected = ViewDataBinding.safeUnbox(Boolean.valueOf(!viewModelLocalVideoMutedGetValue));
        } else {
            cameraButtonSelected = false;
            localVideoContainerVisibility = 0;
        }
        if ((dirtyFlags & 0x64L) != 0) {
            LiveData<Boolean> viewModelLocalAudioMuted = null;
            if (viewModel != null) {
                // read viewModel.localAudioMuted
                viewModelLocalAudioMuted = viewModel.localAudioMuted;
            }
            updateLiveDataRegistration(5, viewModelLocalAudioMuted);
            // The mic button is selected when localAudioMuted is false or null.
            micButtonSelected = ViewDataBinding.safeUnbox(Boolean.valueOf(!ViewDataBinding.safeUnbox(viewModelLocalAudioMuted != null
                    ? viewModelLocalAudioMuted.getValue() : null)));
        } else {
            micButtonSelected = false;
        }
    } else {
        // Nothing is dirty here. These defaults only satisfy definite assignment: no setter below
        // runs, because every guard mask lies inside 0x7f.
        whiteboardContainerVisibility = 0;
        whiteboardVisibility = 0;
        cameraButtonSelected = false;
        readyViewVisibility = 0;
        remoteVideoContainerVisibility = 0;
        videoContainerVisibility = 0;
        localVideoContainerVisibility = 0;
        micButtonSelected = false;
    }
    // Each setter runs only when its own field's bit, 0x4 or 0x40 is set. For example, a
    // localAudioMuted change alone (0x20) passes only the 0x64 guard, so just micButton is
    // updated.
    if ((dirtyFlags & 0x64L) != 0) {
        this.micButton.setSelected(micButtonSelected);
    }
    if ((dirtyFlags & 0x54L) != 0) {
        this.cameraButton.setSelected(cameraButtonSelected);
        this.localVideoContainer.setVisibility(localVideoContainerVisibility);
    }
    if ((dirtyFlags & 0x4cL) != 0) {
        this.videoContainer.setVisibility(videoContainerVisibility);
        this.remoteVideoContainer.setVisibility(remoteVideoContainerVisibility);
        this.whiteboard.setVisibility(whiteboardVisibility);
    }
    if ((dirtyFlags & 0x46L) != 0) {
        this.mboundView8.setVisibility(readyViewVisibility);
    }
    if ((dirtyFlags & 0x45L) != 0) {
        this.whiteboardContainer.setVisibility(whiteboardContainerVisibility);
    }
  }
}
