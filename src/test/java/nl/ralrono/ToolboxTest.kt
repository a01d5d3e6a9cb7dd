/*
 * Tests the toolbox screens: the list reached from More, the ToolboxDetail survey of radio-button
 * questions, sending answers, and how scored results are shown. openToolbox builds the detail
 * activity from the intent that a list row starts. The answers, tint and texts helpers read the
 * survey's views so the tests can check choice, colour and enabled state. The toolbox cache is
 * emptied before each test. In the seeded data, row 0 can still be answered and sent, while row 1
 * already shows as finished.
 */
package nl.ralrono

import android.app.Activity
import android.content.res.ColorStateList
import android.graphics.Color
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import nl.ralrono.core.controller.InfoScreen
import nl.ralrono.core.controller.PdfWebview
import nl.ralrono.core.controller.toolbox.ToolboxDetail
import nl.ralrono.core.helper.CoreDataStorage
import nl.ralrono.core.helper.navController
import nl.wemamobile.controller.YoutubeFullScreen
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

class ToolboxTest : AppTest() {
    @Before
    fun clearCache() {
        CoreDataStorage.toolbox = listOf()
    }

    /** Opens the toolbox list from the More screen and the row at [row] from it. */
    private fun openToolbox(row: Int): ToolboxDetail {
        val dashboard = startDashboard()
        dashboard.findViewById<View>(R.id.moreScreen).performClick()
        // The More list fills in after the click, and ?: 0 keeps the wait going while the list is
        // not yet in the view tree.
        waitUntil { dashboard.findViewById<RecyclerView>(R.id.options_list)?.childCount ?: 0 > 0 }
        clickText(dashboard.findViewById(R.id.options_list), "Toolbox")
        // The wait expects exactly two rows. Row 1 is then checked by its title, so a changed
        // order fails here rather than in a later step.
        waitUntil { dashboard.findViewById<RecyclerView>(R.id.default_list)?.childCount == 2 }
        val list = dashboard.findViewById<RecyclerView>(R.id.default_list)
        assertEquals("Gehoorbescherming", list.getChildAt(1).findViewById<TextView>(R.id.toolbox_title).text)
        list.getChildAt(row).performClick()
        val intent = shadowOf(dashboard).nextStartedActivity
        return Robolectric.buildActivity(ToolboxDetail::class.java, intent).setup().get()
    }

    /**
     * Picks the first direct child whose nested TextViews include one that matches exactly;
     * first() throws if no row matches.
     */
    private fun clickText(parent: ViewGroup, text: String) {
        (0 until parent.childCount).map { parent.getChildAt(it) }
            .first { row -> texts(row).contains(text) }.performClick()
    }

    /**
     * Collects the text of every TextView under the view, depth first in child order. Buttons and
     * EditTexts count because they are TextViews, while other leaf views add nothing.
     */
    private fun texts(view: View): List<String> = when (view) {
        is TextView -> listOf(view.text.toString())
        is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> listOf()
    }

    /**
     * Each child of the survey layout is one question, and its radio_group holds that question's
     * answers in order, each cast to RadioButton.
     */
    private fun answers(detail: Activity, question: Int): List<RadioButton> {
        val group = detail.findViewById<ViewGroup>(R.id.toolbox_survey_layout).getChildAt(question)
            .findViewById<RadioGroup>(R.id.radio_group)
        return (0 until group.childCount).map { group.getChildAt(it) as RadioButton }
    }

    /**
     * The cast throws if no tint list was set; defaultColor is the colour shown in the normal
     * state.
     */
    private fun tint(button: RadioButton): Int = (button.buttonTintList as ColorStateList).defaultColor

    @Test
    fun toolboxIsReadAnsweredAndSent() {
        val detail = openToolbox(0)
        assertEquals("Veilig werken op hoogte", detail.findViewById<TextView>(R.id.survey_title).text)
        assertEquals(3, detail.findViewById<ViewGroup>(R.id.toolbox_survey_layout).childCount)

        // a question left open: changing an answer does not count twice, nothing is sent
        answers(detail, 0)[0].performClick()
        answers(detail, 0)[1].performClick()
        answers(detail, 1)[0].performClick()
        // Question 2 is still unanswered, so the send is refused with an on-screen message and the
        // stored toolbox stays unanswered.
        detail.findViewById<View>(R.id.send_btn).performClick()
        waitUntil { texts(detail.window.decorView).contains("Vul alle antwoorden in") }
        assertFalse(backend.collection("toolboxes")[0].asJsonObject["answered"].asBoolean)

        // The third question is answered with its third choice, so all three questions now have an
        // answer.
        answers(detail, 2)[2].performClick()
        detail.findViewById<View>(R.id.send_btn).performClick()
        val send = detail.findViewById<TextView>(R.id.send_btn)
        waitUntil { send.text == "Afgerond" }
        // sent once: the greyed button sends nothing again
        assertFalse(send.hasOnClickListeners())
        val stored = backend.collection("toolboxes")[0].asJsonObject
        assertTrue(stored["answered"].asBoolean)
        // The stored answer ids follow question order: 2, because the first answer was changed
        // from 1 to 2, then 1 and 3.
        assertEquals(listOf(2, 1, 3), stored["result"].asJsonArray.map { it.asJsonObject["answerID"].asInt })

        // shown as scored: the right choice stays dark, wrong choices turn red, all locked
        assertEquals(listOf(false, true, false), answers(detail, 0).map { it.isChecked })
        assertEquals(Color.parseColor("#333333"), answers(detail, 0)[1].currentTextColor)
        assertEquals(Color.RED, answers(detail, 1)[0].currentTextColor)
        assertEquals(listOf(false, false, true), answers(detail, 2).map { it.isChecked })
        assertEquals(Color.RED, answers(detail, 2)[2].currentTextColor)
        assertTrue((0..2).flatMap { answers(detail, it) }.none { it.isEnabled })

        // the attachment opens in the PDF viewer, the tooltip in the info screen
        detail.findViewById<View>(R.id.pdf_btn).performClick()
        val pdf = Robolectric.buildActivity(PdfWebview::class.java, shadowOf(detail).nextStartedActivity).setup().get()
        // The loaded URL ends with url= followed by the attachment's media address, so the viewer
        // loads a wrapped address and not the file itself.
        assertTrue(shadowOf(pdf.findViewById<WebView>(R.id.webview)).lastLoadedUrl.endsWith("url=" + backend.baseUrl + "/media/toolbox_hoogte.pdf"))
        detail.findViewById<ViewGroup>(R.id.toolbox_survey_layout).getChildAt(0).findViewById<View>(R.id.info_btn).performClick()
        val info = Robolectric.buildActivity(InfoScreen::class.java, shadowOf(detail).nextStartedActivity).setup().get()
        assertTrue(texts(info.window.decorView).contains("Kijk in het handboek."))
    }

    @Test
    fun leavingTheListBeforeTheToolboxesArrive() {
        val dashboard = startDashboard()
        // The list is opened and left while answers are held back. The toolboxes must still reach
        // the cache afterwards, and the dashboard must keep running.
        holdingAnswers(backend) {
            MoreUi.openFromMore(dashboard, "Toolbox")
            navController.popBackStack()
            MoreUi.idle()
        }
        waitUntil { CoreDataStorage.toolbox.isNotEmpty() }
        assertFalse(dashboard.isFinishing)
    }

    @Test
    fun answeredToolboxShowsItsStoredResultRightAndWrong() {
        val detail = openToolbox(1)
        // tq_4: answer 3 chosen and right; tq_5: answer 2 chosen and wrong, answer 1 was right
        val green = Color.parseColor("#009933")
        val grey = Color.parseColor("#333333")
        val first = answers(detail, 0)
        assertEquals(listOf(false, false, true), first.map { it.isChecked })
        // The tint marks correctness: green on the right answer, red on a chosen wrong one, and
        // grey elsewhere. For example, the second question shows green on answer 1 and red on the
        // chosen answer 2.
        assertEquals(listOf(grey, grey, green), first.map { tint(it) })
        val second = answers(detail, 1)
        assertEquals(listOf(false, true), second.map { it.isChecked })
        assertEquals(listOf(green, Color.RED), second.map { tint(it) })
        // A chosen wrong answer turns its text red as well as its tint.
        assertEquals(Color.RED, second[1].currentTextColor)
        assertTrue((first + second).none { it.isEnabled })

        // no new send from a finished toolbox
        val send = detail.findViewById<TextView>(R.id.send_btn)
        assertEquals("Afgerond", send.text)
        assertFalse(send.hasOnClickListeners())

        // the video plays full screen, there is no attachment
        assertEquals(View.GONE, detail.findViewById<View>(R.id.pdf_btn).visibility)
        // Tapping the image starts the full-screen video activity with the video id passed as the
        // "video" extra.
        detail.findViewById<View>(R.id.image).performClick()
        val video = Robolectric.buildActivity(YoutubeFullScreen::class.java, shadowOf(detail).nextStartedActivity).setup().get()
        assertEquals("aqz-KE-bpKQ", video.intent.getStringExtra("video"))
    }
}
