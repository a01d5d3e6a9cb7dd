/*
 * Exercises the report forms reached from the More menu: the damage report, with its intro and a
 * call button; the incident and unsafe-situation accident reports; and a damage form left and
 * returned to. Each test fills fields through helpers inherited from FormScreenTest, sends the
 * form, and reads the stored record back from the backend's collection. It checks a field's raw
 * data through data() and its display text through shown(). Both accident entries write to the
 * same collection, so the second test expects sizes of one and then two.
 */
package nl.ralrono

import android.Manifest
import android.content.Intent
import android.view.View
import android.widget.TextView
import nl.ralrono.core.helper.navController
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

class ReportTest : FormScreenTest() {
    @Test
    fun damageReportShowsIntroCallsPlanningAndSendsTheFormWithPhotos() {
        openFromMore("Schade melden")
        // The test waits for the intro description before clicking, because the call and damage
        // buttons belong to that loaded intro screen.
        waitUntil { dashboard.findViewById<TextView>(R.id.description)?.text?.startsWith("Schade aan een auto") == true }
        // The permission is granted before the click, and the test then expects a direct
        // ACTION_CALL to the planning number.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE)
        dashboard.findViewById<View>(R.id.call_btn).performClick()
        val call = shadowOf(dashboard).nextStartedActivity
        assertEquals(Intent.ACTION_CALL, call.action)
        assertEquals("tel:0307654321", call.dataString)

        dashboard.findViewById<View>(R.id.damage_btn).performClick()
        waitUntil { formShown() }
        type("license_plate", "12-ABC-3")
        pickDateTime("damage_datetime", 2026, 12, 14, 7, 45)
        typeAddress("damage_location", "Utrecht", "Kanaalweg", "9")
        type("damage_estimate", "750")
        type("description", "Achteruit tegen een paal")
        send()
        // the photos are required
        assertTrue(shows("Vul alle velden in"))
        pickPhoto("photos")
        pickPhoto("photos")
        // After the same send fails once without photos, it passes once two photos are added.
        send()
        waitUntil { backend.collection("damage_reports").size() == 1 }
        val stored = backend.collection("damage_reports")[0].asJsonObject
        assertEquals("12-ABC-3", stored.data("license_plate").asString)
        // The combined date-time picker stores "HH:mm dd-MM-yyyy", so 14 December 2026 at 07:45
        // becomes "07:45 14-12-2026".
        assertEquals("07:45 14-12-2026", stored.data("damage_datetime").asString)
        // Location fields are checked by their display text, which joins street and number, place
        // and country with commas.
        assertEquals("Kanaalweg 9, Utrecht, Nederland", stored.shown("damage_location"))
        assertEquals("750", stored.data("damage_estimate").asString)
        assertEquals("Achteruit tegen een paal", stored.data("description").asString)
        assertEquals(2, stored.data("photos").asJsonArray.size())
        // A successful damage send leads on to the damage info screen.
        waitUntil { navController.currentDestination?.id == R.id.damageInfoScreen }
    }

    @Test
    fun accidentReportsAreSentFromIncidentAndSafetyScreens() {
        openFromMore("Incident melden")
        waitUntil { formShown() }
        pickDate("incident_date", 2026, 12, 15)
        pickTime("incident_time", 14, 30)
        typeAddress("incident_location", "Amersfoort", "Stationsplein", "1")
        // Select fields store a key and show a label, so choosing "Bijna-ongeval" stores
        // near_miss.
        choose("incident_type", "Bijna-ongeval")
        choose("involved", "Jan Jansen", "Fatima El Amrani")
        type("description", "Steiger wankelde")
        pickPhoto("photos")
        send()
        waitUntil { backend.collection("accident_reports").size() == 1 }
        val incident = backend.collection("accident_reports")[0].asJsonObject
        assertEquals("15-12-2026", incident.data("incident_date").asString)
        assertEquals("14:30", incident.data("incident_time").asString)
        assertEquals("Stationsplein 1, Amersfoort, Nederland", incident.shown("incident_location"))
        assertEquals("near_miss", incident.data("incident_type").asString)
        // The multi-choice of people stores employee ids as a JSON array in the order they were
        // chosen.
        assertEquals("""["emp_2","emp_3"]""", incident.data("involved").toString())
        assertEquals("Steiger wankelde", incident.data("description").asString)
        assertEquals(1, incident.data("photos").asJsonArray.size())

        // After the incident is sent the app returns to More, where the second entry point for
        // accident reports is tapped.
        waitUntil { navController.currentDestination?.id == R.id.moreScreen }
        tapMore("(Bijna) ongeval melden")
        waitUntil { formShown() }
        choose("incident_type", "Onveilige situatie")
        // Only the type is set here, so this send is refused while the date, time and description
        // are still empty.
        send()
        assertTrue(shows("Vul alle velden in"))
        pickDate("incident_date", 2026, 12, 16)
        pickTime("incident_time", 9, 5)
        type("description", "Kabel over de looproute")
        pickPhoto("photos")
        send()
        waitUntil { backend.collection("accident_reports").size() == 2 }
        // The second accident report lands at index 1, in the same collection as the incident.
        val safety = backend.collection("accident_reports")[1].asJsonObject
        assertEquals("Onveilige situatie", safety.shown("incident_type"))
        // Single-digit hours are zero-padded, so a time of 9:05 is stored as "09:05".
        assertEquals("09:05", safety.data("incident_time").asString)
        assertEquals(1, safety.data("photos").asJsonArray.size())
    }

    @Test
    fun theDamageFormIsShownAgainWhenTheUserComesBackToIt() {
        openFromMore("Schade melden")
        waitUntil { dashboard.findViewById<TextView>(R.id.description)?.text?.startsWith("Schade aan een auto") == true }
        dashboard.findViewById<View>(R.id.damage_btn).performClick()
        waitUntil { formShown() }
        type("license_plate", "12-ABC-3")
        // another screen over the form, then back to it
        navController.navigate(R.id.moreScreen)
        idle()
        navController.popBackStack()
        idle()
        // Back on the damage form screen, the form must be visible again without pressing
        // damage_btn a second time.
        assertEquals(R.id.damageReportScreen, navController.currentDestination?.id)
        assertTrue(formShown())
    }
}
