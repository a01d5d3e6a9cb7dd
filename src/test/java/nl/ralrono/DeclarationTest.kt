/*
 * Tests the declaration screens reached from the More menu. The overview lists seeded declarations
 * per state tab, and the plus button opens a form that is filled and sent through FormScreenTest's
 * helpers. Each send is checked against the backend's "declarations" collection, which holds four
 * seeded entries, so its size shows whether a send reached the backend.
 */
package nl.ralrono

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import nl.ralrono.core.helper.navController
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test

class DeclarationTest : FormScreenTest() {
    /**
     * Names of the rows now in the request list, in display order.
     */
    private fun names() = rows(dashboard.findViewById<RecyclerView>(R.id.request_list))
        .map { it.findViewById<TextView>(R.id.name).text.toString() }

    @Test
    fun declarationsAreListedAndOneIsSentWithReceiptsOnceUnderTheLimit() {
        openFromMore("Declaraties")
        waitUntil { dashboard.findViewById<RecyclerView>(R.id.request_list)?.adapter != null }
        // The open tab holds exactly one seeded declaration; single() fails on any other count.
        val open = rows(dashboard.findViewById(R.id.request_list)).single()
        assertTrue(texts(open).containsAll(listOf("Parkeerkosten Stationsplein", "open", "P-2026-001")))
        // Only the end of the price is checked, so a currency sign in front is allowed.
        assertTrue(open.findViewById<TextView>(R.id.price).text.endsWith("12,50"))
        dashboard.findViewById<View>(R.id.approved).performClick()
        assertEquals(listOf("Lunch met opdrachtgever"), names())
        dashboard.findViewById<View>(R.id.rejected).performClick()
        assertEquals(listOf("Gereedschap"), names())

        dashboard.findViewById<View>(R.id.plus_btn).performClick()
        waitUntil { formShown() }
        type("description", "Hotel Zwolle")
        type("cost", "12500")
        pickDate("expense_date", 2026, 12, 3)
        choose("payment_method", "Met het salaris")
        pickPhoto("attachments")
        pickPhoto("attachments")
        send()
        assertTrue(shows("Het bedrag is te hoog"))
        // A cost refused as too high sends nothing, so the collection keeps its four seeded
        // entries.
        assertEquals(4, backend.collection("declarations").size())

        type("cost", "86.20")
        send()
        waitUntil { backend.collection("declarations").size() == 5 }
        // The fifth entry is the one just sent.
        val stored = backend.collection("declarations")[4].asJsonObject
        assertEquals("Hotel Zwolle", stored.data("description").asString)
        assertEquals("86.20", stored.data("cost").asString)
        // The picked date is stored as day-month-year, with day and month as two digits.
        assertEquals("03-12-2026", stored.data("expense_date").asString)
        assertEquals("Met het salaris", stored.shown("payment_method"))
        // No job number was entered, and the stored declaration has no such key at all.
        assertEquals(false, stored.has("job_number"))
        val receipts = stored.data("attachments").asJsonArray.map { it.asString }
        // Each picked photo is stored under a name ending in the field name and its index in
        // picking order.
        assertTrue(receipts.toString(), receipts[0].endsWith("attachments_0.jpg") && receipts[1].endsWith("attachments_1.jpg"))

        // back on the open tab, the new one is listed after the earlier one
        waitUntil { dashboard.findViewById<RecyclerView>(R.id.request_list)?.adapter?.itemCount == 2 }
        // Sending leaves the form and returns to the declaration overview.
        assertEquals(R.id.declarationOverview, navController.currentDestination?.id)
        assertEquals(listOf("Parkeerkosten Stationsplein", "Hotel Zwolle"), names())
    }

    @Test
    fun aCostWithADecimalCommaIsCheckedAndSent() {
        openFromMore("Declaraties")
        waitUntil { dashboard.findViewById<RecyclerView>(R.id.request_list)?.adapter != null }
        dashboard.findViewById<View>(R.id.plus_btn).performClick()
        waitUntil { formShown() }
        type("description", "Taxi")
        pickDate("expense_date", 2026, 12, 4)
        choose("payment_method", "Met het salaris")
        pickPhoto("attachments")
        // A comma alone is refused as no valid amount.
        type("cost", ",")
        send()
        assertTrue(shows("Vul een geldig bedrag in"))
        // The comma counts as the decimal separator, so this amount is read as just over ten
        // thousand and refused as too high.
        type("cost", "10000,50")
        send()
        assertTrue(shows("Het bedrag is te hoog"))
        type("cost", "23,40")
        send()
        waitUntil { backend.collection("declarations").size() == 5 }
        // The backend stores the cost as typed, comma included.
        assertEquals("23,40", backend.collection("declarations")[4].asJsonObject.data("cost").asString)
        waitUntil { dashboard.findViewById<RecyclerView>(R.id.request_list)?.adapter?.itemCount == 2 }
        // The new declaration is the second row on the open tab, and its price keeps the decimal
        // comma.
        assertTrue(rows(dashboard.findViewById(R.id.request_list))[1].findViewById<TextView>(R.id.price).text.endsWith("23,40"))
    }
}
