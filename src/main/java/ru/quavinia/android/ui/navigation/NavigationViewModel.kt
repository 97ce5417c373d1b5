/*
 * Backs the navigation screen: it reloads user info on demand, forwards log events, posts
 * navigation events and merges user info with the repository's bonus message into a pay hint.
 * userInfo loads nothing until reloadUserInfo is called, and payHint emits only after both a user
 * and a bonus type exist.
 */
package ru.quavinia.android.ui.navigation

import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Transformations
import androidx.lifecycle.ViewModel
import androidx.lifecycle.switchMap
import ru.quavinia.android.api.vo.UserInfo
import ru.quavinia.android.api.vo.UserInfoResponse
import ru.quavinia.android.repository.AbTestsRepository
import ru.quavinia.android.repository.LoggingRepository
import ru.quavinia.android.repository.UserRepository
import ru.quavinia.android.repository.UtilRepository
import ru.quavinia.android.ui.common.Event
import ru.quavinia.android.utils.AbsentLiveData
import ru.quavinia.android.utils.AppPreferences
import ru.quavinia.android.utils.UserUtil
import ru.quavinia.android.vo.AbTest
import ru.quavinia.android.vo.Resource

class NavigationViewModel(
    private val userRepository: UserRepository,
    private val loggingRepository: LoggingRepository,
    private val utilRepository: UtilRepository,
    private val preferences: AppPreferences,
    private val abTestsRepository: AbTestsRepository
) : ViewModel() {
    /**
     * Its value is ignored; each assignment, even null, makes userInfo fetch again for the stored
     * login.
     */
    private val refreshTrigger = MutableLiveData<Any?>()

    val userInfo: LiveData<Resource<UserInfoResponse>> = Transformations.switchMap(refreshTrigger) {
        userRepository.getUserInfo(preferences.login)
    }

    val navigationEvent: MutableLiveData<Event<Any>> = MutableLiveData()

    /**
     * Runs when this ViewModel is discarded and clears the bonus message held in the shared
     * utility repository.
     */
    override fun onCleared() {
        utilRepository.clearBonusMessage()
    }

    fun sendNavigationEvent() {
        this.navigationEvent.value = Event(Any())
    }

    fun logEvent(category: String?, action: String?, flag: Boolean) {
        loggingRepository.logEvent(category, action, flag)
    }

    fun reloadUserInfo() {
        refreshTrigger.value = null
    }

    fun logOpenEvent(category: String?, action: String?, flag: Boolean) {
        loggingRepository.logEventWithExtra(category, action, flag, "open")
    }

    val payHint: LiveData<PayHint>
        get() {
            // Each read builds a new mediator with its own captured state, so observe one returned
            // instance.
            val result = MediatorLiveData<PayHint>()
            var loadedUserInfo: UserInfo? = null
            var loadedBonusType: String? = null
            // Emits only when both values are set; otherwise it waits for the other source to
            // arrive.
            fun emitHint() {
                val userInfo = loadedUserInfo ?: return
                val bonusType = loadedBonusType ?: return
                result.value = PayHint(userInfo.name, UserUtil.isMale(userInfo.sex), bonusType)
            }

            result.addSource(userInfo) {
                if (it == null) {
                    return@addSource
                }

                val userInfoResponse = it.data
                // Stores the user even when null, but detaches the userInfo source only once a
                // non-null user arrives, so loading or error states keep it attached.
                if (userInfoResponse != null && userInfoResponse.userInfo.also { loadedUserInfo = it } != null) {
                    result.removeSource(userInfo)
                    emitHint()
                }
            }

            // This source stays attached, so each new bonus type emits a fresh hint with the
            // stored user.
            result.addSource(utilRepository.bonusMessage) {
                loadedBonusType = it
                emitHint()
            }

            return result
        }

    val signupNavAbTest: LiveData<Resource<AbTest>>
        get() {
            return abTestsRepository.getTestStartTime("2020-android-signup-nav").switchMap { startTime ->
                when {
                    startTime == null -> AbsentLiveData.create<Resource<AbTest>>()
                    // only offered between one and two days after the test started
                    (System.currentTimeMillis() - startTime.time).let {
                        // 86400000 ms is one day and 172800000 ms two days; for example, 30 hours
                        // elapsed falls inside, so the test is queried.
                        it <= 86400000L || it >= 172800000L
                    } -> AbsentLiveData.create<Resource<AbTest>>()
                    else -> abTestsRepository.getTestReached("2020-android-signup-nav")
                }
            }
        }

    inner class PayHint(val name: String, val premium: Boolean, val bonusType: String)
}
