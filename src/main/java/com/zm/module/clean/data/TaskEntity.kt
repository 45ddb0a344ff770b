package com.zm.module.clean.data

/** A newcomer task of the backend: its id and whether its coins were received (0: not yet, 1: received). */
data class TaskEntity(val id: Int, val receive_coin_status: Int)
