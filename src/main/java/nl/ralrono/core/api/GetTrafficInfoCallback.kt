/*
 * Stores traffic info from a TrafficInfo response in CoreDataStorage and runs the completion
 * handler; other types and null data are silently dropped.
 */
package nl.ralrono.core.api

import nl.ralrono.core.helper.CoreDataStorage
import nl.ralrono.core.model.TrafficInfo

internal class GetTrafficInfoCallback(private val completionHandler: () -> Unit) : (Any?) -> Unit {

    override operator fun invoke(obj: Any?) {
        if (obj is TrafficInfo) {
            if (obj.data != null) {
                CoreDataStorage.trafficInfo = obj.data!!
                completionHandler()
            }
        }
    }
}
