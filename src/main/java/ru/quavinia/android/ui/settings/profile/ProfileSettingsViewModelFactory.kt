/*
 * Builds ProfileSettingsViewModel with the given service for ViewModelProvider, and rejects any
 * requested class that ProfileSettingsViewModel cannot be assigned to.
 */
package ru.quavinia.android.ui.settings.profile

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import ru.quavinia.android.api.MyLoveService

class ProfileSettingsViewModelFactory(private val api: MyLoveService) : ViewModelProvider.Factory {
    override fun <T : ViewModel?> create(modelClass: Class<T>): T {
        if (modelClass.isAssignableFrom(ProfileSettingsViewModel::class.java)) {
            // The cast holds because the check above proves that T is ProfileSettingsViewModel or
            // one of its supertypes.
            @Suppress("UNCHECKED_CAST")
            return ProfileSettingsViewModel(api) as T
        }
        throw IllegalArgumentException("Unknown ViewModel class")
    }

}
