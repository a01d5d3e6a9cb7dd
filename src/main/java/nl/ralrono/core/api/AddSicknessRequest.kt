/*
 * Sends a sickness report as a multipart POST, passing its text fields through and packing each
 * attached file as one byte part under its map key.
 */
package nl.ralrono.core.api

import com.android.volley.NetworkResponse
import com.android.volley.Response
import nl.wemamobile.model.LocalFile
import nl.wemamobile.wemalibrary.MultipartRequest

class AddSicknessRequest(private val params: HashMap<String, String>, private val files: HashMap<String, LocalFile>, url: String?, listener: Response.Listener<NetworkResponse>)
        : MultipartRequest(Method.POST, url, listener) {

    override fun getParams(): Map<String, String> {
        return params
    }

    override fun getByteData(): MutableMap<String, DataPart>? {
        val data = HashMap<String, DataPart>()

        for ((key, localFile) in files) {
            // The extension starts at the last dot, so key "note" with "doctor.note.pdf" gives
            // "note.pdf".
            val extension = localFile.fileName.substring(localFile.fileName.lastIndexOf("."))

            // add the file name
            data[key] = DataPart(key + extension, localFile.byteArray!!)
        }

        return data
    }
}
