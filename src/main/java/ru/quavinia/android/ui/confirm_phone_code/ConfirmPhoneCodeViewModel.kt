/*
 * Turns each submitted code into a server call. submitCode posts to codeInput, and switchMap
 * passes the code as a String to api.confirmPhoneCode, exposing only the latest call's result
 * through confirmResult.
 */
package ru.quavinia.android.ui.confirm_phone_code

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Transformations
import androidx.lifecycle.ViewModel

import ru.quavinia.android.api.CommandResponse
import ru.quavinia.android.api.MyLoveService

class ConfirmPhoneCodeViewModel(private val api: MyLoveService) : ViewModel() {

    private val codeInput = MutableLiveData<CharSequence>()
    val confirmResult: LiveData<CommandResponse<Any>> =
            Transformations.switchMap(codeInput, { api.confirmPhoneCode(it.toString()) })

    fun submitCode(code: CharSequence) {
        codeInput.value = code
    }

}
