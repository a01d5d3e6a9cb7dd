/*
 * Shows one notification in full: its images, title, readable publish date and HTML description.
 * The notification does not come through the Intent. onCreate reads it from
 * CoreDataStorage.passedIntentData, which MessageAdapter sets just before starting this activity.
 * onCreate then reports it through CoreApi.readNotification, without waiting for a result, before
 * setupDetail fills the views.
 */
package nl.ralrono.core.controller.message

import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.appcompat.widget.Toolbar

import com.glide.slider.library.SliderLayout
import com.glide.slider.library.slidertypes.BaseSliderView

import nl.ralrono.R
import nl.ralrono.core.api.CoreApi
import nl.ralrono.core.helper.CoreDataStorage
import nl.ralrono.core.model.Notification
import nl.wemamobile.api.Router
import nl.wemamobile.view.CustomSlider
import nl.wemamobile.wemalibrary.ApplicationActivity
import nl.wemamobile.wemalibrary.fromHtml
import nl.wemamobile.wemalibrary.loadImage
import nl.wemamobile.wemalibrary.openFullScreen
import nl.wemamobile.wemalibrary.toReadableDate

class MessageDetail: ApplicationActivity()
{
    /**
     * Set once in onCreate before setupDetail reads it; any access before that throws.
     */
    lateinit var notification: Notification

    override fun onCreate(savedInstanceState: Bundle?)
    {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.message_detail)
        setupToolbar(findViewById<Toolbar>(R.id.toolbar))

        findViewById<Toolbar>(R.id.toolbar).findViewById<ImageView>(R.id.logo).visibility = View.GONE
        showBackButton()
        title = ""

        // The cast throws if passedIntentData is null or holds another type, so this screen works
        // only after it has been set to a Notification.
        notification = CoreDataStorage.passedIntentData as Notification

        // Read the current notification in server
        CoreApi.readNotification(notification._id)

        // Setup the detail view with the correct data
        setupDetail()
    }


////////////////// MARK: Setup detail
////////////////////////////////////////////////////////////////////////////////////////////////////

    private fun setupDetail()
    {
        // The image count picks the layout. Two or more URLs fill the slider, exactly one loads
        // into the single image view, and none hides that image view.
        if(notification.images.stringarray.isNotEmpty())
        {
            if(notification.images.stringarray.size > 1)
            {
                findViewById<SliderLayout>(R.id.slider).visibility = View.VISIBLE
                for(imageUrl in notification.images.stringarray)
                {
                    // Each URL becomes its own slide through Router.getMediaUrl. Tapping any slide
                    // opens the whole list in full screen, so three URLs give three slides and
                    // each one opens all three images.
                    findViewById<SliderLayout>(R.id.slider).addSlider(CustomSlider()
                            .image(Router.getMediaUrl(imageUrl))
                            .setOnSliderClickListener { view: BaseSliderView? ->
                                findViewById<SliderLayout>(R.id.slider).openFullScreen(notification.images.stringarray)
                            })
                }
            }
            else
            {
                findViewById<ImageView>(R.id.image).loadImage(Router.getMediaUrl(notification.images.stringarray[0]))
                findViewById<ImageView>(R.id.image).setOnClickListener {
                    findViewById<ImageView>(R.id.image).openFullScreen(notification.images.stringarray)
                }
            }
        }
        else
            findViewById<ImageView>(R.id.image).visibility = View.GONE
        findViewById<TextView>(R.id.notification_title).text = notification.title.string
        findViewById<TextView>(R.id.date).text = toReadableDate(notification.publish_datetime.string)
        findViewById<TextView>(R.id.description).text = notification.description.string.fromHtml()
    }
}
