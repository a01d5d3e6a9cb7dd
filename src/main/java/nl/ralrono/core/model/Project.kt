/*
 * Project with a string id and DefaultData name, manager and number.
 */
package nl.ralrono.core.model

import nl.wemamobile.model.DefaultData

class Project {
    var _id: String = ""
    var name = DefaultData()
    var project_manager = DefaultData()
    var project_no = DefaultData()
}
