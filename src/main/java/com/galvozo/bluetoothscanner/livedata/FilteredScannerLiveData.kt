package com.galvozo.bluetoothscanner.livedata

import com.galvozo.bluetoothscanner.filters.IFilter

/**
 * LiveData base class, where 'added' elements are only shown when they match all filters.
 * @param E Type of elements
 */
abstract class FilteredScannerLiveData<E> : ScannerLiveData<E>() {
    /**
     * visibleElements is the same list as mElements, so observers only see what passed the
     * filters.
     */
    private val visibleElements = mElements
    /**
     * sourceElements keeps every element ever added, so changing a filter can bring hidden ones
     * back.
     */
    private val sourceElements = ArrayList<E>()
    val filters = ArrayList<IFilter<E>>()
    private val lock = Any()

    override fun addElement(element: E) {
        synchronized(lock) {
            // A known element is updated in the source list even when it is hidden, so later
            // filtering uses its latest state.
            val index = sourceElements.indexOfFirst { compare(it, element) }
            if (index >= 0) {
                // update
                sourceElements[index] = element

                val visibleIndex = visibleElements.indexOfFirst { compare(it, element) }
                if (visibleIndex >= 0) {
                    // Only a visible element is replaced in place; a hidden update posts nothing
                    // and is not re-checked against the filters.
                    replaceElement(element, visibleIndex)
                }
                return
            }
        }

        // new
        synchronized(lock) {
            sourceElements.add(element)
        }
        // The filters run outside the lock; super.addElement re-checks compare and then posts.
        if (filters.all { it.match(element) }) {
            super.addElement(element)
        }
    }

    fun updateElements() {
        synchronized(lock) {
            visibleElements.clear()
            visibleElements.addAll(sourceElements.filter { filters.all { filter -> filter.match(it) } })
        }
        postValue(this)
    }

    override fun clear() {
        synchronized(lock) {
            sourceElements.clear()
        }
        super.clear()
    }

    fun addFilterIfNotExist(filter: IFilter<E>) {
        if (!filters.contains(filter)) {
            addFilter(filter)
        }
    }

    fun addFilter(filter: IFilter<E>) {
        // Removing by name first means a filter with a reused name replaces the old one instead of
        // stacking.
        filters.removeIf { it.name == filter.name }
        filters.add(filter)
        updateElements()
    }

    fun removeFilter(filter: IFilter<E>) {
        if (filters.remove(filter)) {
            updateElements()
        }
    }

    fun removeAllFilters() {
        filters.clear()
        updateElements()
    }
}
