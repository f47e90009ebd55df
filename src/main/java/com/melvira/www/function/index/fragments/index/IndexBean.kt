/*
 * The list type passed to setPriceData: an ArrayList of IndexItem rows that adds nothing of its
 * own.
 */
package com.melvira.www.function.index.fragments.index

class IndexBean: ArrayList<IndexItem>()
