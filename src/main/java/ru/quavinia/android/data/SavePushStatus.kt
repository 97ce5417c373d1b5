/*
 * Holds a push token and push status as nullable strings, exposed read-only through getter
 * properties.
 */
package ru.quavinia.android.data

class SavePushStatus {
    private var pushToken: String? = null
    private var pushStatus: String? = null

    val getPushToken: String?
        get() = pushToken

    val getPushStatus: String?
        get() = pushStatus
}
