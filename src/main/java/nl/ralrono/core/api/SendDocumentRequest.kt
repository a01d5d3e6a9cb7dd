/*
 * Builds a multipart POST for a document upload. The given params map is sent as the text fields,
 * and up to two image parts, front and back, are added from whichever slider objects are non-null.
 */
package nl.ralrono.core.api

import com.android.volley.NetworkResponse

import java.util.HashMap

import nl.ralrono.core.controller.profile.DocumentUploadScreen.CustomSliderObject
import nl.wemamobile.wemalibrary.MultipartRequest

class SendDocumentRequest(private val params: HashMap<String, String>,
                            private val picture: CustomSliderObject?,
                            private val backPicture: CustomSliderObject?,
                            url: String,
                            listener: com.android.volley.Response.Listener<NetworkResponse>) : MultipartRequest(com.android.volley.Request.Method.POST, url, listener) {

    override fun getParams(): MutableMap<String, String> {
        return params
    }

    /**
     * The map is rebuilt on each call and holds zero, one or two parts, depending on which
     * pictures were passed in.
     */
    override fun getByteData(): MutableMap<String, MultipartRequest.DataPart> {
        val map: MutableMap<String, MultipartRequest.DataPart> = HashMap()
        /* Only set picture if it is present. */
        picture?.let { map["picture"] = DataPart(it.file.fileName, it.file.byteArray!!) }
        // A present picture must have its byteArray loaded, because the !! throws on null. The
        // back image goes under the "back_picture" key.
        backPicture?.let { map["back_picture"] = DataPart(it.file.fileName, it.file.byteArray!!) }
        return map
    }
}
