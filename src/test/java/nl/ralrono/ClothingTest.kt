package nl.ralrono

import android.content.Intent
import android.view.View
import android.widget.EditText
import androidx.recyclerview.widget.RecyclerView
import nl.ralrono.MoreUi.click
import nl.ralrono.MoreUi.column
import nl.ralrono.MoreUi.select
import nl.ralrono.MoreUi.text
import nl.ralrono.core.controller.Dashboard
import nl.ralrono.core.controller.DynamicContentScreen
import nl.ralrono.core.controller.more.clothes.ClothingRequestScreen
import nl.ralrono.core.helper.CoreDataStorage
import nl.ralrono.core.helper.navController
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

class ClothingTest : AppTest() {
    /**
     * The list is read only after its adapter is set, which happens once the orders have loaded,
     * so no column is read from an empty list.
     */
    private fun openOverview(): Pair<Dashboard, RecyclerView> {
        val dashboard = startDashboard()
        val list = MoreUi.openFromMore(dashboard, "Kleding").requireView().findViewById<RecyclerView>(R.id.request_list)
        waitUntil { list.adapter != null }
        return dashboard to list
    }

    /**
     * The starting intent is returned with the screen because handing the result back to the
     * dashboard needs the very intent the screen was started with.
     */
    private fun openRequest(dashboard: Dashboard): Pair<Intent, ClothingRequestScreen> {
        click(dashboard, R.id.plus_btn)
        val started = shadowOf(dashboard).nextStartedActivityForResult.intent
        return started to Robolectric.buildActivity(ClothingRequestScreen::class.java, started).setup().get()
    }

    /**
     * A field opens its choice list on click and the value is then chosen from it, so each pick is
     * one click followed by one selection.
     */
    private fun pick(screen: ClothingRequestScreen, field: Int, value: String) {
        click(screen, field)
        select(value)
    }

    @Test
    fun ordersAreShownByStateAndAnOrderIsSent() {
        val (dashboard, list) = openOverview()
        // The default tab holds a single open order; the approved and rejected tabs each hold one
        // other seeded order.
        assertEquals(listOf("Werkjas"), column(list, R.id.name))
        click(dashboard, R.id.approved)
        assertEquals(listOf("Werkbroek"), column(list, R.id.name))
        assertEquals(listOf("€79,00"), column(list, R.id.price))
        click(dashboard, R.id.rejected)
        assertEquals(listOf("42"), column(list, R.id.measure))

        val (started, screen) = openRequest(dashboard)
        // a size before a type is refused
        click(screen, R.id.measure)
        assertTrue(MoreUi.snackbars(screen).contains("Selecteer eerst een type"))
        pick(screen, R.id.type, "Werkbroek")
        // Choosing a type fills its unit price at once, before any size or count is set.
        assertEquals("€39,50", text(screen, R.id.price_stk))
        click(screen, R.id.info_btn)
        val info = shadowOf(screen).nextStartedActivity
        assertEquals(DynamicContentScreen::class.java.name, info.component!!.className)
        assertEquals("Werkbroek", info.getStringExtra("title"))
        pick(screen, R.id.measure, "50")
        pick(screen, R.id.count, "3")
        // The total is count times unit price: 3 × €39,50 gives €118,50.
        assertEquals("€118,50", text(screen, R.id.price_total))
        pick(screen, R.id.payment_method, "Zelf betalen")
        screen.findViewById<EditText>(R.id.comment).setText("Voor het nieuwe project")
        click(screen, R.id.send_btn)
        waitUntil { screen.isFinishing }

        // The backend gets the type's id rather than its name, and the total with a decimal point
        // where the screen shows a comma.
        assertEquals(listOf("ct_2", "50", "3", "118.50", "Zelf betalen", "Voor het nieuwe project"), MoreUi.data(
            backend.collection("clothing_orders").last(), "type", "size", "quantity", "total", "payment_method", "comment"))
        MoreUi.returnTo(dashboard, started, screen)
        // Once the result is back, the open tab lists the earlier order first and the new one
        // after it, each with its own price.
        assertEquals(listOf("Werkjas", "Werkbroek"), column(list, R.id.name))
        assertEquals(listOf("€49,95", "€118,50"), column(list, R.id.price))
    }

    @Test
    fun anotherTypeClearsSizeCountAndTotalAndOffersItsOwnSizes() {
        val (dashboard, _) = openOverview()
        val (_, screen) = openRequest(dashboard)
        // The info button stays hidden until a type is chosen.
        assertEquals(View.GONE, screen.findViewById<View>(R.id.info_btn).visibility)
        pick(screen, R.id.type, "Werkjas")
        pick(screen, R.id.measure, "XL")
        pick(screen, R.id.count, "2")
        pick(screen, R.id.payment_method, "Inhouden op salaris")
        screen.findViewById<EditText>(R.id.comment).setText("Maat past niet")
        pick(screen, R.id.type, "Veiligheidsschoenen")
        // Switching type empties size, count and total, so the form is incomplete again even
        // though payment method and comment are still set.
        assertEquals(listOf("", "", ""), listOf(R.id.measure, R.id.count, R.id.price_total).map { text(screen, it) })
        click(screen, R.id.send_btn)
        assertTrue(MoreUi.snackbars(screen).contains("Vul alle velden in"))
        // The refused send stores nothing, so only the three seeded orders remain.
        assertEquals(3, backend.collection("clothing_orders").size())
        click(screen, R.id.measure)
        // The size dialog now offers the new type's sizes, not those of the type chosen before.
        val sizes = MoreUi.texts(ShadowDialog.getLatestDialog().findViewById(R.id.select_list))
        assertTrue(sizes.contains("40"))
        assertFalse(sizes.contains("XL"))
    }

    @Test
    fun aCountBeforeATypeGivesNoTotalAndOrdersMayArriveAfterTheUserLeft() {
        val (dashboard, _) = openOverview()
        val (_, screen) = openRequest(dashboard)
        pick(screen, R.id.count, "2")
        // Without a type there is no unit price, so a count alone yields no total.
        assertEquals("", text(screen, R.id.price_total))
        pick(screen, R.id.type, "Werkjas")
        // Choosing the type afterwards also clears the count chosen before it.
        assertEquals(listOf("", ""), listOf(R.id.count, R.id.price_total).map { text(screen, it) })

        MoreUi.resume(dashboard)
        navController.popBackStack()
        val stored = CoreDataStorage.clothing
        MoreUi.openAndLeave(backend, dashboard, "Kleding")
        // The stored list is compared by identity, so this wait ends only when an answer has
        // replaced it with a new list after the screen that asked for it was left.
        waitUntil { CoreDataStorage.clothing !== stored }
    }
}
