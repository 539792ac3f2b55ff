/*
 * Checks that clearing the ViewModelStore that owns a UserInfoViewModel cancels a coroutine
 * launched through it. The job waits with awaitCancellation, so it can only end by being
 * cancelled, and isCancelled is read right after store.clear().
 */
package com.brivotra.module.mine.viewmodel

import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelStore
import com.brivotra.module.mine.MineTestSupport.freshStart
import kotlinx.coroutines.awaitCancellation
import kotlinx.coroutines.launch
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class UserInfoViewModelTest {

    @Before
    fun setUp() = freshStart()

    @Test
    fun clearingTheViewModelCancelsWhatItLaunched() {
        val store = ViewModelStore()
        val viewModel = ViewModelProvider(store, ViewModelProvider.NewInstanceFactory()).get(UserInfoViewModel::class.java)
        val work = viewModel.launch { awaitCancellation() }

        store.clear()

        assertTrue(work.isCancelled)
    }
}
