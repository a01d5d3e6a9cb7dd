/*
 * Mutable record for a clothing type: a string id plus four DefaultData fields, all preset by
 * their initialisers.
 */
package nl.ralrono.core.model

import nl.wemamobile.model.DefaultData

class ClothingType {
	var _id: String = ""
	var name: DefaultData = DefaultData()
	var unit_price: DefaultData = DefaultData()
	var dynamic_content: DefaultData = DefaultData()
	var sizes: DefaultData = DefaultData()
}
