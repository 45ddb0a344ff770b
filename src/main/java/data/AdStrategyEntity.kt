package data

/** A scene's ad strategy: the steps shown one after another on its result page. */
data class AdStrategyEntity(val strategy: List<Strategy>?, val version: String)

/** One step: the ad position (ssp name), its category, and how often it shows (rate, videorate: 0..100). */
data class Strategy(val position: String, val category_id: Int, val rate: Int, val videorate: Int = 0)
