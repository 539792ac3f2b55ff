package data

/** A balance of IQueryBalanceService. */
class BalanceEntity(
    var balance: Float = 0f
) : BaseEntity()
