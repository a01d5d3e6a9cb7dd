/*
 * Holds one info page as a String _id and four DefaultData fields, each starting as a new default
 * instance.
 */
package nl.ralrono.core.model

import nl.wemamobile.model.DefaultData

class InfoPage {
    var _id : String = ""
    var title :DefaultData = DefaultData()
    var action :DefaultData = DefaultData()
    var web_link :DefaultData = DefaultData()
    var dynamic_content :DefaultData = DefaultData()
}
