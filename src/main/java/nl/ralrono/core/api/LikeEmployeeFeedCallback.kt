/*
 * On success, re-requests the employee feed and hands the completion handler to that request
 * instead of calling it; a failure shows the server error or a generic snackbar.
 */
package nl.ralrono.core.api

import nl.ralrono.core.helper.showCustomSnackbar
import nl.wemamobile.model.DefaultModel
import nl.wemamobile.wemalibrary.INFO

internal class LikeEmployeeFeedCallback(private val completionHandler: () -> Unit) : (DefaultModel) -> Unit {

    override operator fun invoke(model: DefaultModel) {
        if (model.error == null && model.data != null) {
            CoreApi.getEmployeeFeed(completionHandler)
        } else showCustomSnackbar(model.error ?: "Er is iets fout gegaan", INFO)
    }
}
