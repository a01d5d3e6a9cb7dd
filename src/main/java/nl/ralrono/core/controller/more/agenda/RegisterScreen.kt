/*
 * Shows one agenda event and sends the signed-in employee's registration for it, with answers to
 * the event's questions and, where allowed, a list of guests with their own answers. The event
 * comes from CoreDataStorage.passedIntentData, and it must be set before setupDetail and the
 * question views are built, because both read it. employeeAnswer, guestList and selectedGuest are
 * the shared state: text watchers and choice dialogs write into them as the user types or picks.
 * The register button reads that state, checks it and passes it to CoreApi.registerForAgenda.
 */
package nl.ralrono.core.controller.more.agenda

import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.view.View.GONE
import android.view.View.VISIBLE
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.appcompat.widget.SwitchCompat
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.glide.slider.library.SliderLayout

import nl.ralrono.R
import nl.ralrono.core.api.CoreApi
import nl.ralrono.core.helper.CoreDataStorage
import nl.ralrono.core.helper.showCustomDelayedSnackbar
import nl.ralrono.core.helper.showCustomSnackbar
import nl.ralrono.core.model.Agenda
import nl.ralrono.core.model.AgendaAnswer
import nl.ralrono.core.model.AgendaRegistrationToSend
import nl.ralrono.core.model.Question
import nl.wemamobile.api.Router
import nl.wemamobile.view.CustomSlider
import nl.wemamobile.wemalibrary.ApplicationActivity
import nl.wemamobile.wemalibrary.DialogHelper
import nl.wemamobile.wemalibrary.INFO
import nl.wemamobile.wemalibrary.SUCCESS
import nl.wemamobile.wemalibrary.getHours
import nl.wemamobile.wemalibrary.globalContext
import nl.wemamobile.wemalibrary.loadImage
import nl.wemamobile.wemalibrary.openFullScreen
import nl.wemamobile.wemalibrary.showSnackbar
import nl.wemamobile.wemalibrary.toReadableDate

class RegisterScreen : ApplicationActivity() {

    /**
     * One AgendaAnswer per event question, in question order, built in onCreate before any input
     * view exists. The question views write into it, matched by questionID, and it is sent
     * unchanged as employee_answer.
     */
    var employeeAnswer = mutableListOf<AgendaAnswer>()

    /**
     * Guests edited in this session, shown by RegisterGuestAdapter. setupGuestLayout can replace
     * this reference, and addGuest appends to it.
     */
    var guestList = mutableListOf<AgendaRegistrationToSend.Guest>()
    /**
     * The guest whose fields are on screen. The guest watchers read this field when they fire, so
     * switching guests sends later edits to the new guest.
     */
    var selectedGuest = AgendaRegistrationToSend.Guest()

    lateinit var agendaItem: Agenda

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.agenda_registration_page)

        // Only assigns when agendaItem is not yet set. The as-cast throws if the stored data is
        // not an Agenda.
        if (!::agendaItem.isInitialized) agendaItem = CoreDataStorage.passedIntentData as Agenda

        setupToolbar(findViewById(R.id.toolbar))
        setTitle("")
        showBackButton()
        // The toolbar logo is hidden, and the custom title shows the event's start date instead of
        // a normal title.
        globalContext.findViewById<View>(R.id.toolbar).findViewById<ImageView>(R.id.logo).visibility = GONE
        globalContext.findViewById<View>(R.id.toolbar).findViewById<TextView>(R.id.custom_title).visibility = VISIBLE
        globalContext.findViewById<View>(R.id.toolbar).findViewById<TextView>(R.id.custom_title).text = agendaItem.start_datetime.string.toReadableDate()

        setupDetail()

        // Each question gets an entry. When there is an earlier registration, the answer with the
        // same questionID fills answer and answerID, otherwise both are empty. Example: questions
        // q1 and q2 with a saved answer only for q2 give [q1 "" ""] and [q2 saved answer, saved
        // id].
        if (agendaItem.question.isNotEmpty()) {
            agendaItem.question.forEach {
                if (agendaItem.registration == null) {
                    employeeAnswer.add(AgendaAnswer(it.question_label, it.id, it.answer_type, "", ""))
                } else {
                    val answer = agendaItem.registration!!.employee_answer.firstOrNull { answer -> answer.questionID == it.id }
                    if (answer != null) {
                        employeeAnswer.add(AgendaAnswer(it.question_label, it.id, it.answer_type, answer.answer, answer.answerID))
                    } else {
                        employeeAnswer.add(AgendaAnswer(it.question_label, it.id, it.answer_type, "", ""))
                    }
                }
            }
            // Must follow the loop above, because setupAnswerToLayout fills each input from
            // employeeAnswer.
            setupQuestionList()
        }

        findViewById<Button>(R.id.register_btn).setOnClickListener {
            if (agendaItem.question.isNotEmpty()) {
                // Counts entries with a non-empty answer. Example: 3 questions with 2 answered
                // gives 3 != 2, so the snackbar shows and nothing is sent. Guest answers are not
                // checked here.
                if (agendaItem.question.size != employeeAnswer.filter { it.answer != "" }.size) {
                    showCustomSnackbar("Vul de velden in", INFO)
                    return@setOnClickListener
                }
            }

            // Each guest needs first name, last name and email. An empty guest list passes, and
            // with the guest switch off no guests are checked or sent.
            val guests = if (findViewById<SwitchCompat>(R.id.guest_switch).isChecked) guestList else listOf()
            guests.forEach {
                if (it.email == "" || it.first_name == "" || it.last_name == "") {
                    showSnackbar("Vul alle velden in voor je gasten", INFO)
                    return@setOnClickListener
                }
            }

            DialogHelper.showProgressDialog()
            val registerSendObject = AgendaRegistrationToSend()
            registerSendObject.employee_id = CoreDataStorage.loggedUser.employee._id
            registerSendObject.employee_answer = employeeAnswer
            // The state sent is always "accepted".
            registerSendObject.state = "accepted"
            registerSendObject.event_id = agendaItem._id
            registerSendObject.guest = guests

            // On success the caller gets result code 200, this screen closes, and a delayed
            // snackbar confirms.
            CoreApi.registerForAgenda(registerSendObject) {
                setResult(200, Intent())
                this.finish()
                showCustomDelayedSnackbar("Registratie is gelukt", SUCCESS)
            }
        }
    }

    /**
     * An answer_type of "open" gets a free-text input; any other type gets a choice input that
     * opens a dialog with the option labels. Views are inflated against employee_question_layout
     * for layout params, with attachToRoot false, then added by hand.
     */
    private fun setupQuestionList() {
        agendaItem.question.forEach { question ->
            if (question.answer_type == "open") {
                val view = layoutInflater.inflate(R.layout.agenda_question_open, findViewById(R.id.employee_question_layout), false)
                view.findViewById<TextView>(R.id.label).text = question.question_label
                view.findViewById<EditText>(R.id.input).addTextChangedListener(object : TextWatcher {
                    override fun beforeTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {}
                    override fun onTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {
                        // If no entry has this questionID, the ?. drops the text. Entries made in
                        // onCreate cover every question.
                        employeeAnswer.firstOrNull { it.questionID == question.id }?.answer = p0.toString()
                    }

                    override fun afterTextChanged(p0: Editable?) {}
                })

                setupAnswerToLayout(view.findViewById(R.id.input), question.id)

                findViewById<LinearLayout>(R.id.employee_question_layout).addView(view)
            } else {
                val view = layoutInflater.inflate(R.layout.agenda_question_choice, findViewById(R.id.employee_question_layout), false)
                view.findViewById<TextView>(R.id.label).text = question.question_label
                // The choice input has no watcher. Picking an option stores the label as answer
                // and the option id as answerID.
                view.findViewById<EditText>(R.id.input).setOnClickListener {
                    DialogHelper.showChoiceDialog(question.options.map { it.label }.toMutableList()) { _, position ->
                        view.findViewById<EditText>(R.id.input).setText(question.options[position].label)
                        employeeAnswer.firstOrNull { it.questionID == question.id }?.answer = question.options[position].label
                        employeeAnswer.firstOrNull { it.questionID == question.id }?.answerID = question.options[position].id
                    }
                }
                setupAnswerToLayout(view.findViewById(R.id.input), question.id)

                findViewById<LinearLayout>(R.id.employee_question_layout).addView(view)
            }
        }
    }

    /**
     * Prefills an input with the saved answer. For a choice question that is the label, because
     * the label is what gets stored as answer.
     */
    private fun setupAnswerToLayout(layout: EditText, questionId: String) {
        val savedEmployeeAnswer = employeeAnswer.firstOrNull { it.questionID == questionId }
        // Called after the open input's watcher is attached, so this setText also fires
        // onTextChanged, which writes the same value back.
        savedEmployeeAnswer?.let { layout.setText(it.answer) }
    }

    private fun setupDetail() {
        // One image goes into a plain ImageView, and two or more become slides. With no images,
        // neither view is touched. A tap on either opens the full list full screen.
        if (agendaItem.overview_image.stringarray.isNotEmpty()) {
            if (agendaItem.overview_image.stringarray.size == 1) {
                findViewById<SliderLayout>(R.id.slider).visibility = GONE
                findViewById<ImageView>(R.id.image).visibility = VISIBLE
                findViewById<ImageView>(R.id.image).loadImage(Router.getMediaUrl(agendaItem.overview_image.stringarray[0]))
                findViewById<ImageView>(R.id.image).setOnClickListener {
                    findViewById<ImageView>(R.id.image).openFullScreen(agendaItem.overview_image.stringarray)
                }
            } else {
                findViewById<SliderLayout>(R.id.slider).visibility = VISIBLE
                agendaItem.overview_image.stringarray.forEach {
                    findViewById<SliderLayout>(R.id.slider).addSlider(
                            CustomSlider()
                                    .image(Router.getMediaUrl(it))
                                    .setOnSliderClickListener { findViewById<SliderLayout>(R.id.slider).openFullScreen(agendaItem.overview_image.stringarray) }
                    )
                }
            }
        }

        findViewById<TextView>(R.id.agenda_title).text = agendaItem.name.string
        // Multi-day events show start date and hour, a line break, then end date and hour.
        // Single-day events show "<start date> om <start hour> tot <end hour>".
        if (agendaItem.multiple_days) {
            findViewById<TextView>(R.id.date).text = "${agendaItem.start_datetime.string.toReadableDate()} om ${agendaItem.start_datetime.string.getHours()} tot\n${agendaItem.end_datetime.string.toReadableDate()} om ${agendaItem.end_datetime.string.getHours()}"
        } else {
            findViewById<TextView>(R.id.date).text = "${agendaItem.start_datetime.string.toReadableDate()} om ${agendaItem.start_datetime.string.getHours()} tot ${agendaItem.end_datetime.string.getHours()}"
        }

        // Each time the switch turns on, the guest layout is shown and rebuilt; turning it off
        // only hides it, and guestList is kept.
        if (agendaItem.registration_guest_allowed.boolean) {
            findViewById<SwitchCompat>(R.id.guest_switch).setOnCheckedChangeListener { p0, value ->
                if (value) {
                    findViewById<LinearLayout>(R.id.guest_layout).visibility = VISIBLE
                    setupGuestLayout()
                } else {
                    findViewById<LinearLayout>(R.id.guest_layout).visibility = GONE
                }
            }
            // Runs after the listener is attached, so checking the switch here fires it and loads
            // the earlier guests.
            if (agendaItem.registration != null && agendaItem.registration!!.guest.isNotEmpty()) findViewById<SwitchCompat>(R.id.guest_switch).isChecked = true
        } else {
            findViewById<SwitchCompat>(R.id.guest_switch).visibility = GONE
            findViewById<TextView>(R.id.guest_label).visibility = GONE
        }
    }

    private fun setupGuestLayout() {

        // guestList becomes a mutable copy of the guests from the earlier registration the first
        // time, and the adapter below is built on that list; turned on again, it keeps the guests
        // of this session.
        if (agendaItem.registration != null && guestList.isEmpty()) guestList = agendaItem.registration!!.guest.toMutableList()

        // The layout manager and adapter are created anew on every switch-on. If the list is
        // non-empty, the first guest is selected and shown.
        findViewById<RecyclerView>(R.id.guest_list).layoutManager = LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false)
        findViewById<RecyclerView>(R.id.guest_list).adapter = RegisterGuestAdapter(guestList, this)

        if (guestList.isNotEmpty()) {
            (findViewById<RecyclerView>(R.id.guest_list).adapter as RegisterGuestAdapter).selectedPosition = 0
            setupGuest(guestList[0])
        }
    }

    /**
     * Fills the three guest fields and rebuilds the guest question views for the given guest.
     */
    fun setupGuest(guest: AgendaRegistrationToSend.Guest) {
        // Assigned before the setText calls below, because watchers from earlier calls fire on
        // them and write into selectedGuest. This way they write the new guest's own values into
        // the new guest.
        selectedGuest = guest

        findViewById<LinearLayout>(R.id.guest_data_layout).visibility = VISIBLE

        findViewById<EditText>(R.id.first_name).setText(selectedGuest.first_name)
        findViewById<EditText>(R.id.last_name).setText(selectedGuest.last_name)
        findViewById<EditText>(R.id.email).setText(selectedGuest.email)

        // Each call adds another watcher to the same field. All of them write into whatever
        // selectedGuest is when they fire.
        findViewById<EditText>(R.id.first_name).addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {}
            override fun onTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {
                selectedGuest.first_name = p0.toString()
            }

            override fun afterTextChanged(p0: Editable?) {}
        })

        findViewById<EditText>(R.id.last_name).addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {}
            override fun onTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {
                selectedGuest.last_name = p0.toString()
            }

            override fun afterTextChanged(p0: Editable?) {}
        })

        findViewById<EditText>(R.id.email).addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {}
            override fun onTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {
                selectedGuest.email = p0.toString()
            }

            override fun afterTextChanged(p0: Editable?) {}
        })

        // Cleared so only the current guest's questions appear. Views are inflated against
        // employee_question_layout but added here.
        findViewById<LinearLayout>(R.id.guest_question_layout).removeAllViews()
        agendaItem.question.forEach { question ->
            if (question.answer_type == "open") {
                val view = layoutInflater.inflate(R.layout.agenda_question_open, findViewById(R.id.employee_question_layout), false)
                view.findViewById<TextView>(R.id.label).text = question.question_label
                view.findViewById<EditText>(R.id.input).addTextChangedListener(object : TextWatcher {
                    override fun beforeTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {}
                    override fun onTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {
                        // If this guest has no answer entry with the question's id, the typed text
                        // is not stored.
                        selectedGuest.answer.firstOrNull { it.questionID == question.id }?.answer = p0.toString()
                    }

                    override fun afterTextChanged(p0: Editable?) {}
                })

                setupAnswerToGuestLayout(view.findViewById(R.id.input), question.id)

                findViewById<LinearLayout>(R.id.guest_question_layout).addView(view)
            } else {
                val view = layoutInflater.inflate(R.layout.agenda_question_choice, findViewById(R.id.employee_question_layout), false)
                view.findViewById<TextView>(R.id.label).text = question.question_label
                view.findViewById<EditText>(R.id.input).setOnClickListener {
                    DialogHelper.showChoiceDialog(question.options.map { it.label }.toMutableList()) { _, position ->
                        view.findViewById<EditText>(R.id.input).setText(question.options[position].label)
                        selectedGuest.answer.firstOrNull { it.questionID == question.id }?.answer = question.options[position].label
                        selectedGuest.answer.firstOrNull { it.questionID == question.id }?.answerID = question.options[position].id
                    }
                }
                setupAnswerToGuestLayout(view.findViewById(R.id.input), question.id)

                findViewById<LinearLayout>(R.id.guest_question_layout).addView(view)
            }
        }
    }

    /**
     * Same as setupAnswerToLayout, but it reads the saved answer from selectedGuest.
     */
    fun setupAnswerToGuestLayout(layout: EditText, questionId: String) {
        val savedGuestAnswer = selectedGuest.answer.firstOrNull { it.questionID == questionId }
        savedGuestAnswer?.let { layout.setText(it.answer) }
    }

    /**
     * The new guest gets one empty answer per question, so the guest question watchers find an
     * entry to write into.
     */
    fun addGuest() {
        val newGuest = AgendaRegistrationToSend.Guest()
        agendaItem.question.forEach { question ->
            newGuest.answer.add(AgendaAnswer(question.question_label, question.id, question.answer_type, "", ""))
        }
        // The new guest's index is guestList.size - 1, so with two guests already present it
        // becomes position 2 and is selected.
        guestList.add(newGuest)
        (findViewById<RecyclerView>(R.id.guest_list).adapter as RegisterGuestAdapter).selectedPosition = guestList.size - 1
        setupGuest(newGuest)
        // Runs after selectedPosition is set, so the list redraws with the new item and its
        // selection.
        findViewById<RecyclerView>(R.id.guest_list).adapter?.notifyDataSetChanged()
    }
}
