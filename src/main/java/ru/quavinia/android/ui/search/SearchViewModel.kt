/*
 * Turns the user-info stream into LiveData values for the search screen and marks the user as in
 * search once settings load. Each of place, isVip and lang wraps its own map over
 * userInfoRepository.userInfos, scanning every emitted list for one nickname key and reading its
 * value from login; when a key repeats, the last entry wins.
 */
package ru.quavinia.android.ui.search

import android.text.TextUtils
import androidx.core.util.Pair
import androidx.lifecycle.LiveData
import androidx.lifecycle.LiveDataReactiveStreams
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Transformations
import androidx.lifecycle.ViewModel

import ru.quavinia.android.repository.SettingsRepository
import ru.quavinia.android.repository.UserInfoRepository
import ru.quavinia.android.ui.common.Event
import ru.quavinia.android.utils.AppPreferences
import ru.quavinia.android.vo.Resource

@Suppress("LocalVariableName")
class SearchViewModel(
    settingsRepository: SettingsRepository,
    private val userInfoRepository: UserInfoRepository,
    preferences: AppPreferences
) : ViewModel() {

    private val trigger = MutableLiveData<Any?>()

    val enableInSearch: LiveData<Event<Resource<Any>>> =
        Transformations.switchMap(trigger) {
            Transformations.map(settingsRepository.getSettings()) {
                // Only a SUCCESS result sets the in-search flag; loading and error results pass
                // through unchanged inside the Event.
                if (it.status === Resource.Status.SUCCESS)
                    userInfoRepository.setInSearch(true)
                return@map Event(it)
            }
        }

    val place =
        LiveDataReactiveStreams.fromPublisher(userInfoRepository.userInfos.map {
            var inSearch: Boolean? = null
            var place: Int? = null
            it.forEach {
                when (it.nickname) {
                    "in_search" ->
                        inSearch = java.lang.Boolean.valueOf(it.login)
                    "place" ->
                        if (!TextUtils.isEmpty(it.login))
                            // Integer.valueOf throws NumberFormatException on non-numeric text,
                            // while empty or null text leaves place null.
                            place = Integer.valueOf(it.login)
                }
            }
            // Either half is null when its key is absent; inSearch is true only for text equal to
            // true, ignoring case.
            return@map Pair.create(inSearch, place)
        })

    val isVip: LiveData<Boolean> =
        LiveDataReactiveStreams.fromPublisher(userInfoRepository.userInfos.map {
            // Stays false unless an is_vip entry holds text equal to true, ignoring case.
            var isVip = false
            it.forEach {
                when (it.nickname) {
                    "is_vip" ->
                        if (!TextUtils.isEmpty(it.login))
                            isVip = it.login.toBoolean()
                }
            }
            return@map isVip
        })

    val lang: LiveData<String> =
        LiveDataReactiveStreams.fromPublisher(userInfoRepository.userInfos.map {
            // Empty string when no lang entry or only empty ones exist.
            var lang = ""
            it.forEach {
                when (it.nickname) {
                    "lang" ->
                        if (!TextUtils.isEmpty(it.login))
                            lang = it.login
                }
            }
            return@map lang
        })
}
