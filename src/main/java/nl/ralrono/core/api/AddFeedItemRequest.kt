/*
 * Posts a new feed item as a multipart request, with plain fields from params and each file in
 * files sent as a separate byte part.
 */
package nl.ralrono.core.api

import com.android.volley.NetworkResponse
import com.android.volley.Response
import nl.wemamobile.model.LocalFile
import nl.wemamobile.wemalibrary.MultipartRequest

class AddFeedItemRequest(private val params: HashMap<String, String>, private val files: HashMap<String, LocalFile>, url: String?, listener: Response.Listener<NetworkResponse>)
    : MultipartRequest(Method.POST, url, listener) {

    override fun getParams(): Map<String, String> {
        return params
    }

    override fun getByteData(): MutableMap<String, DataPart>? {
        val data = HashMap<String, DataPart>()

        for ((key, localFile) in files) {
            // Only the extension survives and the part is renamed to its key, so key "image" with
            // "holiday.jpeg" gives "image.jpeg".
            val extension = localFile.fileName.substring(localFile.fileName.lastIndexOf("."))

            // add the file name
            data[key] = DataPart(key + extension, localFile.byteArray!!)
        }

        return data
    }
}
