/*
 * Gives form-screen tests a set of UI steps and checks how filled-in form fields are turned into
 * the data that is sent. The steps find rows by their visible text and reach form fields by their
 * server-defined id. They also drive the date, time and select dialogs, and hand a picked image
 * back as an activity result. FormScreenTest keeps the Dashboard that openFromMore starts in a
 * field, and every other helper reads its views from it, so openFromMore or an assignment of
 * dashboard must come first. Most steps end by running the main looper's queued work, so a click's
 * effects have landed before the next assertion.
 */
package nl.ralrono

import android.Manifest
import android.app.Activity
import android.app.DatePickerDialog
import android.app.TimePickerDialog
import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.google.gson.Gson
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import nl.ralrono.core.controller.Dashboard
import nl.ralrono.core.controller.SelectScreen
import nl.ralrono.core.helper.DynamicFormFieldAdapter
import nl.ralrono.core.helper.navController
import nl.ralrono.core.helper.setupFormFieldsToSend
import nl.ralrono.core.model.FormField
import nl.wemamobile.model.LocalFile
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Test
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.io.File

/** Steps a user takes on the More entries and on server-defined forms, for the form screens' tests. */
abstract class FormScreenTest : AppTest() {
    /**
     * Set by openFromMore and read by every finder below; using any of them before it is set
     * throws UninitializedPropertyAccessException.
     */
    lateinit var dashboard: Dashboard

    /**
     * Runs the tasks queued on the main looper now, so that dialogs, navigation and adapter
     * updates posted by a click are done when it returns.
     */
    fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /** Starts the app, taps Meer in the bottom bar and then the option with this title. */
    fun openFromMore(title: String) {
        dashboard = startDashboard()
        dashboard.findViewById<View>(R.id.moreScreen).performClick()
        // Waits for navigation to reach the More destination before its options list is searched.
        waitUntil { navController.currentDestination?.id == R.id.moreScreen }
        tapMore(title)
    }

    fun tapMore(title: String) {
        // Picks the first row where any nested TextView has exactly this title; no match throws
        // NoSuchElementException.
        rows(dashboard.findViewById(R.id.options_list)).first { title in texts(it) }.performClick()
        idle()
    }

    /** Lays a list out tall enough for all its rows, and gives them in order. */
    fun rows(list: RecyclerView): List<View> {
        // A RecyclerView only binds the rows that fit, so before each lookup the list is given a
        // height of 20000 px and is measured and laid out at 1080 by 20000. The params are
        // reassigned only while the height differs, since setting them asks for a new layout.
        if (list.layoutParams.height != 20000) list.layoutParams = list.layoutParams.apply { height = 20000 }
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
            View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY))
        list.layout(0, 0, 1080, 20000)
        // Every adapter position needs a bound holder after that layout, or the !! throws. A list
        // with no adapter gives an empty list.
        return (0 until (list.adapter?.itemCount ?: 0)).map { list.findViewHolderForAdapterPosition(it)!!.itemView }
    }

    /**
     * Collects the text of every TextView under a view, depth-first in child order; EditText and
     * Button count too, as both extend TextView.
     */
    fun texts(view: View): List<String> = when (view) {
        is TextView -> listOf(view.text.toString())
        is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> listOf()
    }

    /** A snackbar (or any text) with exactly this text is on the Dashboard. */
    fun shows(text: String) = text in texts(dashboard.window.decorView)

    /**
     * False both when the form list is not in the Dashboard and when it has no adapter yet.
     */
    fun formShown() = dashboard.findViewById<RecyclerView>(R.id.form_list)?.adapter != null

    /** The view of the form field with this id. */
    fun field(id: String): View {
        val list = dashboard.findViewById<RecyclerView>(R.id.form_list)
        // Maps a field id to its row through the order of the adapter's contentBlocks, which must
        // match the adapter positions. An unknown id gives index -1, and the lookup then throws.
        return rows(list)[(list.adapter as DynamicFormFieldAdapter).contentBlocks.indexOfFirst { it.id == id }]
    }

    /** Text, wysiwyg and decimal fields. */
    fun type(id: String, text: String) = field(id).findViewById<EditText>(R.id.field).setText(text)

    /**
     * Address fields hold three separate EditTexts in one row, each filled on its own.
     */
    fun typeAddress(id: String, place: String, street: String, number: String) = field(id).run {
        findViewById<EditText>(R.id.place).setText(place)
        findViewById<EditText>(R.id.street).setText(street)
        findViewById<EditText>(R.id.house_no).setText(number)
    }

    private fun setDate(year: Int, month: Int, day: Int) {
        val dialog = ShadowDialog.getLatestDialog() as DatePickerDialog
        // DatePicker months run from zero, so callers pass 1 to 12 and this subtracts one:
        // pickDate(id, 2026, 12, 3) sets month 11.
        dialog.updateDate(year, month - 1, day)
        // Pressing the positive button is what hands the value to the field; updateDate alone only
        // moves the picker.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        idle()
    }

    private fun setTime(hour: Int, minute: Int) {
        val dialog = ShadowDialog.getLatestDialog() as TimePickerDialog
        dialog.updateTime(hour, minute)
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        idle()
    }

    fun pickDate(id: String, year: Int, month: Int, day: Int) {
        field(id).findViewById<EditText>(R.id.field).performClick()
        setDate(year, month, day)
    }

    fun pickTime(id: String, hour: Int, minute: Int) {
        field(id).findViewById<EditText>(R.id.field).performClick()
        setTime(hour, minute)
    }

    /**
     * One click opens both pickers in turn: once the date is confirmed, the latest dialog must be
     * a TimePickerDialog, or the cast in setTime throws.
     */
    fun pickDateTime(id: String, year: Int, month: Int, day: Int, hour: Int, minute: Int) {
        field(id).findViewById<EditText>(R.id.field).performClick()
        setDate(year, month, day)
        setTime(hour, minute)
    }

    /** Select fields: taps the options by label, then closes the list if it stays open (multiple). */
    fun choose(id: String, vararg labels: String) {
        field(id).findViewById<EditText>(R.id.field).performClick()
        val select = ShadowDialog.getLatestDialog() as SelectScreen
        // The select list is laid out again before each label, because a tap may change its rows.
        for (label in labels) rows(select.findViewById(R.id.select_list)).first { label in texts(it) }.performClick()
        // A list still showing after the taps is closed with its close icon; one that already
        // closed is left alone.
        if (select.isShowing) select.findViewById<View>(R.id.imageView6).performClick()
        idle()
    }

    /** Media fields: taps the add button and picks a picture in the chooser that opens. */
    fun pickPhoto(id: String) {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA)
        field(id).findViewById<View>(R.id.image_btn).performClick()
        // The chooser intent is taken from the activities started for a result. It is answered
        // with RESULT_OK and a file Uri to a copy of a test image.
        val chooser = shadowOf(dashboard).nextStartedActivityForResult.intent
        val photo = File.createTempFile("bon", ".png")
        photo.writeBytes(javaClass.getResourceAsStream("/backend/media/bon_1.png")!!.readBytes())
        shadowOf(dashboard).receiveResult(chooser, Activity.RESULT_OK, Intent().setData(Uri.fromFile(photo)))
        idle()
    }

    fun send() {
        dashboard.findViewById<View>(R.id.send_btn).performClick()
        idle()
    }

    /** The stored value of a field of a record the backend keeps. */
    fun JsonObject.data(id: String) = getAsJsonObject(id)["data"]

    /**
     * Throws if display_value is missing or is not a primitive.
     */
    fun JsonObject.shown(id: String): String = getAsJsonObject(id)["display_value"].asString
}

class FormFieldsTest : AppTest() {
    /**
     * Builds a bare FormField with only its id, its type and the locally entered value set.
     */
    private fun field(id: String, type: String, data: Any?) =
        FormField().apply { this.id = id; this.type = type; localData = data }

    @Test
    fun formFieldsGoOutAsJsonByIdWithFilesKeyedPerMediaField() {
        val receipt = LocalFile("/cache/a.jpg", byteArrayOf(1))
        val ticket = LocalFile("/cache/b.jpg", byteArrayOf(2))
        val options = Gson().fromJson("""{"bank":"Overmaken","salary":"Met het salaris"}""", Any::class.java)
        val phone = field("phone", "text", null).apply { required = true }
        val fields = listOf(
            field("photos", "media", mutableListOf(receipt, ticket)),
            field("payment", "select", "salary").apply { dataOptions = options },
            field("kinds", "select", listOf("bank", "salary")).apply { dataOptions = options },
            field("at", "time", "14:30"),
            field("day", "date", "03-12-2026"),
            field("note", "text", "Hotel \"De Wijk\""),
            field("story", "wysiwyg", "regel 1\nregel 2"),
            field("people", "select_from_collection", listOf("emp_2", "emp_3")),
            field("cost", "decimal", "86.20"),
            field("since", "datetime", "06:30 16-12-2026"),
            field("where", "location", FormField.Location("Nederland", "Zeist", "Laan 3")),
            phone)
        // setupFormFieldsToSend fills this map with the files to upload, keyed by the same names
        // it writes into the JSON.
        val files = hashMapOf<String, LocalFile>()
        val json = JsonParser.parseString(setupFormFieldsToSend(fields, files, "")).asJsonObject
        // Shortcut to the data element of the sent field with this id.
        val data = { id: String -> json.getAsJsonObject(id)["data"] }

        // a required field left empty is not sent at all; the screens stop before this
        assertEquals(fields.map { it.id } - "phone", json.keySet().toList())
        // Each media file is replaced in the JSON by the field id plus its index, photos_0 and
        // photos_1. The file itself goes into files under that key, in list order.
        assertEquals("""["photos_0","photos_1"]""", data("photos").toString())
        assertEquals(setOf("photos_0", "photos_1"), files.keys)
        assertSame(ticket, files["photos_1"])
        assertEquals("salary", data("payment").asString)
        // A select field also carries its dataOptions map of keys to labels, so the label of the
        // chosen key travels with it.
        assertEquals("Met het salaris", json.getAsJsonObject("payment")["dataOptions"].asJsonObject["salary"].asString)
        // A multi-select list is sent as its Kotlin toString text inside a JSON string, while the
        // collection select in people below becomes a real JSON array.
        assertEquals("[bank, salary]", data("kinds").asString)
        assertEquals("14:30", data("at").asString)
        assertEquals("03-12-2026", data("day").asString)
        assertEquals("Hotel \"De Wijk\"", data("note").asString)
        assertEquals("regel 1\nregel 2", data("story").asString)
        assertEquals("""["emp_2","emp_3"]""", data("people").toString())
        assertEquals("86.20", data("cost").asString)
        assertEquals("06:30 16-12-2026", data("since").asString)
        // A location becomes an object with country, place and address, in the constructor's
        // order.
        assertEquals("""{"country":"Nederland","place":"Zeist","address":"Laan 3"}""", data("where").toString())
        // nothing filled in: an empty object
        assertEquals("{}", setupFormFieldsToSend(listOf(phone), hashMapOf(), ""))
    }
}
