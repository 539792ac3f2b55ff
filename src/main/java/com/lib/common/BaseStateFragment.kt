/*
 * Wraps the subclass's content view in a BaseStateView that switches display by the integer codes
 * below. onCreate builds the state view and registers the observer, which onCreateView relies on.
 * postState can run on any thread, and the observer applies the state on the main thread while the
 * fragment is started.
 */
package com.lib.common

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer

abstract class BaseStateFragment : BaseFragment() {

    companion object {
        /**
         * 加载中
         */
        val loadingState = 0x1
        /**
         * 内容为空
         */
        val emptyState = 0x2
        /**
         * 加载失败
         */
        val errorState = 0x3
        /**
         * 无网络
         */
        val noNetworkState = 0x4
        /**
         * 请求成功
         */
        val contentState = 0x5
    }

    private lateinit var successView: View
    private lateinit var stateView: BaseStateView
    protected var stateLiveData = MutableLiveData<Int>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        val linearParams = FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT)
        stateView = BaseStateView(context!!)
        stateView.layoutParams = linearParams
        stateLiveData.observe(this, Observer {
            stateView.setCurrentState(it)
            stateView.refresh()
        })
    }

    override fun onCreateView(inflater: LayoutInflater,
                              container: ViewGroup?,
                              savedInstanceState: Bundle?): View? {
        this.successView = onCreateContentView(inflater, container)
        stateView.setSuccessView(successView)
        return stateView
    }


    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // rootView is always replaced by stateView; being non-null, it makes the base
        // onViewCreated skip its visibility block, so these callbacks fire once.
        rootView = stateView
        if (userVisibleHint) {
            if (isFirstVisible) {
                onFragmentFirstVisible()
                isFirstVisible = false
            }
            onFragmentVisibleChange(true)
            isFragmentVisible = true
        }
        super.onViewCreated((if (isReuseView) {
            rootView
        } else {
            view
        }) ?: view, savedInstanceState)
    }

    abstract fun onCreateContentView(inflater: LayoutInflater, container: ViewGroup?): View

    override fun onDestroyView() {
        super.onDestroyView()
    }

    fun postState(state : Int) {
        // If several states are posted before the main thread runs, only the last reaches the
        // observer.
        stateLiveData.postValue(state)
    }

}
