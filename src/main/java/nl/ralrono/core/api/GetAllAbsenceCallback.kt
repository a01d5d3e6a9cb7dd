/*
 * Saves the absence data from a reply into CoreDataStorage before calling the completion handler;
 * a reply of another type is dropped silently.
 */
package nl.ralrono.core.api

import nl.ralrono.core.helper.CoreDataStorage
import nl.ralrono.core.helper.showCustomSnackbar
import nl.ralrono.core.model.AbsenceResponse
import nl.wemamobile.wemalibrary.DialogHelper
import nl.wemamobile.wemalibrary.INFO

internal class GetAllAbsenceCallback (private val completionHandler: () -> Unit) : (Any?) -> Unit {
    override fun invoke(p1: Any?) {
        val response = p1  as? AbsenceResponse ?: return

        // Null data counts as failure, so the dialog is hidden and a fixed message is shown.
        if (response.data != null){
            CoreDataStorage.absence = response.data!!
            completionHandler()
        } else {
            DialogHelper.hideProgressDialog()
            showCustomSnackbar("Er is iets fout gegaan", INFO)
        }
    }
}
