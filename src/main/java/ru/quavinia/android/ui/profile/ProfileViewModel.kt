/*
 * Exposes profile screen state as LiveData. User details and search status are both built from the
 * same userInfos stream of nickname/login entries. Sympathy requests, enabling search and interest
 * reloads each have a trigger LiveData: a public method sets it, and switchMap turns that value
 * into a repository call. Each repository call starts only after its trigger first gets a value,
 * and every new value replaces the previous source. The remaining setters pass their values
 * straight to the repository or preferences.
 */
package ru.quavinia.android.ui.profile

import android.net.Uri
import android.text.TextUtils
import androidx.core.util.Pair
import androidx.lifecycle.LiveData
import androidx.lifecycle.LiveDataReactiveStreams
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Transformations
import androidx.lifecycle.ViewModel
import ru.quavinia.android.api.CommandResponse
import ru.quavinia.android.model.search.settings.Interest
import ru.quavinia.android.model.search.settings.WhitelistedInterest
import ru.quavinia.android.repository.SettingsRepository
import ru.quavinia.android.repository.SympathyRepository
import ru.quavinia.android.repository.UserInfoRepository
import ru.quavinia.android.ui.common.Event
import ru.quavinia.android.utils.AppPreferences
import ru.quavinia.android.utils.UriHelper
import ru.quavinia.android.vo.Resource
import ru.quavinia.android.vo.SympathySend
import ru.quavinia.android.vo.UserInfo

class ProfileViewModel(
    sympathyRepository: SympathyRepository,
    settingsRepository: SettingsRepository,
    private val userInfoRepository: UserInfoRepository,
    private val preferences: AppPreferences
) : ViewModel() {

    private val loginInput = MutableLiveData<String>()

    private val mutualLoginInput = MutableLiveData<String>()

    /**
     * Its value is always null. Only the act of setting it matters, because even a repeated null
     * value notifies switchMap again.
     */
    private val enableInSearchTrigger = MutableLiveData<Any?>()

    private val interestsReloadTrigger = MutableLiveData<CommandResponse<ArrayList<Interest>>?>()

    val name = preferences.nameLiveData

    val user: LiveData<User>

    /**
     * Each requestLogin value starts a new createSympathy call with the second flag false.
     * mutualResults differs only by passing true there.
     */
    val loginResults: LiveData<Resource<SympathySend?>> =
        Transformations.switchMap(loginInput) { sympathyRepository.createSympathy(it, false, false) }

    val mutualResults: LiveData<Resource<SympathySend?>> =
        Transformations.switchMap(mutualLoginInput) { sympathyRepository.createSympathy(it, true, false) }

    val whitelistedInterests: LiveData<CommandResponse<WhitelistedInterest>> = Transformations.switchMap(
            interestsReloadTrigger
    ) { userInfoRepository.loadWhitelistedInterests2() }

    /**
     * Each enableInSearch call fetches the settings again. Every status, including loading and
     * error, is passed on wrapped in an Event.
     */
    val enableResult: LiveData<Event<Resource<Any?>>> = Transformations.switchMap(enableInSearchTrigger) {
        Transformations.map(settingsRepository.getSettings()) { input ->
            if (input.status === Resource.Status.SUCCESS) {
                // This side effect runs inside map, so it happens only while enableResult is
                // observed. It runs again for each SUCCESS emission from the settings source.
                userInfoRepository.setInSearch(true)
            }
            Event(input)
        }
    }

    val searchPlace: LiveData<Pair<Boolean, Int>>

    init {
        // Scans the list for the in_search and place entries and reads each value from login. If
        // an entry is missing from the list, its half of the pair stays null.
        searchPlace = LiveDataReactiveStreams.fromPublisher<Pair<Boolean, Int>>(userInfoRepository.userInfos.map { input: List<UserInfo?>? ->
            var inSearch: Boolean? = null
            var place: Int? = null

            for (userInfo in input!!) {
                // in_search goes through toBoolean, so any text other than "true" (in any case)
                // gives false.
                when (userInfo!!.nickname) {
                    "in_search" -> inSearch = userInfo.login.toBoolean()
                    "place" -> if (!TextUtils.isEmpty(userInfo.login)) {
                        // Blank values are skipped first. Otherwise toInt turns "3" into 3 but
                        // throws on text that is not a number.
                        place = userInfo.login.toInt()
                    }
                }
            }

            Pair.create(inSearch, place)
        })

        // Uses the same userInfos stream as searchPlace. If a key repeats, the last non-empty
        // avatar, age, sex or name entry wins.
        user = LiveDataReactiveStreams.fromPublisher(userInfoRepository.userInfos.map { input: List<UserInfo?>? ->
            var avatar: String? = null
            var name: String? = null
            var age: Int? = null
            var sex: String? = null

            for (userInfo in input!!) {
                when (userInfo!!.nickname) {
                    "avatar" -> if (!TextUtils.isEmpty(userInfo.login)) {
                        avatar = userInfo.login
                    }
                    "age" -> if (!TextUtils.isEmpty(userInfo.login)) {
                        age = userInfo.login.toInt()
                    }
                    "sex" -> if (!TextUtils.isEmpty(userInfo.login)) {
                        sex = userInfo.login
                    }
                    "name" -> if (!TextUtils.isEmpty(userInfo.login)) {
                        name = userInfo.login
                    }
                }
            }

            // The avatar string goes through UriHelper.parseUri before it reaches User. A null
            // avatar is passed in as is.
            User(name, sex, UriHelper.parseUri(avatar), age)
        })
    }

    fun setInSearch(value: Boolean) {
        userInfoRepository.setInSearch(value)
    }

    fun enableInSearch() {
        // The null value is ignored. Only the change notification matters, and it makes switchMap
        // run again and restart the settings fetch.
        enableInSearchTrigger.value = null
    }

    fun setPlace(place: Int) {
        userInfoRepository.setPlace(place)
    }

    fun requestLogin(login: String) {
        loginInput.value = login
    }

    fun requestMutualLogin(login: String) {
        mutualLoginInput.value = login
    }

    fun setName(name: String?) {
        preferences.setName(name)
    }

    fun reloadInterests() {
        // Re-runs loadWhitelistedInterests2 through switchMap, and the new source replaces the
        // previous one.
        interestsReloadTrigger.value = null
    }

    /**
     * Only sex and avatar are stored as properties. name and age are used only as constructor
     * parameters.
     */
    inner class User(
        name: String?,
        val sex: String?,
        val avatar: Uri?,
        age: Int?
    )
}
