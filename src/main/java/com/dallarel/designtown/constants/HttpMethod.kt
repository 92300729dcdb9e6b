/*
 * Names the request styles an API entry can declare, with POST_JSON listed separately from POST.
 */
package com.dallarel.designtown.constants

enum class HttpMethod {
    GET,
    POST,
    POST_JSON
}
