/*
 * Turns a fetched field list into FormField objects and passes them to the completion handler, or
 * on an error hides the progress dialog and shows the server's message.
 */
package nl.ralrono.core.api

import nl.ralrono.core.helper.showCustomSnackbar
import nl.ralrono.core.model.FormField
import nl.wemamobile.model.DefaultModel
import nl.wemamobile.wemalibrary.DialogHelper
import nl.wemamobile.wemalibrary.INFO

internal class FetchFieldsCallback (private val completionHandler: (List<FormField>) -> Unit) : (DefaultModel) -> Unit {
    override fun invoke(p1: DefaultModel) {

        if (p1.error == null) {
            completionHandler(p1.data.getItems(Array<FormField>::class.java).toList())
        } else {
            DialogHelper.hideProgressDialog()
            showCustomSnackbar(p1.error!!, INFO)
        }

    }
}
