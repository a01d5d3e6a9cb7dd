/*
 * Converts the items of a DefaultModel response into a list of InfoPage stored in CoreDataStorage,
 * then runs the completion handler; on an error it closes the progress dialog and shows a generic
 * snackbar.
 */
package nl.ralrono.core.api

import nl.ralrono.core.helper.CoreDataStorage
import nl.ralrono.core.helper.showCustomSnackbar
import nl.ralrono.core.model.InfoPage
import nl.wemamobile.model.DefaultModel
import nl.wemamobile.wemalibrary.DialogHelper
import nl.wemamobile.wemalibrary.INFO

internal class GetInfoAndLinksCallback(private val completionHandler: () -> Unit) : (DefaultModel) -> Unit {

    override operator fun invoke(model: DefaultModel) {
        if (model.error == null) {
            CoreDataStorage.infoPages = model.data.getItems(Array<InfoPage>::class.java).toList()
            completionHandler()
        } else {
            DialogHelper.hideProgressDialog()
            showCustomSnackbar("Er is iets fout gegaan", INFO)
        }
    }
}
