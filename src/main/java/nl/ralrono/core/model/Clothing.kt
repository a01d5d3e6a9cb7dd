/*
 * Holds clothing request fields, each a fresh DefaultData except _id and state, which are
 * nullable.
 */
package nl.ralrono.core.model

import nl.wemamobile.model.DefaultData

class Clothing {
    var _id : String? = null
    /**
     * Unlike the other DefaultData fields, state is nullable and starts as null.
     */
    var state: DefaultData? = null
    var request_date: DefaultData = DefaultData()
    var type: DefaultData = DefaultData()
    var size: DefaultData = DefaultData()
    var quantity: DefaultData = DefaultData()
    var unit_price: DefaultData = DefaultData()
    var total: DefaultData = DefaultData()
    var payment_method: DefaultData = DefaultData()
    var comment: DefaultData = DefaultData()
}
