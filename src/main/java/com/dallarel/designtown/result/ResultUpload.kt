/*
 * Extends Result with optional upload data whose six String fields are constructor parameters
 * without defaults, unlike the other Data classes here.
 */
package com.dallarel.designtown.result

class ResultUpload: Result() {
    class Data (
        var id: String,
        var filepath: String,
        var name: String,
        var preview_url: String,
        var url: String,
        var filename: String
    )

    var data: Data? = null
}
