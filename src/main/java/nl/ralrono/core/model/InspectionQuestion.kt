/*
 * Describes an inspection question with its type, category, tooltip and selectable answer options,
 * each holding an id, text and action flag.
 */
package nl.ralrono.core.model

class InspectionQuestion {
    var id = ""
    var type = ""
    var question = ""
    var categoryLabel = ""
    var tooltip = ""
    var answer: List<Answer> = listOf()

    class Answer {
        var action_trigger = false
        var id = -1
        var text = ""
    }
}
