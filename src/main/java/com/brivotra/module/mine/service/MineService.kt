/*
 * Keeps the signed-in user in step across the local database, the Constants fields and the
 * observable holders, and starts WeChat authorization requests. init reads any stored user on a
 * background coroutine and copies it into Constants. setUserInfo copies a new user into Constants
 * first, then replaces the stored row and posts membership and change signals. Both WeChat senders
 * share the iwxapi field and differ only in their state string.
 */
package com.brivotra.module.mine.service

import android.content.Context
import android.widget.Toast
import com.alibaba.android.arouter.facade.annotation.Route
import com.google.wifi.wxapi.WxPayHelper
import com.lib.common.router.RouteNavigator
import com.brivotra.module.mine.repository.UserRepository
import com.brivotra.module.mine.viewmodel.UserInfoViewModel
import com.tencent.mm.opensdk.modelmsg.SendAuth
import com.tencent.mm.opensdk.openapi.IWXAPI
import configs.Constants
import data.UserInfoEntity
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import livedata.LiveDataHolder
import livedata.UserLiveData
import service.IMineService

@Route(path = "/mine/service")
class MineService : IMineService {



    override fun init(context: Context?) {
        // The database read runs off the calling thread; if no user is stored, Constants keep
        // their current values.
        GlobalScope.launch {
            // 在协程中执行数据库读取任务（异步线程）
            val user = withContext(Dispatchers.IO) {
                val database = UserRepository.instance.database
                database.userDao.getUser()
            }
            user?.let{
                saveUserInfo(it)
            }

        }
    }

    lateinit var iwxapi: IWXAPI

    override fun setUserInfo(user: UserInfoEntity) {
        GlobalScope.launch {
            // 在协程中执行数据库写入任务（异步线程）
            saveUserInfo(user)
            // Deleting before inserting leaves exactly one user row, and the VIP flag and
            // UserLiveData change only after that write.
            withContext(Dispatchers.IO) {
                val database = UserRepository.instance.database
                database.userDao.deleteAll()
                database.userDao.insert(user)
                //会员状态
                LiveDataHolder.setVip(user.member == 1)
                UserLiveData.postValue(0)
            }
        }


    }

    override fun loginAsTourist(): Boolean {
        return UserInfoViewModel.getRepository().retryInitTourist()
    }

    override fun sendWxBindRequest(type: String) {
        // iwxapi is reassigned on every request, so it stays uninitialized until one of the
        // senders has run.
        iwxapi = WxPayHelper.getApi()
        if (!iwxapi.isWXAppInstalled()) {
            Toast.makeText(RouteNavigator.appContext(), "您还未安装微信客户端", Toast.LENGTH_SHORT)
                .show()
            return
        }
        val req = SendAuth.Req()
        req.scope = "snsapi_userinfo"
        // The state embeds the type, so type "phone" gives "wechatBind_phone", distinct from the
        // login state "wechatLogin".
        req.state = "wechatBind_$type"
        iwxapi.sendReq(req)

    }

    override fun sendWxLoginRequest() {
        iwxapi = WxPayHelper.getApi()
        if (!iwxapi.isWXAppInstalled()) {
            Toast.makeText(RouteNavigator.appContext(), "您还未安装微信客户端", Toast.LENGTH_SHORT)
                .show()
            return
        }
        val req = SendAuth.Req()
        req.scope = "snsapi_userinfo"
        req.state = "wechatLogin"
        iwxapi.sendReq(req)

    }



    companion object {
        fun saveUserInfo(user: UserInfoEntity) {
            Constants.setUserId(user.id)
            Constants.setUserName(user.user_name)
            // Null optional fields are stored as empty strings.
            Constants.setHeadImg(user.head_img ?: "")
            Constants.setBingPhone(user.bingPhone ?: "")
            Constants.setBingWx(user.bingWx ?: "")
            Constants.setInviteCode(user.inviteCode ?: "")
            // The non-member flag is set only for member 0, while VIP needs member 1, so any other
            // value sets neither flag.
            Constants.setNonMember(user.member == 0)
        }
    }
}
