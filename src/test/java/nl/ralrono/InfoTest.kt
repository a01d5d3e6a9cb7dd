/*
 * Checks the More screen's info and links list. Page rows open DynamicContentScreen with their
 * content, and web links start a view intent. A PDF address is wrapped in a viewer URL, and an
 * address without a scheme gets http. Pages still reach CoreDataStorage after the screen is left.
 * openInfo starts the Dashboard and returns it together with the list once its adapter is set, so
 * rows can be tapped.
 */
package nl.ralrono

import android.content.Intent
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.google.gson.JsonPrimitive
import nl.ralrono.MoreUi.clickRow
import nl.ralrono.core.controller.Dashboard
import nl.ralrono.core.controller.DynamicContentScreen
import nl.ralrono.core.helper.CoreDataStorage
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

class InfoTest : AppTest() {
    private fun openInfo(): Pair<Dashboard, RecyclerView> {
        val dashboard = startDashboard()
        // MoreUi.openFromMore gives back a fragment, and the list is found in its view.
        val list = MoreUi.openFromMore(dashboard, "Info en links").requireView().findViewById<RecyclerView>(R.id.info_list)
        // Rows can only be found once the pages have loaded and the adapter is set.
        waitUntil { list.adapter != null }
        return dashboard to list
    }

    @Test
    fun aPageOpensItsContentAndALinkOpensInTheBrowser() {
        val (dashboard, list) = openInfo()
        assertEquals(listOf("Over Ralrono", "Website"), MoreUi.column(list, R.id.name))
        clickRow(list, "Over Ralrono")
        // Under the test the started screen is only recorded, so it is built from that intent here
        // to check its title and its two content items.
        val page = Robolectric.buildActivity(DynamicContentScreen::class.java, shadowOf(dashboard).nextStartedActivity).setup().get()
        assertEquals("Over Ralrono", page.findViewById<TextView>(R.id.custom_title).text.toString())
        assertEquals(2, page.findViewById<RecyclerView>(R.id.dynamic_content).adapter!!.itemCount)

        MoreUi.resume(dashboard)
        clickRow(list, "Website")
        val link = shadowOf(dashboard).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, link.action)
        assertEquals("https://www.example.com", link.dataString)
    }

    @Test
    fun aPdfLinkOpensInTheViewerAndAnAddressWithoutSchemeGetsOne() {
        val pages = backend.collection("info_pages")
        for ((title, url) in listOf("Handboek" to "https://example.com/handboek.pdf", "Intranet" to "intranet.example.com")) {
            // The two extra pages are deep copies of the second backend page, so they share its
            // fields. Each then gets its own id, title and link before the screen loads.
            val page = pages[1].asJsonObject.deepCopy()
            page.addProperty("_id", title)
            page["title"].asJsonObject.add("data", JsonPrimitive(title))
            page["web_link"].asJsonObject.add("data", JsonPrimitive(url))
            pages.add(page)
        }
        val (dashboard, list) = openInfo()
        clickRow(list, "Handboek")
        // An address ending in .pdf goes to the embedded document viewer, with the original
        // address appended after url=.
        assertEquals("https://docs.google.com/gview?embedded=true&url=https://example.com/handboek.pdf",
            shadowOf(dashboard).nextStartedActivity.dataString)
        clickRow(list, "Intranet")
        assertEquals("http://intranet.example.com", shadowOf(dashboard).nextStartedActivity.dataString)
    }

    @Test
    fun pagesMayArriveAfterTheUserLeft() {
        val dashboard = startDashboard()
        // Cleared, so that the wait below only passes once the fetch started by opening the screen
        // has stored pages.
        CoreDataStorage.infoPages = listOf()
        MoreUi.openAndLeave(backend, dashboard, "Info en links")
        waitUntil { CoreDataStorage.infoPages.isNotEmpty() }
    }
}
