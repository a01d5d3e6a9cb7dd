/*
 * Holds sections, projects, an optional error and an optional nested InspectionForm; both lists
 * start empty.
 */
package nl.ralrono.core.model

class InspectionForm {
    var data : InspectionForm? = null
    var error : String? = null
    var inspection_form : List<InspectionSection> = emptyList()
    var project : List<Project> = emptyList()
}
