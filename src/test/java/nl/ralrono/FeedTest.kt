package nl.ralrono

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.glide.slider.library.SliderLayout
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.google.gson.JsonObject
import nl.ralrono.core.controller.Dashboard
import nl.ralrono.core.controller.feed.AddPostScreen
import nl.ralrono.core.controller.feed.FeedAdapter
import nl.ralrono.core.controller.feed.FeedDetail
import nl.ralrono.core.helper.CoreDataStorage
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.io.File
import java.net.URL

class FeedTest : AppTest() {
    /**
     * Set by openFeed, which every test calls before using them.
     */
    private lateinit var dashboard: Dashboard
    private lateinit var list: RecyclerView

    private fun openFeed() {
        dashboard = startDashboard()
        // Selecting the bottom bar item navigates to the feed. The wait ends once the list exists
        // and its adapter holds the three seeded posts, and it keeps the list it found.
        dashboard.findViewById<BottomNavigationView>(R.id.navigation).selectedItemId = R.id.feedOverview
        waitUntil { dashboard.findViewById<RecyclerView?>(R.id.feed_list)?.also { list = it }?.adapter?.itemCount == 3 }
    }

    private fun row(position: Int): View {
        // A row has a view holder only once it is laid out, so the list scrolls to it and the loop
        // waits for the binding.
        list.scrollToPosition(position)
        var holder: RecyclerView.ViewHolder? = null
        waitUntil { list.findViewHolderForAdapterPosition(position).also { holder = it } != null }
        return holder!!.itemView
    }

    /**
     * A row click starts FeedDetail with an intent. After checking the intent's target class, the
     * test builds that activity itself from it.
     */
    private fun openDetail(position: Int): FeedDetail {
        row(position).performClick()
        val intent = shadowOf(dashboard).nextStartedActivity
        assertEquals(FeedDetail::class.java.name, intent.component!!.className)
        return Robolectric.buildActivity(FeedDetail::class.java, intent).setup().get()
    }

    /**
     * Finds a post by _id rather than by index, because added or removed posts shift positions.
     */
    private fun post(id: String) = backend.collection("feed").map { it.asJsonObject }.first { it["_id"].asString == id }

    /**
     * The ids of the employees who liked the post, as the backend stores them.
     */
    private fun likers(id: String) = post(id)["likes"].asJsonObject["data"].asJsonArray.map { it.asString }

    private fun text(view: View, id: Int) = view.findViewById<TextView>(id).text.toString()

    /**
     * Resolves a color resource against the dashboard so it can be compared with a text color.
     */
    private fun color(id: Int) = ContextCompat.getColor(dashboard, id)

    @Test
    fun feedListsPostsWithImagesLikesAndReactionsAndDetailShowsOne() {
        // a reaction's time may be a date alone
        post("feed_1")["reaction"].asJsonObject["data"].asJsonArray[1].asJsonObject.addProperty("timestamp", "16-12-2026")
        openFeed()
        val first = row(0)
        assertEquals("Jan Jansen", text(first, R.id.employee_name))
        assertEquals("Eerste dag op de nieuwe bouwplaats!", text(first, R.id.post_desc))
        assertEquals("16 december 2026 om 09:30", text(first, R.id.post_date))
        // The first post shows two likes and two reactions as plain numbers.
        assertEquals("2", text(first, R.id.likes))
        assertEquals("2", text(first, R.id.comments))
        // two images go into the slider, one into the plain image view, none hides both
        waitUntil { first.findViewById<SliderLayout>(R.id.slider).sliderImageCount == 2 }
        val second = row(1)
        // The wait allows the plain image view of the one-image post to become visible after
        // binding.
        waitUntil { second.findViewById<View>(R.id.imageView7).visibility == View.VISIBLE }
        val third = row(2)
        assertEquals(View.GONE, third.findViewById<View>(R.id.imageView7).visibility)
        assertEquals(View.GONE, third.findViewById<View>(R.id.slider).visibility)

        val detail = openDetail(0)
        assertEquals("Eerste dag op de nieuwe bouwplaats!", text(detail.window.decorView, R.id.post_desc))
        assertEquals("2", text(detail.window.decorView, R.id.comments))
        // The reaction list holds both reactions of the post.
        assertEquals(2, detail.findViewById<RecyclerView>(R.id.reaction_list).adapter!!.itemCount)
        waitUntil { detail.findViewById<SliderLayout>(R.id.slider).sliderImageCount == 2 }
        assertTrue(shows(detail, "Mooi werk!"))
        assertTrue(shows(detail, "Succes allemaal"))
        assertTrue(shows(detail, "16 December om 00:00"))
    }

    @Test
    fun answersThatComeLateFillOnlyWhatStillShowsThem() {
        // the app is left while the feed is loading
        CoreDataStorage.employeeFeed = listOf()
        val left = startDashboardController()
        left.get().findViewById<BottomNavigationView>(R.id.navigation).selectedItemId = R.id.feedOverview
        // Runs the pending navigation so the feed screen exists before the activity is torn down.
        left.get().supportFragmentManager.findFragmentById(R.id.mainFragment)!!.childFragmentManager.executePendingTransactions()
        left.pause().stop().destroy()
        waitUntil { CoreDataStorage.employeeFeed.size == 3 }

        // a row moves on to a post without images before the picture of its first post arrives
        openFeed()
        // The holder bound to position 1 is kept so the test can rebind it by hand.
        val holder = list.getChildViewHolder(row(1)) as FeedAdapter.ViewHolder
        val adapter = list.adapter as FeedAdapter
        // Clearing the stored bitmap makes binding position 1 load its image again.
        CoreDataStorage.employeeFeed[1].bitmap = null
        // Pausing Glide keeps the load started by binding position 1 from finishing until the same
        // holder shows position 2.
        Glide.with(dashboard).pauseRequests()
        adapter.bindViewHolder(holder, 1)
        adapter.bindViewHolder(holder, 2)
        Glide.with(dashboard).resumeRequests()
        // Once the late image is stored for post 1, the holder, now showing post 2, must keep its
        // image view hidden.
        waitUntil { CoreDataStorage.employeeFeed[1].bitmap != null }
        assertEquals(View.GONE, holder.itemView.findViewById<View>(R.id.imageView7).visibility)
    }

    @Test
    fun likeAndUnlikeFromListAndDetailMoveCountIconAndBackend() {
        openFeed()
        // feed_3 has no likes yet: like it from the list, then take it back
        val third = row(2)
        val icon = third.findViewById<View>(R.id.like_icon)
        icon.performClick()
        // The count and its color change at once, before the backend answers.
        assertEquals("1", text(third, R.id.likes))
        assertEquals(color(R.color.colorPrimary), third.findViewById<TextView>(R.id.likes).currentTextColor)
        // The like reaches the backend under the signed-in user's id and is mirrored in the stored
        // feed.
        waitUntil { likers("feed_3") == listOf("emp_1") && CoreDataStorage.employeeFeed[2].liked_by_me }
        icon.performClick()
        assertEquals("0", text(third, R.id.likes))
        assertEquals(color(R.color.lightestGrey), third.findViewById<TextView>(R.id.likes).currentTextColor)
        // The second click removes the like on the backend and in the stored feed, and the count
        // turns grey again.
        waitUntil { likers("feed_3").isEmpty() && !CoreDataStorage.employeeFeed[2].liked_by_me }

        // feed_2 is liked by the user: unlike and like again on its detail screen
        val detail = openDetail(1)
        val likes = detail.findViewById<TextView>(R.id.likes)
        // A liked count is drawn in the primary color, an unliked one in light grey.
        assertEquals(color(R.color.colorPrimary), likes.currentTextColor)
        detail.findViewById<View>(R.id.like_icon).performClick()
        assertEquals("0", likes.text.toString())
        assertEquals(color(R.color.lightestGrey), likes.currentTextColor)
        waitUntil { likers("feed_2").isEmpty() }
        detail.findViewById<View>(R.id.like_icon).performClick()
        assertEquals("1", likes.text.toString())
        // Besides the list of likers, the backend keeps a like_count that must follow it.
        waitUntil { likers("feed_2") == listOf("emp_1") && post("feed_2")["like_count"].asInt == 1 }
    }

    @Test
    fun reactionOnPostAppearsAndIsStored() {
        openFeed()
        val detail = openDetail(2)
        detail.findViewById<View>(R.id.reaction_btn).performClick()
        waitUntil { shows(detail, "Vul een reactie in") }
        // The empty reaction was refused on the screen, so the post still has no reactions on the
        // backend.
        assertEquals(0, post("feed_3")["reaction"].asJsonObject["data"].asJsonArray.size())

        detail.findViewById<EditText>(R.id.reaction_input).setText("Ik neem salades mee")
        detail.findViewById<View>(R.id.reaction_btn).performClick()
        // After sending, the reaction list gains one row.
        waitUntil { detail.findViewById<RecyclerView>(R.id.reaction_list).adapter!!.itemCount == 1 }
        // The reaction count goes to one and the input is cleared.
        assertEquals("1", text(detail.window.decorView, R.id.comments))
        assertEquals("", text(detail.window.decorView, R.id.reaction_input))
        waitUntil { shows(detail, "Ik neem salades mee") && shows(detail, "Tessa de Vries") }
        // The backend stores the reaction with the signed-in user's id and the typed text.
        val stored = post("feed_3")["reaction"].asJsonObject["data"].asJsonArray[0].asJsonObject
        assertEquals("emp_1", stored["user_id"].asString)
        assertEquals("Ik neem salades mee", stored["text"].asString)
    }

    @Test
    fun addPostWithThreeImagesSendsMultipartAndReloadsFeed() {
        openFeed()
        dashboard.findViewById<View>(R.id.add_post_btn).performClick()
        val intent = shadowOf(dashboard).nextStartedActivity
        val screen = Robolectric.buildActivity(AddPostScreen::class.java, intent).setup().get()
        // Camera permission is granted before any image is picked.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA)
        screen.findViewById<EditText>(R.id.description_field).setText("Nieuwe kraan staat klaar")
        screen.findViewById<View>(R.id.send_btn).performClick()
        // Sending with a description but no image is refused.
        waitUntil { shows(screen, "Selecteer tenminste 1 afbeelding") }

        // Each seeded image is picked through the chooser, and the loop waits until the screen's
        // file list grows by one before the next pick.
        for ((i, media) in listOf("feed_1.png", "feed_2.png", "feed_3.png").withIndex()) {
            pick(screen, screen.findViewById(R.id.image_btn), media)
            waitUntil { screen.files.size == i + 1 }
        }
        // All three picked images show in the slider.
        assertEquals(3, screen.findViewById<SliderLayout>(R.id.slider).sliderImageCount)
        // a fourth image is refused without opening the picker
        screen.findViewById<View>(R.id.image_btn).performClick()
        waitUntil { shows(screen, "Maximaal aantal bestanden geselecteerd") }
        // generateSequence drains every queued activity start; none of them may be a chooser.
        assertFalse(generateSequence { shadowOf(screen).nextStartedActivityForResult }.any { it.intent.action == Intent.ACTION_CHOOSER })

        screen.findViewById<View>(R.id.send_btn).performClick()
        waitUntil { screen.isFinishing }
        // The new post is first in the collection.
        val stored: JsonObject = backend.collection("feed")[0].asJsonObject
        assertEquals("Nieuwe kraan staat klaar", stored["description"].asJsonObject["data"].asString)
        assertEquals("emp_1", stored["created_by_id"].asString)
        val images = stored["attachment"].asJsonObject["data"].asJsonArray.map { it.asString }
        assertEquals(3, images.size)
        // Each stored attachment name resolves to a non-empty file under the backend's media path,
        // so the multipart upload carried the image bytes.
        assertTrue(images.all { URL(backend.baseUrl + "/media/" + it).readBytes().isNotEmpty() })
        // the feed was loaded again with the new post on top
        assertEquals(4, CoreDataStorage.employeeFeed.size)
        assertEquals("Nieuwe kraan staat klaar", CoreDataStorage.employeeFeed[0].description.string)
        // The backend gave the new post a non-empty id.
        assertFalse(stored["_id"].asString.isEmpty())
    }

    @Test
    fun refusedFeedCallsShowTheBackendReasonAndLeaveTheScreenUsable() {
        openFeed()
        val detail = openDetail(2)
        // only spaces pass the screen's check; the backend refuses the reaction
        detail.findViewById<EditText>(R.id.reaction_input).setText("   ")
        detail.findViewById<View>(R.id.reaction_btn).performClick()
        // The text shown is the backend's reason, the same wording the screen uses for an empty
        // reaction.
        waitUntil { shows(detail, "Vul een reactie in") }
        // The progress dialog is closed after the refusal.
        assertFalse(ShadowDialog.getLatestDialog().isShowing)
        // the post is gone on the server meanwhile: the like is refused with its reason
        backend.collection("feed").remove(2)
        detail.findViewById<View>(R.id.like_icon).performClick()
        waitUntil { shows(detail, "Onbekend bericht") }
    }
}
