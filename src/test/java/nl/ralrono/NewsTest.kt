/*
 * Exercises the news overview and the screens it opens: pull-to-refresh, the news detail with its
 * slider and content blocks, and the traffic-and-weather screen. openNews starts each test from an
 * empty news cache and waits until the two backend items are laid out. The h2000dp qualifier keeps
 * every row laid out, so child positions match adapter positions. The last test leaves the traffic
 * screen while holdingAnswers is active and checks that the app stays on the overview.
 */
package nl.ralrono

import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.glide.slider.library.SliderLayout
import com.google.gson.JsonPrimitive
import nl.ralrono.core.controller.Dashboard
import nl.ralrono.core.controller.news.NewsDetail
import nl.ralrono.core.helper.CoreDataStorage
import nl.ralrono.core.helper.navController
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog

@Config(qualifiers = "h2000dp")
class NewsTest : AppTest() {
    /**
     * Reads the text of view id in the row at that child position.
     */
    private fun RecyclerView.text(row: Int, id: Int) = getChildAt(row).findViewById<TextView>(id).text.toString()

    private fun openNews(): Pair<Dashboard, RecyclerView> {
        // Clears the cached news so the rows come from the backend during this test.
        CoreDataStorage.news = listOf()
        val dashboard = startDashboard()
        val list = dashboard.findViewById<RecyclerView>(R.id.news_list)
        // Two rows, one per stored news item; row 0 also carries the weather and traffic header.
        waitUntil { list.childCount == 2 }
        return dashboard to list
    }

    @Test
    fun newsListRefreshesAndOpensTheDetailWithSliderAndContent() {
        val (dashboard, list) = openNews()
        assertEquals("18° Zonnig", list.text(0, R.id.weather))
        assertEquals("3 files", list.text(0, R.id.traffic_info))
        assertEquals("Nieuwe bouwplaats aan het Stationsplein", list.text(0, R.id.title_))
        assertEquals("Kerstpakketten liggen klaar", list.text(1, R.id.title_))

        // a new item on the server shows after pulling the list down
        val added = backend.collection("news")[1].asJsonObject.deepCopy()
        // A deep copy of item 1 with a new _id and a new title, so it counts as a separate third
        // item.
        added.addProperty("_id", "news_9")
        added.getAsJsonObject("title").add("data", JsonPrimitive("Bouwvak 2027"))
        backend.collection("news").add(added)
        val refresh = dashboard.findViewById<SwipeRefreshLayout>(R.id.swipe_refresh_layout)
        // The list counts as refreshed once the third row exists and the spinner has stopped.
        pullDown(refresh)
        waitUntil { list.childCount == 3 && !refresh.isRefreshing }
        // The new item is appended, so it lands at position 2.
        assertEquals("Bouwvak 2027", list.text(2, R.id.title_))

        list.getChildAt(0).performClick()
        val intent = shadowOf(dashboard).nextStartedActivity
        val detail = Robolectric.buildActivity(NewsDetail::class.java, intent).setup().get()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals("Nieuwe bouwplaats aan het Stationsplein", detail.findViewById<TextView>(R.id.news_title).text.toString())
        val slider = detail.findViewById<SliderLayout>(R.id.slider)
        assertEquals(View.VISIBLE, slider.visibility)
        // Two slider images and three content blocks, where block 0 is a TextView holding the
        // opening paragraph.
        assertEquals(2, slider.sliderImageCount)
        val content = detail.findViewById<RecyclerView>(R.id.content)
        assertEquals(3, content.adapter!!.itemCount)
        assertEquals("Deze week zijn we gestart met de renovatie van het Stationsplein.", (content.getChildAt(0) as TextView).text.toString().trim())
    }

    @Test
    fun theHeaderOpensTrafficAndWeather() {
        val (dashboard, list) = openNews()
        // The header's traffic view navigates inside the dashboard rather than starting an
        // activity.
        list.getChildAt(0).findViewById<View>(R.id.traffic_info).performClick()
        assertEquals(R.id.trafficScreen, navController.currentDestination?.id)

        // Three jams from the backend fill file_list.
        waitUntil { dashboard.findViewById<RecyclerView>(R.id.file_list)?.childCount == 3 }
        val jams = dashboard.findViewById<RecyclerView>(R.id.file_list)
        assertEquals("Files en weer", dashboard.findViewById<TextView>(R.id.custom_title).text.toString())
        assertEquals("Zonnig", dashboard.findViewById<TextView>(R.id.weather_text).text.toString())
        assertEquals("18°", dashboard.findViewById<TextView>(R.id.textView7).text.toString())
        assertEquals("Utrecht", dashboard.findViewById<TextView>(R.id.weather_place).text.toString())
        assertEquals("A2", jams.text(0, R.id.textView9))
        assertEquals("Amsterdam - Utrecht", jams.text(0, R.id.textView14))
        // Each jam row joins its location line and its delay-and-distance line with a newline.
        assertEquals("Tussen Vinkeveen en Breukelen\n+12 min 5 km", jams.text(0, R.id.textView18))
        assertEquals("N237", jams.text(2, R.id.textView9))
        assertFalse(dashboard.isFinishing)
    }

    @Test
    fun leavingTrafficBeforeItsInfoArrives() {
        val (dashboard, list) = openNews()
        // The block opens traffic and pops straight back while holdingAnswers wraps the backend.
        // Afterwards the loading dialog must close and the app must still be on the news overview.
        holdingAnswers(backend) {
            list.getChildAt(0).findViewById<View>(R.id.traffic_info).performClick()
            shadowOf(Looper.getMainLooper()).idle()
            navController.popBackStack()
            shadowOf(Looper.getMainLooper()).idle()
        }
        waitUntil { !ShadowDialog.getLatestDialog().isShowing }
        assertEquals(R.id.newsOverview, navController.currentDestination?.id)
    }
}
