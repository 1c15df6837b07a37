/*
 * Binds the terms dialog layout, whose root ConstraintLayout holds the buttons, product list and
 * terms text. The views are located once at construction and exposed through
 * AppointmentDialogBinding's fields. executeBindings updates no view and only clears the single
 * dirty bit 0x1, which the constructor and invalidateAll set.
 */
package app.binding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import io.supportvector.apps.sv.R;

public class TosDialogBinding extends AppointmentDialogBinding {

  /**
   * Maps nine view ids to slots 1 to 9 of the ten-slot array; slot 0 is the root, which becomes
   * tosContainer.
   */
  public static final SparseIntArray sViewsWithIds = new SparseIntArray();

  public long mDirtyFlags = -1L;

  static {
    sViewsWithIds.put(R.id.linearLayout, 1);
    sViewsWithIds.put(R.id.btn_make_appointment, 2);
    sViewsWithIds.put(R.id.btn_join_meeting, 3);
    sViewsWithIds.put(R.id.textView, 4);
    sViewsWithIds.put(R.id.rv_product_list, 5);
    sViewsWithIds.put(R.id.tos_dialog, 6);
    sViewsWithIds.put(R.id.tv_tos, 7);
    sViewsWithIds.put(R.id.btn_reject, 8);
    sViewsWithIds.put(R.id.btn_agree, 9);
  }

  public TosDialogBinding(@NonNull DataBindingComponent bindingComponent, @NonNull View root) {
    this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 10, null, sViewsWithIds));
  }

  // the view tree is mapped once and the resulting views are shared by all fields
  private TosDialogBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
    // Arguments are positional: slot 9 (btn_agree) becomes agreeButton, slot 3 (btn_join_meeting)
    // joinMeetingLayout, slot 8 rejectButton, slot 5 the product list, slot 6 tosDialog and slot 7
    // (tv_tos) the terms text.
    super(bindingComponent, root, 0, (Button) bindings[9], (LinearLayout) bindings[3], (LinearLayout) bindings[2], (Button) bindings[8], (ConstraintLayout) bindings[0], (LinearLayout) bindings[1], (RecyclerView) bindings[5], (TextView) bindings[4], (FrameLayout) bindings[6], (TextView) bindings[7]);
    // Only the root's tag is cleared here; the other nine views were located by id through
    // sViewsWithIds.
    this.tosContainer.setTag(null);
    setRootTag(root);
    synchronized(this) {
        mDirtyFlags = 0x1L;
    }
    requestRebind();
  }

  @Override
  public void invalidateAll() {
    synchronized(this) {
        mDirtyFlags = 0x1L;
    }
    requestRebind();
  }

  @Override
  public boolean hasPendingBindings() {
    synchronized(this) {
        if (mDirtyFlags != 0) {
            return true;
        }
    }
    return false;
  }

  @Override
  public boolean onFieldChange(int localFieldId, Object object, int fieldId) {
    return false;
  }

  @Override
  public boolean setVariable(int variableId, @Nullable Object variable)  {
        // No variable is kept; every id returns true.
        return true;
  }

  @Override
  public void executeBindings() {
    synchronized(this) {
        mDirtyFlags = 0L;
    }
  }
}
