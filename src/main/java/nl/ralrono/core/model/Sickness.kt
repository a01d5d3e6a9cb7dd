/*
 * Holds one sickness record; every field except _id is a DefaultData value, and each starts with a
 * default.
 */
package nl.ralrono.core.model

import nl.wemamobile.model.DefaultData

class Sickness {
    var _id = ""
    var nursing_address = DefaultData()
    var phone = DefaultData()
    var question_1 = DefaultData()
    var question_2 = DefaultData()
    var employee = DefaultData()
    var submission_date = DefaultData()
    var state = DefaultData()
}
