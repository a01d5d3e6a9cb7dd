/*
 * Response holding two Document lists, an Employee and a nested response under data.
 */
package nl.ralrono.core.model

class ProfileResponse {
    var data: ProfileResponse? = null

    var document: List<Document> = listOf()
    var open_document: List<Document> = listOf()
    var employee = Employee()
}
