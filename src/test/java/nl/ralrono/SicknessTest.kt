/*
 * Covers the sickness screen: the list of reports, a new report sent through the server form, and
 * opening a report as a PDF. A second test covers list and form data that arrive after the user
 * has left. The sent report is read back from the backend. Its export is then fetched over HTTP
 * from the address inside the viewer URL and checked for PDF bytes and the typed phone number. The
 * second test empties the CoreDataStorage caches first, so the screen has to load them again.
 */
package nl.ralrono

import android.net.Uri
import android.view.View
import android.webkit.WebView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import nl.ralrono.core.controller.PdfWebview
import nl.ralrono.core.helper.CoreDataStorage
import nl.ralrono.core.helper.navController
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.net.HttpURLConnection
import java.net.URL

class SicknessTest : FormScreenTest() {
    private fun list() = dashboard.findViewById<RecyclerView>(R.id.sickness_list)

    @Test
    fun sickReportsAreListedReportedAndExportedAsPdf() {
        openFromMore("Ziekte")
        waitUntil { list()?.adapter != null }
        // The seeded list holds one report, and its row texts are the formatted submission date
        // and the state.
        assertEquals(listOf("2 november 2026 om 08:15", "closed"), texts(rows(list()).single()))

        dashboard.findViewById<View>(R.id.plus_btn).performClick()
        waitUntil { formShown() }
        assertTrue(dashboard.findViewById<TextView>(R.id.label).text.startsWith("Meld je ziek voor 07:30"))
        type("phone", "06-87654321")
        send()
        assertTrue(shows("Vul alle velden in"))
        pickDateTime("sick_since", 2026, 12, 16, 6, 30)
        typeAddress("nursing_address", "Zeist", "Laan van Vollenhove", "3")
        type("question_1", "Koorts")
        choose("question_2", "Nee")
        send()
        // Two records are expected after the send: the seeded report and the new one at index 1.
        waitUntil { backend.collection("sick_reports").size() == 2 }
        val stored = backend.collection("sick_reports")[1].asJsonObject
        assertEquals("06:30 16-12-2026", stored.data("sick_since").asString)
        assertEquals("Zeist", stored.data("nursing_address").asJsonObject["place"].asString)
        assertEquals("no", stored.data("question_2").asString)

        // back in the list, the new report comes first and opens as a PDF
        waitUntil { list()?.adapter?.itemCount == 2 }
        // The list shows the newest report first, so row 0 is the report just sent.
        rows(list())[0].performClick()
        val opened = shadowOf(dashboard).nextStartedActivity
        assertEquals(PdfWebview::class.java.name, opened.component!!.className)
        val url = opened.getStringExtra("url")!!
        // The viewer URL carries the export address in its url query parameter, and the test opens
        // that address directly.
        val export = URL(Uri.parse(url).getQueryParameter("url")).openConnection() as HttpURLConnection
        assertEquals("application/pdf", export.contentType)
        // ISO-8859-1 maps each byte to exactly one char, so the PDF bytes can be searched as a
        // String.
        val pdf = export.inputStream.readBytes().toString(Charsets.ISO_8859_1)
        assertTrue(pdf, pdf.startsWith("%PDF") && pdf.contains("Telefoonnummer: 06-87654321"))
        val viewer = Robolectric.buildActivity(PdfWebview::class.java, opened).setup().get()
        assertEquals(url, shadowOf(viewer.findViewById<WebView>(R.id.webview)).lastLoadedUrl)
    }

    @Test
    fun theListAndTheFormMayArriveAfterTheUserLeft() {
        dashboard = startDashboard()
        CoreDataStorage.sickness = listOf()
        MoreUi.openAndLeave(backend, dashboard, "Ziekte")
        waitUntil { CoreDataStorage.sickness.isNotEmpty() }

        // the form's fields come after the user went back to Meer: the progress dialog goes all the same
        tapMore("Ziekte")
        waitUntil { list()?.adapter != null }
        CoreDataStorage.sicknessFormFields = listOf()
        holdingAnswers(backend) {
            dashboard.findViewById<View>(R.id.plus_btn).performClick()
            idle()
            navController.popBackStack(R.id.moreScreen, false)
            idle()
        }
        // The test passes only if the latest progress dialog stops showing, even though its screen
        // was left before the data came.
        waitUntil { !ShadowDialog.getLatestDialog().isShowing }
    }
}
