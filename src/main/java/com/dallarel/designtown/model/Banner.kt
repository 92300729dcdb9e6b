/*
 * Mutable data holder for a banner's id, image, target, title and url.
 */
package com.dallarel.designtown.model

data class Banner(
    var id: Long,
    var image: String,
    var target: String,
    var title: String,
    var url: String
)
