/*
 * Acts as a launch trampoline. It starts App Center analytics and crash reporting, opens the
 * dashboard and finishes itself.
 */
package io.supportvector.apps.sv

import android.content.Intent
import android.os.Bundle

import com.microsoft.appcenter.AppCenter
import com.microsoft.appcenter.analytics.Analytics
import com.microsoft.appcenter.crashes.Crashes

import io.supportvector.activities.DashboardActivity

import androidx.appcompat.app.AppCompatActivity

class MainActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Initialize MSAppCenter
        AppCenter.start(getApplication(), getString(R.string.ms_app_center_id),
            Analytics::class.java, Crashes::class.java);
        // If this activity is not the root of its task, it finishes without opening another
        // dashboard. App Center is started before this check runs.
        if (!isTaskRoot) {
            finish()
            return
        }
        startActivity(Intent(this, DashboardActivity::class.java))
        finish()
    }
}
