/*
 * Builds ConfirmPhoneViewModel around the given MyLoveService for ViewModelProvider. A request for
 * any class that ConfirmPhoneViewModel cannot be assigned to throws IllegalArgumentException.
 */
package ru.quavinia.android.ui.confirm_phone

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider

import ru.quavinia.android.api.MyLoveService

class ConfirmPhoneViewModelFactory(private val api: MyLoveService) : ViewModelProvider.Factory {

    override fun <T : ViewModel?> create(modelClass: Class<T>): T {
        if (modelClass.isAssignableFrom(ConfirmPhoneViewModel::class.java)) {
            @Suppress("UNCHECKED_CAST")
            return ConfirmPhoneViewModel(api) as T
        }
        throw IllegalArgumentException("Unknown ViewModel class")
    }

}
