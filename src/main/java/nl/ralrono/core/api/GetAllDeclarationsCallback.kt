/*
 * Saves fetched declarations into CoreDataStorage and calls the completion handler afterwards, so
 * the handler finds the new data already stored.
 */
package nl.ralrono.core.api

import nl.ralrono.core.helper.CoreDataStorage
import nl.ralrono.core.helper.showCustomSnackbar
import nl.ralrono.core.model.DeclarationResponse
import nl.wemamobile.wemalibrary.DialogHelper
import nl.wemamobile.wemalibrary.INFO

internal class GetAllDeclarationsCallback (private val completionHandler: () -> Unit) : (Any?) -> Unit {
    override fun invoke(p1: Any?) {
        val response = p1  as? DeclarationResponse ?: return

        // Success depends only on data being present; without it the dialog closes and a fixed
        // error message appears.
        if (response.data != null){
            CoreDataStorage.declaration = response.data!!
            completionHandler()
        } else {
            DialogHelper.hideProgressDialog()
            showCustomSnackbar("Er is iets fout gegaan", INFO)
        }
    }
}
