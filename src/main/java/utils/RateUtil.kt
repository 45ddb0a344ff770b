package utils

import kotlin.random.Random

object RateUtil {
    /** A roll that comes out true [rate] times in 100. */
    fun calculation(rate: Int): Boolean = Random.nextInt(100) < rate
}
