/*
 * Holds an absence reason's id, which starts empty, and its name.
 */
package nl.ralrono.core.model

import nl.wemamobile.model.DefaultData

class AbsenceReason {
    var _id: String = ""
    var name: DefaultData = DefaultData()
}
