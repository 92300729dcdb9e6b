/*
 * Gathers untyped request parameters for an API and builds its URL from F.domain and cmd.
 */
package com.dallarel.designtown.model

import com.dallarel.designtown.F
import com.dallarel.designtown.constants.API

class MParam(var api: API, var loadHint: Boolean) {

    private var paramMap = HashMap<String, Any>()

    val params: Map<String, String>
        get() {
        val linkedHashMap = LinkedHashMap<String, String>()
        // Values become strings by templating, so Int 5 gives "5", in HashMap iteration order.
        paramMap.entries.forEach { linkedHashMap[it.key] = "${it.value}" }
        return linkedHashMap
    }

    fun setParams(params: HashMap<String, Any>) {
        // Keeps the caller's map itself, so later additions change it too.
        this.paramMap = params
    }

    fun addParam(key: String, value: Any) {
        paramMap[key] = value
    }

    fun addParams(params: Map<String, Any>) {
        this.paramMap.putAll(params)
    }

    val requestUrl: String
        get() = F.domain + "/api/" + api.cmd
}
