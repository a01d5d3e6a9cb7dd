/*
 * On success, reloads the user and hands the completion handler on to that reload.
 */
package nl.ralrono.core.api

import nl.ralrono.core.helper.showCustomSnackbar
import nl.wemamobile.model.DefaultModel
import nl.wemamobile.wemalibrary.DialogHelper
import nl.wemamobile.wemalibrary.INFO

internal class UpdateUserCallback(private val completionHandler: () -> Unit) : (DefaultModel) -> Unit {
    override operator fun invoke(model: DefaultModel) {
        if (model.error == null) {
            /* Reload the updated user */
            CoreApi.getUser(completionHandler)
        } else {
            // On failure the completion handler is not called, so the progress dialog is hidden
            // here instead.
            DialogHelper.hideProgressDialog()
            showCustomSnackbar("Er is iets mis gegaan", INFO)
        }
    }
}
