/*
 * On success, reloads the agenda items and passes the completion handler on to that request; on an
 * error, shows the server text with the library's showSnackbar.
 */
package nl.ralrono.core.api

import nl.wemamobile.model.DefaultModel
import nl.wemamobile.wemalibrary.INFO
import nl.wemamobile.wemalibrary.showSnackbar

internal class RegisterForAgendaCallback(private val completionHandler: () -> Unit) : (DefaultModel) -> Unit {

    override operator fun invoke(model: DefaultModel) {
        if (model.error == null) CoreApi.getAgendaItems(completionHandler)
        else showSnackbar(model.error!!, INFO)
    }
}
