/*
 * Hosts the dashboard screen: once BaseActivity's own setup has run, it inflates
 * activity_dashboard through data binding as the content view.
 */
package io.supportvector.activities

import android.os.Bundle
import androidx.databinding.DataBindingUtil
import androidx.databinding.ViewDataBinding
import app.ui.BaseActivity
import io.supportvector.apps.sv.R

class DashboardActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        DataBindingUtil.setContentView<ViewDataBinding>(this, R.layout.activity_dashboard)
    }
}
