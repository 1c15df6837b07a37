/*
 * Holds final references to the terms dialog's views so callers can reach the buttons, product
 * list and terms text without lookups; TosDialogBinding locates the views and passes them in
 * through the constructor.
 */
package app.binding;

import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Base for the dashboard fragment with its terms dialog. It exposes buttons, the product list and
 * the terms text to callers.
 */
public abstract class AppointmentDialogBinding extends ViewDataBinding {
  @NonNull
  public final Button agreeButton;
  @NonNull
  public final LinearLayout joinMeetingLayout;
  @NonNull
  public final Button rejectButton;
  @NonNull
  public final ConstraintLayout tosContainer;
  @NonNull
  public final RecyclerView rvProductList;
  @NonNull
  public final FrameLayout tosDialog;
  @NonNull
  public final TextView tvTos;

  /**
   * Parameters are positional and must match the subclass call. productList is stored as
   * rvProductList and tosText as tvTos; for example, TosDialogBinding passes slot 9 as agreeButton
   * and slot 7 as tosText.
   */
  public AppointmentDialogBinding(Object _bindingComponent, View _root, int _localFieldCount,
      Button agreeButton, LinearLayout joinMeetingLayout,
      LinearLayout appointmentLayout, Button rejectButton, ConstraintLayout tosContainer,
      LinearLayout linearLayout, RecyclerView productList, TextView textView, FrameLayout tosDialog,
      TextView tosText) {
    super(_bindingComponent, _root, _localFieldCount);
    this.agreeButton = agreeButton;
    this.joinMeetingLayout = joinMeetingLayout;
    this.rejectButton = rejectButton;
    this.tosContainer = tosContainer;
    this.rvProductList = productList;
    this.tosDialog = tosDialog;
    this.tvTos = tosText;
  }
}
