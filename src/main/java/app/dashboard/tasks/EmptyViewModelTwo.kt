/*
 * Declares a second view model, likewise empty of state and behaviour.
 */
package app.dashboard.tasks

import androidx.lifecycle.ViewModel

class EmptyViewModelTwo : ViewModel()
