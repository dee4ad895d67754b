package app.tasks

import android.app.Activity
import android.os.Build
import android.os.Trace
import android.view.View
import android.view.inputmethod.InputMethodManager
import compat.ContextHelper
import typeface.TypefaceLoader
import sheet.SideSheetState
import fontfile.FileChecker
import fontfile.FontFileReader
import toast.ToastRunnable
import fonts.FontRequest
import image.ImageDecoder
import jobs.TaskRequest
import dropdown.DropdownHolder
import dropdown.PopupController
import request.RequestCallback
import messages.CallbackMessage
import work.RequestWrapper
import executor.TaskExecutor
import session.Loader
import session.RequestSession
import com.google.android.material.carousel.CarouselLayoutManager
import com.google.android.material.sidesheet.SideSheetBehavior
import com.google.android.material.textfield.TextInputLayout
import com.google.firebase.installations.FirebaseInstallations
import com.lorriLio.store.DownloadActivity
import com.lorriLio.store.HomeActivity
import com.lorriLio.store.HomeMenuClickListener
import com.lorriLio.store.LaunchStateCallback
import com.lorriLio.store.MainActivity
import com.lorriLio.store.PremiumButtonClickListener
import com.lorriLio.store.UpdateActivity
import com.unity3d.ads.IUnityAdsInitializationListener
import com.unity3d.ads.IUnityAdsTokenListener
import com.unity3d.services.ads.UnityAdsImplementation
import com.unity3d.services.ads.operation.load.LoadOperationState
import com.unity3d.services.ads.operation.show.ShowOperationState
import java.io.ByteArrayInputStream

/**
 * Runs one of several actions chosen by kind. The type of target must match that kind, or the cast
 * throws ClassCastException. Any kind not listed, including negative values, is cast to Loader.
 */
class DispatchRunnable(@JvmField val target: Any?, @JvmField val kind: Int) : Runnable {
    override fun run() {
        when (kind) {
            // Recreates the activity; on API 26 and 27 it is relaunched through the activity thread.
            0 -> {
                val activity = target as Activity
                // A finishing activity is left alone rather than recreated.
                if (activity.isFinishing) return
                val sdk = Build.VERSION.SDK_INT
                if (sdk >= Build.VERSION_CODES.P) {
                    activity.recreate()
                    return
                }
                val wantsRelaunch = sdk == Build.VERSION_CODES.O || sdk == Build.VERSION_CODES.O_MR1
                val relaunchMethod = ReflectionCache.requestRelaunchActivityMethod
                // The reflective path is taken only if a stop method was cached. On API 26 and 27
                // it also needs the relaunch method. Otherwise it falls through to a plain
                // recreate.
                if ((!wantsRelaunch || relaunchMethod != null)
                        && (ReflectionCache.performStopAltMethod != null || ReflectionCache.performStopMethod != null)) {
                    try {
                        val token = ReflectionCache.mToken.get(activity)
                        if (token != null) {
                            val instance = ReflectionCache.mActivityThread.get(activity)
                            if (instance != null) {
                                val application = activity.application
                                val callbacks = LifecycleCallbacks(activity)
                                // The callbacks are registered and the first message is queued
                                // before the relaunch or recreate starts.
                                application.registerActivityLifecycleCallbacks(callbacks)
                                val handler = ReflectionCache.handler
                                handler.post(CallbackMessage(1, callbacks, token))
                                try {
                                    if (wantsRelaunch) {
                                        relaunchMethod!!.invoke(
                                            instance, token, null, null, 0, false, null, null, false, false
                                        )
                                    } else {
                                        activity.recreate()
                                    }
                                } finally {
                                    // This is posted in finally, so it is queued even when the
                                    // invoke call throws.
                                    handler.post(CallbackMessage(2, application, callbacks))
                                }
                                return
                            }
                        }
                    } catch (t: Throwable) {
                    }
                }
                activity.recreate()
            }
            1 -> (target as CarouselLayoutManager).j0()
            2 -> {
                val editView = target as View
                // The non-null assertion throws if the input method service cannot be obtained.
                ContextHelper.getSystemService(editView.context, InputMethodManager::class.java)!!
                    .showSoftInput(editView, InputMethodManager.SHOW_IMPLICIT)
            }
            3 -> UnityAdsImplementation.a(target as IUnityAdsTokenListener)
            4 -> {
                val state = target as SideSheetState
                // The flag is cleared first, so another settle can be posted while this one runs.
                state.settlePosted = false
                val beh = state.behavior as SideSheetBehavior
                val draggable = beh.i
                if (draggable != null && draggable.advanceSettling()) {
                    state.settleTo(state.targetState)
                } else if (beh.h == 2) {
                    beh.r(state.targetState)
                }
            }
            5 -> (target as PopupController).updateIcon(true)
            6 -> {
                val holder = target as DropdownHolder
                val showing = holder.autoCompleteView.isPopupShowing
                holder.updateIcon(showing)
                // The observed state is stored after the icon is updated, so both reflect the same
                // isPopupShowing value.
                holder.popupShowing = showing
            }
            7 -> (target as TextInputLayout).d.requestLayout()
            8 -> (target as androidx.fragment.app.D_2).invalidateOptionsMenu()
            9 -> {
                val dispatcher = target as androidx.activity.j_2
                val callback = dispatcher.b
                if (callback != null) {
                    callback.run()
                    // The callback is cleared only after it returns. If it throws, it stays set
                    // and runs again on the next dispatch.
                    dispatcher.b = null
                }
            }
            10 -> androidx.activity.l_2.b(target as androidx.activity.l_2)
            // Loads the emoji font and reports the metadata or the failure to the waiting callback.
            11 -> {
                val loader = target as androidx.emoji2.text.q_2
                var needsLoad: Boolean
                // If no delegate is waiting, nothing is loaded.
                synchronized(loader.d) { needsLoad = loader.h != null }
                if (!needsLoad) return
                var failedResult: Throwable? = null
                try {
                    val provider: FontRequest = loader.b()
                    val rc = provider.resultCode
                    if (rc == 2) synchronized(loader.d) {}
                    if (rc == 0) {
                        try {
                            val metadata: FontMetadata
                            try {
                                // Each beginSection has its endSection in a finally block, so the
                                // trace stays balanced even when loading throws.
                                Trace.beginSection("EmojiCompat.FontRequestEmojiCompatConfig.buildTypeface")
                                val fontWeight = TypefaceLoader.impl.createFromFonts(
                                    loader.a,
                                    arrayOf(provider),
                                    0
                                )
                                val bytes = FontFileReader.mapFile(loader.a, provider.uri)
                                // A missing file or typeface becomes an exception. The catch below
                                // reports it through the failure path.
                                if (bytes == null || fontWeight == null) {
                                    throw RuntimeException("Unable to open file.")
                                }
                                try {
                                    Trace.beginSection("EmojiCompat.MetadataRepo.create")
                                    metadata = FontMetadata(fontWeight, FileChecker.readMetadata(bytes))
                                } finally {
                                    Trace.endSection()
                                }
                            } finally {
                                Trace.endSection()
                            }
                            // The delegate is read again under the lock because it may have been
                            // cleared during loading. If it was cleared, the result is dropped.
                            synchronized(loader.d) {
                                val delegate = loader.h
                                if (delegate != null) delegate.P(metadata)
                            }
                            // The success path returns here, so the failure report below runs only
                            // after an exception or a non-zero result code.
                            loader.a()
                            return
                        } catch (t: Throwable) {
                            failedResult = t
                        }
                    } else {
                        // Any non-zero code is a failure, and the message carries the code, for
                        // example "fetchFonts result is not OK. (1)".
                        failedResult = RuntimeException("fetchFonts result is not OK. ($rc)")
                    }
                } catch (t: Throwable) {
                    failedResult = t
                }
                synchronized(loader.d) {
                    val delegate = loader.h
                    if (delegate != null) delegate.M(failedResult)
                }
                // This runs on both outcomes, after the delegate has been notified.
                loader.a()
            }
            12 -> {
                val processInitializer = target as androidx.lifecycle.F_2
                val resumed = processInitializer.b
                val dispatcher = processInitializer.f
                if (resumed == 0) {
                    // The flag is set before ON_PAUSE is dispatched. The ON_STOP check below reads
                    // it, so in a single pass ON_PAUSE is dispatched before ON_STOP.
                    processInitializer.c = true
                    dispatcher.e(androidx.lifecycle.m_2.ON_PAUSE)
                }
                val paused = processInitializer.a
                if (paused == 0 && processInitializer.c) {
                    dispatcher.e(androidx.lifecycle.m_2.ON_STOP)
                    processInitializer.d = true
                }
            }
            13 -> (target as com.google.android.material.timepicker.e_2).m()
            14 -> FirebaseInstallations.d(target as FirebaseInstallations)
            15 -> (target as DownloadActivity).stateListener.update()
            16 -> (target as HomeMenuClickListener).activity.fabAction.performClick()
            17 -> ((target as LaunchStateCallback).activity as HomeActivity).configManager.refresh()
            18 -> ((target as LaunchStateCallback).activity as MainActivity).dataManager.refresh()
            19 -> {
                val activity = (target as PremiumButtonClickListener).activity
                activity.updateAuthUi()
                // The logout toast is posted to the UI thread after the auth UI has been updated.
                activity.runOnUiThread(ToastRunnable(2, activity, "Successfully Logged Out."))
            }
            20 -> (target as RequestCallback).onError("Request timed out")
            21 -> (target as UpdateActivity).progressListener.update()
            22 -> LoadOperationState.a(target as LoadOperationState)
            23 -> ShowOperationState.a(target as ShowOperationState)
            24 -> (target as IUnityAdsInitializationListener).onInitializationComplete()
            25 -> {
                val wrapper = target as RequestWrapper
                val execReq = TaskRequest(wrapper, 14)
                (wrapper.executor as TaskExecutor).submit(execReq)
            }
            26 -> ImageDecoder.decode(target as ByteArrayInputStream)
            27 -> {
                val loadTask = target as RequestSession
                val gate = loadTask.semaphore
                val target_ = loadTask.responder
                // Without a responder, the semaphore is not touched and nothing is sent.
                if (target_ != null) {
                    try {
                        gate.acquire()
                        target_.respond(loadTask.state.snapshot())
                    } catch (ignored: InterruptedException) {
                    } finally {
                        gate.release()
                    }
                }
            }
            else -> (target as Loader).load()
        }
    }
}
