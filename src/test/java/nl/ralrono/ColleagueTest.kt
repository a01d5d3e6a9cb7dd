/*
 * Walks the colleague directory reached from the More menu: the list of seeded employees, its
 * case-insensitive search, and the detail screen's call, WhatsApp and mail buttons. The
 * dashboard's ActivityController is kept so the dashboard can be paused while a UserDetail built
 * from its started intent is in front. It is resumed when the test goes back to the list.
 */
package nl.ralrono

import android.Manifest
import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import nl.ralrono.core.controller.Dashboard
import nl.ralrono.core.controller.user.UserDetail
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/**
 * A 2000dp tall screen lets the RecyclerView lay out every row, which names() needs because it
 * reads only rows that exist as child views.
 */
@Config(qualifiers = "h2000dp")
class ColleagueTest : AppTest() {
    /**
     * Reads the name of each laid-out row in display order.
     */
    private fun RecyclerView.names() = (0 until childCount).map { getChildAt(it).findViewById<TextView>(R.id.name).text.toString() }
    private fun View.text(id: Int) = findViewById<TextView>(id).text.toString()

    @Test
    fun searchAColleagueAndCallAppOrMail() {
        val home = startDashboardController()
        val dashboard = home.get()

        // More → Smoelenboek
        dashboard.findViewById<View>(R.id.moreScreen).performClick()
        // The options list fills only after the More screen opens, so its first row is read once
        // at least one child exists.
        waitUntil { dashboard.findViewById<RecyclerView>(R.id.options_list)?.childCount ?: 0 > 0 }
        val options = dashboard.findViewById<RecyclerView>(R.id.options_list)
        assertEquals("Smoelenboek", options.getChildAt(0).text(R.id.title_))
        options.getChildAt(0).performClick()
        // Four children means every seeded colleague has a bound row.
        waitUntil { dashboard.findViewById<RecyclerView>(R.id.users_list)?.childCount == 4 }
        val list = dashboard.findViewById<RecyclerView>(R.id.users_list)
        assertEquals(listOf("Tessa de Vries", "Jan Jansen", "Fatima El Amrani", "Pieter Bakker"), list.names())
        assertEquals("Planner - Planning Amersfoort", list.getChildAt(2).text(R.id.function))

        // the search matches place, function or department, any case; emptied it shows all again
        val search = dashboard.findViewById<EditText>(R.id.search_bar)
        // Setting the text filters through the main looper; idling it before reading makes the
        // rows reflect the new query.
        val searchFor = { text: String -> search.setText(text); shadowOf(Looper.getMainLooper()).idle(); list.names() }
        assertEquals(listOf("Fatima El Amrani", "Pieter Bakker"), searchFor("AMERSFOORT"))
        assertEquals(listOf("Fatima El Amrani"), searchFor("plan"))
        // An empty query gives back all four colleagues.
        assertEquals(4, searchFor("").size)

        // a colleague without a phone number: call and WhatsApp only tell so
        searchFor("bakker")
        list.getChildAt(0).performClick()
        // The dashboard is paused as it would be when another activity comes to the front.
        home.pause()
        val pieterScreen = Robolectric.buildActivity(UserDetail::class.java, shadowOf(dashboard).nextStartedActivity).setup()
        val pieter = pieterScreen.get()
        assertEquals("Nog niet ingevuld", pieter.findViewById<View>(android.R.id.content).text(R.id.private_phone))
        pieter.findViewById<View>(R.id.call_btn).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals("Geen geldig telefoonnummer", pieter.findViewById<TextView>(com.google.android.material.R.id.snackbar_text).text.toString())
        // With no valid number, the call button only shows the snackbar and starts no activity.
        assertNull(shadowOf(pieter).nextStartedActivity)

        // back to the list, then one with a phone number
        pieterScreen.pause()
        home.resume()
        searchFor("fatima")
        list.getChildAt(0).performClick()
        home.pause()
        val fatima = Robolectric.buildActivity(UserDetail::class.java, shadowOf(dashboard).nextStartedActivity).setup().get()
        val screen = fatima.findViewById<View>(android.R.id.content)
        assertEquals("Fatima El Amrani", screen.text(R.id.name))
        assertEquals("Planner - Planning Amersfoort", screen.text(R.id.function))
        assertEquals("fatima.elamrani@ralrono.nl", screen.text(R.id.email))
        assertEquals("06-44455566", screen.text(R.id.private_phone))

        // With CALL_PHONE granted, the call button starts an ACTION_CALL intent.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE)
        fatima.findViewById<View>(R.id.call_btn).performClick()
        val call = shadowOf(fatima).nextStartedActivity
        assertEquals(Intent.ACTION_CALL, call.action)
        // The dash in the shown number is dropped in the tel: URI.
        assertEquals("tel:0644455566", call.dataString)
        fatima.findViewById<View>(R.id.chat_btn).performClick()
        val chat = shadowOf(fatima).nextStartedActivity
        // The chat intent is aimed at the WhatsApp package itself.
        assertEquals("com.whatsapp", chat.`package`)
        assertTrue(chat.dataString!!.startsWith("https://api.whatsapp.com/send?phone=+31") && chat.dataString!!.endsWith("644455566"))
        // the national leading zero gives way to the country code
        assertEquals("https://api.whatsapp.com/send?phone=+31644455566", chat.dataString)
        fatima.findViewById<View>(R.id.mail_btn).performClick()
        // The mail intent arrives wrapped in a chooser; the SENDTO intent is read from the
        // chooser's EXTRA_INTENT.
        val mail = shadowOf(fatima).nextStartedActivity.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals(Intent.ACTION_SENDTO, mail.action)
        assertEquals("mailto:fatima.elamrani@ralrono.nl", mail.dataString)
    }
}
