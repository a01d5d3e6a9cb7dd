/*
 * Groups inspection questions under a section name; both start empty.
 */
package nl.ralrono.core.model

class InspectionSection {
    var name: String = ""
    var question: List<InspectionQuestion> = listOf()
}
