package com.zm.module.clean.data

/** An entry of the news menu (the app reads none of its fields). */
class NewsNaviBarEntity
