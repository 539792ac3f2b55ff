package data

/** data of common/coin/info: coins and what they are worth in yuan. */
class CoinInfo(
    var coin: Int = 0,
    var coin_rmb: String = "0.00"
) : BaseEntity()
