package app.compass

/** What the compass sensor listener reports to: the compass view that shows the heading. */
interface CompassListener
