/*
 * Handles the reply to adding a clothing request; on success it reloads every clothing request and
 * hands the completion handler to that reload.
 */
package nl.ralrono.core.api

import nl.ralrono.core.helper.showCustomSnackbar
import nl.ralrono.core.model.ClothingResponse
import nl.wemamobile.wemalibrary.DialogHelper
import nl.wemamobile.wemalibrary.INFO

internal class AddClothingRequestCallback (private val completionHandler: () -> Unit) : (Any?) -> Unit {
    override fun invoke(p1: Any?) {
        // Any other reply type is ignored without hiding the progress dialog.
        val response = p1  as? ClothingResponse ?: return

        if (response.data != null) {
            CoreApi.getAllClothesRequests(completionHandler)
        } else {
            DialogHelper.hideProgressDialog()
            showCustomSnackbar("Er is iets fout gegaan", INFO)
        }
    }
}
