/*
 * Holds one question with its answer type and selectable options.
 */
package nl.ralrono.core.model

class Question {
    var id = ""
    var question_label = ""
    var answer_type = ""
    var options = listOf<Option>()

    class Option {
        var id = ""
        var label = ""
    }
}
