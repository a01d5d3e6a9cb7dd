/*
 * Follows one message from the list to its detail screen and back, checking the read markers and
 * the unread badge along the way. The h2000dp qualifier makes the screen tall enough for all three
 * rows to be laid out, so getChildAt(row) lines up with the adapter position. Pausing and resuming
 * the controllers by hand imitates leaving the dashboard and returning to it, which is what
 * triggers the reload.
 */
package nl.ralrono

import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.glide.slider.library.SliderLayout
import nl.ralrono.core.controller.Dashboard
import nl.ralrono.core.controller.message.MessageDetail
import nl.ralrono.core.helper.CoreDataStorage
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

@Config(qualifiers = "h2000dp")
class MessageTest : AppTest() {
    /**
     * A VISIBLE overlay marks a read message: row 2 starts with it and row 0 gains it once opened.
     */
    private fun RecyclerView.overlay(row: Int) = getChildAt(row).findViewById<View>(R.id.overlay_view).visibility

    @Test
    fun readingAMessageMarksItReadAndTheBadgeFollows() {
        // Empties the cached notifications before the dashboard starts, so the rows and the badge
        // come from this run.
        CoreDataStorage.notifications = listOf()
        val home = startDashboardController()
        val dashboard = home.get()
        // This is a lambda, so every call looks the view up again; the ?. chain gives null while
        // no badge view exists.
        val badge = { dashboard.findViewById<TextView>(R.id.badge)?.text?.toString() }
        // "2" means two of the three messages are unread.
        assertEquals("2", badge())

        dashboard.findViewById<View>(R.id.messageOverview).performClick()
        waitUntil { dashboard.findViewById<RecyclerView>(R.id.message_list)?.childCount == 3 }
        val list = dashboard.findViewById<RecyclerView>(R.id.message_list)
        assertEquals("Nieuwe toolbox beschikbaar", list.getChildAt(0).findViewById<TextView>(R.id.notification).text.toString())
        assertEquals("Welkom in de app", list.getChildAt(2).findViewById<TextView>(R.id.notification).text.toString())
        assertEquals(View.GONE, list.overlay(0))
        assertEquals(View.VISIBLE, list.overlay(2))

        list.getChildAt(0).performClick()
        // Pausing the dashboard here lets the later resume replay the return from the detail
        // screen.
        home.pause()
        val detailController = Robolectric.buildActivity(MessageDetail::class.java, shadowOf(dashboard).nextStartedActivity).setup()
        val detail = detailController.get()
        assertEquals("Nieuwe toolbox beschikbaar", detail.findViewById<TextView>(R.id.notification_title).text.toString())
        assertEquals("De toolbox Veilig werken op hoogte staat voor je klaar.", detail.findViewById<TextView>(R.id.description).text.toString().trim())
        assertEquals(View.VISIBLE, detail.findViewById<ImageView>(R.id.image).visibility)
        assertEquals(View.GONE, detail.findViewById<SliderLayout>(R.id.slider).visibility)
        val stored = backend.collection("notifications")[0].asJsonObject
        // The read flag is written back asynchronously, so this waits for the stored item instead
        // of checking it once.
        waitUntil { stored["has_read"].asBoolean }

        // back to the list: it reloads, the message is grey and the badge counts one less
        detailController.pause()
        // After the reload the badge is 2 − 1 = 1, both in CoreDataStorage and on screen.
        home.resume()
        waitUntil { list.overlay(0) == View.VISIBLE }
        assertEquals(1, CoreDataStorage.notificationBadge)
        assertEquals("1", badge())
        // Only the opened message, stored at index 0, changes; the one at index 1 stays unread.
        assertFalse(backend.collection("notifications")[1].asJsonObject["has_read"].asBoolean)
    }
}
