/*
 * Base filter that stores the display name and implements doFilter as a new list of the elements
 * that match accepts. Input order is kept and the input list is not changed.
 */
package com.galvozo.bluetoothscanner.filters

abstract class Filter<T>(filterName: String) : IFilter<T> {
    override val name: String = filterName

    override fun doFilter(elements: List<T>): List<T> {
        val filtered = ArrayList<T>()
        for (e in elements) if (match(e)) filtered.add(e)
        return filtered
    }
}
