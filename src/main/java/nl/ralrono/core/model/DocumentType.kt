/*
 * Document type with a string id, DefaultData name and options, and an optional nested copy.
 */
package nl.ralrono.core.model

import nl.wemamobile.model.DefaultData

class DocumentType {
	var data: DocumentType? = null
	var _id: String = ""
	var name: DefaultData = DefaultData()
	var options: DefaultData = DefaultData()
}
