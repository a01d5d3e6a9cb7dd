/*
 * Pairs a toolbox string with its answer results; neither parameter has a default.
 */
package nl.ralrono.core.model

class ToolboxToSend (
    var toolbox: String,
    var result: List<ToolboxAnswerResponse>
)
