package com.galvozo.bluetoothscanner.livedata

import androidx.lifecycle.LiveData

/**
 * LiveData base class, data can be either set or updated.
 * A specific element updating LiveData must implement the compare method used to detect if the added element already exist.
 * @param E Type of elements
 */
abstract class ScannerLiveData<E> : LiveData<ScannerLiveData<E>>() {
    val mElements: MutableList<E> = ArrayList()

    /**
     * Return the index of the last replaced element or null on each not consumed set and replace calls
     */
    var updateElementIndex: Int? = null
        /** reset updateElementIndex to null  */
        get() {
            // Reading clears the index, so each replacement is reported once; a second read
            // returns null.
            val index: Int? = field
            field = null
            return index
        }
        protected set

    /**
     * Add or replace the matching element by calling the compare method.
     * The postValue method is called every time even if no element have been replaced when the matching element is not found.
     * @param element the element to add or replace
     */
    open fun addElement(element: E) {
        // Duplicates are found with compare, not with equals, so subclasses decide what counts as
        // the same element.
        val index = mElements.indexOfFirst { compare(it, element) }
        if (index == -1) {
            mElements.add(element)
            // A new element clears the index, which tells observers to refresh the whole list
            // instead of one row.
            updateElementIndex = null
        } else {
            // Writes only when the instance differs; the index is still reported either way.
            if (mElements[index] !== element) {
                mElements[index] = element
            }
            updateElementIndex = index
        }
        // Posts even when nothing changed, so observers can refresh RSSI or other live values.
        postValue(this)
    }

    /**
     * No compare will be made to remove the given element. Only equality is used
     * The postValue method is called only when the given element is removed
     */
    fun removeElement(element: E) {
        if (mElements.remove(element)) {
            postValue(this)
        }
    }

    fun replaceElement(element: E, index: Int) {
        // The index is set before posting so the observer reads it along with the new value.
        updateElementIndex = index
        mElements[index] = element
        postValue(this)
    }

    open fun replaceAll(elements: Collection<E>) {
        mElements.clear()
        mElements.addAll(elements)
        postValue(this)
    }

    open fun clear() {
        mElements.clear()
        postValue(this)
    }

    /**
     * Exposes the live mutable list, so readers see later changes to it.
     */
    val elements: List<E>
        get() = mElements

    val isEmpty: Boolean
        get() = mElements.isEmpty()

    /**
     * Compare two elements to tell if they match.
     * A specific scanner type must implement this method.
     * E.g for a matching MAC address, the method can be implemented as: `e1 == e2 || e1.getAddress().equals(e2.getAddress())`
     * @param e1 the first element to compare
     * @param e2 the second element to compare
     * @return true if the two elements match
     */
    abstract fun compare(e1: E, e2: E): Boolean
}
