// Stand-in for the in-house library (nl.wemamobile): the privacy (AVG) statement and the user's consent to it.
package nl.wemamobile.wemalibrary

import androidx.appcompat.app.AlertDialog
import androidx.core.text.HtmlCompat
import nl.wemamobile.api.ApiHelper

object AvgHelper {
    private const val AVG_ACCEPTED = "AVG_ACCEPTED"

    private class AvgItem {
        var _id: String = ""
        var title: String = ""
        var content: String = ""
    }

    private var items: List<AvgItem> = listOf()

    /** Loads the statement's items from the backend, then calls back. */
    fun getAvgItems(cb: () -> Unit) {
        val params = hashMapOf("module" to "Avg", "action" to "getItems")
        ApiHelper.doRegularCall(params) { model ->
            if (model.error == null && model.data != null) {
                items = model.data.getItems(Array<AvgItem>::class.java).toList()
            }
            cb()
        }
    }

    /** Asks for consent once (remembered in the preferences) and calls back when it is given. */
    fun openDialog(cb: () -> Unit) {
        if (items.isEmpty() || SharedPreferenceHelper.getPreferenceString(AVG_ACCEPTED, "") != "") {
            cb()
            return
        }
        val text = items.joinToString("") { "<h3>${it.title}</h3>${it.content}" }
        AlertDialog.Builder(globalContext)
            .setTitle("Privacyverklaring")
            .setMessage(HtmlCompat.fromHtml(text, HtmlCompat.FROM_HTML_MODE_LEGACY))
            .setCancelable(false)
            .setPositiveButton("Akkoord") { _, _ -> accept(cb) }
            .show()
    }

    private fun accept(cb: () -> Unit) {
        val ids = items.joinToString(",") { it._id }
        val params = hashMapOf("module" to "Avg", "action" to "accept", "device_id" to DeviceProfileHelper.deviceId(), "items" to ids)
        ApiHelper.doRegularCall(params) { model ->
            if (model.error == null) {
                SharedPreferenceHelper.savePreferenceString(AVG_ACCEPTED, ids)
                cb()
            } else showSnackbar(model.error, INFO)
        }
    }
}
