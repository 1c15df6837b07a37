/*
 * Binds a layout whose root view is a single FragmentContainerView, with no observed fields and no
 * variables kept. The constructor and invalidateAll set dirty bit 1 and request a rebind, and
 * executeBindings only clears that bit, so hasPendingBindings turns false after the first pass.
 */
package app.binding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.fragment.app.FragmentContainerView;

public class ContainerFragmentBinding extends FragmentContainerBinding  {

  public long mDirtyFlags = -1L;

  public ContainerFragmentBinding(@NonNull DataBindingComponent bindingComponent,
      @NonNull View root) {
    // With one slot and no id table, slot 0 of the mapped array is the root itself, and it becomes
    // fragmentContainer. The 0 local fields match onFieldChange, which handles none.
    super(bindingComponent, root, 0, (FragmentContainerView) ViewDataBinding.mapBindings(bindingComponent, root, 1, null, null)[0]);
    this.fragmentContainer.setTag(null);
    setRootTag(root);
    synchronized(this) {
        mDirtyFlags = 1L;
    }
    requestRebind();
  }

  @Override
  public void invalidateAll() {
    synchronized(this) {
        mDirtyFlags = 1L;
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
        // No variable is stored, yet every id returns true.
        return true;
  }

  @Override
  public void executeBindings() {
    synchronized(this) {
        mDirtyFlags = 0L;
    }
  }
}
