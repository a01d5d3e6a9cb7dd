/*
 * Stores the inspection form from a successful response in CoreDataStorage and runs the completion
 * handler; otherwise it shows a snackbar with the server error or a generic message.
 */
package nl.ralrono.core.api

import nl.ralrono.core.helper.CoreDataStorage
import nl.ralrono.core.helper.showCustomSnackbar
import nl.ralrono.core.model.InspectionForm
import nl.wemamobile.wemalibrary.INFO

internal class GetInspectionFormCallback(private val completionHandler: () -> Unit) : (Any?) -> Unit {

    override operator fun invoke(obj: Any?) {
        if (obj is InspectionForm) {
            if (obj.error == null && obj.data != null) {
                CoreDataStorage.inspectionForm = obj.data!!
                completionHandler()
            } else showCustomSnackbar(obj.error ?: "Er is iets fout gegaan", INFO)
        }
    }
}
