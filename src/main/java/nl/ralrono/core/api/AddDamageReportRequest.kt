/*
 * Builds a multipart POST for a damage report, sending the given text fields unchanged and one
 * byte part per attached file, keyed by the same map key.
 */
package nl.ralrono.core.api

import com.android.volley.NetworkResponse
import com.android.volley.Response
import nl.wemamobile.model.LocalFile
import nl.wemamobile.wemalibrary.MultipartRequest

class AddDamageReportRequest(private val params: HashMap<String, String>, private val files: HashMap<String, LocalFile>, url: String?, listener: Response.Listener<NetworkResponse>)
    : MultipartRequest(Method.POST, url, listener) {

    override fun getParams(): Map<String, String> {
        return params
    }

    override fun getByteData(): MutableMap<String, DataPart>? {
        val data = HashMap<String, DataPart>()

        for ((key, localFile) in files) {
            val extension = localFile.fileName.substring(localFile.fileName.lastIndexOf("."))

            // add the file name
            data[key] = DataPart(key + extension, localFile.byteArray!!)
        }

        return data
    }
}
