/*
 * Drives the workplace inspection flow: a header with project, date and employees, one
 * MultipleChoiceScreen per question, an overview of the questions, and a signature screen whose
 * submit stores results on the test backend. Each next screen is an activity the app only records
 * as started. opened() checks its class and builds it from that intent, so the steps must follow
 * the app's own order of starts. The second test checks question order, back handling and the
 * overview's jump to a question, starting the wizard through InspectionHelper directly. The third
 * checks that leaving the safety report early closes its progress dialog.
 */
package nl.ralrono

import android.Manifest
import android.app.Activity
import android.app.DatePickerDialog
import android.app.Dialog
import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import nl.ralrono.core.api.CoreApi
import nl.ralrono.core.controller.inspection.MultipleChoiceScreen
import nl.ralrono.core.controller.inspection.SignatureScreen
import nl.ralrono.core.controller.inspection.overview.InspectionQuestionOverview
import nl.ralrono.core.helper.CoreDataStorage
import nl.ralrono.core.helper.InspectionHelper
import nl.ralrono.core.helper.navController
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.io.File
import java.net.URL
import java.text.SimpleDateFormat
import java.util.Date

class InspectionTest : AppTest() {
    private val app get() = RuntimeEnvironment.getApplication()

    @Before
    fun clearCache() {
        CoreDataStorage.inspectionForm = null
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA)
    }

    /** Builds the screen the app started last, which must be a [T]. */
    private inline fun <reified T : Activity> opened(): T {
        // nextStartedActivity takes the intent off the queue, so each call sees the next started
        // screen. A null intent fails the class check.
        val intent = shadowOf(app).nextStartedActivity
        assertEquals(T::class.java.name, intent?.component?.className)
        return Robolectric.buildActivity(T::class.java, intent).setup().get()
    }

    private fun texts(view: View): List<String> = when (view) {
        is TextView -> listOf(view.text.toString())
        is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> listOf()
    }

    /**
     * Finds every view with this id under a view, the view itself first, then depth-first; used
     * where ids repeat across rows.
     */
    private fun views(view: View, id: Int): List<View> =
        (if (view.id == id) listOf(view) else listOf()) +
            (if (view is ViewGroup) (0 until view.childCount).flatMap { views(view.getChildAt(it), id) } else listOf())

    /**
     * Only rows currently attached to the list are searched, so the wanted text must be in a row
     * that has been laid out.
     */
    private fun clickRow(list: RecyclerView, text: String) {
        waitUntil { list.childCount > 0 }
        (0 until list.childCount).map { list.getChildAt(it) }.first { texts(it).contains(text) }.performClick()
    }

    private fun pick(dialog: Dialog, text: String) = clickRow(dialog.findViewById(R.id.select_list), text)

    private fun choose(screen: Activity, row: Int) {
        val list = screen.findViewById<RecyclerView>(R.id.answer_list)
        // row is a child index of the attached answer rows, so it matches an answer position only
        // while every row is attached.
        waitUntil { list.childCount > row }
        list.getChildAt(row).findViewById<CheckBox>(R.id.checkbox).performClick()
    }

    private fun checked(screen: Activity): List<Boolean> =
        views(screen.findViewById(R.id.answer_list), R.id.checkbox).map { (it as CheckBox).isChecked }

    /**
     * Counts the visible check images anywhere in the window; in the overview, one shows for each
     * answered question.
     */
    private fun ticks(screen: Activity): Int =
        views(screen.window.decorView, R.id.check_img).count { it.visibility == View.VISIBLE }

    private fun pickPhoto(screen: Activity) {
        screen.findViewById<View>(R.id.image_btn).performClick()
        // The chooser is taken from the app's started activities, and the image is handed back to
        // the question screen as its result.
        val chooser = shadowOf(app).nextStartedActivity
        val file = File.createTempFile("photo", ".png", screen.cacheDir)
        file.writeBytes(javaClass.getResourceAsStream("/backend/media/feed_1.png")!!.readBytes())
        shadowOf(screen).receiveResult(chooser, Activity.RESULT_OK, Intent().setData(Uri.fromFile(file)))
    }

    private fun sign(pad: View) {
        // A down, five moves of 15 px right and 10 px down, and an up draw one stroke from (20,
        // 20) to (95, 70) on the pad.
        val t = SystemClock.uptimeMillis()
        pad.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 20f, 20f, 0))
        for (i in 1..5) pad.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, 20f + i * 15, 20f + i * 10, 0))
        pad.dispatchTouchEvent(MotionEvent.obtain(t, t + 60, MotionEvent.ACTION_UP, 95f, 70f, 0))
    }

    @Test
    fun inspectionIsFilledReviewedSignedAndStored() {
        val dashboard = startDashboard()
        dashboard.findViewById<View>(R.id.moreScreen).performClick()
        waitUntil { dashboard.findViewById<View>(R.id.options_list) != null }
        clickRow(dashboard.findViewById(R.id.options_list), "Werkplekinspectie")
        waitUntil { CoreDataStorage.inspectionForm != null }

        // project, date and two employees
        dashboard.findViewById<View>(R.id.project).performClick()
        pick(ShadowDialog.getLatestDialog(), "Nieuwbouw De Hoef")
        // Choosing a project fills in its number.
        assertEquals("P-2026-002", dashboard.findViewById<EditText>(R.id.project_no).text.toString())
        dashboard.findViewById<View>(R.id.employees).performClick()
        val people = ShadowDialog.getLatestDialog()
        pick(people, "Jan Jansen")
        pick(people, "Fatima El Amrani")
        // The employee list allows more than one choice, so it stays open until its close icon is
        // tapped.
        people.findViewById<View>(R.id.imageView6).performClick()
        assertEquals("Jan Jansen, Fatima El Amrani", dashboard.findViewById<EditText>(R.id.employees).text.toString())
        // The date dialog is confirmed without a change, and the field is then expected to show
        // today in dd-MM-yyyy.
        val today = SimpleDateFormat("dd-MM-yyyy").format(Date())
        dashboard.findViewById<View>(R.id.date).performClick()
        (ShadowDialog.getLatestDialog() as DatePickerDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        waitUntil { dashboard.findViewById<EditText>(R.id.date).text.toString() == today }
        dashboard.findViewById<View>(R.id.save_btn).performClick()

        // three questions over two sections; the first with a comment and two photos
        val first = opened<MultipleChoiceScreen>()
        assertEquals("Is de werkplek opgeruimd?", first.findViewById<TextView>(R.id.question_label).text)
        // choose(first, 1) ticks the second answer, which is stored below as answerID 2: rows 1, 0
        // and 2 give 2, 1 and 3.
        choose(first, 1)
        first.findViewById<EditText>(R.id.comment).setText("Losse planken")
        pickPhoto(first)
        pickPhoto(first)
        // the first photo is taken away and another one picked: still two
        first.findViewById<View>(R.id.delete_btn).performClick()
        pickPhoto(first)
        first.findViewById<View>(R.id.next_btn).performClick()
        val second = opened<MultipleChoiceScreen>()
        choose(second, 0)
        second.findViewById<View>(R.id.next_btn).performClick()
        val third = opened<MultipleChoiceScreen>()
        // The third question belongs to the second section, whose name is shown in the header.
        assertEquals("Materieel", third.findViewById<TextView>(R.id.textView).text)
        choose(third, 2)
        third.findViewById<View>(R.id.next_btn).performClick()

        // review: both sections with every question ticked
        val overview = opened<InspectionQuestionOverview>()
        // Each of the three answered questions shows its tick.
        waitUntil { ticks(overview) == 3 }
        assertTrue(texts(overview.window.decorView).containsAll(listOf("Algemeen", "Materieel", "In welke staat is de steiger?")))
        overview.findViewById<View>(R.id.finish_btn).performClick()

        // a missing signature sends nothing
        val signature = opened<SignatureScreen>()
        signature.findViewById<View>(R.id.next_btn).performClick()
        waitUntil { texts(signature.window.decorView).contains("Handtekening verplicht") }
        // Nothing was sent while the pad was empty.
        assertEquals(0, backend.collection("inspection_results").size())
        sign(signature.findViewById(R.id.signature_pad))
        // a double tap sends twice, each with the answers once
        signature.findViewById<View>(R.id.next_btn).performClick()
        signature.findViewById<View>(R.id.next_btn).performClick()
        // Waits until both posts have landed and the screen is finishing.
        waitUntil { signature.isFinishing && backend.collection("inspection_results").size() == 2 }
        assertTrue(backend.collection("inspection_results").all { it.asJsonObject["result"].asJsonArray.size() == 3 })

        val stored = backend.collection("inspection_results")[0].asJsonObject
        assertEquals("proj_2", stored["project"].asString)
        assertEquals(today, stored["date"].asString)
        assertEquals(listOf("emp_2", "emp_3"), stored["employee"].asJsonArray.map { it.asString })
        val result = stored["result"].asJsonArray.map { it.asJsonObject }
        assertEquals(listOf("iq_1", "iq_2", "iq_3"), result.map { it["questionID"].asString })
        assertEquals(listOf(2, 1, 3), result.map { it["answerID"].asInt })
        assertEquals("Losse planken", result[0]["comment"].asString)
        val files = result[0]["attachment"].asJsonArray.map { it.asString } + stored["signature"].asString
        // The two attachment names and the signature name make three distinct files.
        assertEquals(3, files.toSet().size)
        // Each name must resolve to non-empty bytes under the backend's media path, so every
        // upload landed.
        files.forEach { assertTrue(URL(backend.baseUrl + "/media/" + it).readBytes().isNotEmpty()) }
    }

    @Test
    fun wizardKeepsQuestionOrderAndOverviewHoldsBackOpenQuestions() {
        startDashboard()
        // Fetches the form without going through the More screen; the callback is empty because
        // the wait polls the cache.
        CoreApi.getInspectionForm {}
        waitUntil { CoreDataStorage.inspectionForm != null }
        InspectionHelper.startWizard()
        InspectionHelper.setupAndStartStructure(CoreDataStorage.inspectionForm!!.inspection_form)
        // The structure gives each question its place, 0 to 2, in the form's order across both
        // sections.
        assertEquals(listOf("iq_1" to 0, "iq_2" to 1, "iq_3" to 2), InspectionHelper.formStructure.map { it.question.id to it.position })

        // no answer, no next question
        val first = opened<MultipleChoiceScreen>()
        first.findViewById<View>(R.id.next_btn).performClick()
        waitUntil { texts(first.window.decorView).contains("Vul een antwoord in") }
        // No next question was started.
        assertNull(shadowOf(app).nextStartedActivity)
        choose(first, 0)
        first.findViewById<View>(R.id.next_btn).performClick()

        // back from the second question reopens the first with its answer; back there asks first
        val second = opened<MultipleChoiceScreen>()
        assertEquals("iq_2", second.question.question.id)
        second.onBackPressed()
        // Back from the second question started the first again, and the first answer shows as
        // still checked.
        val again = opened<MultipleChoiceScreen>()
        assertEquals(listOf(true, false, false), checked(again))
        again.onBackPressed()
        // Back on the first question asks for confirmation in a dialog and starts no screen.
        assertTrue(texts(ShadowDialog.getLatestDialog().window!!.decorView).contains("Weet je zeker dat je wilt stoppen?"))
        assertNull(shadowOf(app).nextStartedActivity)

        // the overview ticks only the answered question and does not go on to the signature
        shadowOf(again).clickMenuItem(R.id.list_btn)
        val overview = opened<InspectionQuestionOverview>()
        // A check image exists for each of the three questions, but only the answered one is
        // visible.
        waitUntil { views(overview.window.decorView, R.id.check_img).size == 3 }
        assertEquals(1, ticks(overview))
        overview.findViewById<View>(R.id.finish_btn).performClick()
        assertNull(shadowOf(app).nextStartedActivity)

        // a tapped question opens at its place; after the last one the overview returns
        val rows = views(overview.window.decorView, R.id.question_name).filter { (it as TextView).text == "In welke staat is de steiger?" }
        (rows[0].parent as View).performClick()
        val third = opened<MultipleChoiceScreen>()
        assertEquals(2, third.question.position)
        choose(third, 1)
        third.findViewById<View>(R.id.next_btn).performClick()
        // After the last question the overview comes back, with two ticks now.
        val last = opened<InspectionQuestionOverview>()
        waitUntil { ticks(last) == 2 }
        last.onBackPressed()
        // Back from the overview reopens the question at place 2.
        assertEquals(2, opened<MultipleChoiceScreen>().question.position)
    }

    @Test
    fun leavingTheSafetyScreenBeforeItsFieldsArriveClosesTheProgressDialog() {
        // Emptied, so the fields have to come from the backend.
        CoreDataStorage.safetyFormFields = listOf()
        val dashboard = startDashboard()
        // The screen is opened and left by popping the back stack inside holdingAnswers, before
        // its fields arrive.
        holdingAnswers(backend) {
            MoreUi.openFromMore(dashboard, "(Bijna) ongeval melden")
            navController.popBackStack()
            MoreUi.idle()
        }
        waitUntil { !ShadowDialog.getLatestDialog().isShowing }
        // Leaving returned to the More screen.
        assertEquals(R.id.moreScreen, navController.currentDestination?.id)
    }
}
