/*
 * Shows the "my center" screen: once the fragment first becomes visible it observes user info from
 * a view model and turns each non-null result into menu entries for a RecyclerView. A second
 * stream can send the user back, and a third applies WeChat-binding results to the existing menu.
 * Clicking the unbound WeChat row asks the routed mine service to start binding. Page start and
 * end are reported to analytics on resume and pause.
 */
package com.brivotra.module.mine.component

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.Toolbar
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.alibaba.android.arouter.facade.annotation.Route
import com.lib.common.BaseActivity
import com.lib.common.BaseFragment
import com.lib.common.adapter.OnItemClickListener
import com.lib.common.router.RouteNavigator
import com.brivotra.module.mine.adapter.MinelistAdapter
import com.brivotra.module.mine.helper.MenuMapper
import com.brivotra.module.mine.model.MinelistEntity
import com.brivotra.module.mine.viewmodel.UserInfoViewModel
import com.umeng.analytics.MobclickAgent
import com.zm.module.mine.R
import data.UserInfoEntity
import livedata.WxBindStateLiveData
import service.IMineService

@Route(path = "/module_mine/index/mycenter")
class MyCenterFragment : BaseFragment(), OnItemClickListener<MinelistEntity> {

   /**
    * Keeps the last mapped menu, which starts empty; later edits change its entries in place.
    */
   var   menuList:List<MinelistEntity>  = emptyList()
    //个人信息
    private val viewModel: UserInfoViewModel by lazy {
        // Scoped to the activity returned by topActivity(), so other fragments fetching this view
        // model from that activity share its data.
        ViewModelProviders.of(BaseActivity.topActivity()).get(UserInfoViewModel::class.java)
    }

    override fun onItemClick(item: MinelistEntity?, view: View, position: Int) {


        // Only the WeChat row still showing "未绑定" (unbound) starts binding; taps on other rows do
        // nothing here.
        if (item?.title == "微信" && item?.rightText == "未绑定") {
            val authorize = RouteNavigator.navigate("/mine/service") as IMineService
            authorize.sendWxBindRequest("wx")
        }
    }


    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_my_center, container, false)
    }

    override fun onDestroy() {
        super.onDestroy()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        this.closeSoftInput()
    }


    override fun onFragmentFirstVisible() {
        super.onFragmentFirstVisible()
        view?.findViewById<Toolbar>(R.id.toolbar)?.setNavigationOnClickListener {
            router.navigateBack()
        }



        viewModel.apply {
            // Each emission builds a new adapter; a null value reuses the previous menuList, which
            // is empty on the first emission.
            getUserInfo().observe(this@MyCenterFragment, Observer {
                //我的设置菜单
                if (it != null) {
                    menuList = MenuMapper.toMenuList(it)
                }

                MinelistAdapter(menuList, router).apply {
                    setOnItemClickListener(this@MyCenterFragment)
                    requireView().findViewById<RecyclerView>(R.id.recycler_mine).adapter = this
                    requireView().findViewById<RecyclerView>(R.id.recycler_mine).layoutManager =
                            LinearLayoutManager(context)
                }


            })
            refresh()




            getUserInfoBus().observe(this@MyCenterFragment, androidx.lifecycle.Observer {
                // Leaves the screen when member is 0 and need_bind_phone is false.
                if (it.member == 0 && it.need_bind_phone == false) {
                    router.navigateBack()
                }
            })

            // bindState is a shared object, so its results reach this fragment; the observer is
            // tied to the fragment's lifecycle, not the view's.
            WxBindStateLiveData.bindState
                    .observe(this@MyCenterFragment, androidx.lifecycle.Observer<UserInfoEntity> {
                        if (lifecycle.currentState == Lifecycle.State.RESUMED) {
                            //检查resume的状态， 只有在Activity处于resume界面可见时才去显示着页面
                            if (it.errorCode != 0) {
                                showMessage(rootView, it.errorMessage)
                            } else {
                                it.head_img?.let {
                                    // Edits entries 0 (avatar) and 3 (binding text) by position,
                                    // so it depends on the order MenuMapper produces.
                                    menuList[0].rightImg = it
                                }
                                menuList[3].rightText = "已绑定"

                                // The adapter holds the same list, so notifying it redraws the
                                // edited rows without rebuilding.
                                requireView().findViewById<RecyclerView>(R.id.recycler_mine).adapter?.notifyDataSetChanged()

                                showToast("绑定微信成功！")
                            }

                        }
                    })

        }


    }

    override fun onPause() {
        super.onPause()
        // Pairs with onPageStart and uses the same simple class name, so the analytics page start
        // and end match.
        MobclickAgent.onPageEnd(MyCenterFragment::class.java.simpleName)
    }

    override fun onResume() {
        super.onResume()
        //友盟统计
        MobclickAgent.onPageStart(MyCenterFragment::class.java.simpleName)
    }


}
