/*
 * Provides one page for the glide slider: getView inflates custom_slider_view with no parent,
 * finds its image view and hands both to the base class's bindEventAndShow before returning the
 * page.
 */
package nl.ralrono.core.view

import android.view.LayoutInflater
import android.view.View
import androidx.appcompat.widget.AppCompatImageView
import com.glide.slider.library.slidertypes.BaseSliderView
import nl.ralrono.R
import nl.wemamobile.wemalibrary.globalContext

class CustomFeedSlider : BaseSliderView(globalContext) {
    override fun getView(): View {
        val v: View = LayoutInflater.from(getContext()).inflate(R.layout.custom_slider_view, null)
        val target = v.findViewById<AppCompatImageView>(R.id.image_slider)
        bindEventAndShow(v, target)
        return v
    }
}
