/*
 * Two distinct integer request codes let callers tell photo-capture results apart from
 * media-selection results.
 */
package com.dallarel.designtown.constants

object RequestCode {
    var CAPTURE_PHOTO = 2
    var SELECT_MEDIA = 4
}
