/*
 * Pairs a question's position and tooltip with its InspectionQuestion and a flat Answer record
 * that repeats the question's category, id, label and type.
 */
package nl.ralrono.core.model

class InspectionLocalQuestion {

    var position = 0
    var tooltip: String? = null
    var question = InspectionQuestion()
    var answer = Answer()

    class Answer {
        var categoryLabel = ""
        var questionID = ""
        var questionLabel = ""
        var type = ""

        // Stays -1 until an answer id is assigned.
        var answerID = -1
        var answerLabel = ""
        var comment = ""
        var attachment: MutableList<String> = mutableListOf()
    }
}
