/*
 * News item whose fields, apart from the string id, are each held as a newly constructed
 * DefaultData object rather than a plain value.
 */
package nl.ralrono.core.model

import nl.wemamobile.model.DefaultData

class News {
    var _id: String = ""
    var title = DefaultData()
    var publish_datetime = DefaultData()
    var archive_datetime = DefaultData()
    var dynamic_content = DefaultData()
    var attachments = DefaultData()
    var image_slider = DefaultData()
    var youtube = DefaultData()
    var cta_btn = DefaultData()
}
