// Stand-in for the in-house library (nl.wemamobile): backend calls through one Volley queue, parsed with Gson.
package nl.wemamobile.api

import com.android.volley.DefaultRetryPolicy
import com.android.volley.NetworkResponse
import com.android.volley.Request
import com.android.volley.RequestQueue
import com.android.volley.Response
import com.android.volley.toolbox.HttpHeaderParser
import com.android.volley.toolbox.StringRequest
import com.android.volley.toolbox.Volley
import com.google.gson.Gson
import nl.wemamobile.model.DefaultModel
import nl.wemamobile.wemalibrary.DialogHelper
import nl.wemamobile.wemalibrary.INFO
import nl.wemamobile.wemalibrary.SharedPreferenceHelper
import nl.wemamobile.wemalibrary.globalContext
import nl.wemamobile.wemalibrary.showSnackbar

object ApiHelper {
    private const val SESSION = "SESSION"
    private const val NETWORK_ERROR = "Geen verbinding met de server"
    private const val PARSE_ERROR = "Onverwacht antwoord van de server"

    val volleyHelper = VolleyHelper()

    class VolleyHelper {
        private val requestQueue: RequestQueue by lazy { Volley.newRequestQueue(globalContext.applicationContext) }

        fun addToRequestQueue(request: Request<*>) {
            request.setShouldCache(false)
            requestQueue.add(request)
        }
    }

    /** Posts params and passes the body, parsed as DefaultModel, to cb (also when it carries an error). */
    fun doRegularCall(params: HashMap<String, String>, cb: (DefaultModel) -> Unit) {
        post(params, { body -> Gson().fromJson(body, DefaultModel::class.java) }, cb)
    }

    /** Posts params and passes the whole body, parsed into cls, to cb. */
    fun <T : Any> doCustomCall(params: HashMap<String, String>, cls: Class<T>, cb: (Any?) -> Unit) {
        post(params, { body -> Gson().fromJson(body, cls) }, cb)
    }

    /** Logs in, keeps the session for later calls and calls back with the employee id. */
    fun login(user: String, password: String, module: String, cb: (String) -> Unit) {
        val params = hashMapOf("module" to module, "action" to "login", "user_name" to user, "password" to password)
        doRegularCall(params) { model ->
            if (model.error != null || model.data == null) {
                DialogHelper.hideProgressDialog()
                showSnackbar(model.error ?: PARSE_ERROR, INFO)
            } else {
                val answer = model.data.getItems(LoginData::class.java)
                SharedPreferenceHelper.savePreferenceString(SESSION, answer.session ?: "")
                cb(answer._id ?: "")
            }
        }
    }

    private class LoginData {
        var _id: String? = null
        var session: String? = null
    }

    /** The stored session token, "" before log in. */
    fun session(): String = SharedPreferenceHelper.getPreferenceString(SESSION, "")

    /** What every failed call shows: the progress dialog goes, a snackbar comes. */
    @JvmStatic
    fun onFailure(message: String) {
        DialogHelper.hideProgressDialog()
        showSnackbar(message, INFO)
    }

    @JvmStatic
    fun onNetworkFailure() = onFailure(NETWORK_ERROR)

    /** Posts params (+ session) as a form, parses the body with parse and hands the result to deliver. */
    private fun <R : Any> post(params: HashMap<String, String>, parse: (String) -> R?, deliver: (R) -> Unit) {
        val form = HashMap(params)
        val session = session()
        if (session != "") form["session"] = session
        val request = object : StringRequest(Method.POST, Router.getUrl(),
            Response.Listener { body ->
                val result = try {
                    parse(body)
                } catch (e: Exception) {
                    null
                }
                if (result != null) deliver(result) else onFailure(PARSE_ERROR)
            },
            Response.ErrorListener { onNetworkFailure() }) {
            override fun getParams(): MutableMap<String, String> = form

            // The backend answers UTF-8 JSON; Volley would fall back to ISO-8859-1.
            override fun parseNetworkResponse(response: NetworkResponse): Response<String> =
                Response.success(String(response.data, Charsets.UTF_8), HttpHeaderParser.parseCacheHeaders(response))
        }
        request.retryPolicy = DefaultRetryPolicy(30000, 0, 1f)
        volleyHelper.addToRequestQueue(request)
    }
}
