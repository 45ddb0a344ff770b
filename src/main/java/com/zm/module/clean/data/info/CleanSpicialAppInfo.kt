package com.zm.module.clean.data.info

/** A junk file of the clean tab's scan, under its entry in the garbage-detail list. */
class CleanSpicialAppInfo(path: String, title: String, size: Long) : BaseCleanSpicialInfo(path, title, size)
