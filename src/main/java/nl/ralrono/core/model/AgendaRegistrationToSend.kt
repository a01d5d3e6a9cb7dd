/*
 * Event registration with answers and guests; Agenda.Registration has these same fields plus _id.
 */
package nl.ralrono.core.model

class AgendaRegistrationToSend {
    var employee_id: String = ""
    var event_id: String = ""
    var state: String = ""
    var employee_answer: List<AgendaAnswer> = listOf()
    var guest: List<Guest> = listOf()

    class Guest {
        var first_name : String = ""
        var last_name : String = ""
        var email : String = ""
        // A mutable list, unlike the other lists here, so answers can be added in place.
        var answer: MutableList<AgendaAnswer> = arrayListOf()
    }
}
