package notification

/**
 * A daily check reminder from the server, fired at hour:minute.
 */
class NotificationConfigModel {
    var title: String? = null
    var description: String? = null
    var templateId: String? = null
    var view: String? = null
    var type: String? = null
    var hour: Int = 0
    var minute: Int = 0
}
