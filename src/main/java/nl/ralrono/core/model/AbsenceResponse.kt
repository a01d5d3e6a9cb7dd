/*
 * Groups absences into open, approved and declined lists, plus the reasons, all starting empty.
 */
package nl.ralrono.core.model

class AbsenceResponse {
    /**
     * A nested instance of the same type, null unless assigned.
     */
    var data: AbsenceResponse? = null
    var open: List<Absence> = listOf()
    var approved: List<Absence> = listOf()
    var declined: List<Absence> = listOf()
    var reasons: List<AbsenceReason> = listOf()
}
