package app.headers

import android.graphics.Path
import okhttp3.Headers

/**
 * Holds either alternating header name/value entries or trim-path contents,
 * depending on the mode it was created with.
 */
class HeadersBuilder(mode: Int) {
    @JvmField
    val values: ArrayList<Any?> = when (mode) {
        // Mode 1 presizes for 10 name/value pairs.
        1 -> ArrayList(20)
        2 -> ArrayList()
        else -> ArrayList()
    }

    /**
     * Appends the [name] and the trimmed [value].
     */
    fun add(name: String, value: String) {
        values.add(name)
        values.add(value.trim())
    }

    /**
     * Returns headers built from the collected name/value entries.
     */
    fun build(): Headers = Headers.headersOf(*values.map { it as String }.toTypedArray())

    /**
     * Removes every entry whose name matches [name], ignoring case, together with its value.
     */
    fun removeByName(name: String) {
        var i = 0
        while (i < values.size) {
            // Names sit only at even indices, so the list must hold whole name/value pairs.
            if (name.equals(values[i] as String?, ignoreCase = true)) {
                values.removeAt(i)
                values.removeAt(i)
                // Stepping back by 2 cancels the step below, so the pair that shifted into index i
                // is checked too.
                i -= 2
            }
            i += 2
        }
    }
}
