/*
 * Final step of an inspection, which captures a required signature and sends the whole inspection.
 * The signature bitmap is compressed to JPEG and stored in InspectionHelper.filesForInspection
 * under the key "_signature_", which is also written to inspectionToSend.signature. The result
 * list is rebuilt from formStructure answers before CoreApi.sendInspection is called behind a
 * progress dialog. Back and menu actions start the position after the last entry in formStructure.
 */
package nl.ralrono.core.controller.inspection

import android.graphics.Bitmap
import android.os.Bundle
import android.view.MenuItem
import android.widget.TextView

import androidx.appcompat.widget.Toolbar

import com.github.gcacace.signaturepad.views.SignaturePad

import java.io.ByteArrayOutputStream

import nl.ralrono.R
import nl.ralrono.core.api.CoreApi
import nl.ralrono.core.helper.InspectionHelper
import nl.ralrono.core.helper.showCustomDelayedSnackbar
import nl.ralrono.core.helper.showCustomSnackbar
import nl.wemamobile.model.LocalFile
import nl.wemamobile.wemalibrary.ApplicationActivity
import nl.wemamobile.wemalibrary.DialogHelper
import nl.wemamobile.wemalibrary.getINFO
import nl.wemamobile.wemalibrary.getSUCCESS

class SignatureScreen : ApplicationActivity() {

    /**
     * Set when the user starts drawing and cleared by reset or the pad's own clear; sending is
     * allowed only while it is true.
     */
    private var hasSignature = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.inspection_signature_screen)
        InspectionHelper.addActivity(this)
        setupToolbar(findViewById<Toolbar>(R.id.toolbar))
        showBackButton()
        setTitle("")

        findViewById<TextView>(R.id.reset_btn).setOnClickListener {
            findViewById<SignaturePad>(R.id.signature_pad).clear()
            hasSignature = false
        }

        findViewById<SignaturePad>(R.id.signature_pad).setOnSignedListener(object : SignaturePad.OnSignedListener {
            override fun onStartSigning() {
                hasSignature = true
            }

            override fun onClear() {
                hasSignature = false
            }

            override fun onSigned() {
            }

        })

        findViewById<TextView>(R.id.next_btn).setOnClickListener {
            if (hasSignature) {
                val stream = ByteArrayOutputStream()
                // JPEG at quality 100, written into an in-memory stream.
                findViewById<SignaturePad>(R.id.signature_pad).signatureBitmap.compress(
                    Bitmap.CompressFormat.JPEG,
                    100,
                    stream
                )
                val jpegByteArray = stream.toByteArray()

                val fileName = "fakeFolder/signature.jpg"

                InspectionHelper.filesForInspection["_signature_"] = LocalFile(fileName, jpegByteArray)

                // The signature field holds only the key; the image bytes are looked up under that
                // same key in filesForInspection.
                InspectionHelper.inspectionToSend.signature = "_signature_"

                // Answers are appended in formStructure order, so the result follows question
                // order; a second send starts from an empty result.
                InspectionHelper.inspectionToSend.result.clear()
                InspectionHelper.formStructure.forEach {
                    InspectionHelper.inspectionToSend.result.add(it.answer)
                }

                DialogHelper.showProgressDialog()

                // The progress dialog is hidden, a success message shown and the screen closed
                // only inside the completion callback.
                CoreApi.sendInspection {
                    DialogHelper.hideProgressDialog()
                    showCustomDelayedSnackbar("Succesvol ingestuurd", getSUCCESS())
                    finish()
                }
            } else {
                showCustomSnackbar("Handtekening verplicht", getINFO())
            }
        }
    }

    override fun onBackPressed() {
        // formStructure must be non-empty, since last() throws on an empty list.
        InspectionHelper.startNewActivity((InspectionHelper.formStructure.map { it.position }
            .last()) + 1)
        finish()
        super.onBackPressed()

    }

    /**
     * Every menu item, home included, takes this path and closes the screen; the method always
     * returns false.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {

            InspectionHelper.startNewActivity((InspectionHelper.formStructure.map { it.position }
                .last()) + 1)
                finish()


        return false
    }
}
