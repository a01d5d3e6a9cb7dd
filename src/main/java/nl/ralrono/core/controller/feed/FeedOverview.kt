/*
 * Shows the employee feed as a list, with pull-to-refresh and a button that opens AddPostScreen.
 * Each load goes through refreshData: CoreApi.getEmployeeFeed is called behind a progress dialog,
 * and its callback starts image loading and installs a new FeedAdapter over the shared
 * CoreDataStorage.employeeFeed. Images land on those same FeedItem objects later, so rows show
 * them when they are next bound, such as after the redraw in onResume.
 */
package nl.ralrono.core.controller.feed

import android.content.Intent
import android.graphics.Bitmap
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.request.RequestOptions
import com.bumptech.glide.request.target.SimpleTarget
import com.bumptech.glide.request.transition.Transition

import nl.ralrono.R
import nl.ralrono.core.api.CoreApi
import nl.ralrono.core.helper.CoreDataStorage
import nl.ralrono.core.model.FeedItem
import nl.wemamobile.api.Router
import nl.wemamobile.wemalibrary.ApplicationFragment
import nl.wemamobile.wemalibrary.DialogHelper
import nl.wemamobile.wemalibrary.globalContext

class FeedOverview: ApplicationFragment() {
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // No parent is passed, so the layout attributes on the root of feed_overview are not
        // applied against the container.
        return globalContext.layoutInflater.inflate(R.layout.feed_overview, null)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        globalContext.findViewById<TextView>(R.id.custom_title).text = "Personeelsfeed"
        globalContext.showBackButton()

        // This runs every time the view is created, so a recreated view reloads the feed.
        refreshData()

        view.findViewById<SwipeRefreshLayout>(R.id.swipe_refresh_layout).setOnRefreshListener {
            refreshData()
        }

        view.findViewById<ImageView>(R.id.add_post_btn).setOnClickListener {
            globalContext.startActivity(Intent(globalContext, AddPostScreen::class.java))
        }
    }


    private fun refreshData() {
        DialogHelper.showProgressDialog()

        CoreApi.getEmployeeFeed  {
            // The screen may have been left meanwhile; then only the progress dialog is closed.
            view?.findViewById<SwipeRefreshLayout>(R.id.swipe_refresh_layout)?.isRefreshing = false
            DialogHelper.hideProgressDialog()
            // Returning here keeps the view!! calls in setupList from throwing when the screen is
            // gone.
            if (view == null) return@getEmployeeFeed

            // Image requests finish later and only set bitmap on each FeedItem; the list does not
            // redraw for them here.
            fetchBitmaps()
            setupList()
        }
    }


    private fun setupList() {
        view!!.findViewById<RecyclerView>(R.id.feed_list).layoutManager = LinearLayoutManager(globalContext)
        view!!.findViewById<RecyclerView>(R.id.feed_list).adapter = FeedAdapter()

    }

    private fun fetchBitmaps() {
        for (feedItem in CoreDataStorage.employeeFeed) {
            // Only the first attachment entry is loaded, and items without attachments keep
            // whatever bitmap they already had.
            if(feedItem.attachment.stringarray.isNotEmpty()) {
                Glide
                    .with(globalContext)
                    .asBitmap()
                    .load(Router.getMediaUrl(feedItem.attachment.stringarray[0]))
                    .apply(RequestOptions.diskCacheStrategyOf(DiskCacheStrategy.ALL))
                    .into(object : SimpleTarget<Bitmap>() {
                        override fun onResourceReady(bitmap: Bitmap, transition: Transition<in Bitmap>?) {
                            feedItem.bitmap = bitmap
                        }
                    })
            }
        }
    }

    override fun onResume() {
        super.onResume()

        // On the first resume the feed has not loaded yet, so the adapter is null and the safe
        // call skips the redraw.
        view!!.findViewById<RecyclerView>(R.id.feed_list).adapter?.notifyDataSetChanged()
    }
}
