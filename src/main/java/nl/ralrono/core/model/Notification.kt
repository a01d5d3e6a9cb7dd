/*
 * Notification with a read flag and string id; its dates, title, description and images are
 * DefaultData objects.
 */
package nl.ralrono.core.model

import nl.wemamobile.model.DefaultData

class Notification {
    var has_read: Boolean = false
    var _id = ""
    var publish_datetime = DefaultData()
    var archive_date = DefaultData()
    var title = DefaultData()
    var description = DefaultData()
    var images = DefaultData()
}
