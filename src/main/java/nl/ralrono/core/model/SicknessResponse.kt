/*
 * Wraps sickness records with intro text and an error; data may hold a nested response of this
 * same type.
 */
package nl.ralrono.core.model

class SicknessResponse {
    var data: SicknessResponse? = null
    var error: String? = null
    var items = listOf<Sickness>()
    var intro = ""
}
