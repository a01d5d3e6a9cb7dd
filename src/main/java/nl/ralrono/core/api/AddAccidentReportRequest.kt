/*
 * Builds a multipart POST for an accident report: the form fields are returned unchanged and every
 * attached file becomes one byte part named after its map key.
 */
package nl.ralrono.core.api

import com.android.volley.NetworkResponse
import com.android.volley.Response
import nl.wemamobile.model.LocalFile
import nl.wemamobile.wemalibrary.MultipartRequest

class AddAccidentReportRequest(private val params: HashMap<String, String>, private val files: HashMap<String, LocalFile>, url: String?, listener: Response.Listener<NetworkResponse>)
    : MultipartRequest(Method.POST, url, listener) {

    override fun getParams(): Map<String, String> {
        return params
    }

    override fun getByteData(): MutableMap<String, DataPart>? {
        val data = HashMap<String, DataPart>()

        for ((key, localFile) in files) {
            // Keeps the original extension from the last dot, so key "photo" with "scan.v2.jpg"
            // becomes "photo.jpg".
            val extension = localFile.fileName.substring(localFile.fileName.lastIndexOf("."))

            // add the file name
            data[key] = DataPart(key + extension, localFile.byteArray!!)
        }

        return data
    }

}
