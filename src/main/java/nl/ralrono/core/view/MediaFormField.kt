/*
 * Shows a labelled image field whose images come from a FormField's localData, read as a list of
 * LocalFile. setData fills a slider from that list and wires the delete button, which confirms and
 * then removes the current image. It also wires the add button, which applies the maxFiles limit,
 * stores the field in the shared selectedFormfield and calls openGallery. openGallery requests
 * camera and storage permissions before opening the image chooser.
 */
package nl.ralrono.core.view

import android.Manifest
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.widget.LinearLayoutCompat
import com.glide.slider.library.SliderLayout
import nl.ralrono.R
import nl.ralrono.core.helper.selectedFormfield
import nl.ralrono.core.helper.showCustomSnackbar
import nl.ralrono.core.model.FormField
import nl.wemamobile.model.LocalFile
import nl.wemamobile.view.CustomSlider
import nl.wemamobile.wemalibrary.DialogHelper
import nl.wemamobile.wemalibrary.INFO
import nl.wemamobile.wemalibrary.fragmentContext
import nl.wemamobile.wemalibrary.globalContext

class MediaFormField : LinearLayoutCompat(globalContext) {
    /**
     * inflate with a parent returns that parent, so view is this layout itself and
     * view.findViewById searches the same tree as findViewById.
     */
    lateinit var view: View

    init {
        /*global context*/
        view = LayoutInflater.from(globalContext).inflate(R.layout.formfield_media, this)
        layoutParams = LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT)
    }
    fun setData(formField: FormField, position: Int) {
        // Only fields after the first show the spacer; at position 0 it keeps the visibility set
        // in the layout.
        if(position != 0) findViewById<View>(R.id.margin).visibility = View.VISIBLE
        findViewById<TextView>(R.id.label).text = formField.label

        if(formField.localData != null) {
            view.findViewById<SliderLayout>(R.id.slider).visibility = View.VISIBLE
            /*remove old images*/
            view.findViewById<SliderLayout>(R.id.slider).removeAllSliders()
            /*add new images*/
            (formField.localData as MutableList<LocalFile>).forEach {
                // The slider is cleared first so a repeated setData does not duplicate pages; each
                // file gets one page, loaded from its fileName.
                view.findViewById<SliderLayout>(R.id.slider).addSlider(CustomSlider()
                        .image(it.fileName)
                        .setOnSliderClickListener {})
            }

            /*set on delete btn click event*/
            findViewById<ImageView>(R.id.delete_btn).setOnClickListener {
                // Nothing is removed unless the dialog is confirmed. The list entry goes first,
                // while the slider's current position is still unchanged, so both removals use the
                // same index.
                DialogHelper.showAlertDialog("Weet je zeker dat je deze afbeelding wilt verwijderen?", {_,_ ->
                    /*remove image from visualdata */
                    (formField.localData as MutableList<LocalFile>).removeAt(findViewById<SliderLayout>(R.id.slider).currentPosition)

                    view.findViewById<SliderLayout>(R.id.slider).removeSliderAt(findViewById<SliderLayout>(R.id.slider).currentPosition)

                    // After the last image is deleted the slider is hidden, and localData stays an
                    // empty list, not null.
                    if((formField.localData as MutableList<LocalFile>).isEmpty()){
                        view.findViewById<SliderLayout>(R.id.slider).visibility = View.GONE
                    }
                }, null)

            }

        }

        /*open gallery if option button is clicked*/
        findViewById<LinearLayout>(R.id.image_btn).setOnClickListener {
            /*open image picker if maxfiles have not yet been reached*/
            if(formField.configOptions?.get("maxFiles") != null && formField.configOptions?.get("maxFiles") != "0") {
                // A missing or zero maxFiles means no limit. With maxFiles 3, two images let the
                // chooser open and three show the snackbar instead; a null localData always opens
                // it.
                if(formField.localData != null){
                    if((formField.localData as List<String>).size < (formField.configOptions?.get("maxFiles")!!).toInt()) {
                        selectedFormfield = formField
                        openGallery()
                    }else{
                        showCustomSnackbar("Maximaal aantal bestanden geselecteerd", INFO)
                    }
                }else {
                    selectedFormfield = formField
                    openGallery()
                }
            }else {
                selectedFormfield = formField
                openGallery()
            }
        }
    }

    /**
     * Focus is cleared from the whole window first. The chooser opens only when the permission
     * callback reports true, and a denial does nothing.
     */
    private fun openGallery() {
        /*global context*/
        globalContext.window.decorView.clearFocus()
        /*check permissions before loading gallery*/
        globalContext.checkPersmissions(listOf(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE)) {
            if(it) {
                /*fragment context*/
                fragmentContext.easyImage.openChooser(fragmentContext)
            }
        }
    }
}
