/*
 * Runs the launch sequence: it keeps any push deeplink from the starting intent, registers the
 * device, then asks Google Play whether an update is available. With an update it starts the
 * immediate update flow. Otherwise continueFlow loads shared data and opens either the dashboard
 * or the login screen, finishing this activity. If the update check fails, the flow continues only
 * in debuggable builds.
 */
package nl.ralrono.core.controller

import android.content.Intent
import android.content.pm.ApplicationInfo
import android.os.Bundle
import android.util.Log
import com.google.android.play.core.appupdate.AppUpdateManagerFactory
import com.google.android.play.core.install.model.AppUpdateType.IMMEDIATE
import com.google.android.play.core.install.model.UpdateAvailability.UPDATE_AVAILABLE
import nl.ralrono.R
import nl.ralrono.core.api.CoreApi
import nl.ralrono.core.helper.CoreDataStorage
import nl.ralrono.core.helper.EMPLOYEE_ID
import nl.ralrono.core.model.PushDeeplink
import nl.wemamobile.wemalibrary.ApplicationActivity
import nl.wemamobile.wemalibrary.AvgHelper
import nl.wemamobile.wemalibrary.DeviceProfileHelper
import nl.wemamobile.wemalibrary.SharedPreferenceHelper
import nl.wemamobile.wemalibrary.globalContext

class SplashScreen : ApplicationActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.splashscreen)

        // A push deeplink is stored only when a type extra exists and id is neither missing nor
        // empty.
        if(intent.getStringExtra("type") != null && !intent.getStringExtra("id").isNullOrEmpty()){
            CoreDataStorage.deeplinkPush = PushDeeplink(intent.getStringExtra("type").toString(), intent.getStringExtra("id").toString())
        }

        // This is called with an empty callback, so nothing below waits on its result.
        DeviceProfileHelper.registerDevice {}

        checkForUpdate()
    }

    /**
     * Runs only after the update check. The stored employee id decides whether a session is
     * restored or the user is sent to log in.
     */
    private fun continueFlow(){
        AvgHelper.getAvgItems {
            if (SharedPreferenceHelper.getPreferenceString(EMPLOYEE_ID, "") != "") {
                // The four requests run one after another, each started from the previous
                // callback, so the dashboard opens only after all four have called back.
                CoreApi.getUser {
                    CoreApi.getAllEmployees {
                        CoreApi.getAllNotifications {
                            CoreApi.getTrafficInfo {
                                // If the loaded user has an empty employee id, no screen is
                                // started here.
                                if (CoreDataStorage.loggedUser.employee._id != "") {
                                    startActivity(Intent(globalContext, Dashboard::class.java))
                                    finish()
                                }
                            }
                        }
                    }
                }
            } else {
                startActivity(Intent(globalContext, LoginScreen::class.java))
                finish()
            }
        }
    }

    private fun checkForUpdate() {
        val appUpdateManager = AppUpdateManagerFactory.create(this)
        val appUpdateInfoTask = appUpdateManager.appUpdateInfo
        Log.d("UPDATER1", "Checking for updates")
        appUpdateInfoTask.addOnSuccessListener {
            if(it.updateAvailability() == UPDATE_AVAILABLE){
                Log.d("UPDATER1", "NEW UPDATE")
                // An immediate update takes over the app until it is installed. 200 is the request
                // code for the result, and continueFlow is not called on this path.
                appUpdateManager.startUpdateFlowForResult(it, IMMEDIATE, this, 200)
            } else {
                Log.e("UPDATER1", "NO UPDATE")
                continueFlow()
            }
        }
        appUpdateInfoTask.addOnFailureListener {
            // Kotlin's infix and binds tighter than !=, so this tests whether the debuggable bit
            // is set. In other builds a failed check starts no next screen.
            if(0 != applicationInfo.flags and ApplicationInfo.FLAG_DEBUGGABLE){
                continueFlow()
            }
        }
    }
}
