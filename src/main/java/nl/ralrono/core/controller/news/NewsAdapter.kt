/*
 * Binds the news list in CoreDataStorage.news to a RecyclerView. Unless isSearching is set, the
 * first row is a header that also shows weather and traffic from CoreDataStorage.trafficInfo.
 * getItemViewType picks the row kind, onCreateViewHolder inflates the matching layout, and
 * onBindViewHolder fills the row from the shared storage. Tapping a row stores that item in
 * CoreDataStorage.passedIntentData and starts NewsDetail, which reads it back.
 */
package nl.ralrono.core.controller.news

import android.content.Intent
import android.util.DisplayMetrics
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import kotlin.math.roundToInt
import nl.ralrono.R
import nl.ralrono.core.helper.CoreDataStorage
import nl.ralrono.core.helper.navController
import nl.wemamobile.api.Router
import nl.wemamobile.wemalibrary.globalContext
import nl.wemamobile.wemalibrary.loadImage
import nl.wemamobile.wemalibrary.loadRadiusImage

class NewsAdapter(): RecyclerView.Adapter<NewsAdapter.ViewHolder>() {

    /**
     * When true, every row uses the DEFAULT layout, so position 0 is no longer a header.
     */
    var isSearching = false
    val HEADER = 1
    val DEFAULT = 2

    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        internal var title: TextView
        internal var date: TextView?
        internal var content: TextView?
        internal var image: ImageView

        init {
            title = itemView.findViewById<TextView>(R.id.title_)
            date = itemView.findViewById<TextView>(R.id.date)
            content = itemView.findViewById<TextView>(R.id.content)
            image = itemView.findViewById<ImageView>(R.id.image)
        }
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.title.text = CoreDataStorage.news[holder.adapterPosition].title.string

        // The image, and for the header the weather and traffic fields, are set only when the item
        // has at least one image; only the first image is loaded.
        if (CoreDataStorage.news[position].image_slider.stringarray.isNotEmpty()) {
            // Non-header rows get an 8dp corner radius converted to pixels as 8 * densityDpi /
            // DENSITY_DEFAULT (160), so at 480 dpi the radius is 8 * 3 = 24 px.
            if (getItemViewType(position) != HEADER) {
                // Corner radius of 8dp converted to pixels
                holder.image.loadRadiusImage(
                    Router.getMediaUrl(CoreDataStorage.news[position].image_slider.stringarray[0]),
                    (8 * (globalContext.resources.displayMetrics.densityDpi.toFloat() / DisplayMetrics.DENSITY_DEFAULT)).roundToInt())
            } else {
                // The header image is loaded without rounded corners.
                holder.image.loadImage(
                    Router.getMediaUrl(CoreDataStorage.news[position].image_slider.stringarray[0]))

                // The header row also shows the current weather and traffic summary
                holder.itemView.findViewById<ImageView>(R.id.imageView7).loadImage(
                    CoreDataStorage.trafficInfo.weather.icon.replace("http:","https:"))

                // Shows the temperature and the label joined by a single space.
                holder.itemView.findViewById<TextView>(R.id.weather).text = CoreDataStorage.trafficInfo.weather.temp + " " + CoreDataStorage.trafficInfo.weather.label
                holder.itemView.findViewById<TextView>(R.id.traffic_info).text = CoreDataStorage.trafficInfo.traffic_total_jams
                // Tapping the traffic summary navigates to the traffic screen through the shared
                // navController.
                holder.itemView.findViewById<TextView>(R.id.traffic_info).setOnClickListener {
                    navController.navigate(R.id.trafficScreen)
                }
            }
        }

        holder.date!!.text = CoreDataStorage.news[position].publish_datetime.string
        // The handler reads adapterPosition at tap time, not the bound position. The item must be
        // stored before NewsDetail starts, because its onCreate reads passedIntentData.
        holder.itemView.setOnClickListener {
            CoreDataStorage.passedIntentData = CoreDataStorage.news[holder.adapterPosition]
            globalContext.startActivity(Intent(globalContext, NewsDetail::class.java))
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        if (viewType != HEADER) {
            return ViewHolder(LayoutInflater.from(globalContext).inflate(R.layout.news_overview_item, parent, false))
        } else {
            return ViewHolder(LayoutInflater.from(globalContext).inflate(R.layout.news_overview_header, parent, false))
        }
    }

    override fun getItemCount(): Int {
        return CoreDataStorage.news.size
    }

    /**
     * With search off, position 0 gives HEADER and every later position gives DEFAULT; with search
     * on, all positions give DEFAULT.
     */
    override fun getItemViewType(position: Int): Int {
        return if (isSearching) {
            DEFAULT
        } else {
            if (position == 0) {
                HEADER
            } else {
                DEFAULT
            }
        }
    }

}
