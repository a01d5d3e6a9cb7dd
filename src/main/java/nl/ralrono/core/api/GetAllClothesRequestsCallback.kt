/*
 * Replaces the clothing list in CoreDataStorage with the fetched data and only then calls the
 * completion handler.
 */
package nl.ralrono.core.api

import nl.ralrono.core.helper.CoreDataStorage
import nl.ralrono.core.helper.showCustomSnackbar
import nl.ralrono.core.model.ClothingResponse
import nl.wemamobile.wemalibrary.DialogHelper
import nl.wemamobile.wemalibrary.INFO

internal class GetAllClothesRequestsCallback (private val completionHandler: () -> Unit) : (Any?) -> Unit {
    override fun invoke(p1: Any?) {
        // A reply that is not a ClothingResponse ends here with no dialog change or message.
        val response = p1  as? ClothingResponse ?: return

        if (response.data != null){
            CoreDataStorage.clothing = response.data!!
            completionHandler()
        } else {
            DialogHelper.hideProgressDialog()
            showCustomSnackbar("Er is iets fout gegaan", INFO)
        }
    }
}
