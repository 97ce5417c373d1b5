/*
 * Builds ConfirmPhoneCodeViewModel around the given MyLoveService for ViewModelProvider. A request
 * for any class that ConfirmPhoneCodeViewModel cannot be assigned to throws
 * IllegalArgumentException.
 */
package ru.quavinia.android.ui.confirm_phone_code

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider

import ru.quavinia.android.api.MyLoveService

class ConfirmPhoneCodeViewModelFactory(private val api: MyLoveService) : ViewModelProvider.Factory {

    override fun <T : ViewModel?> create(modelClass: Class<T>): T {
        if (modelClass.isAssignableFrom(ConfirmPhoneCodeViewModel::class.java)) {
            @Suppress("UNCHECKED_CAST")
            return ConfirmPhoneCodeViewModel(api) as T
        }
        throw IllegalArgumentException("Unknown ViewModel class")
    }

}
