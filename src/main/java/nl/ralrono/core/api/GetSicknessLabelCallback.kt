/*
 * Converts the items of a DefaultModel response into a Sickness list, stores it in CoreDataStorage
 * and runs the completion handler; on an error it closes the progress dialog and shows a generic
 * snackbar rather than the server text.
 */
package nl.ralrono.core.api

import nl.ralrono.core.helper.CoreDataStorage
import nl.ralrono.core.helper.showCustomSnackbar
import nl.ralrono.core.model.Sickness
import nl.wemamobile.model.DefaultModel
import nl.wemamobile.wemalibrary.DialogHelper
import nl.wemamobile.wemalibrary.INFO

internal class GetSicknessLabelCallback(private val completionHandler: () -> Unit) : (DefaultModel) -> Unit {

    override operator fun invoke(model: DefaultModel) {
        if (model.error == null) {
            // Same setter as GetAllSicknessRequestsCallback, but no intro is stored here.
            CoreDataStorage.sickness = model.data.getItems(Array<Sickness>::class.java).toList()
            completionHandler()
        } else {
            DialogHelper.hideProgressDialog()
            showCustomSnackbar("Er is iets fout gegaan", INFO)
        }
    }
}
