/*
 * Shows one news item that a caller stored in CoreDataStorage.passedIntentData before starting
 * this activity. onCreate reads that item once, and setupDetail then fills the images, title, date
 * and a content list. The image area takes one of three forms: a slider for several images, a
 * single tappable image, or the app logo when there are none.
 */
package nl.ralrono.core.controller.news

import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.glide.slider.library.SliderLayout
import nl.ralrono.R
import nl.ralrono.core.helper.CoreDataStorage
import nl.ralrono.core.model.News
import nl.wemamobile.api.Router
import nl.wemamobile.view.CustomSlider
import nl.wemamobile.wemalibrary.ApplicationActivity
import nl.wemamobile.wemalibrary.DynamicContentAdapter
import nl.wemamobile.wemalibrary.globalContext
import nl.wemamobile.wemalibrary.loadImage
import nl.wemamobile.wemalibrary.openFullScreen

class NewsDetail: ApplicationActivity() {

    lateinit var news: News

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.news_detail)
        setupToolbar(findViewById<Toolbar>(R.id.toolbar))
        title = ""
        findViewById<View>(R.id.toolbar).findViewById<ImageView>(R.id.logo).visibility = View.GONE

        showBackButton()

        // The cast throws if the stored value is null or not a News, so it must be set before this
        // activity is started.
        news = CoreDataStorage.passedIntentData as News

        setupDetail()
    }

    private fun setupDetail() {
        if (news.image_slider.stringarray.isNotEmpty()) {
            // With two or more images, each one becomes a slide. Tapping any slide opens the whole
            // image list full screen, launched from the plain image view.
            if (news.image_slider.stringarray.size > 1) {
                findViewById<SliderLayout>(R.id.slider).visibility = View.VISIBLE
                news.image_slider.stringarray.forEach {
                    findViewById<SliderLayout>(R.id.slider).addSlider(CustomSlider().image(Router.getMediaUrl(it)).setOnSliderClickListener {
                        findViewById<ImageView>(R.id.image).openFullScreen(news.image_slider.stringarray)
                    }
                    )
                }
            } else {
                // A single image is shown directly, and taps on it are taken by the overlay view.
                findViewById<ImageView>(R.id.image).loadImage(Router.getMediaUrl(news.image_slider.stringarray[0]))
                findViewById<View>(R.id.overlay).setOnClickListener {
                    findViewById<ImageView>(R.id.image).openFullScreen(news.image_slider.stringarray)
                }
            }
        } else {
            // With no images, the bundled logo drawable is shown instead.
            findViewById<ImageView>(R.id.image).loadImage(R.drawable.logo)
        }

        findViewById<TextView>(R.id.news_title).text = news.title.string
        findViewById<TextView>(R.id.date).text = news.publish_datetime.string

        findViewById<RecyclerView>(R.id.content).layoutManager = LinearLayoutManager(globalContext)
        // The article body is rendered by DynamicContentAdapter from the item's dynamic content
        // list.
        findViewById<RecyclerView>(R.id.content).adapter = DynamicContentAdapter(news.dynamic_content.content)

    }

}
