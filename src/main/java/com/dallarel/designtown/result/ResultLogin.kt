/*
 * Extends Result with an optional login block of token string, numeric role and exp string.
 */
package com.dallarel.designtown.result

class ResultLogin: Result() {

    class Data {
        var token: String = ""
        var role = 0
        var exp: String = ""
    }

    var data: Data? = null
}
