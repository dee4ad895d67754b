package app.tasks

import toast.ToastRunnable
import network.RequestCallback
import com.lorriLio.store.DownloadActivity
import com.lorriLio.store.HomeActivity
import com.lorriLio.store.HomeMenuClickListener
import com.lorriLio.store.LaunchStateCallback
import com.lorriLio.store.MainActivity
import com.lorriLio.store.PremiumButtonClickListener
import com.lorriLio.store.UpdateActivity

/**
 * Runs one of several actions chosen by kind. The type of target must match that kind, or the cast
 * throws ClassCastException. A kind not listed does nothing.
 */
class DispatchRunnable(@JvmField val target: Any?, @JvmField val kind: Int) : Runnable {
    override fun run() {
        when (kind) {
            15 -> (target as DownloadActivity).listener.launch()
            16 -> (target as HomeMenuClickListener).activity.fabAction.performClick()
            17 -> ((target as LaunchStateCallback).activity as HomeActivity).configManager.fetchConfig()
            18 -> ((target as LaunchStateCallback).activity as MainActivity).dataManager.fetchConfig()
            19 -> {
                val activity = (target as PremiumButtonClickListener).activity
                activity.updateAuthUiState()
                // The logout toast is posted to the UI thread after the auth UI has been updated.
                activity.runOnUiThread(ToastRunnable(2, activity, "Successfully Logged Out."))
            }
            20 -> (target as RequestCallback).onError("Request timed out")
            21 -> (target as UpdateActivity).progressListener.launch()
        }
    }
}
