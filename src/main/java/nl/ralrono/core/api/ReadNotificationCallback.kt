/*
 * Declared as an object, so all callers share one stateless no-op handler for DefaultModel
 * responses.
 */
package nl.ralrono.core.api

import nl.wemamobile.model.DefaultModel

internal object ReadNotificationCallback : (DefaultModel) -> Unit {

    override operator fun invoke(model: DefaultModel) {
        // The response is ignored.
    }
}
