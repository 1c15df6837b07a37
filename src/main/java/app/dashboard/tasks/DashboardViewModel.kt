/*
 * Holds the dashboard's application context, preference names, product list, terms dialog flag and
 * API client, for its screens to read and observe.
 */
package app.dashboard.tasks

import android.app.Application
import android.content.Context
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData
import api.client.ApiClient
import io.supportvector.client.models.Product

/**
 * Starts with showTermsDialog false, so the dialog stays hidden until the stored flag is read.
 */
class DashboardViewModel(app: Application) : AndroidViewModel(app) {
    @JvmField val context: Context = app

    // Constants
    @JvmField val termsPrefKey = "agree_terms_of_service"
    /**
     * Name of the preferences file in which termsPrefKey holds the terms agreement flag.
     */
    @JvmField val prefsName = "io.supportvector.apps.sv.preferences"

    @JvmField val products = MutableLiveData<List<Product>>()

    // Live data
    @JvmField val showTermsDialog = MutableLiveData<Boolean>().apply { value = false }

    // Services
    @JvmField var apiClient: ApiClient = ApiClient("https://api.helpdesk.example")
}
