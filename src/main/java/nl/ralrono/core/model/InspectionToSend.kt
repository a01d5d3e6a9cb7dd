/*
 * Bundles an inspection's date, project, signature, employee list and collected
 * InspectionLocalQuestion answer records.
 */
package nl.ralrono.core.model

class InspectionToSend {
    var date = ""
    var project = ""
    var signature = ""
    var employee: List<String> = listOf()
    var result: MutableList<InspectionLocalQuestion.Answer> = mutableListOf()
}
