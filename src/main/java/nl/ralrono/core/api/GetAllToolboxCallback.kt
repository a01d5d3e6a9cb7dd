/*
 * Handles the answer to the toolbox load. The progress dialog is closed first on either path. Then
 * either the parsed toolbox list is stored for completionHandler, or the server's error text is
 * shown.
 */
package nl.ralrono.core.api

import nl.ralrono.core.helper.CoreDataStorage
import nl.ralrono.core.helper.showCustomSnackbar
import nl.ralrono.core.model.Toolbox
import nl.wemamobile.model.DefaultModel
import nl.wemamobile.wemalibrary.DialogHelper
import nl.wemamobile.wemalibrary.INFO

internal class GetAllToolboxCallback(private val completionHandler: () -> Unit) : (DefaultModel) -> Unit {
    override fun invoke(model: DefaultModel) {
        // Closed before the branch, so both success and failure leave the dialog hidden.
        DialogHelper.hideProgressDialog()
        if (model.error == null) {
            // The toolbox list is stored before completionHandler runs, so the handler can read
            // it.
            CoreDataStorage.toolbox = model.data.getItems(Array<Toolbox>::class.java).toList()
            completionHandler()
        } else showCustomSnackbar(model.error!!, INFO)
    }
}
