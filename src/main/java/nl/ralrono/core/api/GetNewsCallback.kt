/*
 * Converts the items of a DefaultModel response into a News list stored in CoreDataStorage, then
 * runs the completion handler; on an error it closes the progress dialog and shows the server's
 * error text as a snackbar.
 */
package nl.ralrono.core.api

import nl.ralrono.core.helper.CoreDataStorage
import nl.ralrono.core.helper.showCustomSnackbar
import nl.ralrono.core.model.News
import nl.wemamobile.model.DefaultModel
import nl.wemamobile.wemalibrary.DialogHelper
import nl.wemamobile.wemalibrary.INFO

internal class GetNewsCallback(private val completionHandler: () -> Unit) : (DefaultModel) -> Unit {

    override operator fun invoke(model: DefaultModel) {
        if (model.error == null) {
            CoreDataStorage.news = model.data.getItems(Array<News>::class.java).toList()
            completionHandler()
        } else {
            DialogHelper.hideProgressDialog()
            showCustomSnackbar(model.error!!, INFO)
        }
    }
}
