/*
 * Shows a dynamic accident-report form and sends it. On view creation the field list comes from
 * the CoreDataStorage cache or, when that cache is empty, from
 * CoreApi.fetchFields("AccidentReport"), which fills the cache, and is then bound to form_list
 * through DynamicFormFieldAdapter. The send button refuses to submit while a required field has no
 * localData. Otherwise it builds the report with setupFormFieldsToSend, posts it with
 * CoreApi.addAccidentReport and pops back. Images picked through onActivityResult are appended to
 * the first "media" field and the list is redrawn.
 */
package nl.ralrono.core.controller.safety

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import kotlinx.android.synthetic.main.safety_screen.*
import nl.ralrono.R
import nl.ralrono.core.api.CoreApi
import nl.ralrono.core.helper.CoreDataStorage
import nl.ralrono.core.helper.DynamicFormFieldAdapter
import nl.ralrono.core.helper.navController
import nl.ralrono.core.helper.setupFormFieldsToSend
import nl.ralrono.core.helper.showCustomSnackbar
import nl.ralrono.core.model.FormField
import nl.wemamobile.model.LocalFile
import nl.wemamobile.wemalibrary.ApplicationFragment
import nl.wemamobile.wemalibrary.DialogHelper
import nl.wemamobile.wemalibrary.FileHelper
import nl.wemamobile.wemalibrary.INFO
import nl.wemamobile.wemalibrary.SUCCESS
import nl.wemamobile.wemalibrary.globalContext
import pl.aprilapps.easyphotopicker.DefaultCallback
import pl.aprilapps.easyphotopicker.MediaFile
import pl.aprilapps.easyphotopicker.MediaSource

class SafetyScreen : ApplicationFragment() {

    /**
     * Shared by form setup, the send check and image picking; after either load path these are the
     * same objects as in CoreDataStorage.safetyFormFields, so edits to localData also change the
     * cached fields.
     */
    var formFields = listOf<FormField>()
    var filesForInspection: HashMap<String, LocalFile> = HashMap()

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.safety_screen, null)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        if (CoreDataStorage.safetyFormFields.isEmpty()) {
            DialogHelper.showProgressDialog()
            CoreApi.fetchFields("AccidentReport") {
                DialogHelper.hideProgressDialog()
                // The progress dialog is hidden before this check so it never stays open; a
                // detached fragment has no form_list to fill, so the fields are not bound.
                if (!isAdded) return@fetchFields
                CoreDataStorage.safetyFormFields = it
                formFields = it
                setupForm()
            }
        } else {
            formFields = CoreDataStorage.safetyFormFields
            // The cached objects keep answers from an earlier visit, so clearing localData starts
            // a blank form.
            formFields.forEach { it.localData = null }
            setupForm()
        }

        view.findViewById<TextView>(R.id.send_btn).setOnClickListener {
            // check if all required fields are filled
            if (formFields.filter { it.required }
                    .any { it.localData == null }) {
                showCustomSnackbar(
                    "Vul alle velden in",
                    INFO
                )
                return@setOnClickListener
            }
            // A fresh map goes to setupFormFieldsToSend together with the fields and is then sent
            // with the report.
            val files = HashMap<String, LocalFile>()
            val report =
                setupFormFieldsToSend(formFields, files, "")
            DialogHelper.showProgressDialog()
            CoreApi.addAccidentReport(report, files) {
                DialogHelper.hideProgressDialog()
                showCustomSnackbar("Verstuurd", SUCCESS)
                // Leaves the screen only after the send callback has run.
                navController.popBackStack()
            }
        }
    }

    private fun setupForm() {
        form_list.layoutManager = LinearLayoutManager(globalContext)
        form_list.adapter =
            DynamicFormFieldAdapter(formFields)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        getEasyImage().handleActivityResult(requestCode, resultCode, data, globalContext, object : DefaultCallback() {
            override fun onMediaFilesPicked(imageFiles: Array<MediaFile>, source: MediaSource) {
                // Only the first picked file is used; an empty pick changes nothing.
                if (imageFiles.isEmpty()) return
                // Without a "media" field there is nowhere to attach the image.
                if (formFields.firstOrNull { it.type == "media" } == null)
                    return
                // The first media field starts with null localData, so the first pick creates a
                // one-item mutable list and each later pick appends to it; after two picks the
                // list holds 2 files. The append path casts localData to MutableList<LocalFile>.
                if (formFields.first { it.type == "media" }.localData == null) {
                    formFields.first { it.type == "media" }.localData = mutableListOf(
                        LocalFile(
                            imageFiles[0].file.path,
                            FileHelper.getByteArrayFromBitmap(imageFiles[0].file.path)
                        )
                    )
                } else {
                    (formFields.first { it.type == "media" }.localData as MutableList<LocalFile>).add(
                        LocalFile(
                            imageFiles[0].file.path,
                            FileHelper.getByteArrayFromBitmap(imageFiles[0].file.path)
                        )
                    )
                }
                // Redraws every row so the media field shows the new image.
                form_list.adapter?.notifyDataSetChanged()
            }

        })
    }
}
