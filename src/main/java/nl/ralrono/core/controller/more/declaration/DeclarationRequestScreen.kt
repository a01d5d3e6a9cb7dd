/*
 * Shows a declaration form as a list, fetches its field definitions from the API on the first
 * visit and reuses the cached copy later, then checks and sends the entered values with any
 * attached photos. The FormField objects are shared: the adapter writes user input into their
 * localData, the send button reads it back, and picked images are added to the first media field.
 * The fetch or cache step must finish before setupForm builds the list.
 */
package nl.ralrono.core.controller.more.declaration

import android.content.Intent
import android.os.Bundle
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

class DeclarationRequestScreen : ApplicationFragment() {

    /**
     * Holds the same objects as CoreDataStorage.declarationFormFields, so input written here also
     * stays in the cache until the next visit clears it.
     */
    var formFields: List<FormField> = listOf()
    var filesForInspection: HashMap<String, LocalFile> = hashMapOf()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.safety_screen, null)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        globalContext.showBackButton()
        globalContext.findViewById<View>(R.id.toolbar).findViewById<TextView>(R.id.custom_title).text = "Declaratie"

        // An empty cache, including an empty list returned by an earlier fetch, triggers a fresh
        // fetch.
        if (CoreDataStorage.declarationFormFields.isEmpty()) {
            DialogHelper.showProgressDialog()
            CoreApi.fetchFields("Declaration") {
                DialogHelper.hideProgressDialog()
                // The progress dialog is hidden before this check, so it closes even when the
                // screen was left during the fetch; setupForm would call requireView on a detached
                // fragment.
                if (!isAdded) return@fetchFields
                CoreDataStorage.declarationFormFields = it
                formFields = it

                setupForm()
            }
        }
        else {
            formFields = CoreDataStorage.declarationFormFields
            // Clears input left over from an earlier visit, because the cached objects are reused.
            formFields.forEach { it.localData = null }

            setupForm()
        }

        requireView().findViewById<TextView>(R.id.send_btn).apply {
            this.setOnClickListener {
                formFields.firstOrNull { it.id == "cost" }?.let {
                    if (it.localData != null) {
                        // Cost is held as text, with a point or a decimal comma. Amounts above 10000
                        // block sending, and so does text that is no amount. If there is no cost
                        // field or it has no value, this limit is skipped.
                        val cost = (it.localData as String).replace(",", ".").toDoubleOrNull()
                        if (cost == null) {
                            showCustomSnackbar("Vul een geldig bedrag in", INFO)
                            return@setOnClickListener
                        }
                        if (cost > 10000) {
                            showCustomSnackbar("Het bedrag is te hoog", INFO)
                            return@setOnClickListener
                        }
                    }
                }

                // A field counts as missing only when localData is null, so any non-null value
                // passes this check.
                for (field in formFields.filter { it.required }) {
                    if (field.localData == null) {
                        showCustomSnackbar("Vul alle velden in", INFO)
                        return@setOnClickListener
                    }
                }

                // A new map is made on each press and given to setupFormFieldsToSend, and then to
                // addDeclaration together with the fields that call returns.
                val filesForInspection = hashMapOf<String, LocalFile>()
                val formFieldsToSend = setupFormFieldsToSend(formFields, filesForInspection, "")
                DialogHelper.showProgressDialog()

                CoreApi.addDeclaration(formFieldsToSend, filesForInspection) {
                    DialogHelper.hideProgressDialog()

                    showCustomSnackbar("Declaratie is verstuurd", SUCCESS)
                    navController.popBackStack()
                }
            }
        }
    }

    private fun setupForm() {
        // Each call sets a new layout manager and a new adapter over the current formFields.
        requireView().findViewById<RecyclerView>(R.id.form_list).layoutManager = LinearLayoutManager(globalContext)
        requireView().findViewById<RecyclerView>(R.id.form_list).adapter = DynamicFormFieldAdapter(formFields)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        getEasyImage().handleActivityResult(requestCode, resultCode, data, globalContext, object : DefaultCallback() {
            override fun onMediaFilesPicked(imageFiles: Array<MediaFile>, source: MediaSource) {
                if (imageFiles.isNotEmpty()) {
                    // Only the first media field receives images, and only the first picked file
                    // is used; if there is no media field, the pick is ignored.
                    formFields.firstOrNull { it.type == "media" }?.let {
                        val filePath = imageFiles[0].file.path
                        val compressed = FileHelper.getByteArrayFromBitmap(filePath)

                        // The first photo creates a mutable list and later photos are appended, so
                        // two picks leave a list of two LocalFiles.
                        if (it.localData == null) {
                            it.localData = mutableListOf(LocalFile(filePath, compressed))
                        }
                        else {
                            (it.localData as MutableList<LocalFile>).add(LocalFile(filePath, compressed))
                        }

                        // The whole list is refreshed so that the media field shows the new
                        // attachment.
                        requireView().findViewById<RecyclerView>(R.id.form_list).adapter?.notifyDataSetChanged()
                    }
                }
            }
        })
    }
}
