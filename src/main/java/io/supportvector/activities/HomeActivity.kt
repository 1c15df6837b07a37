/*
 * Shows the code entry screen. When send is tapped, it starts the video chat screen with the typed
 * code and IS_EXPERT false; an empty entry shows a toast instead.
 */
package io.supportvector.activities

import android.content.Intent
import android.os.Bundle
import app.binding.InputBarBinding
import app.ui.BaseActivity
import app.ui.ShowToastRunnable
import io.supportvector.apps.sv.R

/**
 * Join entry: the meeting code typed here opens the assist call as a customer.
 */
class HomeActivity : BaseActivity() {
    lateinit var binding: InputBarBinding

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_home)
        binding = InputBarBinding(
            findViewById(R.id.input_container), findViewById(R.id.btn_send), findViewById(R.id.et_message),
            findViewById(R.id.tv_code_label), findViewById(R.id.tv_code_hint)
        )
        binding.sendButton.setOnClickListener {
            // Trimming sends " ab12 " as "ab12", and an entry of only spaces counts as empty.
            val code = binding.messageInput.text.toString().trim()
            if (code.isEmpty()) {
                // The click already runs on the main thread, so runOnUiThread shows the toast at
                // once.
                runOnUiThread(ShowToastRunnable(this, getString(R.string.home_code_empty)))
            } else {
                startActivity(Intent(this, VideoChatViewActivity::class.java)
                    .putExtra("AGORA_CODE", code)
                    .putExtra("IS_EXPERT", false))
            }
        }
    }
}
