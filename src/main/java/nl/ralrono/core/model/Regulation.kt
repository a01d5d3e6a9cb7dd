/*
 * Models a regulation as a tree node whose nodes list holds child regulations of the same type.
 */
package nl.ralrono.core.model

import nl.wemamobile.model.DefaultData

class Regulation {
    var _id = ""
    var title = DefaultData()
    var dynamic_content = DefaultData()
    var tags = DefaultData()
    var attachments = DefaultData()
    var parent = ""
    var nodes = listOf<Regulation>()
}
