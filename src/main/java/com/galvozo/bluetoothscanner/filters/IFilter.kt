/*
 * Contract for named filters: match tests one element, and doFilter tests a whole list.
 */
package com.galvozo.bluetoothscanner.filters

interface IFilter<T> {
    val name: String

    fun match(element: T): Boolean

    fun doFilter(elements: List<T>): List<T>
}
