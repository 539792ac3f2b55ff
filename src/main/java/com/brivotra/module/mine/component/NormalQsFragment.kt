/*
 * Shows a static page from fragment_normal_qs whose toolbar back arrow returns through the router.
 * When attached to a BaseActivity, it asks that activity to set up its immersion bar.
 */
package com.brivotra.module.mine.component

import android.app.Activity
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.Toolbar
import com.alibaba.android.arouter.facade.annotation.Route
import com.lib.common.BaseActivity
import com.lib.common.BaseFragment
import com.zm.module.mine.R

@Route(path = "/module_mine/index/normal_qs")
class NormalQsFragment : BaseFragment() {

    /**
     * Uses view?, so this only binds once the view exists; it is called from
     * onFragmentFirstVisible for that reason.
     */
    private fun initToolbar() {
        view?.findViewById<Toolbar>(R.id.toolbar)?.setNavigationOnClickListener {
            router.navigateBack()
        }
    }


    override fun onAttach(activity: Activity) {
        super.onAttach(activity)
        if (activity is BaseActivity) {
            activity.initImmersionBar(true)
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        super.onCreateView(inflater, container, savedInstanceState)
        return inflater.inflate(R.layout.fragment_normal_qs, container, false)
    }


    override fun onFragmentFirstVisible() {
        super.onFragmentFirstVisible()
        //设置顶部
        initToolbar()
    }


    override fun onDestroyView() {
        super.onDestroyView()
    }

}
