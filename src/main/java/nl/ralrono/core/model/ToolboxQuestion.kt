/*
 * One toolbox question with tooltip text and its answer choices.
 */
package nl.ralrono.core.model

class ToolboxQuestion {
    var id = ""
    var question = ""
    var tooltip = ""
    var answer = listOf<ToolboxAnswer>()
}
