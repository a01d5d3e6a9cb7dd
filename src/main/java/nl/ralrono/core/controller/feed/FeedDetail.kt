/*
 * Shows the detail screen for one staff feed post: author, text, date, like count, reactions and
 * any image attachments. onCreate takes the FeedItem from CoreDataStorage.passedIntentData and
 * must assign feedItem before setupDetail runs, since every setup method reads that field.
 * setupDetail fills the views and wires the like button, the reaction button and the reaction
 * list. After a reaction is posted, it runs again with the refreshed post. Likes change the local
 * item and the views before the matching CoreApi call is sent.
 */
package nl.ralrono.core.controller.feed

import android.app.Activity
import android.content.res.Resources
import android.graphics.Bitmap
import android.graphics.PorterDuff
import android.os.Bundle
import android.util.DisplayMetrics
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.core.widget.NestedScrollView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.request.RequestOptions
import com.bumptech.glide.request.target.SimpleTarget
import com.bumptech.glide.request.transition.Transition
import com.glide.slider.library.SliderLayout

import nl.ralrono.R
import nl.ralrono.core.api.CoreApi
import nl.ralrono.core.helper.CoreDataStorage
import nl.ralrono.core.helper.pxToDp
import nl.ralrono.core.helper.showCustomSnackbar
import nl.ralrono.core.model.FeedItem
import nl.wemamobile.api.Router
import nl.wemamobile.view.CustomSlider
import nl.wemamobile.wemalibrary.ApplicationActivity
import nl.wemamobile.wemalibrary.DialogHelper
import nl.wemamobile.wemalibrary.getHours
import nl.wemamobile.wemalibrary.globalContext
import nl.wemamobile.wemalibrary.INFO
import nl.wemamobile.wemalibrary.loadImage
import nl.wemamobile.wemalibrary.loadRoundedImage
import nl.wemamobile.wemalibrary.openFullScreen
import nl.wemamobile.wemalibrary.toReadableDate

class FeedDetail: ApplicationActivity() {


    /**
     * The post being shown. It is set in onCreate and replaced after a reaction is posted, so
     * reading it before onCreate throws.
     */
    lateinit var feedItem: FeedItem

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.feed_detail)
        // passedIntentData must hold a FeedItem when this screen opens; otherwise the cast throws
        // and onCreate fails.
        feedItem = CoreDataStorage.passedIntentData as FeedItem

        setupToolbar(findViewById(R.id.toolbar))
        // The default title is blanked and the logo hidden so that the toolbar shows only the
        // custom_title text.
        title = ""
        findViewById<ImageView>(R.id.logo).visibility = View.GONE
        findViewById<TextView>(R.id.custom_title).visibility = View.VISIBLE
        findViewById<TextView>(R.id.custom_title).text = "Personeelsfeed"
        showBackButton()
        setupDetail()

    }

    
    /**
     * Runs from onCreate and again after each posted reaction, so every view it sets is
     * overwritten with the current feedItem. The comment count is the size of the reaction list
     * held in the item, not a separate counter.
     */
    internal fun setupDetail(){

        findViewById<TextView>(R.id.employee_name).text = feedItem.created_by.getString()
        findViewById<TextView>(R.id.post_desc).text = feedItem.description.getString()
        // The date line joins the toReadableDate and getHours results of the same date string with
        // " om " between them.
        findViewById<TextView>(R.id.post_date).text = feedItem.date_created.getString()
            .toReadableDate() + " om " + feedItem.date_created.getString().getHours()
        findViewById<TextView>(R.id.likes).text = feedItem.like_count.toString()
        findViewById<TextView>(R.id.comments).text = feedItem.reaction.data.size.toString()

        // The first profile image entry is used when one exists; an empty array falls back to the
        // placeholder drawable.
        if(feedItem.created_by_profile_img.getStringarray().isNotEmpty()){
            loadRoundedImage(findViewById(R.id.imageView8), Router.getMediaUrl(feedItem.created_by_profile_img.getStringarray()[0]))
        }else{
            loadRoundedImage(findViewById(R.id.imageView8), R.drawable.user_placeholder)
        }
        // setupImages reads index 0 of the attachments, so it is only called when at least one
        // attachment exists.
        if(feedItem.attachment.getStringarray().isNotEmpty()){
            setupImages()
        }

        setupReactionListener()
        setupLikeListener()
        setupReactionList()
    }
    
    private fun setupImages(){


        // The first attachment is fetched as a Bitmap so its pixel size is known before the image
        // view or slider is sized. DiskCacheStrategy.ALL keeps it in Glide's disk cache for later
        // loads.
        Glide.with(globalContext)
                .asBitmap()
                .load(Router.getMediaUrl(feedItem.attachment.getStringarray()[0]))
                .apply(RequestOptions.diskCacheStrategyOf(DiskCacheStrategy.ALL))
                .into(object : SimpleTarget<Bitmap>() {
                    override fun onResourceReady(resource: Bitmap, transition: Transition<in Bitmap>?) {

                        val width  = resource.width
                        val height = resource.height

                        // A single attachment goes into imageView7. Two or more are shown in the
                        // slider.
                        if(feedItem.attachment.getStringarray().size == 1){

                            // A portrait image (taller than wide) gets a fixed height of
                            // 250.pxToDp(). Other images wrap their content height.
                            if(height > width){
                                findViewById<ImageView>(R.id.imageView7).layoutParams = ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.MATCH_PARENT, 250.pxToDp())
                            }else{
                                findViewById<ImageView>(R.id.imageView7).layoutParams = ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.MATCH_PARENT, ConstraintLayout.LayoutParams.WRAP_CONTENT)
                            }
                            loadImage(findViewById(R.id.imageView7), resource)


                            // Tapping the image opens the full attachment list in full screen.
                            findViewById<ImageView>(R.id.imageView7).setOnClickListener(View.OnClickListener {

                                openFullScreen(findViewById(R.id.imageView7), feedItem.attachment.getStringarray())
                            })

                        }else{

                            // Slides are added only while the slider is empty. Without this check,
                            // the rerun of setupDetail after a reaction would append every
                            // attachment a second time.
                            if(findViewById<SliderLayout>(R.id.slider).sliderImageCount == 0){

                                if(height > width) {
                                    findViewById<SliderLayout>(R.id.slider).layoutParams = ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.MATCH_PARENT, 250.pxToDp())
                                    findViewById<ImageView>(R.id.imageView7).layoutParams = ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.MATCH_PARENT, 250.pxToDp())
                                } else {


                                    // For a landscape first image, the height is scaled to the
                                    // screen width by the image's aspect ratio, using whole dp
                                    // values. Example: a 1200x800 bitmap at density 2 gives 600
                                    // and 400 dp. On a 1080 px wide screen, 1080 * 400 / 600 = 720
                                    // px. Integer division truncates the result.
                                    var sizeInDp = width / Resources.getSystem().displayMetrics.density
                                    var widthInDp = sizeInDp.toInt()
                                    val displayMetrics = DisplayMetrics()

                                    // globalContext is used as an Activity here, and its display
                                    // gives the screen width in pixels.
                                    globalContext.windowManager.defaultDisplay.getMetrics(displayMetrics)
                                    val screenWidth = displayMetrics.widthPixels

                                    sizeInDp = height / Resources.getSystem().displayMetrics.density
                                    val heightInDp = sizeInDp.toInt()


                                    val newHeight = screenWidth * heightInDp / widthInDp

                                    findViewById<SliderLayout>(R.id.slider).layoutParams = ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.MATCH_PARENT, newHeight)
                                    // The slider and imageView7 get the same computed height.
                                    findViewById<ImageView>(R.id.imageView7).layoutParams = ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.MATCH_PARENT, newHeight)
                                }

                                // Each attachment becomes one CustomSlider. Tapping any slide
                                // opens the whole attachment list, not only the slide that was
                                // tapped.
                                feedItem.attachment.getStringarray().forEach {

                                    findViewById<SliderLayout>(R.id.slider).addSlider(
                                            CustomSlider()
                                                    .image(Router.getMediaUrl(it))
                                                    .setOnSliderClickListener { slider ->
                                                        openFullScreen(findViewById(R.id.slider), feedItem.attachment.getStringarray())
                                                    }
                                    )

                                }

                            }

                        }
                    }
                })

    }

    
    private fun setupReactionList(){
        
        // Reactions are listed vertically, with the adapter built from the reaction data of the
        // current feedItem.
        findViewById<RecyclerView>(R.id.reaction_list).layoutManager = LinearLayoutManager(globalContext)
        findViewById<RecyclerView>(R.id.reaction_list).adapter = ReactionAdapter(feedItem.reaction.data)
    }
    
    private fun setupReactionListener(){

        findViewById<TextView>(R.id.reaction_btn).setOnClickListener {

            // Blank input only shows a snackbar. Non-empty input shows a progress dialog until the
            // CoreApi callback runs.
            if(findViewById<EditText>(R.id.reaction_input).text.isNotEmpty()){

                DialogHelper.showProgressDialog()
                CoreApi.reactOnEmployeeFeed(feedItem._id, findViewById<EditText>(R.id.reaction_input).text.toString(), {

                    DialogHelper.hideProgressDialog()
                    // The callback reloads the post by _id from CoreDataStorage.employeeFeed. The
                    // post must be present there, or the !! throws. setupDetail then redraws
                    // counts and reactions from the refreshed item.
                    feedItem = CoreDataStorage.employeeFeed.firstOrNull { it._id == feedItem._id }!!
                    setupDetail()

                    // The input is cleared, the keyboard closed and the page scrolled to the
                    // bottom, where the reaction list ends.
                    findViewById<EditText>(R.id.reaction_input).setText("")
                    hideKeyboard()
                    findViewById<NestedScrollView>(R.id.nestedScrollView).fullScroll(View.FOCUS_DOWN)
                })

            }else{

                showCustomSnackbar("Vul een reactie in", INFO)
            }
        }
    }

    /**
     * The initial styling is applied only when the post is already liked. The click listener then
     * toggles the state.
     */
    private fun setupLikeListener(){

        if(feedItem.liked_by_me){

            findViewById<TextView>(R.id.likes).setTextColor(ContextCompat.getColor(globalContext, R.color.colorPrimary))
            loadImage(findViewById(R.id.like_icon), R.drawable.like_filled)
            findViewById<ImageView>(R.id.like_icon).setColorFilter(ContextCompat.getColor(globalContext, R.color.colorPrimary), PorterDuff.Mode.SRC_IN)
        }

        findViewById<ImageView>(R.id.like_icon).setOnClickListener {

            // Each tap flips liked_by_me, adjusts like_count by one and restyles the icon and
            // count before the API call is sent. Example: 5 likes and not liked becomes 6 and
            // liked. The API callbacks are empty, so the server's response does not change what is
            // shown.
            if(feedItem.liked_by_me){
            
                feedItem.liked_by_me = false
                feedItem.like_count = feedItem.like_count - 1

                findViewById<TextView>(R.id.likes).text = feedItem.like_count.toString()
                findViewById<TextView>(R.id.likes).setTextColor(ContextCompat.getColor(globalContext, R.color.lightestGrey))
                loadImage(findViewById(R.id.like_icon), R.drawable.like_outlined)
                findViewById<ImageView>(R.id.like_icon).setColorFilter(ContextCompat.getColor(globalContext, R.color.lightestGrey), PorterDuff.Mode.SRC_IN)
                CoreApi.unlikeEmployeeFeed(feedItem._id, {

                })

            }else{

                feedItem.liked_by_me = true
                feedItem.like_count = feedItem.like_count + 1

                findViewById<TextView>(R.id.likes).text = feedItem.like_count.toString()
                findViewById<TextView>(R.id.likes).setTextColor(ContextCompat.getColor(globalContext, R.color.colorPrimary))
                loadImage(findViewById(R.id.like_icon), R.drawable.like_filled)
                findViewById<ImageView>(R.id.like_icon).setColorFilter(ContextCompat.getColor(globalContext, R.color.colorPrimary), PorterDuff.Mode.SRC_IN)
                CoreApi.likeEmployeeFeed(feedItem._id, {

                })
            }
        }
    }

    /**
     * Hides the soft keyboard using the window token of the content view of globalContext, which
     * is treated as the current Activity.
     */
    internal fun hideKeyboard(){

        val imm = globalContext.getSystemService(Activity.INPUT_METHOD_SERVICE) as InputMethodManager

        imm.hideSoftInputFromWindow(globalContext.findViewById<View>(android.R.id.content).windowToken, 0)
    }

}
