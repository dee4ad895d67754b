package app.savedstate

import android.os.Bundle

/**
 * Supplies saved state either for an activity or, when registered with a registry,
 * the names of classes to restore.
 */
class SavedStateBundleProvider : l0.c_2 {
    val mode: Int
    val target: Any

    constructor(registry: l0.d_2) {
        mode = 1
        target = LinkedHashSet<String>()
        // Registers under the Restarter key so the registry calls a() when state is saved.
        registry.c("androidx.savedstate.Restarter", this)
    }

    constructor(activity: BaseActivity) {
        mode = 0
        target = activity
    }

    @Suppress("UNCHECKED_CAST")
    override fun a(): Bundle {
        return when (mode) {
            0 -> {
                val bundle = Bundle()
                (target as BaseActivity).stateHolder()
                bundle
            }
            else -> {
                val bundle = Bundle()
                // The set keeps insertion order and drops duplicate names. It is copied into an
                // ArrayList because Bundle stores string lists as ArrayList.
                bundle.putStringArrayList("classes_to_restore", ArrayList<String>(target as LinkedHashSet<String>))
                bundle
            }
        }
    }
}
