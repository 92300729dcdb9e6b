package com.dallarel.common.util

import java.io.File

object ImageTools {

    /** Deletes the files directly inside [folderPath]; the folder itself stays. */
    fun deleteAllPhoto(folderPath: String) {
        File(folderPath).listFiles()?.forEach { if (it.isFile) it.delete() }
    }
}
