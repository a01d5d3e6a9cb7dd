/*
 * Shows an incident report form built from server-defined fields and sends the answers. On view
 * creation the fields come from the CoreDataStorage cache, or from CoreApi.fetchFields when the
 * cache is empty, and setupForm hands them to a DynamicFormFieldAdapter. Photos from the image
 * picker arrive in onActivityResult and are appended to the field selectedFormfield points at.
 * Sending first checks the required fields, then builds the payload and file map with
 * setupFormFieldsToSend and posts them through CoreApi.addAccidentReport.
 */
package nl.ralrono.core.controller.more.incident

import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import nl.ralrono.R
import nl.ralrono.core.api.CoreApi
import nl.ralrono.core.helper.CoreDataStorage
import nl.ralrono.core.helper.DynamicFormFieldAdapter
import nl.ralrono.core.helper.OnBackPressedInterface
import nl.ralrono.core.helper.navController
import nl.ralrono.core.helper.selectedFormfield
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

class IncidentScreen : ApplicationFragment(), OnBackPressedInterface {
    /**
     * The same FormField objects sit in the cache, the adapter and this list, so values stored in
     * their localData are what the send check and the payload read.
     */
    var formFields = listOf<FormField>()
    var filesForInspection = hashMapOf<String, LocalFile>()

    override fun onCreateView(inflater: LayoutInflater, container : ViewGroup?, savedInstanceState : Bundle?): View? {
        return inflater.inflate(R.layout.safety_screen, null)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        setHasOptionsMenu(true)

        globalContext.showBackButton()

        globalContext.findViewById<View>(R.id.toolbar).findViewById<TextView>(R.id.custom_title).text =  "Veiligheid"

        if (CoreDataStorage.accidentReportFormFields.isEmpty()) {
            DialogHelper.showProgressDialog()
            CoreApi.fetchFields("AccidentReport") {
                DialogHelper.hideProgressDialog()
                // If the fragment was detached while the request ran, the result is dropped and
                // not cached, so the next visit fetches again.
                if(!isAdded) {
                    return@fetchFields
                }

                CoreDataStorage.accidentReportFormFields = it
                formFields = it
                setupForm()
            }
        } else {
            // Reuse the cached fields but clear any previously entered data
            formFields = CoreDataStorage.accidentReportFormFields
            // Needed because the cached objects are shared: without clearing, answers from an
            // earlier visit would reappear and could pass the required check.
            formFields.forEach {
                it.localData = null
            }
            setupForm()
        }

        view.findViewById<TextView>(R.id.send_btn)!!.setOnClickListener {
            // A required field blocks sending only while its localData is null; any non-null
            // value, including an empty list, counts as filled.
            if (formFields.filter { it.required }.any { it.localData == null }) {
                showCustomSnackbar("Vul alle velden in", INFO)
                return@setOnClickListener
            }

            val filesToSend: HashMap<String, LocalFile> = hashMapOf()

            // The empty map goes into setupFormFieldsToSend and then to addAccidentReport, so any
            // files the call puts into it are uploaded alongside the returned payload.
            val objectToSend = setupFormFieldsToSend(formFields, filesToSend, "")

            Log.e("objectToSend", objectToSend)

            DialogHelper.showProgressDialog()

            CoreApi.addAccidentReport(objectToSend, filesToSend) {
                DialogHelper.hideProgressDialog()

                showCustomSnackbar("Melding is verstuurd", SUCCESS)
                navController.popBackStack()
            }
        }
    }

    private fun setupForm() {
        view?.findViewById<RecyclerView>(R.id.form_list)!!.layoutManager = LinearLayoutManager(globalContext)
        view?.findViewById<RecyclerView>(R.id.form_list)!!.adapter = DynamicFormFieldAdapter(formFields)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        easyImage.handleActivityResult(requestCode, resultCode, data, globalContext, object : DefaultCallback() {
            // Only the first picked file is used. The field's localData becomes a one-element list
            // on the first photo and grows on each later pick, so two picks for the same field
            // leave two LocalFile entries; the cast relies on localData already holding a
            // MutableList.
            override fun onMediaFilesPicked(imageFiles: Array<MediaFile>, source: MediaSource) {
                if (imageFiles.isNotEmpty()) {
                    if (selectedFormfield != null) {
                        if (selectedFormfield!!.localData == null) {
                            selectedFormfield!!.localData = mutableListOf(LocalFile(imageFiles[0].file.absolutePath, FileHelper.getByteArrayFromBitmap(imageFiles[0].file.absolutePath)))
                        } else {
                            (selectedFormfield!!.localData as MutableList<LocalFile>).add(LocalFile(imageFiles[0].file.absolutePath, FileHelper.getByteArrayFromBitmap(imageFiles[0].file.absolutePath)))
                        }

                        // The whole list is redrawn because the row of the selected field is not
                        // looked up.
                        view?.findViewById<RecyclerView>(R.id.form_list)!!.adapter?.notifyDataSetChanged()
                    }
                }
            }
        })
    }

    /**
     * Always reports the press as handled; the screen is popped only from the first callback given
     * to the alert dialog.
     */
    override fun onBackPressed(): Boolean {
        DialogHelper.showAlertDialog("Weet je zeker dat je de aanvraag wilt annuleren?", { _, _ ->
            navController.popBackStack()
        }, null)

        return true
    }
}
