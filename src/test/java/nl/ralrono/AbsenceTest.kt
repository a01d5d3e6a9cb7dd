package nl.ralrono

import android.app.Activity
import android.app.DatePickerDialog
import android.app.TimePickerDialog
import android.content.DialogInterface
import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import backend.BackendServer
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.google.gson.JsonElement
import nl.ralrono.core.controller.Dashboard
import nl.ralrono.core.controller.more.absence.AbsenceRequestScreen
import nl.ralrono.core.helper.navController
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Assert.fail
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowInstrumentation
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale

/** What a user does on the screens, shared by the tests of the More screen's jobs. */
internal object MoreUi {
    fun idle() = shadowOf(Looper.getMainLooper()).idle()

    fun texts(view: View): List<String> = when {
        view.visibility != View.VISIBLE -> emptyList()
        view is TextView -> listOf(view.text.toString())
        view is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }

    /** Each row of the list, scrolled into view. */
    fun rows(list: RecyclerView): List<View> {
        idle()
        return (0 until list.adapter!!.itemCount).map {
            list.scrollToPosition(it)
            idle()
            list.findViewHolderForAdapterPosition(it)!!.itemView
        }
    }

    /** The texts of one view in each row of the list, in order. */
    fun column(list: RecyclerView, id: Int) = rows(list).map { it.findViewById<TextView>(id).text.toString() }

    /** Clicks the first row of the list that shows the text. */
    fun clickRow(list: RecyclerView, text: String) {
        idle()
        for (i in 0 until list.adapter!!.itemCount) {
            list.scrollToPosition(i)
            idle()
            val row = list.findViewHolderForAdapterPosition(i)?.itemView ?: continue
            if (text in texts(row)) {
                row.performClick()
                idle()
                return
            }
        }
        fail("no row shows '$text'")
    }

    /** Opens the More tab, taps the option and gives the fragment it shows. */
    fun openFromMore(dashboard: Dashboard, title: String): Fragment {
        dashboard.findViewById<BottomNavigationView>(R.id.navigation).selectedItemId = R.id.moreScreen
        idle()
        clickRow(dashboard.findViewById(R.id.options_list), title)
        return dashboard.supportFragmentManager.findFragmentById(R.id.mainFragment)!!.childFragmentManager.fragments.last()
    }

    fun click(activity: Activity, id: Int) {
        activity.findViewById<View>(id).performClick()
        idle()
    }

    /** Picks a row of the SelectScreen that is open. */
    fun select(text: String) = clickRow(ShadowDialog.getLatestDialog().findViewById(R.id.select_list), text)

    /** Picks an item of the choice dialog that is open. */
    fun choose(index: Int) {
        (ShadowDialog.getLatestDialog() as AlertDialog).listView.performItemClick(null, index, index.toLong())
        idle()
    }

    /** Sets the open date picker to today plus the days and confirms; gives the date as dd-MM-yyyy. */
    fun pickDate(daysAhead: Int): String {
        val day = Calendar.getInstance().apply { add(Calendar.DAY_OF_MONTH, daysAhead) }
        val dialog = ShadowDialog.getLatestDialog() as DatePickerDialog
        dialog.updateDate(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH))
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        idle()
        return SimpleDateFormat("dd-MM-yyyy", Locale.getDefault()).format(day.time)
    }

    fun pickTime(hour: Int, minute: Int) {
        val dialog = ShadowDialog.getLatestDialog() as TimePickerDialog
        dialog.updateTime(hour, minute)
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        idle()
    }

    fun snackbars(activity: Activity): List<String> {
        val found = mutableListOf<String>()
        fun walk(view: View) {
            if (view.id == com.google.android.material.R.id.snackbar_text) found.add((view as TextView).text.toString())
            if (view is ViewGroup) (0 until view.childCount).forEach { walk(view.getChildAt(it)) }
        }
        walk(activity.window.decorView)
        return found
    }

    /** The screen finished with a result: the one that started it gets the result and comes back to the front. */
    fun returnTo(caller: Activity, started: Intent, finished: Activity) {
        shadowOf(caller).receiveResult(started, shadowOf(finished).resultCode, shadowOf(finished).resultIntent)
        resume(caller)
    }

    /** The user comes back to an earlier screen. */
    fun resume(activity: Activity) {
        ShadowInstrumentation.getInstrumentation().callActivityOnResume(activity)
        idle()
    }

    fun text(activity: Activity, id: Int) = activity.findViewById<TextView>(id).text.toString()

    /** The data of the stored record's fields. */
    fun data(record: JsonElement, vararg keys: String) = keys.map { record.asJsonObject[it].asJsonObject["data"].asString }

    /** Opens the More option and goes back before the backend answers the screen's load. */
    fun openAndLeave(backend: BackendServer, dashboard: Dashboard, title: String) = holdingAnswers(backend) {
        openFromMore(dashboard, title)
        navController.popBackStack()
        idle()
    }
}

class AbsenceTest : AppTest() {
    private fun openOverview(): Pair<Dashboard, RecyclerView> {
        val dashboard = startDashboard()
        val list = MoreUi.openFromMore(dashboard, "Verlof").requireView().findViewById<RecyclerView>(R.id.request_list)
        waitUntil { list.adapter != null }
        return dashboard to list
    }

    private fun openRequest(dashboard: Dashboard): Pair<Intent, AbsenceRequestScreen> {
        MoreUi.click(dashboard, R.id.plus_btn)
        val started = shadowOf(dashboard).nextStartedActivityForResult.intent
        return started to Robolectric.buildActivity(AbsenceRequestScreen::class.java, started).setup().get()
    }

    @Test
    fun tabsShowRequestsByStateAndAMultiDayRequestIsSent() {
        val (dashboard, list) = openOverview()
        assertEquals(listOf("Vakantie"), MoreUi.column(list, R.id.name))
        MoreUi.click(dashboard, R.id.approved)
        assertEquals(listOf("Bijzonder verlof"), MoreUi.column(list, R.id.name))
        assertEquals(listOf("Hele dag"), MoreUi.column(list, R.id.type))
        MoreUi.click(dashboard, R.id.rejected)
        assertEquals(listOf("Doktersbezoek"), MoreUi.column(list, R.id.name))
        assertEquals(listOf("09:00"), MoreUi.column(list, R.id.start))

        val (started, screen) = openRequest(dashboard)
        MoreUi.click(screen, R.id.duration)
        MoreUi.select("Meerdere dagen")
        MoreUi.click(screen, R.id.till)
        assertTrue(MoreUi.snackbars(screen).contains("Vul eerst de vanaf datum in"))
        MoreUi.click(screen, R.id.from)
        val from = MoreUi.pickDate(7)
        MoreUi.click(screen, R.id.till)
        val till = MoreUi.pickDate(11)
        MoreUi.click(screen, R.id.type)
        MoreUi.select("Vakantie")
        screen.findViewById<EditText>(R.id.description).setText("Zomervakantie")
        MoreUi.click(screen, R.id.send_btn)
        waitUntil { screen.isFinishing }

        assertEquals(listOf("multiple_days", "Vakantie", "00:00 $from", "00:00 $till", "Zomervakantie"), MoreUi.data(
            backend.collection("absences").last(), "type", "reason", "start_datetime", "end_datetime", "description"))
        // back on the overview the open tab shows the new request too
        MoreUi.returnTo(dashboard, started, screen)
        assertEquals(listOf("Vakantie", "Vakantie"), MoreUi.column(list, R.id.name))
    }

    @Test
    fun aDayPartTakesTimePickersAndIsSentAndShownWithItsHours() {
        val (dashboard, list) = openOverview()
        val (started, screen) = openRequest(dashboard)
        // first chosen as several days with a start date, then changed to a part of a day
        MoreUi.click(screen, R.id.duration)
        MoreUi.select("Meerdere dagen")
        MoreUi.click(screen, R.id.from)
        MoreUi.pickDate(3)
        MoreUi.click(screen, R.id.duration)
        MoreUi.select("Dagdeel")
        assertEquals("", screen.findViewById<EditText>(R.id.from).text.toString())
        MoreUi.click(screen, R.id.type)
        MoreUi.select("Doktersbezoek")
        MoreUi.click(screen, R.id.date)
        val date = MoreUi.pickDate(5)
        MoreUi.click(screen, R.id.from)
        MoreUi.pickTime(13, 30)
        // a missing end time sends nothing
        MoreUi.click(screen, R.id.send_btn)
        assertEquals(4, backend.collection("absences").size())
        MoreUi.click(screen, R.id.till)
        MoreUi.pickTime(15, 0)
        MoreUi.click(screen, R.id.send_btn)
        waitUntil { screen.isFinishing }

        assertEquals(listOf("day_part", "13:30 $date", "15:00 $date"),
            MoreUi.data(backend.collection("absences").last(), "type", "start_datetime", "end_datetime"))
        MoreUi.returnTo(dashboard, started, screen)
        assertEquals(listOf("Vakantie", "Doktersbezoek"), MoreUi.column(list, R.id.name))
        assertEquals("13:30", MoreUi.column(list, R.id.start)[1])
        assertEquals("15:00", MoreUi.column(list, R.id.end)[1])
    }
}
