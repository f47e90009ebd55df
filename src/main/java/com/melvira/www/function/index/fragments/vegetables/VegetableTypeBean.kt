/*
 * Holds a list of VegetableTypeBeanItem that Gson can fill straight from a JSON array. Each
 * overridden member only calls the ArrayList version, so it behaves exactly like a plain
 * ArrayList.
 */
package com.melvira.www.function.index.fragments.vegetables

class VegetableTypeBean : ArrayList<VegetableTypeBeanItem>(){
    override fun contains(element: VegetableTypeBeanItem): Boolean {
        return super.contains(element)
    }

    override val size: Int
        get() = super.size

    override fun indexOf(element: VegetableTypeBeanItem): Int {
        return super.indexOf(element)
    }

    override fun lastIndexOf(element: VegetableTypeBeanItem): Int {
        return super.lastIndexOf(element)
    }

    override fun remove(element: VegetableTypeBeanItem): Boolean {
        return super.remove(element)
    }

    override fun removeAt(index: Int): VegetableTypeBeanItem {
        return super.removeAt(index)
    }
}
