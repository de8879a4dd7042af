/*
 * Writes a bitmap as a PNG named fileName.png under a directory on the external storage root,
 * creating the directory on first use.
 */
package com.dalrilin.portal.util

import android.graphics.Bitmap
import android.os.Environment

import java.io.File
import java.io.FileNotFoundException
import java.io.FileOutputStream
import java.io.IOException

class ImageSaver {
    fun save(directory: String?, fileName: String?, bitmap: Bitmap?): File {
        val directoryPath = Environment.getExternalStorageDirectory().absolutePath + "/" + directory
        val dir = File(directoryPath)
        if (!dir.exists()){
            dir.mkdirs()
        }
        val imagePath = fileName + ".png"
        val imageFile = File(dir, imagePath)
        // Write errors are only printed, and the File is returned either way; a null bitmap leaves
        // an empty file.
        try {
            val fout = FileOutputStream(imageFile)
            bitmap?.compress(Bitmap.CompressFormat.PNG, 100, fout)
            fout.flush()
            fout.close()
        } catch (e: FileNotFoundException) {
            e.printStackTrace()
        } catch (e: IOException) {
            e.printStackTrace()
        }
        return imageFile
    }
}
