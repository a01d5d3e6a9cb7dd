/*
 * Mutable record of one expense declaration.
 */
package nl.ralrono.core.model

import nl.wemamobile.model.DefaultData

class Declaration {
	/**
	 * Only _id is nullable and starts null; every other field is a non-null DefaultData created by
	 * its initialiser.
	 */
	var _id: String? = null
	var employee: DefaultData = DefaultData()
	var request_date: DefaultData = DefaultData()
	var expense_date: DefaultData = DefaultData()
	var cost: DefaultData = DefaultData()
	var description: DefaultData = DefaultData()
	var state: DefaultData = DefaultData()
	var decline_reason: DefaultData = DefaultData()
	var attachments: DefaultData = DefaultData()
	var job_number: DefaultData = DefaultData()
	var payment_method: DefaultData = DefaultData()
}
