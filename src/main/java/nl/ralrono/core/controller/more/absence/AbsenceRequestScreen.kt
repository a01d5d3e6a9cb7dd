/*
 * Activity for building and sending an absence request. Picking a duration in the duration field
 * shows one of three field layouts, and that layout sets its own listener on the send button. The
 * send listener checks the required fields in order. When all are filled, it builds an
 * AbsenceToSend, calls CoreApi.sendAbsence, and in that call's callback sets result 100 and
 * finishes. The selection fields below are the state shared between the picker callbacks and the
 * layout setup, and the send button has no listener here until a duration is chosen.
 */
package nl.ralrono.core.controller.more.absence

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import java.text.SimpleDateFormat
import java.util.Date
import nl.ralrono.R
import nl.ralrono.core.api.CoreApi
import nl.ralrono.core.controller.SelectScreen
import nl.ralrono.core.helper.CoreDataStorage
import nl.ralrono.core.helper.toSimpleDate
import nl.ralrono.core.model.AbsenceReason
import nl.ralrono.core.model.AbsenceToSend
import nl.wemamobile.model.DefaultData
import nl.wemamobile.wemalibrary.ApplicationActivity
import nl.wemamobile.wemalibrary.DialogHelper
import nl.wemamobile.wemalibrary.INFO
import nl.wemamobile.wemalibrary.delayAnimation
import nl.wemamobile.wemalibrary.globalContext
import nl.wemamobile.wemalibrary.isNotEmpty
import nl.wemamobile.wemalibrary.showSnackbar

class AbsenceRequestScreen : ApplicationActivity() {

    /**
     * Reason chosen in the type picker. The `!!` when its name is shown relies on it being set in
     * the same callback just before.
     */
    var selectedType: AbsenceReason? = null
    /**
     * The index of each label is what setupDurationLayout switches on: 0 is multiple days, 1 is a
     * whole day and 2 is part of a day.
     */
    var durationTypes: MutableList<String> = mutableListOf("Meerdere dagen", "Hele dag", "Dagdeel")
    /**
     * -1 means no duration has been chosen yet. It becomes 0 to 2 once the picker returns.
     */
    var selectedDuration = -1
    /**
     * Passed back to SelectScreen so the picker opens with the previous choice marked. Only its
     * first index is used, since the picker is opened in single-choice mode.
     */
    var selectedDurations: List<Int> = listOf()
    var selectedTypes: List<Int> = listOf()


    //Eerste scherm wat gekozen wordt is een duur,

    //En layout voor meerdere dagen is: van, tot en met, reden, opmerkingen
    //Layout voor een hele dag is: datum, reden, opmerkingen
    //Layout voor een dagdeel is: datum, van, tot, reden, opmerkingen
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.absence_request_screen)
        setupToolbar(findViewById<Toolbar>(R.id.toolbar))

        // Swaps the toolbar logo for the custom title text and blanks the normal title, so only
        // the custom title shows.
        globalContext.findViewById<View>(R.id.toolbar).findViewById<ImageView>(R.id.logo).visibility = View.GONE
        globalContext.findViewById<View>(R.id.toolbar).findViewById<TextView>(R.id.custom_title).visibility =
            View.VISIBLE
        globalContext.findViewById<View>(R.id.toolbar).findViewById<TextView>(R.id.custom_title).text ="Verlof aanvraag"
        globalContext.title = ""
        globalContext.showBackButton()

        // The date field's listener is set once here and serves both the whole-day and part-of-day
        // layouts. The current time is passed to the picker as its second argument.
        findViewById<EditText>(R.id.date).setOnClickListener {
            DialogHelper.showMinDatePickerView(findViewById(R.id.date), Date().time)
        }

        findViewById<EditText>(R.id.duration).setOnClickListener {
            SelectScreen(durationTypes, selectedDurations, false, "Verlofduur") {
                selectedDurations = it
                // Assumes the picker returns at least one index. The label at that index fills the
                // field, and the matching layout is built.
                selectedDuration = it[0]
                findViewById<EditText>(R.id.duration).setText(durationTypes[selectedDuration])
                setupDurationLayout()
            }.show()
        }
        findViewById<EditText>(R.id.type).setOnClickListener {
            // The names list is built in the same order as CoreDataStorage.absence.reasons, so the
            // returned index maps straight back to a reason object on the next lines.
            SelectScreen(CoreDataStorage.absence.reasons.map { x -> x.name.string }.toMutableList(), selectedTypes,  false, "Type") {
                selectedTypes = it
                selectedType = CoreDataStorage.absence.reasons[selectedTypes[0]]
                findViewById<EditText>(R.id.type).setText(selectedType!!.name.string)
            }.show()
        }
    }

    /**
     * Clears text and hints on all three date and time fields. The send step reads dates from the
     * hints, so a value left over from an earlier layout would otherwise be sent.
     */
    private fun setupDurationLayout() {
        //Reset values
        findViewById<EditText>(R.id.date).setText("")
        findViewById<EditText>(R.id.from).setText("")
        findViewById<EditText>(R.id.till).setText("")
        findViewById<EditText>(R.id.date).hint = ""
        findViewById<EditText>(R.id.from).hint = ""
        findViewById<EditText>(R.id.till).hint = ""


        // Any other value, such as the initial -1, leaves the layout unchanged. Only 0 to 2 reach
        // here from the picker.
        when (selectedDuration) {
            0 -> {
                setupMoreDaysLayout()
            }
            1 -> {
                setupSingleDayLayout()
            }
            2 -> {
                setupDayPartLayout()
            }
        }
    }

    /**
     * Shows from and till as dates (till labelled inclusive) and hides the single date field.
     */
    private fun setupMoreDaysLayout() {
        delayAnimation(findViewById(R.id.parent_view))
        findViewById<TextView>(R.id.from_label).visibility = View.VISIBLE
        findViewById<EditText>(R.id.from).visibility = View.VISIBLE
        findViewById<TextView>(R.id.till_label).visibility = View.VISIBLE
        findViewById<TextView>(R.id.till_label).text = "Tot en met"
        findViewById<EditText>(R.id.till).visibility = View.VISIBLE
        findViewById<TextView>(R.id.date_label).visibility = View.GONE
        findViewById<EditText>(R.id.date).visibility = View.GONE

        // Calling setOnClickListener replaces any earlier listener. This turns from and till back
        // into date pickers if the part-of-day layout had made them time pickers.
        findViewById<EditText>(R.id.from).setOnClickListener {
            DialogHelper.showMinDatePickerView(findViewById<EditText>(R.id.from), Date().time)
        }


        findViewById<EditText>(R.id.till).setOnClickListener {
            // The till picker opens only after a from date exists, so its lower bound can be taken
            // from the from field.
            if (findViewById<EditText>(R.id.from).text.isNotEmpty()) {
                val date = Date().also {
                    // The from date is parsed from the field's hint, not its visible text, with
                    // toSimpleDate.
                    it.time = findViewById<EditText>(R.id.from).hint.toString().toSimpleDate().time
                }
                DialogHelper.showMinDatePickerView(findViewById<EditText>(R.id.till), date.time)
            } else {
                showSnackbar("Vul eerst de vanaf datum in", INFO)
            }
        }

        // Each layout replaces the send listener, so only the rules of the last chosen duration
        // apply. If any required field is empty, the nested checks fall through and nothing is
        // sent and no message is shown.
        findViewById<TextView>(R.id.send_btn).setOnClickListener {
            if (findViewById<EditText>(R.id.duration).isNotEmpty()) {
                if (findViewById<EditText>(R.id.type).isNotEmpty()) {
                    if (findViewById<EditText>(R.id.from).isNotEmpty()) {
                        if (findViewById<EditText>(R.id.till).isNotEmpty()) {
                            DialogHelper.showProgressDialog()


                            val sendAbsence = AbsenceToSend().also {
                                // The request time is formatted as hours:minutes followed by
                                // day-month-year, the same shape used for the start and end
                                // values.
                                it.request_date = DefaultData("", SimpleDateFormat("HH:mm dd-MM-yyyy").format(Date()))
                                it.type = DefaultData("", "multiple_days")
                                // The reason is sent as the displayed name text, not as an index
                                // or an id.
                                it.reason = DefaultData("", findViewById<EditText>(R.id.type).text.toString())
                                // Multiple-day requests fix both times at 00:00 and take the dates
                                // from the from and till hints.
                                it.start_datetime = DefaultData("", "00:00 ${findViewById<EditText>(R.id.from).hint}")
                                it.end_datetime = DefaultData("", "00:00 ${findViewById<EditText>(R.id.till).hint}")
                                it.description = DefaultData("", findViewById<EditText>(R.id.description).text.toString())
                            }

                            CoreApi.sendAbsence(sendAbsence) {
                                DialogHelper.hideProgressDialog()
                                // Result code 100 with an empty intent is what this screen returns
                                // to its launcher after the send callback runs.
                                setResult(100, Intent())
                                finish()
                            }

                        }
                    }
                }
            }
        }

    }

    /**
     * Shows only the single date field. From and till are hidden and are not checked on send.
     */
    private fun setupSingleDayLayout() {
        delayAnimation(findViewById(R.id.parent_view))
        findViewById<TextView>(R.id.from_label).visibility = View.GONE
        findViewById<EditText>(R.id.from).visibility = View.GONE
        findViewById<TextView>(R.id.till_label).visibility = View.GONE
        findViewById<EditText>(R.id.till).visibility = View.GONE
        findViewById<TextView>(R.id.date_label).visibility = View.VISIBLE
        findViewById<EditText>(R.id.date).visibility = View.VISIBLE


        findViewById<TextView>(R.id.send_btn).setOnClickListener {
            if (findViewById<EditText>(R.id.duration).isNotEmpty()) {
                if (findViewById<EditText>(R.id.type).isNotEmpty()) {
                    if (findViewById<EditText>(R.id.date).isNotEmpty()) {


                        DialogHelper.showProgressDialog()

                        val sendAbsence = AbsenceToSend().also {
                            it.request_date = DefaultData("", SimpleDateFormat("HH:mm dd-MM-yyyy").format(Date()))
                            // A whole day uses the same date hint for start and end, both at
                            // 00:00.
                            it.type = DefaultData("", "single_day")
                            it.reason = DefaultData("", findViewById<EditText>(R.id.type).text.toString())
                            it.start_datetime = DefaultData("", "00:00 ${findViewById<EditText>(R.id.date).hint}")
                            it.end_datetime = DefaultData("", "00:00 ${findViewById<EditText>(R.id.date).hint}")
                            it.description = DefaultData("", findViewById<EditText>(R.id.description).text.toString())
                        }

                        CoreApi.sendAbsence(sendAbsence) {
                            DialogHelper.hideProgressDialog()
                            setResult(100, Intent())
                            finish()
                        }
                    }
                }
            }
        }

    }

    /**
     * Shows the date together with from and till. Here from and till hold times, labelled "Tot"
     * rather than inclusive.
     */
    private fun setupDayPartLayout() {
        delayAnimation(findViewById(R.id.parent_view))
        findViewById<TextView>(R.id.from_label).visibility = View.VISIBLE
        findViewById<EditText>(R.id.from).visibility = View.VISIBLE
        findViewById<TextView>(R.id.till_label).visibility = View.VISIBLE
        findViewById<TextView>(R.id.till_label).text = "Tot"
        findViewById<EditText>(R.id.till).visibility = View.VISIBLE
        findViewById<TextView>(R.id.date_label).visibility = View.VISIBLE
        findViewById<EditText>(R.id.date).visibility = View.VISIBLE

        // Replaces any date-picker listeners left on from and till by the multiple-days layout.
        setupTimeListener(findViewById<EditText>(R.id.till))
        setupTimeListener(findViewById<EditText>(R.id.from))

        findViewById<TextView>(R.id.send_btn).setOnClickListener {
            if (findViewById<EditText>(R.id.duration).isNotEmpty()) {
                if (findViewById<EditText>(R.id.type).isNotEmpty()) {
                    if (findViewById<EditText>(R.id.date).isNotEmpty()) {
                        if (findViewById<EditText>(R.id.from).isNotEmpty()) {
                            if (findViewById<EditText>(R.id.till).isNotEmpty()) {

                                DialogHelper.showProgressDialog()

                                val sendAbsence = AbsenceToSend().also {
                                    it.request_date =
                                        DefaultData("", SimpleDateFormat("HH:mm dd-MM-yyyy").format(Date()))
                                    it.type = DefaultData("", "day_part")
                                    it.reason = DefaultData("", findViewById<EditText>(R.id.type).text.toString())
                                    // The start is the from field's visible text, then a space,
                                    // then the date hint. Unlike the other layouts, the time here
                                    // comes from the text, not a fixed 00:00.
                                    it.start_datetime =
                                        DefaultData("", "${findViewById<EditText>(R.id.from).text} ${
                                            findViewById<EditText>(R.id.date).hint
                                        }")
                                    // The end is built the same way from the till text and the
                                    // same date hint, so both ends fall on one day.
                                    it.end_datetime =
                                        DefaultData("", "${findViewById<EditText>(R.id.till).text} ${
                                            findViewById<EditText>(R.id.date).hint
                                        }")
                                    it.description =
                                        DefaultData("", findViewById<EditText>(R.id.description).text.toString())
                                }

                                CoreApi.sendAbsence(sendAbsence) {
                                    DialogHelper.hideProgressDialog()
                                    setResult(100, Intent())
                                    finish()
                                }
                            }
                        }
                    }
                }
            }
        }

    }

    /**
     * Makes a field open a time picker on click and replaces any listener set on it before.
     */
    private fun setupTimeListener(editText: EditText) {
        editText.setOnClickListener {
            DialogHelper.showTimePickerView(editText)
        }
    }

}
