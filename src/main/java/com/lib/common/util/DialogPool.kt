package com.lib.common.util

import android.os.Handler
import android.os.Looper
import android.os.Message
import android.view.View
import androidx.annotation.MainThread
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager
import java.util.PriorityQueue
import java.util.concurrent.atomic.AtomicBoolean
import timber.log.Timber

/**
 * Queues dialogs by priority and shows them one at a time on the main thread; a worker thread
 * hands the queue head to a main-looper handler.
 */
class DialogPool {
    private var currentThread: Thread? = null
    private val handler = MessageHandler()
    private val queue: PriorityQueue<PriorityDialog> = PriorityQueue(11, PriorityComparator)

    private val lock = Object()
    private val MSG_SHOW = 0
    private val MSG_CHECK_SHOWING = 1
    private val destroyed: AtomicBoolean = AtomicBoolean(false)


    fun enqueue(dialog: PriorityDialog) {
        // After destroy(), new dialogs are dropped.
        if (destroyed.get())
            return
        synchronized(lock) {
            Timber.tag("DialogPool").d("thread = put")
            val empty = queue.isEmpty()
            queue.add(dialog)
            // Only a non-empty queue already has a head being shown or retried; adding to an empty
            // queue must wake the worker.
            if (empty)
                lock.notify()
        }
    }

    fun destroy() {
        synchronized(lock) {
            Timber.tag("DialogPool").d("thread = destroy")
            // destroy() does nothing until start() has created a worker.
            currentThread?.let {
                if (!destroyed.get()) {
                    handler.removeCallbacksAndMessages(null)
                    queue.clear()
                    destroyed.set(true)
                    lock.notify()
                }
            }
        }
    }

    @MainThread
    fun start() {
        synchronized(lock) {
            Timber.tag("DialogPool").d("thread = start")

            // On a restart, the old worker is stopped before the new one is created by clearing
            // the queue and waking it; it ends because it is no longer the current worker.
            currentThread?.let {
                if (!destroyed.get()) {
                    Timber.tag("DialogPool").d("thread = reStart")
                    handler.removeCallbacksAndMessages(null)
                    queue.clear()
                    destroyed.set(true)
                    lock.notify()
                }
            }

            // Worker: hands the head of the queue to the main thread, then waits until woken again
            val thread = object : Thread() {
                override fun run() {
                    // The worker checks destroyed and whether it is still the current worker here,
                    // after being woken, so destroy() and start() must call notify() to end it; it
                    // checks again once it holds the lock, since a restart may have replaced it while
                    // it waited for the lock.
                    while (!destroyed.get() && currentThread === this) {
                        synchronized(lock) {
                            if (destroyed.get() || currentThread !== this) return
                            val peek = queue.peek()
                            if (peek != null) {
                                val msg = Message.obtain()
                                msg.obj = peek
                                msg.what = MSG_SHOW
                                handler.sendMessage(msg)

                            }
                            Timber.tag("DialogPool").d("thread = $name + size = ${queue.size}")
                            // Releases the lock while waiting; enqueue, destroy and the handler
                            // wake the worker with notify().
                            lock.wait()
                        }
                    }
                }
            }
            destroyed.set(false)
            currentThread = thread
            thread.start()
        }
    }


    private inner class MessageHandler : Handler(Looper.getMainLooper()) {
        override fun handleMessage(msg: Message) {
            // Messages still queued after destroy() are dropped here, as are any that arrive
            // before start().
            if (currentThread == null || currentThread!!.isInterrupted || destroyed.get()) {
                Timber.tag("DialogPool").d("no handle")
                return
            }
            Timber.tag("DialogPool").d("msg = ${msg.what}")

            val what = msg.what
            val obj = msg.obj
            when (what) {
                MSG_SHOW -> {
                    // Show the dialog if it is still at the head and its checker allows it, else retry later
                    val dialog = obj as? PriorityDialog
                    if (dialog != null) {
                        synchronized(lock) {
                            // A newer, lower-value dialog may have taken the head since this
                            // message was sent; waking the worker makes it post the new head
                            // instead.
                            if (queue.peek() == dialog) {
                                if (dialog.checker.check()) {
                                    dialog.show()
                                    val msg = Message.obtain()
                                    msg.obj = dialog
                                    msg.what = MSG_CHECK_SHOWING
                                    sendMessageDelayed(msg, 1000)
                                } else {
                                    val msg = Message.obtain()
                                    msg.obj = dialog
                                    msg.what = MSG_SHOW
                                    sendMessageDelayed(msg, 1000)
                                }
                            }
                            else
                                lock.notify()
                            return
                        }
                    }
                }
                MSG_CHECK_SHOWING -> {
                    // Poll until the shown dialog is gone, then drop it from the queue
                    val dialog = obj as? PriorityDialog
                    if (dialog != null) {
                        if (dialog.isShowing()) {
                            val msg = Message.obtain()
                            msg.obj = dialog
                            msg.what = MSG_CHECK_SHOWING
                            sendMessageDelayed(msg, 1000)
                        } else
                            synchronized(lock) {
                                Timber.tag("DialogPool").d("dialog remove  = ${dialog.tag}")
                                queue.remove(dialog)
                                // clearCallback is in the companion object, so it is shared by
                                // every pool and runs whenever any pool empties.
                                if (queue.size == 0)
                                    clearCallback.invoke()
                                lock.notify()
                            }
                    }
                }
            }
        }
    }


    class PriorityDialog(
        val dialog: DialogFragment,
        val tag: String,
        val manager: FragmentManager,
        val priority: Int = 0,
        val checker: Checker = DefaultChecker(),
    ) {

        var dialogShowCallback: () -> Unit = ShowDefault

        /**
         * Counts as showing only while the fragment is found by tag, added, not hidden, and its
         * view is visible or, with no view (a dialog built in onCreateDialog), its dialog is showing.
         */
        fun isShowing(): Boolean {
            return manager.findFragmentByTag(tag) != null
                    && dialog.isAdded
                    && !dialog.isHidden
                    && (dialog.view?.visibility == View.VISIBLE || dialog.dialog?.isShowing == true)
        }

        fun show() {
            try {
                dialog.show(manager.beginTransaction(), tag)
                // The callback runs only if the first show succeeds, not after the fallback.
                if (dialogShowCallback != ShowDefault) dialogShowCallback.invoke()
            } catch (e: Exception) {
                try {
                    // If show() throws, for example after state is saved, the dialog is added
                    // again allowing state loss; a second failure is logged.
                    manager.beginTransaction().add(dialog, tag).commitAllowingStateLoss()
                } catch (e: Exception) {
                    Timber.tag("DialogPool").e(e, "dialog show failed = $tag")
                }
            }
        }

        class DefaultChecker : Checker {
            override fun check(): Boolean = true
        }

        private object ShowDefault : () -> Unit {
            override fun invoke() {

            }
        }
    }

    private object PriorityComparator : Comparator<PriorityDialog> {
        override fun compare(p0: PriorityDialog, p1: PriorityDialog): Int {
            // The lowest priority value sits at the queue head and is shown first, e.g. priorities
            // 0 and 5 show 0 first. The subtraction can overflow for values near Int.MAX_VALUE or
            // Int.MIN_VALUE.
            return p0.priority - p1.priority
        }
    }

    companion object {
        var clearCallback: () -> Unit = ClearCallbackDefault
        private object ClearCallbackDefault : () -> Unit {
            override fun invoke() {

            }
        }
    }
}
