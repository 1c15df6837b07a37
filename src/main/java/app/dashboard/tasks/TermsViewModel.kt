package app.dashboard.tasks

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData
import app.data.api.ApiClient
import io.supportvector.client.models.Product

/**
 * Starts with termsAccepted false, so nothing reads as agreed until a value is explicitly posted.
 */
class TermsViewModel(app: Application) : AndroidViewModel(app) {
    // Constants
    val termsPrefKey = "agree_terms_of_service"
    val prefsName = "io.supportvector.apps.sv.preferences"

    val products = MutableLiveData<List<Product>>()

    // Live data
    val termsAccepted = MutableLiveData<Boolean>().apply { value = false }

    // Services
    var apiClient: ApiClient = ApiClient("https://api.helpdesk.example")
}
