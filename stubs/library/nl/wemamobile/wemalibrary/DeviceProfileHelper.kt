// Stand-in for the in-house library (nl.wemamobile): tells the backend about this device, its push token and its user.
package nl.wemamobile.wemalibrary

import nl.wemamobile.api.ApiHelper
import java.util.UUID

object DeviceProfileHelper {
    private const val DEVICE_ID = "DEVICE_ID"

    /** This install's id, made once and kept in the preferences. */
    fun deviceId(): String {
        var id = SharedPreferenceHelper.getPreferenceString(DEVICE_ID, "")
        if (id == "") {
            id = UUID.randomUUID().toString()
            SharedPreferenceHelper.savePreferenceString(DEVICE_ID, id)
        }
        return id
    }

    fun registerDevice(cb: () -> Unit) = send("register", "platform", "android", cb)

    fun appendPushToken(token: String, cb: () -> Unit) = send("appendPushToken", "push_token", token, cb)

    fun appendUserId(id: String, cb: () -> Unit) = send("appendUserId", "user_id", id, cb)

    private fun send(action: String, key: String, value: String, cb: () -> Unit) {
        val params = hashMapOf("module" to "DeviceProfile", "action" to action, "device_id" to deviceId(), key to value)
        ApiHelper.doRegularCall(params) { cb() }
    }
}
