/*
 * Builds PromoViewModel instances with the given service, database and executors for
 * ViewModelProvider; any other requested class throws IllegalArgumentException.
 */
package ru.quavinia.android.ui.promo

import androidx.lifecycle.ViewModelProvider

import ru.quavinia.android.AppExecutors
import ru.quavinia.android.api.MyLoveService
import ru.quavinia.android.database.MyLoveDatabase

@Suppress("UNCHECKED_CAST")
class PromoViewModelFactory(
    private val api: MyLoveService,
    private val db: MyLoveDatabase,
    private val appExecutors: AppExecutors
) : ViewModelProvider.Factory {

    /**
     * The cast to T is unchecked, hence the suppression; the isAssignableFrom check guards it.
     */
    override fun <T : androidx.lifecycle.ViewModel?> create(modelClass: Class<T>): T {
        if (modelClass.isAssignableFrom(PromoViewModel::class.java))
            return PromoViewModel(api, db, appExecutors) as T
        throw IllegalArgumentException("Unknown ViewModel class")
    }

}
