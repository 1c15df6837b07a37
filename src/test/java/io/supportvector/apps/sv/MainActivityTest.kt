/*
 * Checks MainActivity's launcher behaviour. Launched with a MAIN/LAUNCHER intent, it configures
 * AppCenter, starts DashboardActivity and finishes. When it is not the task root, it finishes
 * without starting anything.
 */
package io.supportvector.apps.sv

import android.content.Intent
import com.microsoft.appcenter.AppCenter
import io.supportvector.activities.DashboardActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {
    private val launch = Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)

    @Test
    fun launcherStartsAppCenterThenOpensDashboardAndFinishes() {
        val activity = Robolectric.buildActivity(MainActivity::class.java, launch).create().get()
        assertTrue(AppCenter.isConfigured())
        assertEquals(DashboardActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
        assertTrue(activity.isFinishing)
    }

    @Test
    fun launchIntoAnExistingTaskFinishesWithoutOpeningDashboard() {
        val controller = Robolectric.buildActivity(MainActivity::class.java, launch)
        // Changed before create() so onCreate sees an activity that is not the root of its task,
        // as when the launcher resumes a running task.
        shadowOf(controller.get()).setIsTaskRoot(false)
        val activity = controller.create().get()
        assertNull(shadowOf(activity).nextStartedActivity)
        assertTrue(activity.isFinishing)
    }
}
