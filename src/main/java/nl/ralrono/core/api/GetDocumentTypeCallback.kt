/*
 * Passes a Document response's data to the completion handler, ignoring other object types and
 * null data.
 */
package nl.ralrono.core.api

import nl.ralrono.core.model.Document

internal class GetDocumentTypeCallback(private val completionHandler: (Document) -> Unit) : (Any?) -> Unit {

    override operator fun invoke(obj: Any?) {
        if (obj is Document) {
            if (obj.data != null) {
                completionHandler(obj.data!!)
            }
        }
    }
}
