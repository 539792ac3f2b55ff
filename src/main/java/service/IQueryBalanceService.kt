/*
 * Service contract exposing available and frozen balances as MutableLiveData holding a nullable
 * BalanceEntity, for callers to observe.
 */
package service

import androidx.lifecycle.MutableLiveData
import com.lib.common.router.IService
import data.BalanceEntity

interface IQueryBalanceService : IService {
    fun getAvailableBalance(): MutableLiveData<BalanceEntity?>
    fun getFrozenBalance(): MutableLiveData<BalanceEntity?>
}
