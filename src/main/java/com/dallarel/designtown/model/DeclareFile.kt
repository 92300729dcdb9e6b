/*
 * Holds one attached file's url and name, nested inside DeclareDetail.files.
 */
package com.dallarel.designtown.model

data class DeclareFile(
    var url: String,
    var name: String
)
