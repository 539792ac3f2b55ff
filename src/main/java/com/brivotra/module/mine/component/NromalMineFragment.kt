/*
 * Builds a "mine" tab page that shows the stored user's avatar, name and login button, coin and
 * money totals, a list of entries and a dialog ad. When the fragment first becomes visible it
 * starts the activity-scoped view model, subscribes to several app-wide LiveData singletons and
 * then wires up the views. Token, user and coin emissions all lead to a CoinInfoLiveData refresh
 * and/or updateUserUI. updateUserUI reads the user from the database on an IO thread and writes
 * the views back on the main thread. Page start and end are reported to two trackers in onResume
 * and onPause.
 */
package com.brivotra.module.mine.component

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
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
import configs.loadCircleImage
import configs.loadImageRes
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
import utils.AdUtils
import utils.DeviceInfo
import utils.RefreshUserUtils

@Route(path = "/module_mine/normal")
class NromalMineFragment : TabFragment() {

    /**
     * Converted from 45dp once, when the fragment is constructed; both avatar-loading paths pass
     * it so the circle image keeps the same size.
     */
    private val iconSize = ScreenUtils.dpToPxInt(45F)

    /**
     * Replaced by initMinelist; initViews hands the adapter whatever list this holds at that
     * moment.
     */
    var minelist = ArrayList<MinelistEntity>()

    /**
     * Scoped to the current activity rather than this fragment, so any caller asking
     * ViewModelProviders for that activity gets this same instance; it is created lazily on the
     * first getUserInfoViewModel call.
     */
    private val viewModel: UserInfoViewModel by lazy {
        ViewModelProviders.of(BaseActivity.current()).get(
            UserInfoViewModel::class.java
        )
    }

    override fun getPageName(): String {
        return "normal_wd_page"
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_mine_normal, container, false)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    /**
     * Order matters: observeLiveData already triggers a refresh and a UI update, and initMinelist
     * must run before initViews builds the adapter from minelist.
     */
    override fun onFragmentFirstVisible() {
        super.onFragmentFirstVisible()
        getUserInfoViewModel().initUser()
        observeLiveData()
        initMinelist()
        initViews()
    }

    /**
     * Ends the page span that onResume starts, in both trackers.
     */
    override fun onPause() {
        super.onPause()
        MobclickAgent.onPageEnd(NromalMineFragment::class.java.simpleName)
        StatsRepository.instance.trackPageEnd("wd_page")
    }

    override fun onResume() {
        super.onResume()
        MobclickAgent.onPageStart(NromalMineFragment::class.java.simpleName)
        StatsRepository.instance.trackPageStart("wd_page")
    }

    /**
     * Runs on each visibility while the network is up and a context exists; the first callback is
     * empty, so only the trailing one refreshes the coins and user views.
     */
    override fun onVisible() {
        super.onVisible()
        if (DeviceInfo.isNetworkAvailable()) {
            context?.also {
                RefreshUserUtils.getUserTokenInfo(it, { }
                ) {
                    CoinInfoLiveData.instance.refresh()
                    updateUserUI()
                }
            }
        }
    }

    private fun initMinelist() {
        minelist = MineListHelper.getMinelist()
    }

    /**
     * Each observer uses the fragment as its owner; the trailing refresh and update fill the
     * screen without waiting for an emission.
     */
    private fun observeLiveData() {
        WxBindStateLiveData.instance.observe(this, Observer {
            // Bind results that arrive while not resumed are dropped; the avatar is reloaded from
            // the database by later updateUserUI calls.
            if (lifecycle.currentState != Lifecycle.State.RESUMED) {
                //ignore
                return@Observer
            }
            // Only errorCode 0 replaces the avatar; any other code leaves the current image.
            if (it.errorCode == 0) {
                val head = requireView().findViewById<ImageView>(R.id.image_head_image)
                loadCircleImage(head, it.head_img, null, null, iconSize)
                head.invalidate()
            }
        })
        CoinInfoLiveData.instance.observe(this, Observer {
            // A null coin value leaves the previous texts unchanged.
            it?.also {
                val txtCoin = requireView().findViewById<TextView>(R.id.txt_current_coin)
                txtCoin.text = it.coin.toString()
                val txtMoney = requireView().findViewById<TextView>(R.id.txt_current_money)
                txtMoney.text = it.coin_rmb.toString()
            }
        })
        // Any emitted value, true or false, triggers a coin refresh.
        LiveDataHolder.instance.observe(this, Observer<Boolean> {
            CoinInfoLiveData.instance.refresh()
        })
        UserLiveData.instance.observe(this, Observer {
            updateUserUI()
        })
        // A token change can alter both the coin totals and the stored user, so both are reloaded.
        TokenLiveData.instance.observe(this, Observer {
            CoinInfoLiveData.instance.refresh()
            updateUserUI()
        })
        CoinInfoLiveData.instance.refresh()
        updateUserUI()
    }

    /**
     * The read happens on IO and the rest on Main; if no user is stored, nothing changes. Views
     * are looked up with view?. because the fragment's view may be gone by the time the read
     * returns.
     */
    private fun updateUserUI() {
        GlobalScope.launch(Dispatchers.Main) {
            val user = withContext(Dispatchers.IO) { UserRepository.instance.database.userDao.getUser() }
            user?.also {
                if (activity != null && !activity!!.isFinishing) {
                    // A non-empty head_img URL is loaded as a circle; otherwise a drawable is
                    // chosen by sex, where 1 picks the man image and any other value picks the
                    // woman image.
                    if (!it.head_img.isNullOrEmpty()) {
                        view?.findViewById<ImageView>(R.id.image_head_image)?.apply {
                            loadCircleImage(this, it.head_img, null, null, iconSize)
                        }
                    } else {
                        if (Constants.userSex() == 1) {
                            view?.findViewById<ImageView>(R.id.image_head_image)
                                ?.apply { loadImageRes(this, R.drawable.img_head_man_r) }
                        } else {
                            view?.findViewById<ImageView>(R.id.image_head_image)
                                ?.apply { loadImageRes(this, R.drawable.img_head_woman_r) }
                        }
                    }

                    // member 1 hides the login button; any other value shows it.
                    if (user.member == 1) {
                        view?.findViewById<TextView>(R.id.btn_login)?.apply { setVisibility(View.GONE) }
                    } else {
                        view?.findViewById<TextView>(R.id.btn_login)?.apply { setVisibility(View.VISIBLE) }
                    }
                    // A null or empty user_name falls back to a fixed placeholder name.
                    view?.findViewById<TextView>(R.id.txt_username)?.apply {
                        text = if (user.user_name.isNullOrEmpty()) "游客1523698524" else user.user_name
                    }
                }
            }
        }
    }

    /**
     * Needs the view to exist, since every lookup uses requireView().
     */
    private fun initViews() {
        val list = requireView().findViewById<RecyclerView>(R.id.recycler_mine)
        // Nested scrolling is turned off so the list's scrolling does not run separately from the
        // enclosing scroll view.
        list.isNestedScrollingEnabled = false
        list.adapter = MinelistAdapter(minelist, getRouteNavigator())
        list.layoutManager = LinearLayoutManager(context)

        requireView().findViewById<TextView>(R.id.btn_login).setOnClickListener {
            getRouteNavigator().navigate("/module_mine/index/login")
        }
        // The coin and coin-detail taps open the same reflect URL, but only the coin tap records
        // an event.
        requireView().findViewById<TextView>(R.id.txt_current_coin).setOnClickListener {
            getRouteNavigator().navigate("/module_task/page", mapOf("url" to H5Urls.instance.getReflectUrl()))
            EventTracker.instance.track(
                "user_action",
                listOf("null", "wd_current_coins_click", "null", "null")
            )
        }
        requireView().findViewById<TextView>(R.id.txt_current_coin_detail).setOnClickListener {
            getRouteNavigator().navigate("/module_task/page", mapOf("url" to H5Urls.instance.getReflectUrl()))
        }
        // The money, money-detail and tip taps open the extract URL; only the money tap records an
        // event.
        requireView().findViewById<TextView>(R.id.txt_current_money).setOnClickListener {
            getRouteNavigator().navigate("/module_task/page", mapOf("url" to H5Urls.instance.getExtractUrl()))
            EventTracker.instance.track(
                "user_action",
                listOf("null", "wd_money_click", "null", "null")
            )
        }
        requireView().findViewById<TextView>(R.id.txt_current_money_detail).setOnClickListener {
            getRouteNavigator().navigate("/module_task/page", mapOf("url" to H5Urls.instance.getExtractUrl()))
        }
        requireView().findViewById<TextView>(R.id.txt_current_money_tip).setOnClickListener {
            getRouteNavigator().navigate("/module_task/page", mapOf("url" to H5Urls.instance.getExtractUrl()))
        }
        requireView().findViewById<ImageView>(R.id.image_head_image).setOnClickListener {
            // A tourist opens the login route and a real account opens mycenter.
            if (Constants.isTourist()) {
                getRouteNavigator().navigate("/module_mine/index/login")
            } else {
                getRouteNavigator().navigate("/module_mine/index/mycenter")
            }
        }

        // Every position reported by the scroll view is tracked as a coordinate event under the
        // page tag "wd".
        requireView().findViewById<XYScrollView>(R.id.sv_xy).setOnClickXYListener(object : XYScrollView.OnXYListener {
            override fun onScrollXY(lastX: Int, lastY: Int) {
                EventTracker.instance.track("action", listOf("coordinate", "wd", "$lastX", "$lastY"))
            }
        })

        // The dialog ad loads only once the privacy terms are accepted.
        if (Constants.isPrivacyAccepted())
            loadAd()
    }

    private fun loadAd() {
        // Records the current time in the shared ad timer before the ad is requested.
        RouteNavigator.adTimer.recordTime(System.currentTimeMillis())
        val layout = requireView().findViewById<FrameLayout>(R.id.frame_ad)
        // The ad is placed in the frame_ad container under the "in_mine_dialog" slot name.
        AdUtils.showDialogAd(this, layout, "in_mine_dialog")
    }

    /**
     * Goes through the lazy property, so the first call creates the view model.
     */
    private fun getUserInfoViewModel(): UserInfoViewModel {
        return viewModel
    }
}
