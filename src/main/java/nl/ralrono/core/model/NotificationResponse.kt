/*
 * Response carrying a badge count, error text, notification items and a nested response under
 * data.
 */
package nl.ralrono.core.model

class NotificationResponse {
    var badgeCount = 0
    var data: NotificationResponse? = null
    var error: String? = null
    var items: List<Notification> = listOf()
}
