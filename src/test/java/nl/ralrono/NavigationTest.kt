/*
 * Checks that the bottom bar, the toolbar and the More screen are built from
 * CoreDataStorage.configResponse and navigate to the destinations that getFragmentFromType maps.
 * Two helpers are shared with the other test files: texts flattens the text of every TextView
 * under a view, and tapTab clicks a bottom-bar item view by position. Navigation is observed
 * through navController.currentDestination. The type mappings are also checked statically, by
 * reading the navigation graph XML and comparing each fragment's label with the type string.
 */
package nl.ralrono

import android.content.DialogInterface
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.bottomnavigation.BottomNavigationView
import nl.ralrono.core.controller.Dashboard
import nl.ralrono.core.helper.CoreDataStorage
import nl.ralrono.core.helper.getFragmentFromType
import nl.ralrono.core.helper.getIconFromType
import nl.ralrono.core.helper.getTitleFromType
import nl.ralrono.core.helper.navController
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.xmlpull.v1.XmlPullParser

/** Every text a TextView under this view holds (snackbars included). */
internal fun View.texts(): List<String> = when (this) {
    is TextView -> listOf(text.toString())
    is ViewGroup -> (0 until childCount).flatMap { getChildAt(it).texts() }
    else -> listOf()
}

/** Taps the bottom bar entry at this position. */
internal fun Dashboard.tapTab(index: Int) {
    (findViewById<BottomNavigationView>(R.id.navigation).getChildAt(0) as ViewGroup).getChildAt(index).performClick()
    // Idling lets the navigation triggered by the click finish before the caller asserts on the
    // destination or the toolbar.
    shadowOf(Looper.getMainLooper()).idle()
}

class NavigationTest : AppTest() {

    /**
     * The toolbar adds its navigation button as an ImageButton child, so this yields null until a
     * back button exists.
     */
    private fun Dashboard.backButton(): View? =
        findViewById<Toolbar>(R.id.toolbar).let { bar -> (0 until bar.childCount).map { bar.getChildAt(it) }.find { it is ImageButton } }

    @Test
    fun bottomBarTitlesLogoAndBackButtonFollowTheConfig() {
        val dashboard = startDashboard()
        val menu = dashboard.findViewById<BottomNavigationView>(R.id.navigation).menu
        val bottombar = CoreDataStorage.configResponse.bottombar
        // Titles follow the bottombar order of the config, and each item id is the destination id
        // for its type, so picking an item navigates straight to that destination.
        assertEquals(bottombar.map { it.title }, (0 until menu.size()).map { menu.getItem(it).title.toString() })
        assertEquals(bottombar.map { getFragmentFromType(it.type) }, (0 until menu.size()).map { menu.getItem(it).itemId })

        // the first tab shows the logo, the others their title
        val logo = dashboard.findViewById<ImageView>(R.id.logo)
        val title = dashboard.findViewById<TextView>(R.id.custom_title)
        // The first tab is the news overview, which shows the logo instead of a title.
        assertEquals(R.id.newsOverview, navController.currentDestination?.id)
        assertEquals(View.VISIBLE, logo.visibility)
        assertEquals(View.GONE, title.visibility)
        dashboard.tapTab(1)
        assertEquals(R.id.messageOverview, navController.currentDestination?.id)
        assertEquals(View.GONE, logo.visibility)
        assertEquals("Berichten", title.text.toString())

        // a More entry gets a back button that leads back to More
        dashboard.tapTab(4)
        assertEquals("Meer", title.text.toString())
        // `!= true` passes both when there is no button at all and when the button exists but is
        // hidden.
        assertTrue(dashboard.backButton()?.isShown != true)
        // The More list shows its entries in config order, so a config index is also an adapter
        // position.
        val toolbox = CoreDataStorage.configResponse.more_screen.indexOfFirst { it.type == "toolbox" }
        dashboard.findViewById<RecyclerView>(R.id.options_list).findViewHolderForAdapterPosition(toolbox)!!.itemView.performClick()
        waitUntil { navController.currentDestination?.id == R.id.toolboxOverview }
        assertEquals("Toolbox", title.text.toString())
        // Back from a screen opened from More lands on moreScreen, and there the back button is
        // gone again.
        dashboard.backButton()!!.performClick()
        waitUntil { navController.currentDestination?.id == R.id.moreScreen }
        assertTrue(dashboard.backButton()?.isShown != true)
    }

    @Test
    fun dashboardAsksConsentShowsUnreadBadgeAndSendsPushToken() {
        val dashboard = startDashboard()
        // The device record is created when the app starts, which is why it is already at index 0.
        val device = backend.collection("devices")[0].asJsonObject

        // the privacy statement asks for consent; accepting stores every item for this device
        val avg = ShadowDialog.getLatestDialog() as AlertDialog
        // The privacy dialog is open as soon as the dashboard has started.
        assertTrue(avg.isShowing)
        avg.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        waitUntil { backend.collection("avg_accepts").size() == 1 }
        val accept = backend.collection("avg_accepts")[0].asJsonObject
        assertEquals(device["device_id"], accept["device_id"])
        // The accepted items are stored as a JSON array of both item ids, in config order.
        assertEquals("[\"avg_1\",\"avg_2\"]", accept["items"].toString())
        assertFalse(avg.isShowing)

        // the push token, then the user, go to the device profile
        waitUntil { device.has("user_id") }
        // The push token must be non-empty, and the user id is written to the same device record.
        assertTrue(device["push_token"].asString.isNotEmpty())
        assertEquals("emp_1", device["user_id"].asString)

        // the messages tab carries the unread count
        val unread = backend.collection("notifications").count { !it.asJsonObject["has_read"].asBoolean }
        // Child 0 of BottomNavigationView is the menu view, whose children are the item views in
        // tab order. A badge view exists only on item 1, so item 0 returns null.
        val bar = dashboard.findViewById<BottomNavigationView>(R.id.navigation).getChildAt(0) as ViewGroup
        assertEquals(unread.toString(), (bar.getChildAt(1) as ViewGroup).findViewById<TextView>(R.id.badge).text.toString())
        assertEquals(null, (bar.getChildAt(0) as ViewGroup).findViewById<TextView>(R.id.badge))
    }

    @Test
    fun moreScreenOptionsOpenTheirScreens() {
        val dashboard = startDashboard()
        dashboard.tapTab(4)
        val more = CoreDataStorage.configResponse.more_screen
        fun options() = dashboard.findViewById<RecyclerView>(R.id.options_list)
        // One row per more_screen entry.
        assertEquals(more.size, options().adapter!!.itemCount)
        for ((i, item) in more.withIndex()) {
            // The RecyclerView binds only rows near the visible area. Scrolling and then idling
            // makes sure a holder exists for position i before it is read.
            options().scrollToPosition(i)
            shadowOf(Looper.getMainLooper()).idle()
            assertEquals(item.title, options().findViewHolderForAdapterPosition(i)!!.itemView.findViewById<TextView>(R.id.title_).text.toString())
        }

        // a few options, each with the list its screen loads
        val screens = mapOf("network" to R.id.users_list, "toolbox" to R.id.default_list, "regulation" to R.id.regulation_list,
            "incident" to R.id.form_list, "info" to R.id.info_list)
        // Each type leads to a destination whose label equals the type string, and that screen's
        // list must fill with at least one item.
        for ((type, listId) in screens) {
            val position = more.indexOfFirst { it.type == type }
            options().scrollToPosition(position)
            shadowOf(Looper.getMainLooper()).idle()
            options().findViewHolderForAdapterPosition(position)!!.itemView.performClick()
            waitUntil { navController.currentDestination?.label == type }
            waitUntil { (dashboard.findViewById<RecyclerView>(listId)?.adapter?.itemCount ?: 0) > 0 }
            // Popping returns to More, so the next position is looked up in the same list.
            navController.popBackStack()
            shadowOf(Looper.getMainLooper()).idle()
        }
    }

    @Test
    fun configTypesMapToTheirDestinationIconAndTitle() {
        // the navigation graph: destination id -> label
        val labels = mutableMapOf<Int, String>()
        // Builds a map from destination id to label by walking main_navigation.xml with the
        // android namespace.
        val parser = RuntimeEnvironment.getApplication().resources.getXml(R.xml.main_navigation)
        val android = "http://schemas.android.com/apk/res/android"
        while (parser.next() != XmlPullParser.END_DOCUMENT) {
            if (parser.eventType == XmlPullParser.START_TAG && parser.name == "fragment") {
                // The id attribute is read as a resource reference, with 0 as the default when it
                // is absent.
                labels[parser.getAttributeResourceValue(android, "id", 0)] = parser.getAttributeValue(android, "label")
            }
        }
        val types = listOf("news", "message", "employee_feed", "profile", "more", "network", "toolbox", "safety", "regulation",
            "inspection", "absence", "agenda", "clothes", "declaration", "damagereport", "incident", "info", "sick")
        // For each type, the mapped destination must carry that type as its label, and the icon
        // must not be the cross used as the fallback.
        for (type in types) {
            assertEquals(type, labels[getFragmentFromType(type)])
            assertNotEquals(type, R.drawable.cross, getIconFromType(type))
        }
        // 18 types give 18 distinct icons, so no two listed types share an icon.
        assertEquals(types.size, types.map { getIconFromType(it) }.toSet().size)
        // safeguard and code95 are not in the list but still map to their own drawables; code95
        // uses the courses icon.
        assertEquals(R.drawable.safeguard, getIconFromType("safeguard"))
        assertEquals(R.drawable.courses, getIconFromType("code95"))
        assertEquals("Berichten", getTitleFromType("message"))
        assertEquals("Werkplekinspectie", getTitleFromType("inspection"))

        // unknown types fall back
        assertEquals(R.id.newsOverview, getFragmentFromType("unknown"))
        // An unknown type falls back to the news overview, the cross icon and an empty title.
        assertEquals(R.drawable.cross, getIconFromType("unknown"))
        assertEquals("", getTitleFromType("unknown"))
    }
}
