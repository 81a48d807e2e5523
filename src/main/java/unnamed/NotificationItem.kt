package unnamed

/** One inbox message as the list sends it; contentId names its full content. */
class NotificationItem(
    val _id: String? = null,
    val title: String? = null,
    val message: String? = null,
    val contentId: String? = null,
    val read: Boolean = false,
    val createdDate: String? = null
)
