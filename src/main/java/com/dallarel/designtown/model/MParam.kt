package com.dallarel.designtown.model

import com.dallarel.designtown.F
import com.dallarel.designtown.constants.API

class MParam(var api: API, var loadHint: Boolean) {

    private var params = HashMap<String, Any>()

    fun getParams(): Map<String, String> {
        val linkedHashMap = LinkedHashMap<String, String>()
        // Values become strings through templates, so 5 becomes "5". Entry order follows the
        // HashMap, not insertion.
        params.entries.forEach { linkedHashMap[it.key] = "${it.value}" }
        return linkedHashMap
    }

    fun setParams(params: HashMap<String, Any>) {
        // Keeps the given map itself, so later addParam calls also change the caller's map.
        this.params = params
    }

    fun addParam(key: String, value: Any) {
        params[key] = value
    }

    fun addParams(params: Map<String, Any>) {
        this.params.putAll(params)
    }

    fun getRequestUrl(): String {
        return F.domain + "/api/" + api.cmd
    }
}
