/*
 * Damage report payload: a phone string, introduction text and form fields reached through
 * form.data.items.
 */
package nl.ralrono.core.model

class DamageReportResponse {
	/**
	 * A nested instance of this same class, null unless set.
	 */
	var data: DamageReportResponse? = null
	var planning_phone: String = ""
	var introduction: String = ""
	var form: Form = Form()

	class Form {
		var data: Data = Data()

		class Data {
			var items: List<FormField> = emptyList()
		}
	}
}
