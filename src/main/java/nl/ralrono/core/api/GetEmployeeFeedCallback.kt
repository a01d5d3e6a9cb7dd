/*
 * Converts a DefaultModel response into the employee feed list of FeedItem in CoreDataStorage,
 * then runs the completion handler; missing data counts as failure just like an error.
 */
package nl.ralrono.core.api

import nl.ralrono.core.helper.CoreDataStorage
import nl.ralrono.core.helper.showCustomSnackbar
import nl.ralrono.core.model.FeedItem
import nl.wemamobile.model.DefaultModel
import nl.wemamobile.wemalibrary.DialogHelper
import nl.wemamobile.wemalibrary.INFO

internal class GetEmployeeFeedCallback(private val completionHandler: () -> Unit) : (DefaultModel) -> Unit {

    override operator fun invoke(model: DefaultModel) {
        if (model.error == null && model.data != null) {
            CoreDataStorage.employeeFeed = model.data.getItems(Array<FeedItem>::class.java).toList()
            completionHandler()
        } else {
            // FeedOverview and FeedDetail show a progress dialog before the call; a failure closes it.
            DialogHelper.hideProgressDialog()
            // Shows the server's error text when present, otherwise a generic message.
            showCustomSnackbar(model.error ?: "Er is iets fout gegaan", INFO)
        }
    }
}
