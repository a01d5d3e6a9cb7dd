/*
 * One answer choice; right_answer marks whether it is the right one.
 */
package nl.ralrono.core.model

class ToolboxAnswer {
    var answered = false
    var id = 0
    var right_answer = false
    var text = ""
}
