/*
 * Exposes user account actions to the UI: login, binding, SMS codes, logout and deletion are all
 * forwarded to a single repository held in the companion object. That repository is built around a
 * process-wide event bus named "userInfo", so every instance of this view model shares both the
 * repository and the bus. User data flows from refresh() through a repository reload. Each
 * non-null user is then saved through MineService, written to the local database and announced
 * through UserLiveData.
 */
package com.brivotra.module.mine.viewmodel

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.map
import androidx.lifecycle.switchMap
import com.jeremyliao.liveeventbus.LiveEventBus
import com.jeremyliao.liveeventbus.core.Observable
import com.brivotra.module.mine.repository.UserInfoRepository
import com.brivotra.module.mine.repository.UserRepository
import com.brivotra.module.mine.service.MineService
import data.BaseEntity
import data.UserInfoEntity
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlin.coroutines.CoroutineContext
import livedata.UserLiveData

class UserInfoViewModel : ViewModel(),CoroutineScope {

    companion object {
        /*用户的状态*/
        //没登陆过
        const val STATUS_NONE = 0
        //正常登陆
        const val STATUS_IDLE = 1
        //请求中
        const val STATUS_LOADING = 2

        private var userInfoBus: Observable<UserInfoEntity> = LiveEventBus.get("userInfo", UserInfoEntity::class.java)

        /**
         * Companion-level, so the repository and its bus are created once and shared by all
         * instances.
         */
        private val repository : UserInfoRepository = UserInfoRepository(userInfoBus)

        fun getRepository() : UserInfoRepository{
            return repository
        }
    }

    /**
     * SupervisorJob keeps one failed child coroutine from cancelling its siblings, and Main is the
     * default dispatcher for the launch calls made on this scope.
     */
    override val coroutineContext: CoroutineContext
        = SupervisorJob() + Dispatchers.Main

    private var contact = MutableLiveData<String>()

    private val bindResult = MutableLiveData<BaseEntity?>()

    private var refreshTrigger = MutableLiveData<Int>()

    // Each refresh reloads the user; a non-null result is also stored locally
    private val userInfo: LiveData<UserInfoEntity?> = refreshTrigger.switchMap {
        // switchMap drops the source from the previous refresh, so observers only see the latest
        // getUserInfo result.
        getRepository().getUserInfo()
    }.map { it: UserInfoEntity? ->
        if(it != null){
            // The map returns the entity right away, while saving continues in this view model's
            // scope and stops if the view model is cleared first.
            launch {
                updateUser(it)
            }
        }
        it
    }


    fun getUserInfoBus():Observable<UserInfoEntity>{
        return userInfoBus
    }

    fun bindWechat(code:String,type:String) {
        getRepository().bindWechat(code,type)
    }

    fun initUser() {
        launch(Dispatchers.IO) {
            getRepository().initTouristIfMissing()
        }
    }

    fun getContactQQ(){
        // GlobalScope.launch runs on a background dispatcher, so the result must be delivered with
        // postValue rather than setValue.
        GlobalScope.launch {
            var contactText = getRepository().getContactQQ()
            contact.postValue(contactText)
        }
    }
    fun getBindResult(): MutableLiveData<BaseEntity?> {
        return bindResult
    }

    fun phoneLogin(phoneNumber:String,safeCode:String){
        getRepository().phoneLogin(phoneNumber,safeCode)
    }

    fun refresh(){
        // The value itself is ignored; any set re-fires switchMap. Because this uses setValue, it
        // must be called on the main thread.
        refreshTrigger.value = 0
    }

    fun requestSmsCode(phoneNumber:String){
        getRepository().sendCode(phoneNumber)
    }

    fun logOutToTourist(){
        getRepository().logOutToTourist()
    }

    fun bindPhone(phoneNumber:String,safeCode:String){
        GlobalScope.launch {
            // The returned entity, which may be null, is published through bindResult for
            // observers of getBindResult.
            var baseEntity = getRepository().bindPhoneNumber(phoneNumber,safeCode)
            getBindResult().postValue(baseEntity)
        }
    }

    fun loginByWechat(code:String){
        getRepository().loginByWechat(code)
    }

    suspend fun updateUser(it: UserInfoEntity) {
        MineService.saveUserInfo(it)
        updateDb(it)
        // Listeners are signalled only after both the service save and the database write have
        // finished.
        UserLiveData.instance.setValue(0)
    }

    fun isPhoneBound() : Boolean{
       return getRepository().isPhoneBound()
    }

    fun getContact(): LiveData<String> {
        return contact
    }

    fun deleteAccount(){
        getRepository().userDelete()
    }

    fun bindSafeCode(phoneNumber:String,safeCode:String){
        // Unlike bindPhone, this discards the result and leaves bindResult unchanged.
        getRepository().bindPhoneNumber(phoneNumber,safeCode)
    }

    fun getUserInfo(): LiveData<UserInfoEntity?> {
        return userInfo
    }

    suspend fun updateDb(it:UserInfoEntity){
        withContext(Dispatchers.IO){
            val db = UserRepository.instance.database
            var local = db.userDao.getUser()
            // A different stored user is replaced
            if(local == null || local.id != it.id){
                db.userDao.deleteAll()
            }
            // The insert runs in every case: with stored id 5 and incoming id 7 the table is
            // emptied first, while an incoming id 5 is inserted without deleting anything.
            db.userDao.insert(it)
        }

    }

    override fun onCleared() {
        super.onCleared()
        // Cancelling the SupervisorJob stops coroutines launched on this scope, such as updateUser
        // and initUser. Jobs started in GlobalScope are not affected.
        cancel()
    }

}
