package com.valmelor.android.camera.utils

import com.valmelor.android.common.ByteArrayStrings
import java.io.File

object PhotoListProvider {
    /** The files in [dir], oldest first: their names are capture times. */
    fun listImagePaths(dir: String): List<String> =
        File(dir).listFiles()?.filter { it.isFile }?.sortedBy { it.name }?.map { it.path } ?: emptyList()

    /** The photos of the camera folder under [dcim], named as takePhoto names it. */
    fun getPhotoList(dcim: String): List<String> =
        listImagePaths(dcim + File.separator + ByteArrayStrings.decode(byteArrayOf(), byteArrayOf()))
}
