/*
 * Drives sign-in, password reset and sign-out through real activities under Robolectric, with each
 * test starting from a built LoginScreen or Dashboard. The screen is driven the way a user would
 * drive it, by filling fields and clicking buttons. Each test then checks three things: the next
 * started activity, the stored preferences, and CoreDataStorage, compared against the backend
 * collections. Replies arrive asynchronously, so each outcome is read inside waitUntil rather than
 * right after the click.
 */
package nl.ralrono

import android.content.Context
import android.content.DialogInterface
import android.os.Looper
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import com.google.gson.JsonObject
import nl.ralrono.core.controller.Dashboard
import nl.ralrono.core.controller.ForgotPasswordScreen
import nl.ralrono.core.controller.LoginScreen
import nl.ralrono.core.helper.CoreDataStorage
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

class LoginTest : AppTest() {
    /**
     * A missing key comes back as "", so the tests compare against "" to mean that nothing was
     * stored.
     */
    private fun preference(key: String) = RuntimeEnvironment.getApplication()
        .getSharedPreferences("nl.ralrono_preferences", Context.MODE_PRIVATE).getString(key, "")

    /**
     * Sets both fields before the click, so the button handler reads them both. The looper is then
     * idled so that click handlers and posted work run before the caller asserts.
     */
    private fun LoginScreen.logIn(email: String, password: String) {
        findViewById<EditText>(R.id.login).setText(email)
        findViewById<EditText>(R.id.password).setText(password)
        findViewById<View>(R.id.login_btn).performClick()
        shadowOf(Looper.getMainLooper()).idle()
    }

    @Test
    fun logInOpensTheDashboardWithUserAndMessages() {
        val login = Robolectric.buildActivity(LoginScreen::class.java).setup().get()
        // The mixed-case address still signs in, so the email is matched or normalised without
        // regard to case.
        login.logIn("Test@Ralrono.nl", "welkom01")
        // A Dashboard intent appears only after the login reply has been handled, so this polls
        // until that intent is the next one started.
        waitUntil { shadowOf(login).nextStartedActivity?.component?.className == Dashboard::class.java.name }
        assertTrue(login.isFinishing)
        assertEquals("emp_1", preference("EMPLOYEE_ID"))
        assertEquals("emp_1", CoreDataStorage.loggedUser.employee._id)
        // The cached notification count equals the backend collection size, so every stored
        // notification was loaded at login.
        assertEquals(backend.collection("notifications").size(), CoreDataStorage.notifications.size)
    }

    @Test
    fun aBadEmailSendsNothingAndAWrongPasswordIsRefused() {
        val login = Robolectric.buildActivity(LoginScreen::class.java).setup().get()
        // This address has no dot after the @, so it is refused before any request; no progress
        // dialog was ever created, which is why the latest dialog is null.
        login.logIn("test@ralrono", "welkom01")
        assertNull(ShadowDialog.getLatestDialog())

        // With a wrong password a dialog does open, but it must be closed once the refusal text is
        // in the view tree, and no session or employee id may be stored.
        login.logIn("test@ralrono.nl", "welkom02")
        waitUntil { login.window.decorView.texts().contains("Onjuiste e-mail of wachtwoord") }
        assertFalse(ShadowDialog.getLatestDialog().isShowing)
        assertNull(shadowOf(login).nextStartedActivity)
        assertEquals("", preference("SESSION"))
        assertEquals("", preference("EMPLOYEE_ID"))

        // an account that is no employee logs in but goes no further, and the screen is free again
        backend.collection("employees").add(JsonObject().apply { addProperty("user_name", "gast@ralrono.nl"); addProperty("password", "welkom03") })
        // The added record holds only user_name and password, so the wait is for the progress
        // dialog to close rather than for a new screen.
        login.logIn("gast@ralrono.nl", "welkom03")
        waitUntil { !ShadowDialog.getLatestDialog().isShowing }
        assertNull(shadowOf(login).nextStartedActivity)
        assertEquals("", preference("EMPLOYEE_ID"))
    }

    @Test
    fun forgotPasswordAsksTheBackendForAResetMail() {
        val login = Robolectric.buildActivity(LoginScreen::class.java).setup().get()
        // The started intent is passed to buildActivity, so ForgotPasswordScreen gets the same
        // extras it would get in the app.
        login.findViewById<View>(R.id.forgot_pass).performClick()
        val next = shadowOf(login).nextStartedActivity
        assertEquals(ForgotPasswordScreen::class.java.name, next.component!!.className)
        val forgot = Robolectric.buildActivity(ForgotPasswordScreen::class.java, next).setup().get()
        val email = forgot.findViewById<EditText>(R.id.email)
        // "test@" has no domain, so idling the looper shows no dialog, which means no request was
        // sent.
        email.setText("test@")
        forgot.findViewById<View>(R.id.send_btn).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertNull(ShadowDialog.getLatestDialog())

        // The reset record is stored in lower case and marked known, because the address belongs
        // to an existing account.
        email.setText("Test@Ralrono.nl")
        forgot.findViewById<View>(R.id.send_btn).performClick()
        waitUntil { forgot.isFinishing }
        assertTrue(forgot.window.decorView.texts().contains("Er is een mail verstuurd om uw wachtwoord te wijzigen"))
        val reset = backend.collection("password_resets").single().asJsonObject
        assertEquals("test@ralrono.nl", reset["user_name"].asString)
        assertTrue(reset["known"].asBoolean)
    }

    @Test
    fun logOutAfterConfirmingReturnsToTheLoginScreen() {
        val dashboard = startDashboard()
        dashboard.tapTab(3)
        val logout = dashboard.findViewById<TextView>(R.id.logout_txt)
        assertEquals(View.VISIBLE, logout.visibility)

        // First the dialog is answered with the negative button, which must leave the dashboard
        // open and EMPLOYEE_ID untouched.
        logout.performClick()
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_NEGATIVE).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertFalse(dashboard.isFinishing)
        assertEquals("emp_1", preference("EMPLOYEE_ID"))

        // Confirming with the positive button clears EMPLOYEE_ID, finishes the dashboard and
        // starts LoginScreen.
        logout.performClick()
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(dashboard.isFinishing)
        assertEquals("", preference("EMPLOYEE_ID"))
        assertEquals(LoginScreen::class.java.name, shadowOf(dashboard).nextStartedActivity.component!!.className)
    }
}
