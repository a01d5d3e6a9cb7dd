/*
 * Records the chosen answer for one question; every parameter has a default.
 */
package nl.ralrono.core.model

class ToolboxAnswerResponse(
    var questionID: String = "",
    var questionLabel: String = "",
    var answerID: Int = 0,
    var answerLabel: String = "",
    var right_answer: Boolean = false
)
