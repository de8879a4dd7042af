/*
 * Builds a two-column grid of image folders. It asks for storage read permission, and only once
 * that is granted does load query MediaStore for each image's file path and folder name. load then
 * groups the paths into albums in cursor order. AlbumAdapter reads the albums list directly,
 * showing each album's first image and its count. imagesList is shared through the companion
 * object, so it must be filled before OpenGallery starts. Only an OK result under
 * OPEN_GALLERY_REQ_CODE that carries an "image" extra reaches the hosting activity.
 */
package com.dalrilin.portal.gallery.lib.fragments

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.provider.MediaStore
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.dalrilin.portal.GlideApp
import com.dalrilin.portal.R
import com.dalrilin.portal.dialog.showDialog
import com.dalrilin.portal.gallery.lib.galleries.Gallery
import com.dalrilin.portal.gallery.lib.galleries.OpenGallery
import com.dalrilin.portal.main.AskAgainDialogBuilder
import com.dalrilin.portal.main.GoToSettingsDialogBuilder
import com.dalrilin.portal.util.getScreenWidthPx
import com.github.florent37.runtimepermission.kotlin.askPermission
import java.io.File

/**
 * Shows the device's images grouped by folder. A click on a folder puts its paths in imagesList
 * and opens OpenGallery; the picked path goes to Gallery.returnResult.
 */
class ImageFragment : Fragment() {

    companion object {
        const val TAG = "ImageFragment"
        /**
         * onActivityResult ignores every other request code.
         */
        const val OPEN_GALLERY_REQ_CODE = 200
        private const val SPAN = 2

        /** The paths of the folder last clicked; OpenGallery copies them when it starts. */
        val imagesList = ArrayList<String>()
    }

    /**
     * load creates an album only when adding its first path, so images is never empty and first()
     * in bind always has an element.
     */
    private class Album(val name: String, val images: MutableList<String> = mutableListOf())

    /**
     * Rebuilt by each load and read directly by AlbumAdapter.
     */
    private val albums = ArrayList<Album>()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
        inflater.inflate(R.layout.fragment_image, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val recyclerView = view.findViewById<RecyclerView>(R.id.albumList)
        recyclerView.layoutManager = GridLayoutManager(context, SPAN)
        recyclerView.adapter = AlbumAdapter()

        /**
         * load runs only in the granted callback; when permission is declined, albums stays empty
         * and the grid shows nothing.
         */
        askPermission(Manifest.permission.READ_EXTERNAL_STORAGE) {
            load()
        }.onDeclined { e ->
            // Nothing is listed; the dialog offers to ask again or, if denied for good, the settings.
            if (e.hasForeverDenied()) {
                showDialog(R.string.perm_gallery, GoToSettingsDialogBuilder(e))
            } else if (e.hasDenied()) {
                showDialog(R.string.perm_gallery, AskAgainDialogBuilder(e))
            }
        }
    }

    private fun load() {
        // view is null before onCreateView and after onDestroyView; load then returns without
        // touching albums.
        val view = view ?: return
        // Cleared first so a repeated load does not list the same folders twice.
        albums.clear()
        val projection = arrayOf(MediaStore.Images.Media.DATA, MediaStore.Images.Media.BUCKET_DISPLAY_NAME)
        // Folders keep the order in which their first image comes from the cursor.
        val byName = LinkedHashMap<String, Album>()
        try {
            requireContext().contentResolver
                .query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projection, null, null, null)
                ?.use { cursor ->
                    val dataIndex = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA)
                    // getColumnIndex gives -1 for a missing column, where getColumnIndexOrThrow
                    // would throw. The folder name then comes from the file's parent directory:
                    // /sdcard/DCIM/Camera/a.jpg gives "Camera", and a path with no parent gives
                    // "".
                    val bucketIndex = cursor.getColumnIndex(MediaStore.Images.Media.BUCKET_DISPLAY_NAME)
                    while (cursor.moveToNext()) {
                        // Rows with a null path are skipped.
                        val path = cursor.getString(dataIndex) ?: continue
                        val name = (if (bucketIndex >= 0) cursor.getString(bucketIndex) else null)
                            ?: File(path).parentFile?.name ?: ""
                        // One album per distinct name, so two directories that share a name end up
                        // in one album.
                        byName.getOrPut(name) { Album(name) }.images.add(path)
                    }
                }
        } catch (e: Exception) {
            // A failing query is only logged; whatever was grouped before the failure is still
            // listed.
            e.printStackTrace()
        }
        // LinkedHashMap values keep first-seen order, so the grid matches the cursor's folder
        // order.
        albums.addAll(byName.values)
        view.findViewById<RecyclerView>(R.id.albumList).adapter?.notifyDataSetChanged()
        // noImages is shown whenever nothing was found, including after a declined permission path
        // reaches load or a failed query.
        view.findViewById<TextView>(R.id.noImages).visibility = if (albums.isEmpty()) View.VISIBLE else View.GONE
    }

    private fun openAlbum(album: Album) {
        // Cleared first so OpenGallery receives only this album's paths.
        imagesList.clear()
        imagesList.addAll(album.images)
        startActivityForResult(Intent(context, OpenGallery::class.java), OPEN_GALLERY_REQ_CODE)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // A cancelled pick or another request code ends here with no effect.
        if (requestCode != OPEN_GALLERY_REQ_CODE || resultCode != Activity.RESULT_OK) return
        val path = data?.getStringExtra("image") ?: return
        (activity as? Gallery)?.returnResult(path)
    }

    private inner class AlbumAdapter : RecyclerView.Adapter<AlbumAdapter.ViewHolder>() {

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
            val v = LayoutInflater.from(parent.context).inflate(R.layout.item_album, parent, false)
            // Square thumbnails: the grid spans the screen width.
            v.findViewById<ImageView>(R.id.albumThumb).layoutParams.height = parent.context.getScreenWidthPx() / SPAN
            return ViewHolder(v)
        }

        override fun onBindViewHolder(holder: ViewHolder, position: Int) {
            holder.bind(albums[position])
        }

        override fun getItemCount(): Int {
            return albums.size
        }

        inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

            fun bind(album: Album) {
                // The listener is set again on each bind, because holders are reused for other
                // albums.
                itemView.setOnClickListener { openAlbum(album) }
                itemView.findViewById<TextView>(R.id.albumName).text = "${album.name} (${album.images.size})"
                GlideApp.with(itemView.context)
                    .load(album.images.first())
                    .centerCrop()
                    .into(itemView.findViewById<ImageView>(R.id.albumThumb))
            }
        }
    }
}
