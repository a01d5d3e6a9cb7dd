/*
 * Holds one agenda event: plain flags, a day counter and an id, many DefaultData fields that each
 * get a fresh instance, a question list, and an optional nested Registration. Registration reuses
 * AgendaAnswer and AgendaRegistrationToSend.Guest, so it has the same answer and guest shapes as
 * AgendaRegistrationToSend.
 */
package nl.ralrono.core.model

import nl.wemamobile.model.DefaultData

class Agenda {
    var multiple_days: Boolean = false
    /**
     * Null when no Registration is set, so check it before reading its fields.
     */
    var registration: Registration? = null
    var registration_days_left: Int = 0
    var _id: String = ""
    var name: DefaultData = DefaultData()
    var location: DefaultData = DefaultData()
    var start_datetime: DefaultData = DefaultData()
    var end_datetime: DefaultData = DefaultData()
    var registration_required: DefaultData = DefaultData()
    var registration_guest_allowed: DefaultData = DefaultData()
    var max_guest_per_registration: DefaultData = DefaultData()
    var publish_datetime: DefaultData = DefaultData()
    var archive_datetime: DefaultData = DefaultData()
    var dynamic_content: DefaultData = DefaultData()
    var employee_costs: DefaultData = DefaultData()
    var event_attendee_overview: DefaultData = DefaultData()
    var guest_costs: DefaultData = DefaultData()
    var has_extra_costs: DefaultData = DefaultData()
    var map_location: DefaultData = DefaultData()
    var overview_image: DefaultData = DefaultData()
    var question: List<Question> = listOf()

    /**
     * Unlike AgendaRegistrationToSend, it keeps its own _id beside the employee and event ids.
     */
    class Registration {
        var _id: String = ""
        var employee_id: String = ""
        var event_id: String = ""
        var state: String = ""
        var employee_answer: List<AgendaAnswer> = listOf()
        var guest: List<AgendaRegistrationToSend.Guest> = listOf()
    }
}
