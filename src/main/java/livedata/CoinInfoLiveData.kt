package livedata

import androidx.lifecycle.MutableLiveData
import data.CoinInfo
import repository.CoinRepository
import java.util.concurrent.Executors

/** The user's coins, fetched from common/coin/info off the main thread. */
object CoinInfoLiveData : MutableLiveData<CoinInfo?>() {
    val instance get() = this
    private val executor = Executors.newSingleThreadExecutor()

    fun refresh() {
        // Refreshes run one at a time on one thread, so they post in the order asked; a null
        // result keeps the last value.
        executor.execute {
            CoinRepository.getCoinInfo()?.let { postValue(it) }
        }
    }

    fun fetch() = refresh()
}
