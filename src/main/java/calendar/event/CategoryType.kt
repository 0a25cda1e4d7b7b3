/*
 * Record categories; STATUS comes after the three event types and marks a manually set day status.
 */
package calendar.event

/**
 * Category of a list record; HOLIDAY, BIRTHDAY and NOTE keep the order of calendar.view.EventType.
 */
enum class CategoryType {
    HOLIDAY,
    BIRTHDAY,
    NOTE,
    STATUS
}

data class EventCategory(@JvmField var type: CategoryType = CategoryType.HOLIDAY)
