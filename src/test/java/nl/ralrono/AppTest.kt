package nl.ralrono

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import backend.BackendServer
import com.google.gson.JsonParser
import nl.ralrono.core.controller.Dashboard
import nl.ralrono.core.controller.SplashScreen
import org.junit.After
import org.junit.Assert.fail
import org.junit.Before
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.android.controller.ActivityController
import org.robolectric.Shadows.shadowOf
import java.io.File
import java.net.HttpURLConnection
import java.net.URL
import java.net.URLEncoder

/** Takes the steps while the backend stand-in holds back its answers (e.g. to leave a screen first); they come after. */
fun holdingAnswers(backend: BackendServer, steps: () -> Unit) =
    synchronized(BackendServer::class.java.getDeclaredField("api").apply { isAccessible = true }.get(backend)) { steps() }

/** What the layout does once a pull passes its threshold: spin and tell its listener. */
fun pullDown(layout: SwipeRefreshLayout) {
    val field = SwipeRefreshLayout::class.java.getDeclaredField("mListener").apply { isAccessible = true }
    layout.isRefreshing = true
    (field.get(layout) as SwipeRefreshLayout.OnRefreshListener).onRefresh()
}

/** Starts the backend stand-in on a free port for each test and points the app at it. */
@RunWith(RobolectricTestRunner::class)
abstract class AppTest {
    lateinit var backend: BackendServer

    @Before
    fun startBackend() {
        // the snackbar queue outlives a test; a bar left showing by the last one would hold back the next
        Class.forName("com.google.android.material.snackbar.SnackbarManager").getDeclaredField("snackbarManager")
            .apply { isAccessible = true }.set(null, null)
        backend = BackendServer.start(0)
        System.setProperty("backend.url", backend.baseUrl)
    }

    @After
    fun stopBackend() = backend.stop()

    /** Runs the main looper until the condition holds, while the network answers on its own threads. */
    fun waitUntil(timeoutMs: Long = 10000, condition: () -> Boolean) {
        val end = System.currentTimeMillis() + timeoutMs
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            if (condition()) return
            Thread.sleep(20)
        }
        fail("condition not met in $timeoutMs ms")
    }

    /** Stores what a log-in leaves on the device (session and EMPLOYEE_ID) for the test account. */
    fun signIn(email: String = "test@ralrono.nl", password: String = "welkom01") {
        val connection = URL(backend.baseUrl + "/api").openConnection() as HttpURLConnection
        connection.requestMethod = "POST"
        connection.doOutput = true
        val form = "module=Employee&action=login&user_name=${URLEncoder.encode(email, "UTF-8")}&password=$password"
        connection.outputStream.use { it.write(form.toByteArray()) }
        val data = JsonParser.parseString(connection.inputStream.reader().readText()).asJsonObject["data"].asJsonObject
        RuntimeEnvironment.getApplication().getSharedPreferences("nl.ralrono_preferences", Context.MODE_PRIVATE).edit()
            .putString("SESSION", data["session"].asString)
            .putString("EMPLOYEE_ID", data["_id"].asString)
            .commit()
    }

    /** Signs in and starts the app as a user does: SplashScreen leads on to the Dashboard. */
    fun startDashboard(): Dashboard = startDashboardController().get()

    /** As startDashboard, keeping the controller to bring the Dashboard back to the front. */
    fun startDashboardController(): ActivityController<Dashboard> {
        signIn()
        val splash = Robolectric.buildActivity(SplashScreen::class.java).setup().get()
        var next: android.content.Intent? = null
        waitUntil { shadowOf(splash).nextStartedActivity?.also { next = it } != null }
        val dashboard = Robolectric.buildActivity(Dashboard::class.java, next).setup()
        shadowOf(Looper.getMainLooper()).idle()
        return dashboard
    }

    /** Whether the activity shows this text anywhere, snackbars included. */
    fun shows(activity: Activity, text: String): Boolean {
        fun find(view: View): Boolean = (view is TextView && view.text.toString() == text) ||
            (view is ViewGroup && (0 until view.childCount).any { find(view.getChildAt(it)) })
        return find(activity.window.decorView)
    }

    /** Picks a seeded image through the image chooser, as the user would in the gallery. */
    fun pick(activity: Activity, button: View, media: String) {
        val file = File(RuntimeEnvironment.getApplication().cacheDir, media)
        javaClass.getResourceAsStream("/backend/media/$media")!!.use { input -> file.outputStream().use { input.copyTo(it) } }
        button.performClick()
        val chooser = generateSequence { shadowOf(activity).nextStartedActivityForResult }.first { it.intent.action == Intent.ACTION_CHOOSER }
        shadowOf(activity).receiveResult(chooser.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(file)))
    }
}
