package nl.ralrono.core.api

import nl.ralrono.core.helper.showCustomSnackbar
import nl.wemamobile.model.DefaultModel
import nl.wemamobile.wemalibrary.INFO

/**
 * On success it reloads the toolbox list before completing. On error it only shows the message and
 * never calls completionHandler.
 */
internal class SendToolboxResultCallback(private val completionHandler: () -> Unit) : (DefaultModel) -> Unit {
    override operator fun invoke(model: DefaultModel) {
        if (model.error == null) {
            /* Reload the toolbox list before calling the completion handler */
            CoreApi.getAllToolbox {
                completionHandler()
            }
        } else {
            /* Show an error for the user if there was an error */
            model.error?.let { showCustomSnackbar(it, INFO) }
        }
    }
}
