/*
 * Supplies A/B test data: getTest and getTestReached combine a Room cache with network calls
 * through NetworkBoundResource subclasses, wasTestShown asks the server synchronously for a
 * per-test custom value, and the stored registration time decides isNewRegistration. The single
 * instance lives in the companion, and so does registrationTime, so that value is shared and is
 * overwritten from preferences when the instance is first built.
 */
package ru.quavinia.android.repository

import android.util.Log

import androidx.lifecycle.LiveData
import androidx.lifecycle.map

import com.google.firebase.remoteconfig.FirebaseRemoteConfig

import java.util.Date

import ru.quavinia.android.AppExecutors
import ru.quavinia.android.api.CommandResponse
import ru.quavinia.android.api.MyLoveService
import ru.quavinia.android.api.vo.AbVariant
import ru.quavinia.android.database.MyLoveDatabase
import ru.quavinia.android.utils.AppPreferences
import ru.quavinia.android.vo.AbTest
import ru.quavinia.android.vo.Resource

class AbTestsRepository private constructor(
    private val service: MyLoveService,
    private val database: MyLoveDatabase,
    private val preferences: AppPreferences,
    private val executors: AppExecutors,
    private val remoteConfig: FirebaseRemoteConfig
) {

    companion object {
        private var instance: AbTestsRepository? = null

        /**
         * Creates the repository on the first call and returns the same object afterwards;
         * arguments passed on later calls are ignored.
         */
        @JvmStatic
        fun getInstance(
            api: MyLoveService,
            db: MyLoveDatabase,
            preferences: AppPreferences,
            executors: AppExecutors,
            remoteConfig: FirebaseRemoteConfig
        ): AbTestsRepository {
            if (instance == null) {
                instance = AbTestsRepository(
                    api,
                    db,
                    preferences,
                    executors,
                    remoteConfig
                )
            }
            return instance!!
        }

        /**
         * Zero means no registration recorded; clearRegistrationTime resets only this in-memory
         * value, not the stored preference.
         */
        private var registrationTime = 0L
        fun setRegistrationTime(time: Long) {
            registrationTime = time
        }

        fun clearRegistrationTime() = setRegistrationTime(0L)
    }

    /**
     * Runs once, when getInstance first builds the object, so a setRegistrationTime call made
     * before then is replaced by the stored value.
     */
    init {
        registrationTime = preferences.getRegistrationTime()
    }

    fun getTestStartTime(testName: String): LiveData<Date> = database.abDao().getStartTime(testName)

    fun getTest(testName: String, count: Int): LiveData<AbTest?> {
        Log.d("AbTestRepository", "----------------> getTest()")
        return object : NetworkBoundResource<AbTest, AbVariant>(executors) {
            // A cached row is reused unless its name is the one hard-coded test, which is
            // refetched every time; no row means fetch.
            override fun shouldFetch(data: AbTest?): Boolean {
                if (data != null) {
                    return data.name == "2021-android-add-photo-after-reg"
                }
                return data == null
            }

            override fun loadFromDb(): LiveData<AbTest> = database.abDao().getByName(testName)

            override fun createCall(): LiveData<CommandResponse<AbVariant>> =
                service.getAbVariant(testName, count, null, null)

            override fun saveCallResult(item: AbVariant) {
                Log.d("AbTestRepository", "---------> db.abDao.insert = $testName")
                // Saves the server's variant under testName, stamped with the current Date().
                database.abDao().insert(AbTest(testName, item.variant, Date(), false))
            }
        }.result.map {
            if (it.status == Resource.Status.SUCCESS) {
                return@map it.data
            }
            null
        }
    }

    /**
     * Blocks the calling thread on a synchronous request and returns true only when the result
     * value parses to the integer 1: "1" or "01" gives true, "2" or "yes" gives false. Any
     * exception, missing body or error result yields false, with errors only logged.
     */
    fun wasTestShown(testName: String): Boolean {
        Log.d("AbTestRepository", "----------------> getTestWasShown() | testName = $testName")
        try {
            val response = service.getCustomValue(testName).execute().body()
            if (response != null) {
                if (response.result != null && response.result?.value != null) {
                    Log.d("AbTestRepository", "------------> response SUCCESSFUL | response.result = ${response.result?.value}")
                    val value = response.result?.value
                    Log.d("AbTestRepository", "--------> value = $value")
                    if (value != null) {
                        if (value.toIntOrNull() != null && value.toIntOrNull() == 1) {
                            return true
                        }
                        Log.e("AbTestRepository", "---------------> error parse jsonResponse !")
                    }
                } else {
                    val msg = if (response.error != null) {
                        if (response.error?.message != null) {
                            "------------> response ERROR | msg = ${response.error?.message}"
                        } else {
                            "------------> response UNKNOWN ERROR #1"
                        }
                    } else {
                        "------------> response UNKNOWN ERROR #2"
                    }
                    Log.d("AbTestRepository", msg)
                }
            }
        } catch (ex: Exception) {
        }
        return false
    }

    fun isNewRegistration(): Boolean {
        // The remote config value is only logged; the answer depends solely on registrationTime.
        Log.d("AbTestRepository", "--------------------------> isNewReg() | registrationTime = $registrationTime | remoteConfig.getLong(RemoteConfigConsts.AB_REGISTRATION_TIME) = ${remoteConfig.getLong("ab_reg_time")}")
        return registrationTime > 0
    }

    fun getTestReached(testName: String): LiveData<Resource<AbTest>> {
        return object : NetworkBoundResource<AbTest, Any>(executors) {

            /**
             * Fetches only for a cached row whose active flag is false; with no row the server is
             * never asked, so the test must already exist locally, for example through getTest.
             */
            override fun shouldFetch(data: AbTest?): Boolean {
                return if (data != null) {
                    Log.d("AbTestRepository", "----------> data.isReached = ${data.active}")
                    !data.active
                } else {
                    Log.e("AbTestRepository", "----------> data is null")
                    false
                }
            }

            override fun loadFromDb(): LiveData<AbTest> = database.abDao().getByName(testName)

            override fun createCall(): LiveData<CommandResponse<Any>> =
                service.isAbTestReached(testName)

            /**
             * Ignores item and sets the reached flag to true for testName.
             */
            override fun saveCallResult(item: Any) {
                database.abDao().updateReached(testName, true)
            }
        }.result
    }

    /**
     * Keeps memory and preferences in step, so a later process's init block restores the same time
     * and isNewRegistration stays true.
     */
    fun saveRegistrationTime() {
        val regTime = System.currentTimeMillis()
        registrationTime = regTime
        preferences.setRegistrationTime(regTime)
    }
}
