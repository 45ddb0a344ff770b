package com.zm.module.clean.data

/** A row of the clean tab's entry lists: icon, title, subtitle and the text of its button. */
data class CleanMainItemEntity(val iconRes: Int, val title: String, val content: String, val buttonText: String)
