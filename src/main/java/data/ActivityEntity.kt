package data

/** An entry of the home page's activity list (the app reads none of its fields). */
class ActivityEntity
