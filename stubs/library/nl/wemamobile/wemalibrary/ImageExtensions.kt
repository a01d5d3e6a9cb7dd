// Stand-in for the in-house library (nl.wemamobile): image loading through Glide and a full-screen image view.
package nl.wemamobile.wemalibrary

import android.app.Dialog
import android.graphics.Bitmap
import android.graphics.Color
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.viewpager.widget.PagerAdapter
import androidx.viewpager.widget.ViewPager
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import nl.wemamobile.api.Router

// url is a web address or a local file path
fun ImageView.loadImage(url: String) {
    Glide.with(this).load(url).into(this)
}

fun ImageView.loadImage(drawable: Int) {
    Glide.with(this).load(drawable).into(this)
}

@JvmName("loadImageOf")
fun loadImage(view: ImageView, url: String) = view.loadImage(url)

@JvmName("loadImageOf")
fun loadImage(view: ImageView, drawable: Int) = view.loadImage(drawable)

@JvmName("loadImageOf")
fun loadImage(view: ImageView, bitmap: Bitmap) {
    Glide.with(view).load(bitmap).into(view)
}

fun ImageView.loadRoundedImage(url: String) {
    Glide.with(this).load(url).circleCrop().into(this)
}

fun ImageView.loadRoundedImage(drawable: Int) {
    Glide.with(this).load(drawable).circleCrop().into(this)
}

@JvmName("loadRoundedImageOf")
fun loadRoundedImage(view: ImageView, url: String) = view.loadRoundedImage(url)

@JvmName("loadRoundedImageOf")
fun loadRoundedImage(view: ImageView, drawable: Int) = view.loadRoundedImage(drawable)

fun ImageView.loadRadiusImage(url: String, radiusPx: Int) {
    Glide.with(this).load(url).transform(CenterCrop(), RoundedCorners(radiusPx)).into(this)
}

// shows the images (media paths or full URLs) full screen, one page each; a tap closes it
fun View.openFullScreen(images: List<String>) = openFullScreen(this, images)

@JvmName("openFullScreenOf")
fun openFullScreen(view: View, images: List<String>) {
    val dialog = Dialog(view.context, android.R.style.Theme_Black_NoTitleBar_Fullscreen)
    val pager = ViewPager(view.context)
    pager.setBackgroundColor(Color.BLACK)
    pager.adapter = object : PagerAdapter() {
        override fun getCount(): Int = images.size

        override fun isViewFromObject(view: View, item: Any): Boolean = view === item

        override fun instantiateItem(container: ViewGroup, position: Int): Any {
            val image = ImageView(container.context)
            image.scaleType = ImageView.ScaleType.FIT_CENTER
            image.setOnClickListener { dialog.dismiss() }
            container.addView(image, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
            image.loadImage(Router.getMediaUrl(images[position]))
            return image
        }

        override fun destroyItem(container: ViewGroup, position: Int, item: Any) {
            container.removeView(item as View)
        }
    }
    dialog.setContentView(pager)
    dialog.show()
}
