/*
 * Mutable holder for one absence request. Every field except the nullable _id starts as its own
 * fresh DefaultData, so reading a field needs no null check.
 */
package nl.ralrono.core.model

import nl.wemamobile.model.DefaultData

class Absence {
    var _id : String? = null
    var request_date: DefaultData = DefaultData()
    var type: DefaultData = DefaultData()
    var reason: DefaultData = DefaultData()
    var start_datetime: DefaultData = DefaultData()
    var end_datetime: DefaultData = DefaultData()
    var description: DefaultData = DefaultData()
    var employee: DefaultData = DefaultData()
    var state: DefaultData = DefaultData()
}
