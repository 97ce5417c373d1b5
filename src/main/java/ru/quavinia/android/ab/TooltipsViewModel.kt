/*
 * Decides whether each tooltip should appear, and reports when it has been reached, by chaining
 * LiveData triggers to A/B test lookups. A check* call, or checkGiftTooltip, writes to a private
 * MutableLiveData. The matching show* method's chain of Transformations then applies local
 * conditions and fetches the test through abTestsRepository.getTest. That chain emits true only
 * for group 1 while the AppPreferences shown flag is still false. Once the flag is stored, a
 * trigger* call fires a second trigger, which the observe* method turns into
 * abTestsRepository.getTestReached. Every show* or observe* call builds a new chain.
 */
package ru.quavinia.android.ab

import android.content.Context
import android.os.Build
import android.text.TextUtils
import android.util.Log
import androidx.lifecycle.LiveData
import androidx.lifecycle.LiveDataReactiveStreams
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Transformations
import androidx.lifecycle.ViewModel
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import ru.quavinia.android.Application
import ru.quavinia.android.api.CommandResponse
import ru.quavinia.android.`object`.Profile
import ru.quavinia.android.repository.AbTestsRepository
import ru.quavinia.android.repository.UserInfoRepository
import ru.quavinia.android.utils.AbsentLiveData
import ru.quavinia.android.utils.AppPreferences
import ru.quavinia.android.utils.UserUtil
import ru.quavinia.android.vo.AbTest
import ru.quavinia.android.vo.Resource
import ru.quavinia.android.vo.SimpleResult
import ru.quavinia.android.vo.UserInfo

class TooltipsViewModel(
        private val userInfoRepository: UserInfoRepository,
        private val abTestsRepository: AbTestsRepository,
        private val preferences: AppPreferences
) : ViewModel() {

    /**
     * These fields are process-wide. They outlive ViewModel recreation and are shared by all
     * instances until resetSession or resetStartCount runs.
     */
    companion object {
        /**
         * Zero means no registration has been recorded in this process, and showWalletTooltip then
         * always yields false.
         */
        private var registrationSessionTime = 0L
        /**
         * Incremented by every checkVipSearchTooltip2 call. showVipSettingsTooltip2 needs it to be
         * at least 2.
         */
        private var startCount = 0

        /**
         * Clears both the in-memory time and the copy that registration2 saved through the
         * repository.
         */
        fun resetSession() {
            registrationSessionTime = 0L
            AbTestsRepository.clearRegistrationTime()
        }

        fun resetStartCount() {
            startCount = 0
        }
    }

    fun setGiftTooltipShown() {
        preferences.setTooltipGiftHasBeenShown(true)
    }

    /**
     * The triggers carry no data. Assigning null still counts as a new value, so each assignment
     * re-runs the switchMap or map chained to that trigger.
     */
    private val vipSearchTrigger = MutableLiveData<Any>()

    private val upProfileTrigger = MutableLiveData<Any>()

    private val walletTrigger = MutableLiveData<Any>()

    private val walletTooltipShown = MutableLiveData<Any>()

    /**
     * Set only by checkGiftTooltip. Each value runs the gender check in showGiftTooltip2.
     */
    private val giftProfile = MutableLiveData<Profile>()
    private val giftTrigger: MutableLiveData<Any> = MutableLiveData()

    fun showGiftTooltip2(): LiveData<Boolean> {
        Log.d("TooltipsViewModel", "----------> showGiftTooltip()")

        val liveDataCheckGender = Transformations.map(giftProfile) {
            (UserUtil.isMale(preferences.sex)) && (UserUtil.isFemale(it.city))
        }

        // Queries the gift test only when the check passed. Otherwise it switches to
        // AbsentLiveData, so the next map must handle a possibly null test.
        val liveDataGetAbTestGiftTooltip = Transformations.switchMap(liveDataCheckGender) {
            if(it)
                abTestsRepository.getTest("2020-android-gift-tooltip", 2)
            else
                AbsentLiveData.create()
        }

        // True only for group 1 while the gift flag is still false. A null test or any other group
        // gives false.
        val liveDataCheckAbTestVariant = Transformations.map(liveDataGetAbTestGiftTooltip) {
            val variant = it?.group
            variant != null && variant == 1 && !preferences.tooltipGiftHasBeenShown()
        }

        return liveDataCheckAbTestVariant
    }

    /**
     * The local flag is set before the request is sent and stays set whatever the server answers.
     * Both callbacks only log.
     */
    fun setTooltipUpProfileShown() {
        preferences.setTooltipUpProfileHasBeenShown(true)

        Log.d("TooltipsViewModel", "--------------> api.setCustomValue(2020-android-up-profile-tooltip, 1)")
        Application.getApi().setCustomValue("2020-android-up-profile-tooltip", "1")
                .enqueue(object : Callback<CommandResponse<SimpleResult>> {
                    override fun onResponse(call: Call<CommandResponse<SimpleResult>>, response: Response<CommandResponse<SimpleResult>>) {
                        Log.d("TooltipsViewModel", "------------> setCustomValue SUCCESSFUL")
                    }

                    override fun onFailure(call: Call<CommandResponse<SimpleResult>>, t: Throwable) {
                        Log.e("TooltipsViewModel", "------------> setCustomValue ERROR")
                    }
                })
    }

    /**
     * Fired by triggerUpProfileTooltip and turned into a reached lookup by
     * observeUpProfileTooltip.
     */
    private val upProfileResult = MutableLiveData<Any>()

    fun showUpProfileTooltip2(context: Context): LiveData<Boolean> {
        Log.d("TooltipsViewModel", "-----------> showUpProfileTooltip()")
        val liveDataCheckShownTooltip = Transformations.map(upProfileTrigger) {
                    val upProfileHasBeenShown = preferences.tooltipUpProfileHasBeenShown()
                    upProfileHasBeenShown
                }

        // Both branches subscribe to userInfoRepository.userInfos through LiveDataReactiveStreams,
        // so the result is recomputed on every emission of that stream. The shown branch maps each
        // list to false.
        val liveDataCheckPlaceAndAbTest = Transformations.switchMap(liveDataCheckShownTooltip) {
                    if(!it) {
                        LiveDataReactiveStreams.fromPublisher(userInfoRepository.userInfos.map(object : io.reactivex.functions.Function<List<UserInfo>, Boolean> {
                            override fun apply(userInfos: List<UserInfo>): Boolean {
                                // The last UserInfo whose nickname is "place" wins. An empty login
                                // is skipped and keeps the previous value, and Integer.valueOf
                                // throws NumberFormatException on non-numeric text.
                                var place: Int? = null
                                for (userInfo in userInfos) {
                                    when(userInfo.nickname) {
                                        "place" -> if(!TextUtils.isEmpty(userInfo.login)) place = Integer.valueOf(userInfo.login)
                                    }
                                }

                                // A missing place counts as 0 and fails. For example, a female
                                // user with login "1500" passes, but one with "1000" fails,
                                // because the comparison is strict.
                                if(UserUtil.isFemale(preferences.sex) && (place ?: 0) > 1000) {
                                    val isTooltipWasShownFromServer = abTestsRepository.wasTestShown("2020-android-up-profile-tooltip")

                                        Log.d("TooltipsModel", "-----------> UserUtil.isGirl(preferences.sex) = ${UserUtil.isFemale(preferences.sex)}")
                                        Log.d("TooltipsModel", "-----------> place ?: 0 > 1000 = ${(place ?: 0) > 1000}")
                                        Log.d("TooltipsModel", "-----------> isTooltipWasShownFromServer = $isTooltipWasShownFromServer")

                                        // When the server already records the tooltip, the local
                                        // flag is synced so later runs stop at the first stage.
                                        // The result is then false.
                                        if (isTooltipWasShownFromServer) preferences.setTooltipUpProfileHasBeenShown(true)

                                            return isTooltipWasShownFromServer.not()

                                }

                                return false
                            }

                        }))
                    } else {
                        LiveDataReactiveStreams.fromPublisher(userInfoRepository.userInfos.map(object : io.reactivex.functions.Function<List<UserInfo>, Boolean> {
                            override fun apply(userInfos: List<UserInfo>): Boolean {
                                return false
                            }

                        }))
                    }
                }

        val liveDataCheckAbTest = Transformations.switchMap(liveDataCheckPlaceAndAbTest) {
            if(it) {
                Log.e("TooltipsModel", "-----------> isNeedShow = true")
                abTestsRepository.getTest("2020-android-up-profile-tooltip", 2)
            } else {
                Log.e("TooltipsModel", "-----------> AbsentLiveData.create()")
                AbsentLiveData.create()
            }
        }

        // Re-reads the shown flag, because it may have been set after the chain began, either by
        // the server sync above or by setTooltipUpProfileShown.
        val liveDataCheckVariant = Transformations.map(liveDataCheckAbTest) {
            if(it != null) {
                Log.d("TooltipsModel", "-----------> it.variant = ${it.group}")
                Log.d("TooltipsModel", "-----------> it.variant == 1 ?: ${it.group == 1}")
                Log.d("TooltipsModel", "-----------> preferences.tooltipUpProfileHasBeenShown() = ${preferences.tooltipUpProfileHasBeenShown()}")
                it.group == 1 && !preferences.tooltipUpProfileHasBeenShown()
            } else {
                Log.e("TooltipsModel", "-----------> it = null !")
                false
            }
        }

        return liveDataCheckVariant
    }

    /**
     * resetAddPhotoTrigger is the only writer here. Each of its calls makes
     * observeAddPhotoAfterReg fetch the reached state again.
     */
    private val addPhotoTrigger = MutableLiveData<Any>()
    fun observeAddPhotoAfterReg(): LiveData<Resource<AbTest>> {
        return Transformations.switchMap(addPhotoTrigger) {
            abTestsRepository.getTestReached("2021-android-add-photo-after-reg")
        }
    }

    /**
     * Assigning null emits a new value, so this re-fires observeAddPhotoAfterReg rather than
     * silencing it.
     */
    fun resetAddPhotoTrigger(){
        addPhotoTrigger.value = null
    }

    private val vipSettingsResult = MutableLiveData<Any>()
    fun showVipSettingsTooltip2(): LiveData<Boolean>? {

        Log.d("TooltipViewModel", "--------------> showVipSettingsTooltip() check")
        val liveDataGetAbTest = Transformations.switchMap(vipSearchTrigger) {

            Log.d("TooltipViewModel", "--------------> (check) startCount = $startCount")
           // startCount is read when the trigger fires, after checkVipSearchTooltip2 has
           // incremented it. The first call in a process sees 1 and gets AbsentLiveData. The
           // second sees 2 and, for a male user, queries the test.
           if(startCount >= 2 && UserUtil.isMale(preferences.sex)) {
               abTestsRepository.getTest("2020-android-vip-settings-tooltip", 2)
            }
                else {
                    AbsentLiveData.create()
                }
        }

        val liveDataCheckAbTestVariant = Transformations.map(liveDataGetAbTest) {
            val variant = it?.group
            variant != null && variant == 1 && !preferences.tooltipVipSearchHasBeenShown()
        }

        return liveDataCheckAbTestVariant
    }

    /**
     * registrationSessionTime is read when the test arrives, not when this chain is built.
     */
    fun showWalletTooltip(): LiveData<Boolean> {
        Log.d("TooltipsViewModel", "--------> checkWalletTooltip() | registrationSessionTime = $registrationSessionTime")
        val liveDataGetAbTest = Transformations.switchMap(walletTrigger) {
            abTestsRepository.getTest("2020-android-wallet-tooltip", 2)
        }

        val liveDataCheckAbTestVariant = Transformations.map(liveDataGetAbTest) {
            if(registrationSessionTime != 0L) {
                // Example: registration2 runs at T and the test arrives at T plus 20 minutes. That
                // gives diff 1,200,000 ms, which is under the 1,800,000 ms limit, so the result is
                // false.
                val diff = System.currentTimeMillis() - registrationSessionTime
                Log.d("TooltipsViewModel", "-----------> diff = $diff")
                // shown only when more than 30 minutes have passed since registration
                it != null && it.group == 1 && !preferences.tooltipWalletHasBeenShown() && diff > 1000*60*30
            } else {
                false
            }
        }

        return liveDataCheckAbTestVariant
    }

    /**
     * Each observe* method fetches the reached state only after its trigger* method fired. That
     * requires the tooltip to be already marked shown in preferences.
     */
    fun observeUpProfileTooltip(): LiveData<Resource<AbTest>> {
        return Transformations.switchMap(upProfileResult) {
            abTestsRepository.getTestReached("2020-android-up-profile-tooltip")
        }
    }

    fun observeVipSettingsTooltip(): LiveData<Resource<AbTest>> {
        return Transformations.switchMap(vipSettingsResult) {
            abTestsRepository.getTestReached("2020-android-vip-settings-tooltip")
        }
    }

    fun observeWalletTooltip(): LiveData<Resource<AbTest>> {
        return Transformations.switchMap(walletTooltipShown) {
            abTestsRepository.getTestReached("2020-android-wallet-tooltip")
        }
    }

    /**
     * Emits the profile only for a new registration with the gift flag unset. Otherwise
     * showGiftTooltip2 receives nothing.
     */
    fun checkGiftTooltip(profile: Profile) {
        if(abTestsRepository.isNewRegistration() && !preferences.tooltipGiftHasBeenShown()) {
            giftProfile.value = profile
        } else {
            Log.e("TooltipsViewModel", "--------------> checkGift not show")
        }
    }


    /**
     * Fires observeGiftTooltip only after setGiftTooltipShown has stored the flag.
     */
    fun triggerGiftTooltip() {
        if(preferences.tooltipGiftHasBeenShown()) {
            giftTrigger.value = null
        }
    }

    fun checkUpProfileTooltip2() {
        Log.d("TooltipsViewModel", "-----------> checkUpProfileTooltip() ------> checkUpProfileTooltip() | preferences.tooltipUpProfileHasBeenShown() = ${preferences.tooltipUpProfileHasBeenShown()}")
            // Below API level 21 the trigger never fires, so showUpProfileTooltip2 emits nothing.
            if(Build.VERSION.SDK_INT >= 21) {
                if(!preferences.tooltipUpProfileHasBeenShown()) {
                    upProfileTrigger.value = null
                }
            }
    }

    fun triggerUpProfileTooltip() {
        if(preferences.tooltipUpProfileHasBeenShown()) {
            upProfileResult.value = null
        }
    }

    fun checkVipSearchTooltip2() {
        // Counts every call, including calls that do not fire the trigger.
        startCount++
        Log.d("TooltipsViewModel", "--------> checkVipSearchTooltip() | startCount = $startCount")
        Log.d("TooltipsViewModel", "--------> checkVipSearchTooltip() | isNewReg = ${abTestsRepository.isNewRegistration()}")
        Log.d("TooltipsViewModel", "--------> checkVipSearchTooltip() | preferences.tooltipVipSearchHasBeenShown() = ${preferences.tooltipVipSearchHasBeenShown()}")
        if(abTestsRepository.isNewRegistration() && !preferences.tooltipVipSearchHasBeenShown()) {
            vipSearchTrigger.value = null
        } else {
            Log.e("TooltipViewModel", "-----------> not show vip tooltip")
        }
    }

    fun triggerVipSettingsTooltip() {
        // Reads the flag through AppPreferences.getInstance() rather than the injected
        // preferences.
        if(AppPreferences.getInstance().tooltipVipSearchHasBeenShown()) {
            vipSettingsResult.value = null
        }
    }

    fun triggerWalletTooltip() {
        if(preferences.tooltipWalletHasBeenShown()) {
            walletTooltipShown.value = null
        }
    }

    /**
     * Fires the chain of showWalletTooltip, whose time check compares against the value stored by
     * registration2.
     */
    fun checkWalletTooltip2() {
        if(abTestsRepository.isNewRegistration() && !preferences.tooltipWalletHasBeenShown()) {
            Log.d("TooltipsViewModel", "--------> checkWalletTooltip()")
            walletTrigger.value = null
        }
    }

    fun observeGiftTooltip() : LiveData<Resource<AbTest>> {
        return Transformations.switchMap(giftTrigger) {
            abTestsRepository.getTestReached("2020-android-gift-tooltip")
        }
    }

    /**
     * Stores the time in memory for showWalletTooltip and persists it through the repository.
     * resetSession clears both.
     */
    fun registration2() {
        registrationSessionTime = System.currentTimeMillis()
        abTestsRepository.saveRegistrationTime()
        Log.d("TooltipsViewModel", "---------------> registration() | registrationSessionTime = $registrationSessionTime")
    }

    fun setVipSearchTooltipShown() {
        preferences.setTooltipVipSearchHasBeenShown(true)
    }
}
