package nl.ralrono.core.controller

import android.content.Intent
import android.graphics.Rect
import android.os.Bundle
import android.view.ViewTreeObserver
import android.widget.EditText
import android.widget.TextView
import nl.ralrono.R
import nl.ralrono.core.api.CoreApi
import nl.ralrono.core.helper.CoreDataStorage
import nl.ralrono.core.helper.EMPLOYEE_ID
import nl.wemamobile.api.ApiHelper
import nl.wemamobile.wemalibrary.ApplicationActivity
import nl.wemamobile.wemalibrary.DialogHelper
import nl.wemamobile.wemalibrary.SharedPreferenceHelper
import nl.wemamobile.wemalibrary.disableSpaces
import nl.wemamobile.wemalibrary.globalContext
import nl.wemamobile.wemalibrary.isNotEmpty
import nl.wemamobile.wemalibrary.isValidEmail

/**
 * Het scherm waarop ingelogd kan worden.
 */
class LoginScreen : ApplicationActivity() {

    /**
     * The keyboard handling pans the whole screen up so the login fields stay visible while
     * typing.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.login_screen)

        var minKeyboardHeightPx = 100

        // Detects keyboard visibility and pans screen to show all elements
        val decorView = globalContext.window.decorView

        decorView.viewTreeObserver
            .addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {

                // Zero means nothing has been measured yet, so the first layout pass only records
                // a height.
                private var lastVisibleDecorViewHeight = 0
                private val windowVisibleDisplayFrame = Rect()

                override fun onGlobalLayout() {
                    // Fetch visible frame of the window
                    minKeyboardHeightPx = decorView.rootView.height - decorView.height
                    decorView.getWindowVisibleDisplayFrame(windowVisibleDisplayFrame)
                    // Get the visible height of the window
                    val visibleDecorViewHeight = windowVisibleDisplayFrame.height()

                    // The navigation bar height is looked up by its platform resource name and is
                    // 0 when that resource is absent.
                    val resourceId = resources.getIdentifier("navigation_bar_height", "dimen", "android")
                    val navigationBarHeight = if (resourceId > 0) resources.getDimensionPixelSize(resourceId) else 0

                    // Detect a keyboard open or close only if one measurement is made after the initial one
                    if (lastVisibleDecorViewHeight != 0) {
                        // A smaller visible height means the keyboard opened. For example, decor
                        // height 2000, frame bottom 1200 and navigation bar 100 give a bottom
                        // padding of 700.
                        if (lastVisibleDecorViewHeight > visibleDecorViewHeight) {
                            // If the visible window height is smaller than the previous one, push the entire screen upwards
                            val screenBottom = decorView.height - windowVisibleDisplayFrame.bottom
                            decorView.setPadding(0, 0, 0, screenBottom - navigationBarHeight)
                        } else if (lastVisibleDecorViewHeight + minKeyboardHeightPx < visibleDecorViewHeight) {
                            // If the visible window height exceeds its previous height by minHeight, the keyboard has been closed
                            decorView.setPadding(0, 0, 0, 0)
                        }
                    }

                    // This height component of the window is the new and last
                    lastVisibleDecorViewHeight = visibleDecorViewHeight
                }
            })

        // Disable spaces in email field
        findViewById<EditText>(R.id.login).disableSpaces()

        findViewById<TextView>(R.id.login_btn).setOnClickListener {
            // The request is only sent with a valid email and a non-empty password; otherwise the
            // click does nothing.
            if (findViewById<EditText>(R.id.login).isValidEmail() && findViewById<EditText>(R.id.password).isNotEmpty()) {
                DialogHelper.showProgressDialog()

                ApiHelper.login(findViewById<EditText>(R.id.login).text.toString(),
                    findViewById<EditText>(R.id.password).text.toString(), "Employee") {
                    // Login success
                    CoreApi.getTrafficInfo {
                        // These calls run in sequence, so Dashboard opens only after traffic info,
                        // the user, the employees and the notifications have all completed.
                        CoreApi.getUser {
                            // Continue only when the fetched user has an employee id; the callback
                            // value is stored under EMPLOYEE_ID. Without one, only the progress
                            // dialog closes.
                            if (CoreDataStorage.loggedUser.employee._id != "") {
                                SharedPreferenceHelper.savePreferenceString(EMPLOYEE_ID, it)
                                CoreApi.getAllEmployees { CoreApi.getAllNotifications {
                                    DialogHelper.hideProgressDialog()
                                    startActivity(Intent(globalContext, Dashboard::class.java))
                                    // Finishing keeps the login screen out of the back stack
                                    // behind Dashboard.
                                    finish()
                                } }
                            } else DialogHelper.hideProgressDialog()
                        }
                    }
                }

            }
        }

        findViewById<TextView>(R.id.forgot_pass).setOnClickListener {
            startActivity(Intent(globalContext, ForgotPasswordScreen::class.java))
        }
    }
}
