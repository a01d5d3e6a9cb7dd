/*
 * Shows one Document read-only, taken from CoreDataStorage.passedIntentData, in the upload-screen
 * layout with the send and delete buttons hidden. onCreate sets document first. setupFields then
 * builds imagesForSlider from the front and back pictures and calls setupSlider, which turns that
 * list into slider pages and keeps the image title in step with the selected page. The in_app
 * check runs after setupFields, so a false value hides a slider that setupSlider may just have
 * shown.
 */
package nl.ralrono.core.controller.profile

import android.graphics.Color
import android.os.Bundle
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import com.glide.slider.library.SliderLayout
import com.glide.slider.library.tricks.ViewPagerEx
import nl.ralrono.R
import nl.ralrono.core.helper.CoreDataStorage
import nl.ralrono.core.model.Document
import nl.wemamobile.api.Router
import nl.wemamobile.model.LocalFile
import nl.wemamobile.view.CustomSlider
import nl.wemamobile.wemalibrary.ApplicationActivity
import nl.wemamobile.wemalibrary.loadImage
import nl.wemamobile.wemalibrary.openFullScreen

class DocumentDetail : ApplicationActivity() {

    // id 1 is the front picture, id 2 the back picture
    class CustomSliderObject(var id: Int, var file: LocalFile)

    /**
     * Kept in the same order as the slider pages, so a page index from the pager indexes directly
     * into this list. The front picture, when present, is added before the back.
     */
    var imagesForSlider = mutableListOf<CustomSliderObject>()
    /**
     * Assigned in onCreate before setupFields, which reads it; accessing it earlier throws.
     */
    lateinit var document: Document

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.profile_document_upload_screen)

        setupToolbar(findViewById(R.id.toolbar))
        title = ""
        findViewById<Toolbar>(R.id.toolbar).findViewById<TextView>(R.id.custom_title).visibility = View.VISIBLE
        findViewById<Toolbar>(R.id.toolbar).findViewById<ImageView>(R.id.logo).visibility = View.GONE
        showBackButton()

        // The cast throws if passedIntentData does not hold a Document, so the caller must store
        // one before starting this screen.
        document = CoreDataStorage.passedIntentData as Document
        findViewById<Toolbar>(R.id.toolbar).findViewById<TextView>(R.id.custom_title).text = document.document_name

        setupFields()
        // A null in_app leaves the slider as setupSlider left it; only false hides it.
        document.in_app?.also{
            if(!it){
                findViewById<SliderLayout>(R.id.slider).visibility = View.GONE
            }
        }

        findViewById<TextView>(R.id.send_btn).visibility = View.GONE
        findViewById<ImageView>(R.id.delete_btn).visibility = View.GONE
    }

    private fun setupFields(){
        // Null and empty picture names are both skipped. A kept name is passed through
        // Router.getMediaUrl and wrapped as a LocalFile.
        if(document.picture != null && document.picture != ""){
            imagesForSlider.add(CustomSliderObject(1,LocalFile(Router.getMediaUrl(document.picture!!), null)))
        }
        if(document.back_picture != null && document.back_picture != ""){
            imagesForSlider.add(CustomSliderObject(2,LocalFile(Router.getMediaUrl(document.back_picture!!), null)))
        }

        setupSlider()

        // Each of the three fields is revealed only when its value is non-empty. It is then made
        // non-editable by turning off touch focus.
        if(document.document_id != null && document.document_id != ""){
            findViewById<EditText>(R.id.document_no).visibility = View.VISIBLE
            findViewById<TextView>(R.id.document_no_desc).visibility = View.VISIBLE
            findViewById<EditText>(R.id.document_no).setText(document.document_id)
            findViewById<EditText>(R.id.document_no).isFocusableInTouchMode = false
            findViewById<EditText>(R.id.document_no).setTextColor(Color.parseColor("#80434B55"))
        }

        if(document.start_date != null && document.start_date != ""){
            findViewById<EditText>(R.id.start_date).visibility = View.VISIBLE
            findViewById<TextView>(R.id.start_date_desc).visibility = View.VISIBLE
            findViewById<EditText>(R.id.start_date).setText(document.start_date)
            findViewById<EditText>(R.id.start_date).isFocusableInTouchMode = false
            findViewById<EditText>(R.id.start_date).setTextColor(Color.parseColor("#80434B55"))
        }

        if(document.end_date != null && document.end_date != ""){
            findViewById<EditText>(R.id.end_date).visibility = View.VISIBLE
            findViewById<TextView>(R.id.end_date_desc).visibility = View.VISIBLE
            findViewById<EditText>(R.id.end_date).setText(document.end_date)
            findViewById<EditText>(R.id.end_date).isFocusableInTouchMode = false
            findViewById<EditText>(R.id.end_date).setTextColor(Color.parseColor("#80434B55"))
        }

    }

    private fun setupSlider(){

        // With no pictures the slider is hidden entirely instead of showing an empty pager.
        if(imagesForSlider.isEmpty()){
            findViewById<SliderLayout>(R.id.slider).visibility = View.GONE
        }
        else {
            findViewById<SliderLayout>(R.id.slider).visibility = View.VISIBLE
            // Clearing first lets this method run again after a delete without duplicating pages.
            findViewById<SliderLayout>(R.id.slider).removeAllSliders()

            for (c in imagesForSlider) {
                findViewById<SliderLayout>(R.id.slider).addSlider(
                        CustomSlider()
                                .image(c.file.fileName)
                                .setOnSliderClickListener {
                                    // Each page opens full screen with only its own image,
                                    // captured per loop item.
                                    findViewById<SliderLayout>(R.id.slider).openFullScreen(listOf(c.file.fileName))
                                })
            }

            findViewById<SliderLayout>(R.id.slider).setCurrentPosition(0, false)
            // The initial title comes directly from the first entry, and any id other than 1 gets
            // the back label. For example, with only a back picture the list holds one entry with
            // id 2, so the back label shows.
            findViewById<TextView>(R.id.image_title).text = if(imagesForSlider[0].id == 1){
                "Foto voorkant"
            } else{
                "Foto achterkant"
            }

            findViewById<SliderLayout>(R.id.slider).addOnPageChangeListener(object : ViewPagerEx.OnPageChangeListener {
                override fun onPageScrolled(p0: Int, p1: Float, p2: Int) {
                }

                override fun onPageSelected(p0: Int) {
                    findViewById<TextView>(R.id.image_title).text = if(imagesForSlider[p0].id == 1){
                        "Foto voorkant"
                    } else{
                        "Foto achterkant"
                    }

                    // The delete listener is rebound on each page selection so that it acts on the
                    // current page p0. It resets the matching thumbnail to the camera drawable,
                    // removes that entry and rebuilds the slider from the shortened list.
                    findViewById<ImageView>(R.id.delete_btn).setOnClickListener {
                        if(imagesForSlider[p0].id == 1){
                            findViewById<ImageView>(R.id.front_img).loadImage(R.drawable.camera)
                        }

                        if(imagesForSlider[p0].id == 2){
                            findViewById<ImageView>(R.id.back_img).loadImage(R.drawable.camera)
                        }

                        imagesForSlider.removeAt(p0)
                        setupSlider()
                    }
                }

                override fun onPageScrollStateChanged(p0: Int) {}
            })
        }
    }
}
