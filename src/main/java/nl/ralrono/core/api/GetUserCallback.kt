/*
 * Stores the employee from an EmployeeResponse as the logged-in user in CoreDataStorage and runs
 * the completion handler; anything else does nothing.
 */
package nl.ralrono.core.api

import nl.ralrono.core.helper.CoreDataStorage
import nl.ralrono.core.model.EmployeeResponse

internal class GetUserCallback(private val completionHandler: () -> Unit) : (Any?) -> Unit {

    override operator fun invoke(obj: Any?) {
        if (obj is EmployeeResponse) {
            if (obj.data != null) {
                CoreDataStorage.loggedUser = obj.data!!
                completionHandler()
            }
        }
    }
}
