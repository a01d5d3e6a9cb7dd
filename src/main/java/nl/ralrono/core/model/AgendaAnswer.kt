/*
 * All five properties default to empty strings, so AgendaAnswer() is valid.
 */
package nl.ralrono.core.model

class AgendaAnswer(var question: String = "", var questionID: String = "",
                   var answer_type: String = "", var answer: String = "",
                   var answerID: String = "")
