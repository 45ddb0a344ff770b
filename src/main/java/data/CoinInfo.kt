package data

/** The user's coins and their worth in cash (yuan), as the backend gives them (/user/coin). */
data class CoinInfo(val coin: Int = 0, val coin_rmb: Double = 0.0)
