// Stand-in for the in-house library (nl.wemamobile): a slide that shows one image.
package nl.wemamobile.view

import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import androidx.appcompat.widget.AppCompatImageView
import com.glide.slider.library.slidertypes.BaseSliderView
import nl.wemamobile.wemalibrary.globalContext

class CustomSlider : BaseSliderView(globalContext) {

    override fun getView(): View {
        val frame = FrameLayout(context)
        val target = AppCompatImageView(context)
        target.scaleType = ImageView.ScaleType.CENTER_CROP
        frame.addView(target, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        bindEventAndShow(frame, target)
        return frame
    }
}
