/*
 * Exposes phone-info settings from the service as LiveData: each refresh() pushes a value into the
 * trigger, and switchMap swaps in the LiveData returned by a new service call.
 */
package ru.quavinia.android.ui.settings.profile

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Transformations
import androidx.lifecycle.ViewModel
import ru.quavinia.android.api.CommandResponse
import ru.quavinia.android.api.MyLoveService
import ru.quavinia.android.vo.PhoneInfoSettings

class ProfileSettingsViewModel(api: MyLoveService) : ViewModel() {
    private val service = api
    private val refreshTrigger = MutableLiveData<Any>()

    val phoneInfoSettings: LiveData<CommandResponse<PhoneInfoSettings>> =
        Transformations.switchMap(refreshTrigger) { this.service.getPhoneInfoSettings() }

    fun refresh() {
        // Any value re-fires switchMap, even null, so every refresh makes a new request. Nothing
        // loads before the first refresh.
        refreshTrigger.value = null
    }
}
