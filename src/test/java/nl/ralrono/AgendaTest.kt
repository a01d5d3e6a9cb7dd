/*
 * Drives the agenda flow of the More tab through Robolectric against the test backend: the event
 * list, an event's detail screen, the register-or-decline choice, and the RegisterScreen form with
 * its questions and guests. The helpers open these screens in order. openAgenda waits for the
 * list's adapter, openDetail builds the activity that a row click started, and openRegister makes
 * a choice and builds the form from the intent started for a result. Assertions read both the
 * screens' texts and what the backend stored under events, whose first record is the barbecue.
 */
package nl.ralrono

import android.content.Intent
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import androidx.appcompat.widget.SwitchCompat
import androidx.recyclerview.widget.RecyclerView
import com.google.gson.JsonElement
import nl.ralrono.MoreUi.click
import nl.ralrono.MoreUi.text
import nl.ralrono.core.controller.Dashboard
import nl.ralrono.core.controller.more.agenda.AgendaDetail
import nl.ralrono.core.controller.more.agenda.RegisterScreen
import nl.ralrono.core.helper.CoreDataStorage
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

class AgendaTest : AppTest() {
    private fun openAgenda(): Pair<Dashboard, RecyclerView> {
        val dashboard = startDashboard()
        val list = MoreUi.openFromMore(dashboard, "Agenda").requireView().findViewById<RecyclerView>(R.id.agenda_list)
        // Waits for the adapter so that column, rows and clickRow have rows to read.
        waitUntil { list.adapter != null }
        return dashboard to list
    }

    private fun openDetail(dashboard: Dashboard, list: RecyclerView, name: String): AgendaDetail {
        MoreUi.clickRow(list, name)
        // Under Robolectric the row click only records the started intent, so the detail activity
        // is built from it here and taken through its lifecycle.
        return Robolectric.buildActivity(AgendaDetail::class.java, shadowOf(dashboard).nextStartedActivity).setup().get()
    }

    /** Taps the register button, takes the choice and gives the RegisterScreen it opens. */
    private fun openRegister(detail: AgendaDetail, choice: Int): Pair<Intent, RegisterScreen> {
        // The button opens a choice dialog. The tests pass 0 to register through the form and 1 to
        // decline.
        click(detail, R.id.register_btn)
        MoreUi.choose(choice)
        // The for-result intent is kept so that returnTo can later hand RegisterScreen's result
        // back to the detail.
        val started = shadowOf(detail).nextStartedActivityForResult.intent
        return started to Robolectric.buildActivity(RegisterScreen::class.java, started).setup().get()
    }

    /**
     * Each child of a question layout is one question row with its own input view, so index picks
     * a question by position.
     */
    private fun input(layout: LinearLayout, index: Int) = layout.getChildAt(index).findViewById<EditText>(R.id.input)

    /** Answers the open question with the text and the choice question with the option. */
    private fun answer(layout: LinearLayout, text: String, option: Int) {
        input(layout, 0).setText(text)
        // The choice question's input is clicked rather than typed into. It opens a choice dialog,
        // and option is the item index taken there.
        input(layout, 1).performClick()
        MoreUi.idle()
        MoreUi.choose(option)
    }

    private fun addGuest(screen: RegisterScreen, first: String, last: String, email: String) {
        // Adding a guest through the "+ GAST" row selects it, so the name and email views below
        // then hold that guest's data.
        MoreUi.clickRow(screen.findViewById(R.id.guest_list), "+ GAST")
        screen.findViewById<EditText>(R.id.first_name).setText(first)
        screen.findViewById<EditText>(R.id.last_name).setText(last)
        screen.findViewById<EditText>(R.id.email).setText(email)
    }

    /** What the backend stored for the first event, the barbecue. */
    private fun registrations() = backend.collection("events")[0].asJsonObject["registrations"].asJsonArray

    /**
     * Flattens the answers to "answer/answerID" pairs. An open answer with no id gives "Geen
     * noten/", and a picked option gives, for example, "Vis/opt_2".
     */
    private fun answers(list: JsonElement) = list.asJsonArray.map { "${it.asJsonObject["answer"].asString}/${it.asJsonObject["answerID"].asString}" }.toString()

    @Test
    fun eventsAreListedAndAnEmployeeRegistersWithAnswersAndAGuestThenDeclines() {
        val (dashboard, list) = openAgenda()
        assertEquals(listOf("Zomerbarbecue", "Teamuitje Ardennen", "Nieuwjaarsborrel"), MoreUi.column(list, R.id.agenda_title))
        // a check on the event the employee is registered for
        assertEquals(listOf(false, true, false), MoreUi.rows(list).map { it.findViewById<View>(R.id.check_img).visibility == View.VISIBLE })
        val detail = openDetail(dashboard, list, "Zomerbarbecue")
        assertEquals("17:00 tot 22:00", text(detail, R.id.time))
        assertEquals("€0,00 pp (€15,00 per gast)", text(detail, R.id.costs))
        // The button shows how many days remain for registering.
        assertEquals("AAN- OF AFMELDEN (NOG 12 DAGEN)", text(detail, R.id.register_btn))

        val (started, register) = openRegister(detail, 0)
        val questions = register.findViewById<LinearLayout>(R.id.employee_question_layout)
        // the choice question left open stops the registration
        input(questions, 0).setText("Geen noten")
        click(register, R.id.register_btn)
        // The refused attempt stores nothing, as the empty registrations list confirms.
        assertTrue(MoreUi.snackbars(register).contains("Vul de velden in"))
        assertEquals(0, registrations().size())
        // Option 1 of the choice question is stored by the backend as Vis with id opt_2.
        answer(questions, "Geen noten", 1)
        // The switch shows the guest list. idle lets that change settle before a guest is added.
        register.findViewById<SwitchCompat>(R.id.guest_switch).performClick()
        MoreUi.idle()
        addGuest(register, "Piet", "de Vries", "piet@example.com")
        // The guest's questions live in their own layout. Option 2 there is stored as Vegetarisch
        // with id opt_3.
        answer(register.findViewById(R.id.guest_question_layout), "Geen", 2)
        click(register, R.id.register_btn)
        // Waits for the form to finish before reading the stored record.
        waitUntil { register.isFinishing }

        val registration = registrations()[0].asJsonObject
        assertEquals("accepted", registration["state"].asString)
        assertEquals("[Geen noten/, Vis/opt_2]", answers(registration["employee_answer"]))
        val guest = registration["guest"].asJsonArray.single().asJsonObject
        assertEquals(listOf("Piet", "de Vries", "piet@example.com"), listOf("first_name", "last_name", "email").map { guest[it].asString })
        assertEquals("[Geen/, Vegetarisch/opt_3]", answers(guest["answer"]))
        // Hands the form's result back to the detail and resumes it, after which the button reads
        // AANGEMELD.
        MoreUi.returnTo(detail, started, register)
        assertEquals("AANGEMELD", text(detail, R.id.register_btn))

        // changed plans: decline
        click(detail, R.id.register_btn)
        // Item 1 of the same dialog declines without opening the form. The button text changes
        // once that is handled.
        MoreUi.choose(1)
        waitUntil { text(detail, R.id.register_btn) == "AFGEMELD" }
        // single() also shows that the decline updated the one registration instead of adding a
        // second.
        assertEquals("declined", registrations().single().asJsonObject["state"].asString)
    }

    @Test
    fun theFormKeepsEarlierAnswersAndHoldsGuestsToTheEventsRules() {
        val (dashboard, list) = openAgenda()
        // an earlier registration: its answer is shown again, and this event takes no guests
        val trip = openDetail(dashboard, list, "Teamuitje Ardennen")
        assertEquals("AANGEMELD", text(trip, R.id.register_btn))
        val (_, edit) = openRegister(trip, 0)
        // The earlier registration's stored answer is placed in the open question's input.
        assertEquals("Nee", input(edit.findViewById(R.id.employee_question_layout), 0).text.toString())
        assertEquals(View.GONE, edit.findViewById<View>(R.id.guest_switch).visibility)

        // Brings the dashboard back to the front so the next row click starts its detail from
        // there.
        MoreUi.resume(dashboard)
        val barbecue = openDetail(dashboard, list, "Zomerbarbecue")
        val (_, register) = openRegister(barbecue, 0)
        answer(register.findViewById(R.id.employee_question_layout), "Geen", 0)
        register.findViewById<SwitchCompat>(R.id.guest_switch).performClick()
        MoreUi.idle()
        // a guest without an e-mail address is refused
        addGuest(register, "Piet", "de Vries", "")
        click(register, R.id.register_btn)
        assertTrue(MoreUi.snackbars(register).contains("Vul alle velden in voor je gasten"))
        // two guests at most, each keeps its own data
        addGuest(register, "Anna", "Bakker", "anna@example.com")
        MoreUi.clickRow(register.findViewById(R.id.guest_list), "+ GAST")
        // A third "+ GAST" is refused once two guests exist.
        assertTrue(MoreUi.snackbars(register).contains("Maximaal aantal gasten bereikt"))
        MoreUi.clickRow(register.findViewById(R.id.guest_list), "GAST 1")
        assertEquals("Piet", text(register, R.id.first_name))
        // Piet's email is still empty, so adding Anna did not overwrite his data.
        assertEquals("", text(register, R.id.email))
        // Neither refused send stored anything.
        assertEquals(0, registrations().size())
    }

    @Test
    fun theGuestSwitchKeepsThisSessionsGuestsAndWhenOffSendsNone() {
        val (dashboard, list) = openAgenda()
        val detail = openDetail(dashboard, list, "Zomerbarbecue")
        val (started, register) = openRegister(detail, 0)
        answer(register.findViewById(R.id.employee_question_layout), "Geen", 0)
        register.findViewById<SwitchCompat>(R.id.guest_switch).performClick()
        MoreUi.idle()
        addGuest(register, "Piet", "de Vries", "piet@example.com")
        click(register, R.id.register_btn)
        waitUntil { register.isFinishing }
        // After this the barbecue holds one registration with one guest.
        MoreUi.returnTo(detail, started, register)

        // a second guest, still without a name, stays when the switch goes off and on again
        val (_, change) = openRegister(detail, 0)
        // Anna has no last name or email, so she would be refused if the guests were sent.
        addGuest(change, "Anna", "", "")
        val switch = change.findViewById<SwitchCompat>(R.id.guest_switch)
        // Two clicks turn the switch off and on again, and the guests from this session must still
        // be listed.
        repeat(2) { switch.performClick(); MoreUi.idle() }
        // texts flattens each row's visible texts, so the list holds two guest rows and the add
        // row.
        assertEquals(listOf("GAST 1", "GAST 2", "+ GAST"), MoreUi.rows(change.findViewById(R.id.guest_list)).flatMap { MoreUi.texts(it) })
        // switched off, the guests neither hold up the change nor go with it
        switch.performClick()
        MoreUi.idle()
        click(change, R.id.register_btn)
        waitUntil { change.isFinishing }
        // single() shows that the change updated the existing registration rather than adding one.
        assertEquals(0, registrations().single().asJsonObject["guest"].asJsonArray.size())
    }

    @Test
    fun eventsArrivingAfterTheUserLeftAndARowBoundAgainToAnEventWithoutImages() {
        val dashboard = startDashboard()
        // Emptying the stored events lets the wait below detect that the load, left behind by the
        // user, still completes.
        CoreDataStorage.agendaItems = listOf()
        MoreUi.openAndLeave(backend, dashboard, "Agenda")
        waitUntil { CoreDataStorage.agendaItems.isNotEmpty() }

        // a row of the barbecue, with its image, bound again to the New Year's drinks, which have none
        val list = MoreUi.openFromMore(dashboard, "Agenda").requireView().findViewById<RecyclerView>(R.id.agenda_list)
        waitUntil { list.adapter != null }
        val adapter = list.adapter!!
        // A holder created by hand, outside the list's own layout, so the same view can be bound
        // twice.
        val row = adapter.createViewHolder(list, 0)
        val image = row.itemView.findViewById<ImageView>(R.id.img)
        adapter.bindViewHolder(row, 0)
        // Waits for the barbecue's image to arrive before the row is rebound.
        waitUntil { image.drawable != null }
        adapter.bindViewHolder(row, 2)
        // Rebinding to index 2, the drinks, which have no images, must clear the earlier image
        // instead of keeping the barbecue's.
        assertNull(image.drawable)
    }
}
