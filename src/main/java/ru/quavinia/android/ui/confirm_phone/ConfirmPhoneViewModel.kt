/*
 * Turns two user actions into server calls exposed as LiveData. Posting to phoneTrigger makes
 * switchMap call api.getPhoneSettings() and feed settings. Posting a phone and force pair to
 * phoneRequest makes it call api.setPhoneSettings() and feed confirmResult. A new post swaps out
 * the previous source, so observers follow only the latest request.
 */
package ru.quavinia.android.ui.confirm_phone

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Transformations
import androidx.lifecycle.ViewModel

import ru.quavinia.android.api.CommandResponse
import ru.quavinia.android.api.MyLoveService
import ru.quavinia.android.api.MyResponse
import ru.quavinia.android.api.vo.ConfirmPhoneError
import ru.quavinia.android.vo.ConfirmPhoneInfo

class ConfirmPhoneViewModel (private val api: MyLoveService) : ViewModel() {

    private val phoneTrigger = MutableLiveData<Any>()
    val settings: LiveData<CommandResponse<ConfirmPhoneInfo>> =
            Transformations.switchMap(phoneTrigger, { api.getPhoneSettings() })

    private val phoneRequest = MutableLiveData<Pair<String, Boolean>>()
    val confirmResult:  LiveData<MyResponse<ConfirmPhoneInfo, ConfirmPhoneError>> =
            Transformations.switchMap(phoneRequest, { api.setPhoneSettings(it.first, it.second) })

    fun requestSettings() {
        // Even a null value counts as a new emission, so each call makes switchMap invoke
        // api.getPhoneSettings() again; like submitPhone, it must run on the main thread.
        phoneTrigger.value = null
    }

    fun submitPhone(phone: CharSequence, force: Boolean) {
        phoneRequest.value = Pair(phone.toString(), force)
    }

}
