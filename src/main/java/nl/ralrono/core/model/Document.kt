/*
 * Document record where every field except document_name and document_options is nullable and
 * starts null.
 */
package nl.ralrono.core.model

class Document {
    var _id: String? = null
    var back_picture: String? = null
    /**
     * May hold a nested Document of the same shape, null by default.
     */
    var data: Document? = null
    var document_id: String? = null
    var document_type: String? = null
    var end_date: String? = null
    var in_app: Boolean? = null
    var picture: String? = null
    var resubmission_allowed: Boolean? = null
    var start_date: String? = null
    var document_name: String = ""
    var document_options: List<String> = emptyList()
}
