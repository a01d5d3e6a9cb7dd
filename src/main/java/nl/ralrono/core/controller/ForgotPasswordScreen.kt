/*
 * Asks for a password reset. Spaces are blocked in the email field, and a valid address is
 * lowercased and sent through CoreApi.forgotPassword.
 */
package nl.ralrono.core.controller

import android.os.Bundle

import kotlinx.android.synthetic.main.forgot_password.*

import nl.ralrono.R
import nl.ralrono.core.api.CoreApi
import nl.ralrono.core.helper.showCustomDelayedSnackbar
import nl.wemamobile.wemalibrary.ApplicationActivity
import nl.wemamobile.wemalibrary.DialogHelper
import nl.wemamobile.wemalibrary.SUCCESS
import nl.wemamobile.wemalibrary.disableSpaces
import nl.wemamobile.wemalibrary.isValidEmail

class ForgotPasswordScreen : ApplicationActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.forgot_password)
        disableSpaces(email)
        send_btn.setOnClickListener {
            // An invalid address sends nothing here. A valid one shows a progress dialog, and the
            // callback then shows a delayed success message and finishes the screen.
            if (isValidEmail(email)) {
                DialogHelper.showProgressDialog()
                CoreApi.forgotPassword(email.text.toString().toLowerCase()) {
                    showCustomDelayedSnackbar("Er is een mail verstuurd om uw wachtwoord te wijzigen", SUCCESS)
                    finish()
                }

            }

        }
    }
}
