/*
 * Plain holder, not a ViewDataBinding, for a message input bar: it keeps the container frame, the
 * send button and the text field passed to its constructor, and has no binding logic.
 */
package app.binding;

import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

public final class InputBarBinding  {

  @NonNull
  public final FrameLayout container;

  @NonNull
  public final Button sendButton;

  @NonNull
  public final EditText messageInput;

  public InputBarBinding(FrameLayout container, Button sendButton, EditText messageInput,
      TextView firstLabel, TextView secondLabel) {
    this.container = container;
    this.sendButton = sendButton;
    this.messageInput = messageInput;
  }
}
