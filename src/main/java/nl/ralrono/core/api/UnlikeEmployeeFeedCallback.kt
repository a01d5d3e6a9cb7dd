package nl.ralrono.core.api

import nl.ralrono.core.helper.showCustomSnackbar
import nl.wemamobile.model.DefaultModel
import nl.wemamobile.wemalibrary.INFO

internal class UnlikeEmployeeFeedCallback(private val completionHandler: () -> Unit) : (DefaultModel) -> Unit {
    override operator fun invoke(model: DefaultModel) {
        // Success also needs non-null data. With no error and null data, nothing is shown and
        // completionHandler is not called.
        if (model.error == null && model.data != null) {
            /* Reload the employee feed */
            CoreApi.getEmployeeFeed(completionHandler)
        } else {
            /* Show an error for the user if there was an error */
            model.error?.let { showCustomSnackbar(it, INFO) }
        }
    }
}
