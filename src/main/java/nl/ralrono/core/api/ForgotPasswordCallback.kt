/*
 * Hides the progress dialog, then calls the completion handler whether or not the reply carries an
 * error.
 */
package nl.ralrono.core.api

import nl.wemamobile.model.DefaultModel
import nl.wemamobile.wemalibrary.DialogHelper

internal class ForgotPasswordCallback (private val completionHandler: () -> Unit) : (DefaultModel) -> Unit {
    override fun invoke(p1: DefaultModel) {
        DialogHelper.hideProgressDialog()

        completionHandler()
    }
}
