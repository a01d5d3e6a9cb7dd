package nl.ralrono.core.api

import nl.ralrono.core.helper.showCustomSnackbar
import nl.wemamobile.model.DefaultModel
import nl.wemamobile.wemalibrary.DialogHelper
import nl.wemamobile.wemalibrary.INFO

internal class ReactOnEmployeeFeedCallback(private val completionHandler: () -> Unit) : (DefaultModel) -> Unit {

    override operator fun invoke(model: DefaultModel) {
        if (model.error == null && model.data != null) {
            // A successful reaction reloads the feed; completionHandler is passed on, not called
            // here.
            CoreApi.getEmployeeFeed(completionHandler)
        } else {
            // FeedDetail shows a progress dialog before the call; a refusal must close it too.
            DialogHelper.hideProgressDialog()
            showCustomSnackbar(model.error ?: "Er is iets fout gegaan", INFO)
        }
    }
}
