/*
 * Starts the app the way a tapped push would, through SplashScreen with type and id extras. The
 * test then checks that the resulting Dashboard goes on to start the matching detail screen.
 * startWithPush passes each started intent on to the next built activity, so the extras travel the
 * same route as in the app. The @After hook clears CoreDataStorage.deeplinkPush, so that a push
 * left over from one test cannot open a screen in the next.
 */
package nl.ralrono

import android.content.Intent
import android.os.Looper
import nl.ralrono.core.controller.Dashboard
import nl.ralrono.core.controller.SplashScreen
import nl.ralrono.core.controller.message.MessageDetail
import nl.ralrono.core.controller.news.NewsDetail
import nl.ralrono.core.controller.profile.DocumentUploadScreen
import nl.ralrono.core.controller.toolbox.ToolboxDetail
import nl.ralrono.core.helper.CoreDataStorage
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

class PushTest : AppTest() {

    /** Starts the app as a tapped push does: SplashScreen with extras type and id, then the Dashboard. */
    private fun startWithPush(type: String, id: String): Dashboard {
        // The intent names no component and carries only the type and id extras.
        val push = Intent().putExtra("type", type).putExtra("id", id)
        val splash = Robolectric.buildActivity(SplashScreen::class.java, push).setup().get()
        var next: Intent? = null
        // SplashScreen decides which activity comes next, and that intent is captured so the
        // Dashboard can be built from it.
        waitUntil { shadowOf(splash).nextStartedActivity?.also { next = it } != null }
        return Robolectric.buildActivity(Dashboard::class.java, next).setup().get()
    }

    @After
    fun forgetPush() {
        CoreDataStorage.deeplinkPush = null
    }

    @Test
    fun pushedItemsOpenTheirDetailScreens() {
        // Signs in before any push, so the dashboard starts with a user.
        signIn()
        val pushes = listOf(
            Triple("toolbox", "tb_1", ToolboxDetail::class.java) to "Veilig werken op hoogte",
            Triple("news", "news_1", NewsDetail::class.java) to "Nieuwe bouwplaats aan het Stationsplein",
            Triple("notification", "notif_2", MessageDetail::class.java) to "Planning week 52",
            Triple("document_request", "dt_vca", DocumentUploadScreen::class.java) to "VCA-certificaat")
        // Each entry pairs a push type and id with the detail activity it must open and a text
        // that screen must show.
        for ((push, title) in pushes) {
            val (type, id, screen) = push
            val dashboard = startWithPush(type, id)
            var opened: Intent? = null
            waitUntil { shadowOf(dashboard).nextStartedActivity?.also { opened = it } != null }
            // The type is used as the assertion message, so a failure names the push it came from.
            assertEquals(type, screen.name, opened!!.component!!.className)
            val detail = Robolectric.buildActivity(screen, opened).setup().get()
            shadowOf(Looper.getMainLooper()).idle()
            assertTrue(type, detail.window.decorView.texts().any { it.contains(title) })
        }
        // the pushed message is marked as read
        waitUntil { backend.collection("notifications")[1].asJsonObject["has_read"].asBoolean }

        // a toolbox that is not (or no longer) there opens nothing
        val dashboard = startWithPush("toolbox", "tb_gone")
        shadowOf(Looper.getMainLooper()).idle()
        assertNull(shadowOf(dashboard).nextStartedActivity)
    }
}
