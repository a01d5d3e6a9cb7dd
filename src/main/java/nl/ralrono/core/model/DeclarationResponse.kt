/*
 * Splits declarations by state into open, processing, approved and declined lists, each empty by
 * default.
 */
package nl.ralrono.core.model

class DeclarationResponse {
	/**
	 * A nested instance of the same class, null by default.
	 */
	var data: DeclarationResponse? = null
	var open: List<Declaration> = emptyList()
	var processing: List<Declaration> = emptyList()
	var approved: List<Declaration> = emptyList()
	var declined: List<Declaration> = emptyList()
}
