/*
 * Stores fetched notifications and the badge count in CoreDataStorage, refreshes the dashboard
 * badge when the dashboard is the current context, and then calls the completion handler.
 */
package nl.ralrono.core.api

import nl.ralrono.core.controller.Dashboard
import nl.ralrono.core.helper.CoreDataStorage
import nl.ralrono.core.helper.showCustomSnackbar
import nl.ralrono.core.model.NotificationResponse
import nl.wemamobile.wemalibrary.DialogHelper
import nl.wemamobile.wemalibrary.INFO
import nl.wemamobile.wemalibrary.globalContext

internal class GetAllNotificationsCallback (private val completionHandler: () -> Unit) : (Any?) -> Unit {
    override fun invoke(p1: Any?) {
        val response = p1  as? NotificationResponse ?: return

        // Both conditions are needed, so a reply that has data but also an error is still treated
        // as a failure.
        if (response.error == null && response.data != null) {

            CoreDataStorage.notifications = response.data!!.items
            CoreDataStorage.notificationBadge = response.data!!.badgeCount

            // Runs after both values are stored; other screens skip the badge refresh.
            if (globalContext is Dashboard) {
                (globalContext as Dashboard).setupBadgeIfNeeded()
            }

            completionHandler()
        } else {
            DialogHelper.hideProgressDialog()
            // a response without data may also lack an error message
            showCustomSnackbar(response.error ?: "Er is iets fout gegaan", INFO)
        }
    }
}
