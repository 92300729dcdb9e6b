// Stand-in for the ConvenientBanner library: only the members this app calls.
package com.dallarel.common.view.convenientbanner.holder

/**
 * Makes a new Holder for each banner page.
 */
fun interface CBViewHolderCreator<T> {
    fun createHolder(): Holder<T>
}
