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
                val matches = filters.all { it.match(element) }
                if (visibleIndex >= 0 && matches) {
                    // A visible element that still matches is replaced in place.
                    replaceElement(element, visibleIndex)
                } else if (visibleIndex >= 0 || matches) {
                    // The update now passes the filters, or no longer does, so the list is rebuilt.
                    updateElements()
                }
                return
            }
        }

        // new
        synchronized(lock) {
            sourceElements.add(element)
            // The filters run inside the lock, so a filter change cannot rebuild the list meanwhile;
            // super.addElement re-checks compare and then posts.
            if (filters.all { it.match(element) }) {
                super.addElement(element)
            }
        }
    }

    fun updateElements() {
        synchronized(lock) {
            visibleElements.clear()
            visibleElements.addAll(sourceElements.filter { filters.all { filter -> filter.match(it) } })
            // Positions changed, so observers refresh the whole list rather than one row.
            updateElementIndex = null
        }
        postValue(this)
    }

    override fun replaceAll(elements: Collection<E>) {
        synchronized(lock) {
            sourceElements.clear()
            sourceElements.addAll(elements)
        }
        updateElements()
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
