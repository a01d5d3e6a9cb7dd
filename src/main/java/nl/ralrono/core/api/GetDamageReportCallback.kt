/*
 * Stores the damage report from the response in CoreDataStorage, then runs the completion handler;
 * when the response carries no data, it closes the progress dialog and shows a generic snackbar
 * instead.
 */
package nl.ralrono.core.api

import nl.ralrono.core.helper.CoreDataStorage
import nl.ralrono.core.helper.showCustomSnackbar
import nl.ralrono.core.model.DamageReportResponse
import nl.wemamobile.wemalibrary.DialogHelper
import nl.wemamobile.wemalibrary.INFO

internal class GetDamageReportCallback(private val completionHandler: () -> Unit) : (Any?) -> Unit {

    override operator fun invoke(obj: Any?) {
        // Other object types are ignored.
        if (obj is DamageReportResponse) {
            if (obj.data != null) {
                CoreDataStorage.damage = obj.data!!
                completionHandler()
            } else {
                DialogHelper.hideProgressDialog()
                showCustomSnackbar("Er is iets fout gegaan", INFO)
            }
        }
    }
}
