/*
 * Shows the shared CoreDataStorage.employeeFeed list as feed rows: author avatar, name,
 * description, date, like count and reaction count, plus a like toggle and any image attachments.
 * Every bind reads the item at its index in that list, and click handlers write back to the same
 * list. The first attachment is fetched once as a Bitmap through Glide and cached on the feed
 * item, and setupImage uses it to pick and size either a single image view or a slider for several
 * images. Row and slide clicks store the item in CoreDataStorage.passedIntentData and then start
 * FeedDetail.
 */
package nl.ralrono.core.controller.feed

import android.content.Intent
import android.content.res.Resources
import android.graphics.Bitmap
import android.util.DisplayMetrics
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions
import com.bumptech.glide.request.RequestOptions
import com.bumptech.glide.request.target.SimpleTarget
import com.bumptech.glide.request.transition.DrawableCrossFadeFactory
import com.bumptech.glide.request.transition.Transition
import com.glide.slider.library.SliderLayout
import nl.ralrono.R
import nl.ralrono.core.api.CoreApi
import nl.ralrono.core.helper.CoreDataStorage
import nl.ralrono.core.helper.pxToDp
import nl.ralrono.core.view.CustomFeedSlider
import nl.wemamobile.api.Router
import nl.wemamobile.wemalibrary.getHours
import nl.wemamobile.wemalibrary.globalContext
import nl.wemamobile.wemalibrary.loadImage
import nl.wemamobile.wemalibrary.loadRoundedImage
import nl.wemamobile.wemalibrary.toReadableDate

/**
 * The adapter holds no data of its own. Item count and every bind read
 * CoreDataStorage.employeeFeed directly, so a change to that list needs a RecyclerView notify call
 * before the rows match it.
 */
class FeedAdapter : RecyclerView.Adapter<FeedAdapter.ViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): FeedAdapter.ViewHolder {
        // attachToRoot is false because RecyclerView attaches the item view itself; the parent is
        // passed only so the layout params from the XML are applied.
        val view = globalContext.layoutInflater.inflate(R.layout.feed_overview_item, parent, false)
        return FeedAdapter.ViewHolder(view)
    }

    /**
     * Holders are recycled, so each branch below sets every state it touches, such as colour,
     * drawable and tint, for both outcomes. Otherwise values from the item shown before would stay
     * visible.
     */
    override fun onBindViewHolder(holder: FeedAdapter.ViewHolder, position: Int) {

        // The avatar is the first entry of the profile image array, turned into a URL by
        // Router.getMediaUrl. An empty array falls back to the placeholder drawable.
        if (CoreDataStorage.employeeFeed[position].created_by_profile_img.stringarray.isNotEmpty()) holder.itemView.findViewById<ImageView>(R.id.imageView8).loadRoundedImage(Router.getMediaUrl(CoreDataStorage.employeeFeed[position].created_by_profile_img.stringarray[0]))
        else holder.itemView.findViewById<ImageView>(R.id.imageView8).loadRoundedImage(R.drawable.user_placeholder)

        holder.itemView.findViewById<TextView>(R.id.employee_name).text = CoreDataStorage.employeeFeed[position].created_by.string
        holder.itemView.findViewById<TextView>(R.id.post_desc).text = CoreDataStorage.employeeFeed[position].description.string
        // Joins the readable date and the hour with the literal word "om".
        holder.itemView.findViewById<TextView>(R.id.post_date).text = "${CoreDataStorage.employeeFeed[position].date_created.string.toReadableDate()} om ${CoreDataStorage.employeeFeed[position].date_created.string.getHours()}"
        holder.itemView.findViewById<TextView>(R.id.likes).text = CoreDataStorage.employeeFeed[position].like_count.toString()
        // The comment count is the number of entries in reaction.data, not a stored counter.
        holder.itemView.findViewById<TextView>(R.id.comments).text = CoreDataStorage.employeeFeed[position].reaction.data.size.toString()

       // The liked look is primary colour with the filled icon, and the unliked look is light grey
       // with the outlined icon. The click listener below repeats these same three steps when it
       // flips the state.
       if (CoreDataStorage.employeeFeed[position].liked_by_me) {
            holder.itemView.findViewById<TextView>(R.id.likes).setTextColor(ContextCompat.getColor(globalContext, R.color.colorPrimary))
            holder.itemView.findViewById<ImageView>(R.id.like_icon).loadImage(R.drawable.like_filled)
            holder.itemView.findViewById<ImageView>(R.id.like_icon).setColorFilter(ContextCompat.getColor(globalContext, R.color.colorPrimary), android.graphics.PorterDuff.Mode.SRC_IN)
        }
        else {
            holder.itemView.findViewById<TextView>(R.id.likes).setTextColor(ContextCompat.getColor(globalContext, R.color.lightestGrey))
            holder.itemView.findViewById<ImageView>(R.id.like_icon).loadImage(R.drawable.like_outlined)
            holder.itemView.findViewById<ImageView>(R.id.like_icon).setColorFilter(ContextCompat.getColor(globalContext, R.color.lightestGrey), android.graphics.PorterDuff.Mode.SRC_IN)
        }

        // Reads holder.adapterPosition at click time rather than the bound position, so it acts on
        // the item the recycled holder shows now. The local flag, the count and the row are
        // updated before the API call. The callbacks given to CoreApi are empty, so the row
        // reflects only the local change.
        holder.itemView.findViewById<ImageView>(R.id.like_icon).setOnClickListener {
            if (CoreDataStorage.employeeFeed[holder.adapterPosition].liked_by_me) {

                CoreDataStorage.employeeFeed[holder.adapterPosition].liked_by_me = false
                // For example, a liked item with like_count 5 becomes unliked with 4, and the text
                // shows "4" at once.
                CoreDataStorage.employeeFeed[holder.adapterPosition].like_count = CoreDataStorage.employeeFeed[holder.adapterPosition].like_count - 1
                holder.itemView.findViewById<TextView>(R.id.likes).text = CoreDataStorage.employeeFeed[holder.adapterPosition].like_count.toString()

                holder.itemView.findViewById<TextView>(R.id.likes).setTextColor(ContextCompat.getColor(globalContext, R.color.lightestGrey))
                holder.itemView.findViewById<ImageView>(R.id.like_icon).loadImage(R.drawable.like_outlined)
                holder.itemView.findViewById<ImageView>(R.id.like_icon).setColorFilter(ContextCompat.getColor(globalContext, R.color.lightestGrey), android.graphics.PorterDuff.Mode.SRC_IN)

                CoreApi.unlikeEmployeeFeed(CoreDataStorage.employeeFeed[holder.adapterPosition]._id) {
                }

            }
            else {
                CoreDataStorage.employeeFeed[holder.adapterPosition].liked_by_me = true
                CoreDataStorage.employeeFeed[holder.adapterPosition].like_count = CoreDataStorage.employeeFeed[holder.adapterPosition].like_count + 1
                holder.itemView.findViewById<TextView>(R.id.likes).text = CoreDataStorage.employeeFeed[holder.adapterPosition].like_count.toString()

                holder.itemView.findViewById<TextView>(R.id.likes).setTextColor(ContextCompat.getColor(globalContext, R.color.colorPrimary))
                holder.itemView.findViewById<ImageView>(R.id.like_icon).loadImage(R.drawable.like_filled)
                holder.itemView.findViewById<ImageView>(R.id.like_icon).setColorFilter(ContextCompat.getColor(globalContext, R.color.colorPrimary), android.graphics.PorterDuff.Mode.SRC_IN)

                CoreApi.likeEmployeeFeed(CoreDataStorage.employeeFeed[holder.adapterPosition]._id) {
                }
            }
        }

        // With attachments, a bitmap already cached on the item is reused; otherwise it is fetched
        // first. Both paths end in setupImage. Without attachments, both the slider and the single
        // image view are removed from the layout.
        if (CoreDataStorage.employeeFeed[position].attachment.stringarray.isNotEmpty()) {
            if (CoreDataStorage.employeeFeed[position].bitmap != null) setupImage(CoreDataStorage.employeeFeed[position].bitmap!!, position, holder)
            else fetchBitmap(position, holder)
        }
        else {
            holder.itemView.findViewById<SliderLayout>(R.id.slider).visibility = View.GONE
            holder.itemView.findViewById<ImageView>(R.id.imageView7).visibility = View.GONE
        }

        // The item is handed to the detail screen through the shared passedIntentData field, not
        // through the Intent, so the field is set before the activity is started.
        holder.itemView.setOnClickListener {
            CoreDataStorage.passedIntentData = CoreDataStorage.employeeFeed[holder.adapterPosition]
            globalContext.startActivity(Intent(globalContext, FeedDetail::class.java))
        }
    }

    /**
     * Loads the first attachment as a raw Bitmap into a SimpleTarget rather than straight into a
     * view, so that its width and height can decide the layout. DiskCacheStrategy.ALL keeps both
     * the source and the decoded result on disk.
     */
    private fun fetchBitmap(position: Int, holder: FeedAdapter.ViewHolder) {

        Glide.with(globalContext)
                .asBitmap()
                .load(Router.getMediaUrl(CoreDataStorage.employeeFeed[position].attachment.stringarray[0]))
                .apply(RequestOptions.diskCacheStrategyOf(DiskCacheStrategy.ALL))
                .into(object: SimpleTarget<Bitmap>() {
                    override fun onResourceReady(bitmap: Bitmap, transition: Transition<in Bitmap>?) {
                        // The item is found by the position captured when the request started; the
                        // row is filled only while the holder still shows that item.
                        CoreDataStorage.employeeFeed[position].bitmap = bitmap
                        if (holder.adapterPosition == position) setupImage(bitmap, position, holder)
                    }
                })
    }

    /**
     * An image counts as portrait only when it is taller than it is wide, so a square image takes
     * the landscape path. Both views are first hidden while keeping their layout space, and then
     * only the one in use is made visible.
     */
    private fun setupImage(bitmap: Bitmap, position: Int, holder: FeedAdapter.ViewHolder) {

            val isPortrait = bitmap.height > bitmap.width

            holder.itemView.findViewById<SliderLayout>(R.id.slider).visibility = View.INVISIBLE
            holder.itemView.findViewById<ImageView>(R.id.imageView7).visibility = View.INVISIBLE

            // A single attachment goes to imageView7. A portrait image gets a fixed height of
            // 250.pxToDp(), and a landscape image wraps its content.
            if (CoreDataStorage.employeeFeed[position].attachment.stringarray.size == 1) {
                if (isPortrait) holder.itemView.findViewById<ImageView>(R.id.imageView7).layoutParams = androidx.constraintlayout.widget.ConstraintLayout.LayoutParams(androidx.constraintlayout.widget.ConstraintLayout.LayoutParams.MATCH_PARENT, 250.pxToDp())
                else holder.itemView.findViewById<ImageView>(R.id.imageView7).layoutParams = androidx.constraintlayout.widget.ConstraintLayout.LayoutParams(androidx.constraintlayout.widget.ConstraintLayout.LayoutParams.MATCH_PARENT, androidx.constraintlayout.widget.ConstraintLayout.LayoutParams.WRAP_CONTENT)

                holder.itemView.findViewById<ImageView>(R.id.imageView7).visibility = View.VISIBLE

                // Shows the cached bitmap through Glide with a cross-fade instead of setting it on
                // the view directly.
                val factory = DrawableCrossFadeFactory.Builder().setCrossFadeEnabled(true).build()
                Glide.with(globalContext)
                        .load(bitmap)
                        .transition(DrawableTransitionOptions.withCrossFade(factory))
                        .into(holder.itemView.findViewById(R.id.imageView7))
            }
            else {
                // With two or more attachments the slider is used. Its height is worked out from
                // the first attachment's bitmap and applies to every slide.
                holder.itemView.findViewById<SliderLayout>(R.id.slider).visibility = View.VISIBLE

                // Clears the slides left by the previous item bound to this recycled holder. The
                // check below then proceeds only when the slider reports no images.
                holder.itemView.findViewById<SliderLayout>(R.id.slider).removeAllSliders()

                if (holder.itemView.findViewById<SliderLayout>(R.id.slider).sliderImageCount == 0) {

                    if (isPortrait) {
                        holder.itemView.findViewById<SliderLayout>(R.id.slider).layoutParams = androidx.constraintlayout.widget.ConstraintLayout.LayoutParams(androidx.constraintlayout.widget.ConstraintLayout.LayoutParams.MATCH_PARENT, 250.pxToDp())
                        holder.itemView.findViewById<ImageView>(R.id.imageView7).layoutParams = androidx.constraintlayout.widget.ConstraintLayout.LayoutParams(androidx.constraintlayout.widget.ConstraintLayout.LayoutParams.MATCH_PARENT, 250.pxToDp())
                    }
                    else {
                        // Example: a 1080×720 bitmap at density 3 gives widthDp 360 and height
                        // 240. With a screen 1080 pixels wide, newHeight = 240 * 1080 / 360 = 720.
                        // The dp values are truncated to Int before the multiply.
                        val widthDp = (bitmap.width / Resources.getSystem().displayMetrics.density).toInt()
                        val dm = DisplayMetrics()
                        globalContext.windowManager.defaultDisplay.getMetrics(dm)

                        // Scale the height to the screen width, keeping the image's aspect ratio
                        val newHeight = (bitmap.height / Resources.getSystem().displayMetrics.density).toInt() * dm.widthPixels / widthDp

                        holder.itemView.findViewById<SliderLayout>(R.id.slider).layoutParams = androidx.constraintlayout.widget.ConstraintLayout.LayoutParams(androidx.constraintlayout.widget.ConstraintLayout.LayoutParams.MATCH_PARENT, newHeight)
                        holder.itemView.findViewById<ImageView>(R.id.imageView7).layoutParams = androidx.constraintlayout.widget.ConstraintLayout.LayoutParams(androidx.constraintlayout.widget.ConstraintLayout.LayoutParams.MATCH_PARENT, newHeight)

                    }

                    // Adds one slide per attachment URL, the first one included. Clicking a slide
                    // opens the detail screen in the same way as a row click, using the holder's
                    // current position.
                    for (image in CoreDataStorage.employeeFeed[position].attachment.stringarray) {
                        holder.itemView.findViewById<SliderLayout>(R.id.slider).addSlider(CustomFeedSlider()
                                .image(Router.getMediaUrl(image))
                                .setOnSliderClickListener {
                                    CoreDataStorage.passedIntentData = CoreDataStorage.employeeFeed[holder.adapterPosition]
                                    globalContext.startActivity(Intent(globalContext, FeedDetail::class.java))
                                })
                    }
                }
            }
    }

    /**
     * The count is the size of the shared list, so the list and this value must change together.
     */
    override fun getItemCount(): Int {
        return CoreDataStorage.employeeFeed.size
    }

    /**
     * Holds no view references. Every view is found by id on each use in the methods above.
     */
    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)
}
