/*
 * Lets the user fill in and send a sickness report made of dynamic form fields. The fields come
 * from CoreApi.fetchFields("SickReport") once and are cached in
 * CoreDataStorage.sicknessFormFields. Each later visit clears their entered data and shows them
 * through DynamicFormFieldAdapter. Picked images are attached to the field held in
 * selectedFormfield. The send button checks the required fields, builds the payload with
 * setupFormFieldsToSend, posts it with CoreApi.addSickness and then returns to the previous
 * screen.
 */
package nl.ralrono.core.controller.more.sick

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.core.view.isVisible
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import nl.ralrono.R
import nl.ralrono.core.api.CoreApi
import nl.ralrono.core.helper.CoreDataStorage
import nl.ralrono.core.helper.DynamicFormFieldAdapter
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
import nl.wemamobile.wemalibrary.fromHtml
import nl.wemamobile.wemalibrary.globalContext

import pl.aprilapps.easyphotopicker.DefaultCallback
import pl.aprilapps.easyphotopicker.MediaFile
import pl.aprilapps.easyphotopicker.MediaSource

class SicknessRequestScreen : ApplicationFragment() {

    /**
     * This holds the same FormField objects as the cache, so entering data here also changes the
     * cached fields until the next visit clears them.
     */
    var formFields = listOf<FormField>()
    var filesForInspection = HashMap<String, LocalFile>()

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.safety_screen, null)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        globalContext.showBackButton()
        globalContext.findViewById<View>(R.id.toolbar).findViewById<TextView>(R.id.custom_title).text = "Ziekte"

        // The intro is HTML and is rendered with fromHtml, and the label is only made visible when
        // there is intro text.
        if(CoreDataStorage.sicknessIntro != ""){
            view.findViewById<TextView>(R.id.label).isVisible = true
            view.findViewById<TextView>(R.id.label).text =
                CoreDataStorage.sicknessIntro.fromHtml()
        }

        // If the fetch returns an empty list, the cache stays empty, so every visit fetches the
        // fields again.
        if (CoreDataStorage.sicknessFormFields.isEmpty()) {
            DialogHelper.showProgressDialog()
            CoreApi.fetchFields("SickReport") {
                DialogHelper.hideProgressDialog()
                // If the fragment is no longer attached when the answer arrives, it returns before
                // the fields are cached, so the next visit fetches them again.
                if (!isAdded) return@fetchFields

                CoreDataStorage.sicknessFormFields = it
                formFields = it
                setupForm()
            }
        } else {
            // Reuse the cached fields, clearing previously entered data
            formFields = CoreDataStorage.sicknessFormFields
            formFields.forEach { it.localData = null }
            setupForm()
        }

        view.findViewById<TextView>(R.id.send_btn).setOnClickListener {

            // Only required fields are checked, and any non-null localData counts as filled. The
            // first missing field stops the send with a single snackbar.
            for (field in formFields.filter{ it.required }) {
                if (field.localData == null) {
                    showCustomSnackbar("Vul alle velden in", INFO)
                    return@setOnClickListener
                }
            }

            // A fresh map is filled by setupFormFieldsToSend with the files found in the fields
            // and is then sent alongside the payload.
            val filesForInspection = HashMap<String,LocalFile>()

            val toSend = setupFormFieldsToSend(formFields, filesForInspection, "")

            DialogHelper.showProgressDialog()
            // The callback reads no argument. It always shows the success message and pops this
            // screen off the back stack.
            CoreApi.addSickness(toSend, filesForInspection) {
                DialogHelper.hideProgressDialog()

                showCustomSnackbar("Ziektemelding is verstuurd", SUCCESS)
                navController.popBackStack()
            }
        }
    }

    /**
     * Setting a new adapter redraws every field from formFields, including any data already held
     * in localData.
     */
    private fun setupForm() {
        view!!.findViewById<RecyclerView>(R.id.form_list).layoutManager = LinearLayoutManager(globalContext)
        view!!.findViewById<RecyclerView>(R.id.form_list).adapter = DynamicFormFieldAdapter(formFields)
    }

    /**
     * The picker result is handed to easyImage, whose callback turns the picked file into a
     * LocalFile with its path and bitmap bytes.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        easyImage.handleActivityResult(requestCode, resultCode, data, globalContext, object :
            DefaultCallback() {
            override fun onMediaFilesPicked(imageFiles: Array<MediaFile>, source: MediaSource) {
                // Attach the first picked image to the currently selected form field
                if (imageFiles.isNotEmpty() && selectedFormfield != null) {
                    // The first pick creates the list and each later pick appends to it, so three
                    // picks give the field three LocalFile entries. A non-null localData is
                    // assumed to already be a MutableList<LocalFile>.
                    if ((selectedFormfield!!.localData) == null) {
                        selectedFormfield!!.localData = mutableListOf(
                            LocalFile(
                                imageFiles[0].file.absolutePath,
                                FileHelper.getByteArrayFromBitmap(imageFiles[0].file.absolutePath)
                            )
                        )
                    } else {
                        (selectedFormfield!!.localData as MutableList<LocalFile>).add(
                            LocalFile(
                                imageFiles[0].file.absolutePath,
                                FileHelper.getByteArrayFromBitmap(imageFiles[0].file.absolutePath)
                            )
                        )
                    }

                    // The whole list is refreshed so that the selected field's row shows its new
                    // attachment. This requires the view to exist when the result comes back.
                    view!!.findViewById<RecyclerView>(R.id.form_list).adapter?.notifyDataSetChanged()
                }
            }
        })
    }
}
