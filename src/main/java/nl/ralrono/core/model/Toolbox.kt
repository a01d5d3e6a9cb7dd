/*
 * Holds one toolbox with its media, its questions, and a per-question list of chosen answers in
 * result.
 */
package nl.ralrono.core.model

import nl.wemamobile.model.DefaultData

class Toolbox {
    var answered = false
    var _id = ""
    var name = DefaultData()
    var description = DefaultData()
    var overview_image = DefaultData()
    var video = DefaultData()
    var attachment = DefaultData()
    var toolbox_questions = LocalDefaultData()
    /**
     * Same element type that ToolboxToSend carries as its result.
     */
    var result = listOf<ToolboxAnswerResponse>()
}
