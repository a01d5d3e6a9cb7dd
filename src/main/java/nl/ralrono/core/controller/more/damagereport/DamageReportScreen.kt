/*
 * Shows the damage report form and sends it. The fields come from
 * CoreDataStorage.damageReportFields, which DamageInfoScreen fills, and are bound to a
 * DynamicFormFieldAdapter, with each field keeping its answer in localData. Photos come back
 * through onActivityResult and are attached to the field held in selectedFormfield. Sending checks
 * the required fields, posts through CoreApi.addDamageReport and pops back on success, while back
 * presses go through a confirmation dialog.
 */
package nl.ralrono.core.controller.more.damagereport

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

class DamageReportScreen : ApplicationFragment(), OnBackPressedInterface {

    /**
     * Holds the same field objects as the cache, so answers written into localData also live in
     * CoreDataStorage; the list survives view rebuilds while the fragment stays on the back stack.
     */
    var formFields: List<FormField> = emptyList()
    var filesForInspection: HashMap<String, LocalFile> = hashMapOf()

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return inflater.inflate(R.layout.safety_screen, null)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        globalContext.showBackButton()

        // Update toolbar title
        globalContext.findViewById<View>(R.id.toolbar)
            .findViewById<TextView>(R.id.custom_title).text = "Schade melden"

        // Setup damage report form
        if(formFields.isEmpty()) {
            // Answers are cleared only on the first view of this fragment, so a new report never
            // shows an earlier report's data, while a rebuilt view keeps what was entered.
            formFields = CoreDataStorage.damageReportFields
            for(field in formFields) {
                field.localData = null
            }
        }
        // A view rebuilt from the back stack needs the adapter again.
        setupForm()

        requireView().findViewById<TextView>(R.id.send_btn).setOnClickListener {
            // A field counts as missing only when it is required and its localData is still null;
            // a single such field blocks sending.
            val invalidFields = formFields.filter { it.required }.filter { it.localData == null }
            if(invalidFields.isNotEmpty()) {
                showCustomSnackbar("Vul alle velden in", INFO)
                return@setOnClickListener
            }
            // The map starts empty, and the same map is handed to setupFormFieldsToSend and then
            // to addDamageReport.
            val files = hashMapOf<String, LocalFile>()
            val formData = setupFormFieldsToSend(formFields, files, "")
            DialogHelper.showProgressDialog()
            CoreApi.addDamageReport(formData, files) {
                DialogHelper.hideProgressDialog()
                showCustomSnackbar("Schademelding verstuurd", SUCCESS)
                navController.popBackStack()
            }
        }

    }

    private fun setupForm() {
        // The adapter is set only once per RecyclerView, so running this again on the same view
        // does not rebuild the list.
        if(requireView().findViewById<RecyclerView>(R.id.form_list).adapter == null) {
            requireView().findViewById<RecyclerView>(R.id.form_list).layoutManager = LinearLayoutManager(
                globalContext
            )
            requireView().findViewById<RecyclerView>(R.id.form_list).adapter = DynamicFormFieldAdapter(
                formFields
            )
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        getEasyImage()
            .handleActivityResult(requestCode, resultCode, data, globalContext, object : DefaultCallback() {
                override fun onMediaFilesPicked(imageFiles: Array<out MediaFile>, source: MediaSource) {
                    val formField = selectedFormfield
                    // Only the first picked file is used, and nothing happens when no field is
                    // selected.
                    if(imageFiles.isNotEmpty() && formField != null) {
                        // The first photo creates the list and later photos are appended, which
                        // assumes localData is a MutableList<LocalFile> by then.
                        if(formField.localData == null) {
                            formField.localData = mutableListOf(LocalFile(imageFiles[0].file.absolutePath, FileHelper.getByteArrayFromBitmap(imageFiles[0].file.absolutePath)))
                        } else {
                            (formField.localData as MutableList<LocalFile>).add(LocalFile(imageFiles[0].file.absolutePath, FileHelper.getByteArrayFromBitmap(imageFiles[0].file.absolutePath)))
                        }

                        // The whole list is redrawn because the position of the changed row is not
                        // known here.
                        requireView().findViewById<RecyclerView>(R.id.form_list).adapter?.notifyDataSetChanged()
                    }
                }
            })
    }

    /**
     * Always reports the press as handled; the screen is left only when the dialog's confirm
     * action pops the back stack.
     */
    override fun onBackPressed(): Boolean {
        DialogHelper.showAlertDialog(
            "Weet je zeker dat je de aanvraag wilt annuleren?",
            { _, _ ->
                navController.popBackStack()
            },
            null
        )
        return true
    }
}
