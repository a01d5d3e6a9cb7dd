/*
 * Stores fetched agenda items in the shared CoreDataStorage and then calls the completion handler;
 * on error it shows the message through the library snackbar.
 */
package nl.ralrono.core.api

import nl.ralrono.core.helper.CoreDataStorage
import nl.ralrono.core.model.Agenda
import nl.wemamobile.model.DefaultModel
import nl.wemamobile.wemalibrary.INFO
import nl.wemamobile.wemalibrary.showSnackbar

internal class GetAgendaItemsCallback (private val completionHandler: () -> Unit) : (DefaultModel) -> Unit {
    override fun invoke(p1: DefaultModel) {

        if (p1.error == null) {
            CoreDataStorage.agendaItems = p1.data.getItems(Array<Agenda>::class.java).toList()
            completionHandler()
        } else {
            // The progress dialog is not hidden on this path.
            showSnackbar(p1.error!!, INFO)
        }

    }
}
