/*
 * Builds a multipart POST for an inspection. Params are sent as text fields, and each entry of the
 * shared InspectionHelper.filesForInspection map becomes a file part, read at the moment
 * getByteData runs.
 */
package nl.ralrono.core.api

import com.android.volley.NetworkResponse

import java.util.HashMap

import nl.ralrono.core.helper.InspectionHelper
import nl.wemamobile.wemalibrary.MultipartRequest

class SendInspectionRequest(private val params: HashMap<String, String>,
                            url: String,
                            listener: com.android.volley.Response.Listener<NetworkResponse>) : MultipartRequest(com.android.volley.Request.Method.POST, url, listener) {

    override fun getParams(): MutableMap<String, String> {
        return params
    }

    override fun getByteData(): MutableMap<String, MultipartRequest.DataPart> {
        val map: MutableMap<String, MultipartRequest.DataPart> = HashMap()
        /* Upload every inspection file under its key, keeping the file extension. */
        for (file in InspectionHelper.filesForInspection) {
            // The extension is taken from the last dot onward, so "IMG_1.jpg" under key "front"
            // becomes the part name "front.jpg". A file name with no dot makes substring(-1)
            // throw.
            val ext = file.value.fileName.substring(file.value.fileName.lastIndexOf("."))

            map[file.key] = DataPart(file.key + ext, file.value.byteArray!!)
        }
        return map
    }
}
