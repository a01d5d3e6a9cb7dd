/*
 * Holds clothing requests grouped by state, plus the types and payment methods, with all lists
 * starting empty.
 */
package nl.ralrono.core.model

class ClothingResponse {
    var data: ClothingResponse? = null
    var types: List<ClothingType> = listOf()
    var payment_method: List<String> = listOf()
    var open: List<Clothing> = listOf()
    var approved: List<Clothing> = listOf()
    var declined: List<Clothing> = listOf()
}
