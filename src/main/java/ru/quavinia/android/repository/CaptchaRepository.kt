/*
 * Wraps the captcha endpoints: each method builds a one-off NetworkResource whose createCall
 * issues the service request, and returns its result LiveData; getInstance keeps one shared
 * repository.
 */
package ru.quavinia.android.repository

import androidx.lifecycle.LiveData

import ru.quavinia.android.api.CommandResponse
import ru.quavinia.android.api.MyLoveService
import ru.quavinia.android.api.vo.CaptchaRecreate
import ru.quavinia.android.vo.Captcha
import ru.quavinia.android.vo.Resource

class CaptchaRepository private constructor(private val service: MyLoveService) {

    companion object {
        private var instance: CaptchaRepository? = null

        /**
         * Builds the repository on first use; later calls return it and ignore their api argument.
         */
        fun getInstance(api: MyLoveService): CaptchaRepository {
            if (instance == null) {
                instance = CaptchaRepository(
                    api
                )
            }
            return instance!!
        }
    }

    /**
     * Asks the service for a fresh captcha for uid.
     */
    fun recreateCaptcha(uid: String): LiveData<Resource<CaptchaRecreate>>? {
        return object : NetworkResource<CaptchaRecreate>() {
            override fun createCall(): LiveData<CommandResponse<CaptchaRecreate>> =
                service.recreateCaptcha(uid)
        }.result
    }

    /**
     * Sends the token with a null solve, the counterpart of solveCaptcha, which sends the typed
     * answer with a null token; the service receives only one of the two on each call.
     */
    fun solveCaptchaWithToken(
        uid: String,
        token: String,
    ): LiveData<Resource<Captcha>>? {
        return object : NetworkResource<Captcha>() {
            override fun createCall(): LiveData<CommandResponse<Captcha>> =
                service.solveCaptcha(
                    uid,
                    null,
                    token,
                )
        }.result
    }

    fun solveCaptcha(
        uid: String,
        solve: String,
    ): LiveData<Resource<Captcha>>? {
        return object : NetworkResource<Captcha>() {
            override fun createCall(): LiveData<CommandResponse<Captcha>> =
                service.solveCaptcha(
                    uid,
                    solve,
                    null,
                )
        }.result
    }
}
