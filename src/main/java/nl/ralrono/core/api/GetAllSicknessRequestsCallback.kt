/*
 * Stores the sickness items and intro from a successful response in CoreDataStorage, then runs the
 * completion handler; on an error it closes the progress dialog and shows a generic snackbar.
 */
package nl.ralrono.core.api

import nl.ralrono.core.helper.CoreDataStorage
import nl.ralrono.core.helper.showCustomSnackbar
import nl.ralrono.core.model.SicknessResponse
import nl.wemamobile.wemalibrary.DialogHelper
import nl.wemamobile.wemalibrary.INFO

internal class GetAllSicknessRequestsCallback(private val completionHandler: () -> Unit) : (Any?) -> Unit {

    override operator fun invoke(obj: Any?) {
        // Any other object type is silently ignored.
        if (obj is SicknessResponse) {
            if (obj.error == null) {
                CoreDataStorage.sickness = obj.data!!.items
                CoreDataStorage.sicknessIntro = obj.data!!.intro
                completionHandler()
            } else {
                DialogHelper.hideProgressDialog()
                showCustomSnackbar("Er is iets fout gegaan", INFO)
            }
        }
    }
}
