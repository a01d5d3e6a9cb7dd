/*
 * Carries the same fields as Absence minus _id, employee and state. Each starts as a fresh
 * DefaultData, so none is null.
 */
package nl.ralrono.core.model

import nl.wemamobile.model.DefaultData

class AbsenceToSend {
    var request_date: DefaultData = DefaultData()
    var type: DefaultData = DefaultData()
    var reason: DefaultData = DefaultData()
    var start_datetime: DefaultData = DefaultData()
    var end_datetime: DefaultData = DefaultData()
    var description: DefaultData = DefaultData()
}
