package nl.ralrono

import android.app.Activity
import android.os.Looper
import android.widget.TextView
import com.google.gson.Gson
import nl.ralrono.core.api.GetAllAbsenceCallback
import nl.ralrono.core.api.GetAllNotificationsCallback
import nl.ralrono.core.api.GetEmployeeFeedCallback
import nl.ralrono.core.api.GetInspectionFormCallback
import nl.ralrono.core.api.GetNewsCallback
import nl.ralrono.core.api.GetTrafficInfoCallback
import nl.ralrono.core.api.LikeEmployeeFeedCallback
import nl.ralrono.core.api.ReactOnEmployeeFeedCallback
import nl.ralrono.core.api.UpdateUserCallback
import nl.ralrono.core.helper.CoreDataStorage
import nl.ralrono.core.model.AbsenceResponse
import nl.ralrono.core.model.InspectionForm
import nl.ralrono.core.model.NotificationResponse
import nl.ralrono.core.model.TrafficInfo
import nl.wemamobile.model.DefaultModel
import nl.wemamobile.wemalibrary.DialogHelper
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.time.Duration

class CallbackTest : AppTest() {
    /** What the backend answers a call it refuses. */
    private val refused = """{"error":"Niet ingelogd","data":null}"""

    /** Parsed as ApiHelper hands answers to the callbacks. */
    private inline fun <reified T> answer(body: String): T = Gson().fromJson(body, T::class.java)

    /** Lets snackbars come and go; the text of the one shown now. */
    private fun snackbar(activity: Activity): String? {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        return activity.findViewById<TextView>(com.google.android.material.R.id.snackbar_text)?.text?.toString()
    }

    @Test
    fun errorAnswersKeepTheStoredDataAndGoodOnesStoreOrReloadBeforeCallingOn() {
        val dashboard = startDashboard()
        waitUntil { CoreDataStorage.news.isNotEmpty() }
        var calls = 0
        val onDone = { calls++; Unit }
        val news = CoreDataStorage.news
        val notifications = CoreDataStorage.notifications
        val traffic = CoreDataStorage.trafficInfo
        val absence = CoreDataStorage.absence
        val user = CoreDataStorage.loggedUser

        // each refused answer closes the progress dialog and tells the user: its own or a set text
        val failures = listOf<Pair<() -> Unit, String>>(
            { GetNewsCallback(onDone)(answer<DefaultModel>(refused)) } to "Niet ingelogd",
            { GetAllNotificationsCallback(onDone)(answer<NotificationResponse>(refused)) } to "Niet ingelogd",
            { GetAllNotificationsCallback(onDone)(answer<NotificationResponse>("{}")) } to "Er is iets fout gegaan",
            { GetAllAbsenceCallback(onDone)(answer<AbsenceResponse>(refused)) } to "Er is iets fout gegaan",
            { UpdateUserCallback(onDone)(answer<DefaultModel>(refused)) } to "Er is iets mis gegaan",
            { GetEmployeeFeedCallback(onDone)(answer<DefaultModel>("{}")) } to "Er is iets fout gegaan",
            { ReactOnEmployeeFeedCallback(onDone)(answer<DefaultModel>("{}")) } to "Er is iets fout gegaan")
        for ((callback, message) in failures) {
            DialogHelper.showProgressDialog()
            callback()
            assertFalse(ShadowDialog.getLatestDialog().isShowing)
            assertEquals(message, snackbar(dashboard))
        }
        // a like or the inspection form answered with neither an error nor data tells the user too
        LikeEmployeeFeedCallback(onDone)(answer<DefaultModel>("{}"))
        assertEquals("Er is iets fout gegaan", snackbar(dashboard))
        GetInspectionFormCallback(onDone)(answer<InspectionForm>("{}"))
        assertEquals("Er is iets fout gegaan", snackbar(dashboard))
        // traffic has no error branch: nothing happens
        GetTrafficInfoCallback(onDone)(answer<TrafficInfo>(refused))
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(0, calls)
        assertSame(news, CoreDataStorage.news)
        assertSame(notifications, CoreDataStorage.notifications)
        assertEquals(2, CoreDataStorage.notificationBadge)
        assertSame(traffic, CoreDataStorage.trafficInfo)
        assertSame(absence, CoreDataStorage.absence)
        assertSame(user, CoreDataStorage.loggedUser)

        // no unread messages left: the list is stored, the bottom bar badge goes, then it calls on
        GetAllNotificationsCallback(onDone)(answer<NotificationResponse>("""{"error":null,"data":{"items":[],"badgeCount":0}}"""))
        assertEquals(1, calls)
        assertEquals(0, CoreDataStorage.notifications.size)
        assertNull(dashboard.findViewById<TextView>(R.id.badge))

        // a saved profile first reloads the user from the server, only then it calls on
        UpdateUserCallback(onDone)(answer<DefaultModel>("""{"error":null,"data":{}}"""))
        assertEquals(1, calls)
        waitUntil { calls == 2 }
        assertNotSame(user, CoreDataStorage.loggedUser)
        assertEquals("emp_1", CoreDataStorage.loggedUser.employee._id)
    }
}
