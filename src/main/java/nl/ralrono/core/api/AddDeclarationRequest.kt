/*
 * Builds a multipart POST for a declaration: getParams supplies the text fields and getByteData
 * turns each attached file into a byte part.
 */
package nl.ralrono.core.api

import com.android.volley.NetworkResponse
import com.android.volley.Response
import nl.wemamobile.model.LocalFile
import nl.wemamobile.wemalibrary.MultipartRequest

class AddDeclarationRequest(private val params: HashMap<String, String>, private val files: HashMap<String, LocalFile>, url: String?, listener: Response.Listener<NetworkResponse>)
        : MultipartRequest(Method.POST, url, listener) {

    override fun getParams(): Map<String, String> {
        return params
    }

    override fun getByteData(): MutableMap<String, DataPart>? {
        val data = HashMap<String, DataPart>()

        for ((key, localFile) in files) {
            // The extension is taken from the last dot onward, so a file keyed "receipt" and named
            // "bon.pdf" is uploaded as "receipt.pdf".
            val extension = localFile.fileName.substring(localFile.fileName.lastIndexOf("."))

            // add the file name
            data[key] = DataPart(key + extension, localFile.byteArray!!)
        }

        return data
    }
}
