/*
 * Creates TooltipsViewModel for ViewModelProvider from the three dependencies it was constructed
 * with, and rejects any other requested class.
 */
package ru.quavinia.android.ab

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import ru.quavinia.android.repository.AbTestsRepository
import ru.quavinia.android.repository.UserInfoRepository
import ru.quavinia.android.utils.AppPreferences

class TooltipsViewModelFactory(
        private val userInfoRepository: UserInfoRepository,
        private val abTestsRepository: AbTestsRepository,
        private val preferences: AppPreferences
) : ViewModelProvider.Factory {

    /**
     * isAssignableFrom admits TooltipsViewModel or any of its supertypes. The unchecked cast to T
     * relies on that check.
     */
    override fun <T : ViewModel?> create(modelClass: Class<T>): T {
        if(!modelClass.isAssignableFrom(TooltipsViewModel::class.java)) {
            throw IllegalArgumentException("Unknown ViewModel class")
        }
        return TooltipsViewModel(userInfoRepository, abTestsRepository, preferences) as T
    }
}
