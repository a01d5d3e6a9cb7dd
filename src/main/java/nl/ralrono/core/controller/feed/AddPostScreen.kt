/*
 * Lets the user pick up to three images from the camera or gallery, preview them in a slider and
 * send them with a description as a feed post. The files list is the shared state. Picks handled
 * in onActivityResult append to it, and the delete button removes the entry at the slider's
 * current position. addSliders rebuilds the slider from the list, so list order and slider order
 * must stay aligned. Sending gives each file a key "image_<index>", puts the keys in the post and
 * the files in the upload map, and closes the screen once the API callback runs.
 */
package nl.ralrono.core.controller.feed

import android.Manifest
import android.annotation.SuppressLint
import android.content.Intent
import android.content.res.Resources
import android.graphics.Bitmap
import android.os.Bundle
import android.util.DisplayMetrics
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.request.RequestOptions
import com.bumptech.glide.request.target.SimpleTarget
import com.bumptech.glide.request.transition.Transition
import kotlinx.android.synthetic.main.feed_add_screen.*
import nl.ralrono.R
import nl.ralrono.core.api.CoreApi
import nl.ralrono.core.helper.pxToDp
import nl.ralrono.core.helper.showCustomDelayedSnackbar
import nl.ralrono.core.helper.showCustomSnackbar
import nl.ralrono.core.model.FeedItemToSend
import nl.wemamobile.model.DefaultData
import nl.wemamobile.model.LocalFile
import nl.wemamobile.view.CustomSlider
import nl.wemamobile.wemalibrary.ApplicationActivity
import nl.wemamobile.wemalibrary.DialogHelper
import nl.wemamobile.wemalibrary.FileHelper
import nl.wemamobile.wemalibrary.INFO
import nl.wemamobile.wemalibrary.SUCCESS
import nl.wemamobile.wemalibrary.globalContext
import nl.wemamobile.wemalibrary.isNotEmpty
import nl.wemamobile.wemalibrary.showSnackbar
import pl.aprilapps.easyphotopicker.ChooserType
import pl.aprilapps.easyphotopicker.DefaultCallback
import pl.aprilapps.easyphotopicker.EasyImage
import pl.aprilapps.easyphotopicker.MediaFile
import pl.aprilapps.easyphotopicker.MediaSource

class AddPostScreen : ApplicationActivity() {

    /**
     * Picked images in slider order, so index i here matches slider position i.
     */
    var files = mutableListOf<LocalFile>()

    /**
     * Single-pick chooser that offers camera and gallery and does not copy picks to the public
     * gallery folder.
     */
    var easyImage = EasyImage.Builder(globalContext)
        .setCopyImagesToPublicGalleryFolder(false)
        .setChooserType(ChooserType.CAMERA_AND_GALLERY)
        .allowMultiple(false)
        .build()

    override fun onCreate(savedInstanceState: Bundle?)
    {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.feed_add_screen)
        setupToolbar(findViewById(R.id.toolbar))
        title = ""

        logo.visibility = View.GONE
        custom_title.visibility = View.VISIBLE
        custom_title.text = "Personeelsfeed"
        showBackButton()

        image_btn.setOnClickListener {

            // The check runs before the pick, so sizes 0, 1 and 2 open the chooser and the list
            // can reach three; at three the snackbar is shown instead.
            if (files.size<=2) {

                // The chooser opens only when the permission callback reports them granted;
                // otherwise nothing is shown.
                globalContext.checkPersmissions(listOf(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE)) { granted ->
                    if (granted) {

                        easyImage.openChooser(this)
                    }
                }
            }
            else
            {
                showCustomSnackbar("Maximaal aantal bestanden geselecteerd", INFO)
            }
        }

        delete_btn.setOnClickListener {
            // The file is removed at the slider's current position before the slide at that same
            // position is removed, keeping both sequences aligned.
            files.removeAt(slider.currentPosition)
            slider.removeSliderAt(slider.currentPosition)
            // Hiding the slider when the last image is gone means the next pick counts as a first
            // image again and re-sizes the slider.
            if (files.isEmpty())
            {
                slider.visibility = View.GONE
            }
        }

        send_btn.setOnClickListener {

            if (files.isEmpty())
            {
                showSnackbar("Selecteer tenminste 1 afbeelding", INFO)
                return@setOnClickListener
            }

            // With an empty description the click does nothing and shows no message.
            if (description_field.isNotEmpty())
            {
                DialogHelper.showProgressDialog()

                val uploadFiles = hashMapOf<String, LocalFile>()
                val feedImages = arrayListOf<String>()

                // Two files give the keys image_0 and image_1, and the same key names an image in
                // the post body and its file in the upload map.
                files.forEachIndexed { index, file ->
                    feedImages.add("image_$index")
                    uploadFiles["image_$index"] = file
                }

                val feedItem = FeedItemToSend(DefaultData("", description_field.text.toString()), DefaultData("", feedImages))

                // The screen finishes only inside this callback, so when it closes depends on when
                // CoreApi invokes it.
                CoreApi.addFeedItem(feedItem, uploadFiles) {

                    showCustomDelayedSnackbar("Uw bijdrage is ingestuurd!", SUCCESS)

                    finish()
                }
            }
        }

    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {

        super.onActivityResult(requestCode, resultCode, data)

        easyImage.handleActivityResult(requestCode, resultCode, data, globalContext, object : DefaultCallback() {

            @SuppressLint("CheckResult")
            override fun onMediaFilesPicked(imageFiles: Array<MediaFile>, source: MediaSource) {

                if (imageFiles.isNotEmpty())
                {
                    // Only the first image is decoded to size the slider, and later images keep
                    // the height set from it.
                    if (files.isEmpty()) {

                        Glide.with(globalContext)
                            .asBitmap()
                            .load(imageFiles[0].file.absoluteFile)
                            .apply(RequestOptions.diskCacheStrategyOf(DiskCacheStrategy.ALL))
                            .into(object : SimpleTarget<Bitmap>() {
                                override fun onResourceReady(bitmap: Bitmap, transition: Transition<in Bitmap>?) {
                                    val imageWidth = bitmap.width
                                    val imageHeight = bitmap.height

                                    // Converts the bitmap's pixel width to dp using the system
                                    // display density.
                                    val widthDp = (imageWidth / Resources.getSystem().displayMetrics.density).toInt()
                                    if (imageHeight > imageWidth) { // Portrait

                                        slider.layoutParams = LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 250.pxToDp())
                                    }
                                    else { // Landscape
                                        val metrics = DisplayMetrics()
                                        windowManager.defaultDisplay.getMetrics(metrics)

                                        val heightDp = (imageHeight / Resources.getSystem().displayMetrics.density).toInt()
                                        // Scales the height so the image fills the screen width at
                                        // its aspect ratio. A 1200x800 bitmap at density 2 gives
                                        // 600 and 400 dp, and on a 1080-pixel-wide screen the
                                        // height is 400*1080/600 = 720 pixels.
                                        val height = heightDp*metrics.widthPixels/widthDp
                                        slider.layoutParams = LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height)
                                    }

                                    // For the first image the file is added only after Glide
                                    // delivers the bitmap, so the slider appears once loading
                                    // finishes.
                                    files.add(LocalFile(imageFiles[0].file.path, FileHelper.getByteArrayFromBitmap(imageFiles[0].file.absolutePath)))
                                    addSliders()
                                    slider.visibility = View.VISIBLE
                                }
                            })
                    }
                    else
                    {
                        files.add(LocalFile(imageFiles[0].file.path, FileHelper.getByteArrayFromBitmap(imageFiles[0].file.absolutePath)))
                        addSliders()
                    }
                }
            }
        })
    }

    /**
     * Clears the slider and re-adds every slide from files, so slider positions match list indices
     * after each addition.
     */
    private fun addSliders() {
        slider.removeAllSliders()
        files.forEach {
            slider.addSlider(CustomSlider().image(it.fileName))
        }
    }
}
