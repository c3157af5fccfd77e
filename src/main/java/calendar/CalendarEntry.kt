package calendar

/** One row of the calendar dialog: a prayer name and its formatted time. */
data class CalendarEntry(val name: String, val time: String)
