/*
 * Decodes the reply items into EmployeeUser objects, stores them as the shared employee list and
 * then calls the completion handler.
 */
package nl.ralrono.core.api

import nl.ralrono.core.helper.CoreDataStorage
import nl.ralrono.core.helper.showCustomSnackbar
import nl.ralrono.core.model.EmployeeUser
import nl.wemamobile.model.DefaultModel
import nl.wemamobile.wemalibrary.DialogHelper
import nl.wemamobile.wemalibrary.INFO

internal class GetAllEmployeesCallback (private val completionHandler: () -> Unit) : (DefaultModel) -> Unit {
    override fun invoke(p1: DefaultModel) {
        if (p1.error == null) {
            CoreDataStorage.employees = p1.data.getItems(Array<EmployeeUser>::class.java).toList()
            completionHandler()
        } else {
            // On error the progress dialog is closed first and the server's error text is shown;
            // the handler is not called.
            DialogHelper.hideProgressDialog()
            showCustomSnackbar(p1.error!!, INFO)
        }
    }
}
