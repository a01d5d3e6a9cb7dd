/*
 * Lets the user fill in and submit one profile document, whose Document is taken from
 * CoreDataStorage.passedIntentData when the screen is created. The document's options decide which
 * inputs setupFields reveals, and checkFields and setupDocumentToSend later read those same
 * visibility flags to decide what is required and what gets sent. Each photo button records
 * imageType before opening the EasyImage chooser. onActivityResult uses that value to tag the
 * picked file and appends it to both imagesForSlider and the slider view, so the two stay in the
 * same order. The send button validates the fields, builds a fresh Document and passes it with the
 * front and back photos to CoreApi.sendDocument.
 */
package nl.ralrono.core.controller.profile

import android.Manifest
import android.annotation.SuppressLint
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import com.glide.slider.library.tricks.ViewPagerEx

import kotlinx.android.synthetic.main.profile_document_upload_screen.*

import nl.ralrono.R
import nl.ralrono.core.api.CoreApi
import nl.ralrono.core.helper.CoreDataStorage
import nl.ralrono.core.helper.showCustomDelayedSnackbar
import nl.ralrono.core.helper.showCustomSnackbar
import nl.ralrono.core.helper.getSingleImagePicker
import nl.ralrono.core.model.Document
import nl.wemamobile.model.LocalFile
import nl.wemamobile.view.CustomSlider
import nl.wemamobile.wemalibrary.ApplicationActivity
import nl.wemamobile.wemalibrary.DialogHelper
import nl.wemamobile.wemalibrary.FileHelper
import nl.wemamobile.wemalibrary.INFO
import nl.wemamobile.wemalibrary.SUCCESS
import nl.wemamobile.wemalibrary.globalContext
import nl.wemamobile.wemalibrary.isNotEmpty
import nl.wemamobile.wemalibrary.loadImage

import pl.aprilapps.easyphotopicker.DefaultCallback
import pl.aprilapps.easyphotopicker.EasyImage
import pl.aprilapps.easyphotopicker.MediaFile
import pl.aprilapps.easyphotopicker.MediaSource

class DocumentUploadScreen : ApplicationActivity() {

    /**
     * Set in onCreate by casting shared storage, and the cast throws if passedIntentData is not a
     * Document.
     */
    lateinit var document: Document

    /**
     * Tag for the next picked file. It starts at 0, which matches neither front nor back, so a
     * result arriving before any photo button press is stored with tag 0 and changes no icon.
     */
    var imageType = 0

    var easyImage: EasyImage = getSingleImagePicker()

    /**
     * Values stored in CustomSliderObject.id to tell the front photo (1) from the back photo (2).
     */
    val front = 1
    val back = 2

    /**
     * Picked photos in the same order as the slider's pages, so a page position indexes this list
     * directly. It holds at most one item per tag because the photo buttons refuse a second one.
     */
    var imagesForSlider = mutableListOf<CustomSliderObject>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.profile_document_upload_screen)

        setupToolbar(toolbar)
        title = ""
        toolbar.findViewById<TextView>(R.id.custom_title).visibility = View.VISIBLE
        toolbar.findViewById<ImageView>(R.id.logo).visibility = View.GONE
        showBackButton()

        // Must run before setupFields, which reads document_options from this field.
        document = CoreDataStorage.passedIntentData as Document
        toolbar.findViewById<TextView>(R.id.custom_title).text = document.document_name

        setupFields()

        send_btn.setOnClickListener {

            if(checkFields()) {

                // Shadows the field: this is a new Document holding only the entered values, not
                // the one that was passed in.
                val document = setupDocumentToSend()

                DialogHelper.showProgressDialog()

                // Null only when the document has no such photo option, because checkFields
                // already demanded a photo for every visible photo button.
                val frontImage = imagesForSlider.firstOrNull {it.id == front}
                val backImage  = imagesForSlider.firstOrNull {it.id == back}

                // The progress dialog is hidden and the screen closed only inside this callback.
                CoreApi.sendDocument(document, frontImage, backImage) {
                    DialogHelper.hideProgressDialog()
                    showCustomDelayedSnackbar("Document is ingestuurd", SUCCESS)
                    finish()
                }

            } else {
                showCustomSnackbar("Vul alle velden in", INFO)
            }
        }
    }

    private fun setupFields() {

        // Each option string reveals one input and its label. Inputs left hidden are skipped by
        // both checkFields and setupDocumentToSend.
        if(document.document_options.contains("picture")) {
            front_image_btn.visibility = View.VISIBLE
            front_image_desc.visibility = View.VISIBLE

            front_image_btn.setOnClickListener {
                checkPersmissions(listOf(
                    Manifest.permission.CAMERA,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE,
                    Manifest.permission.READ_EXTERNAL_STORAGE
                )) {

                    if(it){
                        // Set before the chooser opens so onActivityResult can tag the returned
                        // file as the front photo.
                        imageType = front

                        // Only one front photo is kept, so the earlier one must be removed with
                        // the slider's delete button before a new one can be picked.
                        if(imagesForSlider.firstOrNull {it.id == front} != null) {
                            showCustomSnackbar("Verwijder de vorige foto eerst", INFO)
                        } else {
                            easyImage.openChooser(this@DocumentUploadScreen)
                        }
                    }
                }
            }
        }

        if(document.document_options.contains("back_picture")) {
            back_image_btn.visibility = View.VISIBLE
            back_image_desc.visibility = View.VISIBLE

            back_image_btn.setOnClickListener {
                checkPersmissions(listOf(
                    Manifest.permission.CAMERA,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE,
                    Manifest.permission.READ_EXTERNAL_STORAGE
                )) {

                    if(it){
                        // Same flow as the front button, but the file is tagged as the back photo.
                        imageType = back

                        if(imagesForSlider.firstOrNull {it.id == back} != null) {
                            showCustomSnackbar("Verwijder de vorige foto eerst", INFO)
                        } else {
                            easyImage.openChooser(this@DocumentUploadScreen)
                        }
                    }
                }
            }
        }

        if(document.document_options.contains("document_id")) {
            document_no.visibility = View.VISIBLE
            document_no_desc.visibility = View.VISIBLE
        }

        if(document.document_options.contains("start_date")) {
            start_date.visibility = View.VISIBLE
            start_date_desc.visibility = View.VISIBLE

            start_date.setOnClickListener {
                DialogHelper.showDatePickerView(start_date)
            }
        }

        if(document.document_options.contains("end_date")) {
            end_date.visibility = View.VISIBLE
            end_date_desc.visibility = View.VISIBLE

            end_date.setOnClickListener {
                DialogHelper.showDatePickerView(end_date)
            }
        }
    }

    /**
     * Returns false at the first visible field left empty, or when a visible photo button has no
     * picked photo with its tag. Hidden inputs never block sending.
     */
    private fun checkFields() : Boolean {

        if(start_date.visibility == View.VISIBLE) {
            if(!start_date.isNotEmpty()) {
                return false
            }
        }

        if(end_date.visibility == View.VISIBLE) {
            if(!end_date.isNotEmpty()) {
                return false
            }
        }

        if(document_no.visibility == View.VISIBLE) {
            if(!document_no.isNotEmpty()) {
                return false
            }
        }

        if(front_image_btn.visibility == View.VISIBLE) {
            if (imagesForSlider.firstOrNull {it.id == front} == null) {
                return false
            }
        }

        if(back_image_btn.visibility == View.VISIBLE) {
            if (imagesForSlider.firstOrNull {it.id == back} == null) {
                return false
            }
        }

        return true
    }

    /**
     * Copies only document_type from the passed document and then fills each visible input. For
     * example, with only the start_date and document_id options, end_date and both picture fields
     * stay unset.
     */
    private fun setupDocumentToSend(): Document {
        val document = Document()
        document.document_type = this.document.document_type

        if(start_date.visibility == View.VISIBLE) {
            // The date is read from the field's hint, not from its text.
            document.start_date = if(start_date.isNotEmpty()) start_date.hint.toString() else ""
        }

        if(end_date.visibility == View.VISIBLE) {
            document.end_date = if(end_date.isNotEmpty()) end_date.hint.toString() else ""
        }

        if(document_no.visibility == View.VISIBLE) {
            document.document_id = if(document_no.isNotEmpty()) document_no.text.toString() else ""
        }

        if(front_image_btn.visibility == View.VISIBLE) {
            // The photo bytes travel separately through sendDocument, so only this field is set
            // here.
            document.picture = ""
        }

        if(back_image_btn.visibility == View.VISIBLE) {
            document.back_picture = ""
        }

        // True only when the passed document lists the in_app option.
        document.in_app = this.document.document_options.contains("in_app")

        return document
    }

    /**
     * Called after every pick. It jumps back to the first page, titles it from that item's tag,
     * and registers another page listener.
     */
    private fun setupSlider() {

        if(imagesForSlider.isEmpty()) {
            slider.visibility = View.GONE
            return
        }

        slider.visibility = View.VISIBLE
        slider.setCurrentPosition(0, false)
        image_title.text = if (imagesForSlider[0].id == front) "Foto voorkant" else "Foto achterkant"

        slider.addOnPageChangeListener(object : ViewPagerEx.OnPageChangeListener {
            override fun onPageScrollStateChanged(state: Int) {
            }

            override fun onPageScrolled(
                position: Int,
                positionOffset: Float,
                positionOffsetPixels: Int
            ) {
            }

            override fun onPageSelected(position: Int) {

                image_title.text =
                    if (imagesForSlider[position].id == front) "Foto voorkant" else "Foto achterkant"

                // Rebound on each page selection with that page's position. It resets the matching
                // camera icon and removes the same index from the list and from the slider, which
                // keeps the two aligned.
                delete_btn.setOnClickListener {

                    if (imagesForSlider[position].id == front) {
                        front_img.loadImage(R.drawable.camera)
                    }

                    if (imagesForSlider[position].id == back) {
                        back_img.loadImage(R.drawable.camera)
                    }

                    imagesForSlider.removeAt(position)
                    slider.removeSliderAt(position)
                }
            }
        })
    }

    @SuppressLint("CheckResult")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // EasyImage checks the request code itself and calls back with the files the user picked.
        easyImage.handleActivityResult(requestCode, resultCode, data, globalContext, object : DefaultCallback() {

            override fun onMediaFilesPicked(imageFiles: Array<out MediaFile>, source: MediaSource) {

                if(imageFiles.isNotEmpty()) {

                    if(imageType == front) {
                        front_img.loadImage(R.drawable.check)
                        front_btn_text.text = "FOTO WIJZIGEN"
                    }

                    if(imageType == back) {
                        back_img.loadImage(R.drawable.check)
                        back_btn_text.text = "FOTO WIJZIGEN"
                    }

                    // Only the first file is used, which fits the single-image picker.
                    val path = imageFiles[0].file.path

                    //Add image to the correct array
                    imagesForSlider.add(CustomSliderObject(imageType, LocalFile(path, FileHelper.getByteArrayFromBitmap(path))))
                    // Appended right after the list entry, so slider page n shows
                    // imagesForSlider[n].
                    slider.addSlider(CustomSlider().image(path))
                    setupSlider()
                }
            }

        })
    }

    /**
     * Pairs a picked file with its front or back tag (id), and send reads both tags from this
     * list.
     */
    class CustomSliderObject(
        var id : Int,
        var file : LocalFile
    )
}
