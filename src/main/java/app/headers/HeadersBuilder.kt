package app.headers

import android.graphics.Path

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
     * Applies every visible trim-path entry to [path], last entry first.
     */
    fun applyTrimPaths(path: Path) {
        for (i in values.size - 1 downTo 0) {
            val trimPath = values[i] as z0.t_2?
            if (trimPath != null && !trimPath.a) {
                // The first two values are divided by 100 and the third by 360. For example, 50
                // gives 0.5 and 90 gives 0.25.
                J0.j_2.a(path, trimPath.d.l() / 100.0f, trimPath.e.l() / 100.0f, trimPath.f.l() / 360.0f)
            }
        }
    }

    /**
     * Returns headers built from the collected name/value entries.
     */
    fun build(): t3.m_2 = t3.m_2(values.toArray(arrayOfNulls<String>(0)))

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
