package adapter

/** Marks the footer row at the end of the event list. */
class FooterItem
