// Stand-in for the in-house library (nl.wemamobile): image files as JPEG bytes for upload.
package nl.wemamobile.wemalibrary

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import java.io.ByteArrayOutputStream
import java.io.File

object FileHelper {
    /** The image at path as JPEG bytes; a file that does not decode as an image is sent as it is. */
    fun getByteArrayFromBitmap(path: String): ByteArray {
        val bitmap = BitmapFactory.decodeFile(path) ?: return File(path).readBytes()
        val out = ByteArrayOutputStream()
        bitmap.compress(Bitmap.CompressFormat.JPEG, 80, out)
        return out.toByteArray()
    }
}
