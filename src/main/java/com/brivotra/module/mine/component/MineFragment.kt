/*
 * Runs a tab screen that shows the user's avatar, coin count, money balance and a list of entries,
 * and sends taps to the login page or to web pages. The first time the tab is shown, it creates
 * the shared view model, subscribes to several global LiveData sources, loads the list entries and
 * then wires up the views. Coin texts come from CoinInfoLiveData. The avatar is read from the
 * local user DAO on the IO dispatcher and applied on the main thread. Each time the tab becomes
 * visible while logged out and online, it refreshes the token, and resume/pause bracket the page
 * analytics.
 */
package com.brivotra.module.mine.component

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.alibaba.android.arouter.facade.annotation.Route
import com.lib.common.BaseActivity
import com.lib.common.component.TabFragment
import com.lib.common.router.RouteNavigator
import com.lib.common.util.ScreenUtils
import com.brivotra.module.mine.adapter.MinelistAdapter
import com.brivotra.module.mine.helper.MineListHelper
import com.brivotra.module.mine.model.MinelistEntity
import com.brivotra.module.mine.repository.UserRepository
import com.brivotra.module.mine.viewmodel.UserInfoViewModel
import com.umeng.analytics.MobclickAgent
import com.zm.module.mine.R
import component.XYScrollView
import configs.Constants
import configs.H5Urls
import configs.loadImage
import configs.setPlaceholder
import data.UserInfoEntity
import helpers.EventTracker
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import livedata.CoinInfoLiveData
import livedata.LiveDataHolder
import livedata.TokenLiveData
import livedata.UserLiveData
import livedata.WxBindStateLiveData
import repository.StatsRepository
import utils.DeviceInfo
import utils.RefreshUserUtils

/**
 * - 我的-个人中心 Fragment，展示用户头像、金币与余额以及列表。
 */
@Route(path = "/module_mine/index")
class MineFragment : TabFragment() {
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_mine, container, false)
    }

    /**
     * Scoped to BaseActivity.current(), so fragments of the same activity share one instance. The
     * lazy delegate creates it on first access in onFragmentFirstVisible.
     */
    private val viewModel: UserInfoViewModel by lazy {
        ViewModelProviders.of(BaseActivity.current()).get(UserInfoViewModel::class.java)
    }

    /**
     * loadMinelist replaces this reference rather than filling it. The adapter keeps the list it
     * received in initViews, so assigning a new list after that would not reach it.
     */
    var minelist: ArrayList<MinelistEntity> = arrayListOf()
    /**
     * 45dp is converted to pixels once, when the fragment is constructed; for example, a density
     * of 3 gives 135px.
     */
    private val headImageSize = ScreenUtils.dpToPxInt(45F)

    override fun onFragmentFirstVisible() {
        super.onFragmentFirstVisible()
        viewModel.initUser()
        // 监听各项关联的数据 LiveData
        observeLiveData()
        // Must run before initViews, because initViews hands this list to the adapter.
        loadMinelist()
        // 初始化视图组件
        initViews()
        // 默认用户名
        view?.findViewById<TextView>(R.id.txt_username)?.text = getString(R.string.app_name)
    }

    private fun loadMinelist() {
        minelist = MineListHelper.getMinelist()
    }

    private fun observeLiveData() {

        // 绑定微信成功
        WxBindStateLiveData.observe(this, Observer { userInfoEntity: UserInfoEntity ->
            val isResumed = lifecycle.currentState == Lifecycle.State.RESUMED
            // A bind result is ignored unless the fragment is in the RESUMED state, and only an
            // errorCode of 0 reloads the avatar.
            if (isResumed) {
                if (userInfoEntity.errorCode == 0) {
                    view?.findViewById<ImageView>(R.id.image_head_image)?.loadImage(
                        userInfoEntity.head_img,
                        null,
                        null,
                        headImageSize
                    )
                    view?.findViewById<ImageView>(R.id.image_head_image)?.invalidate()
                }
            }
        })

        // 金币信息
        CoinInfoLiveData.observe(this, Observer { coinInfo ->
            coinInfo?.let {
                // Both values are shown with toString. A null emission leaves the old texts in
                // place.
                view?.findViewById<TextView>(R.id.txt_current_coin)?.text = it.coin.toString()
                view?.findViewById<TextView>(R.id.txt_current_money)?.text = it.coin_rmb.toString()
            }
        })

        // 刷新金币信息
        LiveDataHolder.observe(this, Observer<Boolean> {
            // Every emission triggers a coin fetch, whether its value is true or false.
            CoinInfoLiveData.fetch()
        })

        // 用户数据
        UserLiveData.observe(this@MineFragment, Observer { updateUserUI() })
        // A token change refreshes both the coins and the avatar.
        TokenLiveData.observe(this@MineFragment, Observer {
            CoinInfoLiveData.fetch()
            updateUserUI()
        })

        // 加载金币与用户信息
        CoinInfoLiveData.fetch()
        // Loads the initial data directly, without waiting for any LiveData emission.
        updateUserUI()
    }

    class XYScrollListener : XYScrollView.OnXYListener {
        /**
         * Sends the touch coordinates as an "action" event with the "wd" tag.
         */
        override fun onScrollXY(_x: Int, _y: Int) {
            EventTracker.track(
                "action",
                listOf("coordinate", "wd", _x.toString(), _y.toString())
            )
        }
    }

    private fun updateUserUI() {
        // 更新用户 UI 信息
        GlobalScope.launch(Dispatchers.Main) {
            // The database read runs off the main thread, and the result comes back to the Main
            // dispatcher.
            val entity = withContext(Dispatchers.IO) {
                UserRepository.instance.database.userDao.getUser()
            }
            entity?.let {
                // GlobalScope is not tied to the fragment, so the work stops if the activity is
                // gone or finishing. The view can still be null, which is why the view lookups use
                // safe calls.
                if (activity == null || activity?.isFinishing == true) {
                    return@launch
                }
                if (it.head_img.isNullOrEmpty()) {
                    // A gender of 1 picks the male placeholder; any other value picks the female
                    // one.
                    val gender = Constants.gender()
                    if (gender == 1) {
                        view?.findViewById<ImageView?>(R.id.image_head_image)?.setPlaceholder(R.drawable.img_head_man_r)
                    } else {
                        view?.findViewById<ImageView?>(R.id.image_head_image)?.setPlaceholder(R.drawable.img_head_woman_r)
                    }
                } else {
                    view?.findViewById<ImageView?>(R.id.image_head_image)?.run { this.loadImage(it.head_img, null, null, headImageSize) }
                }
            }
        }
    }

    private fun initViews() {
        view?.findViewById<RecyclerView>(R.id.recycler_mine)?.apply {
            isNestedScrollingEnabled = false
            this.adapter = MinelistAdapter(minelist, router)
            this.layoutManager = LinearLayoutManager(context)
        }
        view?.findViewById<TextView>(R.id.btn_login)?.setOnClickListener {
            router.navigate("/module_mine/index/login")
        }
        view?.findViewById<TextView>(R.id.txt_current_coin)?.setOnClickListener {
            // The coin and coin-detail views open the same reflect URL, but only this tap is
            // tracked.
            router.navigate("/module_task/page", mapOf("url" to H5Urls.instance.getReflectUrl()))
            EventTracker.track("user_action", listOf("null", "wd_current_coins_click", "null", "null"))
        }
        view?.findViewById<TextView>(R.id.txt_current_coin_detail)?.setOnClickListener {
            router.navigate("/module_task/page", mapOf("url" to H5Urls.instance.getReflectUrl()))
        }
        view?.findViewById<TextView>(R.id.txt_current_money)?.setOnClickListener {
            // The money, money-detail and money-tip views all open the extract URL; only this tap
            // sends a tracking event.
            router.navigate("/module_task/page", mapOf("url" to H5Urls.instance.getExtractUrl()))
            EventTracker.track("user_action", listOf("null", "wd_money_click", "null", "null"))
        }
        view?.findViewById<TextView>(R.id.txt_current_money_detail)?.setOnClickListener {
            router.navigate("/module_task/page", mapOf("url" to H5Urls.instance.getExtractUrl()))
        }

        view?.findViewById<TextView>(R.id.txt_current_money_tip)?.setOnClickListener {
            router.navigate("/module_task/page", mapOf("url" to H5Urls.instance.getExtractUrl()))
        }

        view?.findViewById<XYScrollView>(R.id.sv_xy)?.setOnClickXYListener(XYScrollListener())

        //如果是没有登录的，存下时间
        if (!Constants.isLogin()) {
            // Runs only when the user is not logged in, and records the current time in
            // milliseconds.
            saveLastRefreshTime()
        }
    }

    /**
     * 存下最后一次刷新时间
     */
    private fun saveLastRefreshTime() {
        RouteNavigator.setLastRefreshTime(System.currentTimeMillis())
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun getPageName(): String = "wd_page"

    override fun onVisible() {
        super.onVisible()
        // Runs on every visibility, not just the first, and only when the network is available and
        // the user is logged out. The failure callback does nothing; the success callback
        // refreshes the coins and the avatar.
        if (DeviceInfo.isNetworkAvailable() && !Constants.isLogin()) {
            context?.let {
                RefreshUserUtils.getUserTokenInfo(it, {}) {
                    CoinInfoLiveData.fetch()
                    updateUserUI()
                }
            }
        }
    }

    override fun onPause() {
        super.onPause()
        // Pause and resume report the same "wd_page" name that getPageName returns, so start and
        // end events pair up.
        MobclickAgent.onPageEnd(MineFragment::class.java.simpleName)
        StatsRepository.pageEnd("wd_page")
    }

    override fun onResume() {
        super.onResume()
        MobclickAgent.onPageStart(MineFragment::class.java.simpleName)
        StatsRepository.pageStart("wd_page")
    }

}
