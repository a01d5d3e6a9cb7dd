/*
 * Drives the documentation screen from the More menu through two levels of RegulationDetail. It
 * checks the two top folders, then opens one folder and filters its documents by title. It then
 * opens a document and follows both of its attachments. Each detail activity is built by hand with
 * Robolectric from the intent that the previous screen started, because Robolectric records
 * started activities but does not launch them.
 */
package nl.ralrono

import android.view.View
import android.widget.EditText
import androidx.recyclerview.widget.RecyclerView
import nl.ralrono.MoreUi.column
import nl.ralrono.MoreUi.text
import nl.ralrono.core.controller.regulation.RegulationDetail
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

class RegulationTest : AppTest() {
    @Test
    fun documentsFormATreeWithSearchContentAndAttachments() {
        val dashboard = startDashboard()
        val list = MoreUi.openFromMore(dashboard, "Documentatie").requireView().findViewById<RecyclerView>(R.id.regulation_list)
        // Rows are read only after the adapter exists, because before that column() has no items
        // to read.
        waitUntil { list.adapter != null }
        assertEquals(listOf("Veiligheid", "Personeelszaken"), column(list, R.id.regulation_title))

        // a folder: its documents and a search on their titles
        MoreUi.clickRow(list, "Veiligheid")
        val folder = Robolectric.buildActivity(RegulationDetail::class.java, shadowOf(dashboard).nextStartedActivity).setup().get()
        assertEquals("Veiligheid", text(folder, R.id.custom_title))
        val nodes = folder.findViewById<RecyclerView>(R.id.regulation_list)
        assertEquals(listOf("Persoonlijke beschermingsmiddelen", "Werken op hoogte"), column(nodes, R.id.regulation_title))
        // The filter ignores case, so the upper-case "HOOGTE" still matches "Werken op hoogte".
        folder.findViewById<EditText>(R.id.search_bar).setText("HOOGTE")
        assertEquals(listOf("Werken op hoogte"), column(nodes, R.id.regulation_title))
        // A query of only whitespace brings both documents back, so a blank search counts as no
        // search.
        folder.findViewById<EditText>(R.id.search_bar).setText(" ")
        assertEquals(2, column(nodes, R.id.regulation_title).size)

        // a document: its content, no search, and its attachments
        MoreUi.clickRow(nodes, "Persoonlijke beschermingsmiddelen")
        val document = Robolectric.buildActivity(RegulationDetail::class.java, shadowOf(folder).nextStartedActivity).setup().get()
        assertEquals(2, document.findViewById<RecyclerView>(R.id.regulation_content).adapter!!.itemCount)
        assertEquals(View.GONE, document.findViewById<View>(R.id.search_bar_layout).visibility)
        MoreUi.click(document, R.id.file_btn)
        // Choice 0 is the PDF, which opens as an embedded online viewer address that wraps the
        // media URL. Choice 1, the image, opens its media URL directly.
        MoreUi.choose(0)
        assertEquals("https://docs.google.com/gview?embedded=true&url=${backend.baseUrl}/media/reglement_pbm.pdf",
            shadowOf(document).nextStartedActivity.dataString)
        MoreUi.click(document, R.id.file_btn)
        MoreUi.choose(1)
        assertEquals("${backend.baseUrl}/media/pbm.png", shadowOf(document).nextStartedActivity.dataString)
    }
}
