/*
 * Lets ViewModelProvider build a BillingViewModel, which needs constructor arguments, by holding
 * those arguments and passing them on in create.
 */
package ru.quavinia.android.ui

import android.app.Activity
import android.content.Context
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import ru.quavinia.android.utils.AppPreferences

class BillingViewModelFactory constructor(private val activity: Activity, private val context: Context,
                                          private val webBillingRepository: WebBillingRepository,
                                          private val preferences: AppPreferences)
    : ViewModelProvider.Factory {
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        // isAssignableFrom also accepts ViewModel itself or any supertype of BillingViewModel; any
        // other requested class throws IllegalArgumentException.
        if (modelClass.isAssignableFrom(BillingViewModel::class.java)) {
            @Suppress("UNCHECKED_CAST")
            return BillingViewModel(activity, context, webBillingRepository, preferences) as T
        }
        throw IllegalArgumentException("Unknown ViewModel class")
    }
}
