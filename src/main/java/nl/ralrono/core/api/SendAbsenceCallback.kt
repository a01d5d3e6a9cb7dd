/*
 * After an absence is sent without error, reloads all absence entries and forwards the completion
 * handler to that request; on an error it closes the progress dialog and shows the error text.
 */
package nl.ralrono.core.api

import nl.ralrono.core.helper.showCustomSnackbar
import nl.wemamobile.model.DefaultModel
import nl.wemamobile.wemalibrary.DialogHelper
import nl.wemamobile.wemalibrary.INFO

internal class SendAbsenceCallback(private val completionHandler: () -> Unit) : (DefaultModel) -> Unit {

    override operator fun invoke(model: DefaultModel) {
        if (model.error == null) CoreApi.getAllAbsence(completionHandler)
        else {
            DialogHelper.hideProgressDialog()
            showCustomSnackbar(model.error!!, INFO)
        }
    }
}
