/*
 * Bundles one employee with open and other document lists, plus an optional nested copy.
 */
package nl.ralrono.core.model

class EmployeeResponse {
    var data: EmployeeResponse? = null
    var open_document: List<Document> = emptyList()
    var document: List<Document> = emptyList()
    var employee: Employee = Employee()
}
