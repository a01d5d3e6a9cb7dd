// Stand-in for the in-house library (nl.wemamobile): the backend's URLs, from the system property backend.url.
package nl.wemamobile.api

import nl.wemamobile.wemalibrary.SharedPreferenceHelper
import java.net.URLEncoder

object Router {
    private val base: String
        get() = System.getProperty("backend.url", "http://localhost:8080").trimEnd('/')

    /** The single endpoint every module/action call is posted to. */
    fun getUrl(): String = "$base/api"

    /** Where the backend serves a media path; a full URL is returned as it is. */
    fun getMediaUrl(path: String): String =
        if (path.startsWith("http")) path else "$base/media/${path.trimStart('/')}"

    /** A GET link to a document the backend exports, carrying the session; one query parameter only, so it can sit inside another link. */
    fun getInfoLink(module: String, action: String, id: String): String =
        "$base/api/${enc(module)}/${enc(action)}/${enc(id)}?session=${enc(ApiHelper.session())}"

    private fun enc(value: String) = URLEncoder.encode(value, "UTF-8")
}
