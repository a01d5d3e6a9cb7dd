/*
 * Builds a multipart POST for a profile image, sending params as text fields and the image as a
 * single file part.
 */
package nl.ralrono.core.api

import com.android.volley.NetworkResponse

import java.util.HashMap

import nl.wemamobile.model.LocalFile
import nl.wemamobile.wemalibrary.MultipartRequest

class UploadProfileImageRequest(private val params: HashMap<String, String>,
                        private val image: LocalFile,
                        url: String,
                        listener: com.android.volley.Response.Listener<NetworkResponse>) : MultipartRequest(com.android.volley.Request.Method.POST, url, listener) {

    override fun getParams(): MutableMap<String, String> {
        return params
    }

    override fun getByteData(): MutableMap<String, DataPart> {
        val map: MutableMap<String, DataPart> = HashMap()
        // The image keeps its own file name under the "picture" key. Its byteArray must be loaded,
        // or the !! throws.
        map["picture"] = DataPart(image.fileName, image.byteArray!!)
        return map
    }
}
