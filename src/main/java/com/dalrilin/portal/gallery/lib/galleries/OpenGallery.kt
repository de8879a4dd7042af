/*
 * Shows the image paths from ImageFragment.imagesList in a three-column grid and returns the
 * tapped one to the caller. onCreate copies the paths into mediaList, then populateRecyclerView
 * builds the MediaAdapter over that list. It also attaches a click listener that looks up the path
 * by position and finishes with RESULT_OK. Unlike Gallery, the path goes back under the "image"
 * key, not "result".
 */
package com.dalrilin.portal.gallery.lib.galleries

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.dalrilin.portal.R
import com.dalrilin.portal.base.BaseActivity
import com.dalrilin.portal.gallery.lib.adapters.MediaAdapter
import com.dalrilin.portal.gallery.lib.fragments.ImageFragment
import com.dalrilin.portal.util.Button

class OpenGallery : BaseActivity() {
    private var mAdapter: MediaAdapter? = null
    private val mediaList = ArrayList<String>()

    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_open_gallery)

        findViewById<Button>(R.id.galleryBack).setOnClickListener { onBackPressed() }

        mediaList.clear()
        // addAll copies the elements, so later changes to ImageFragment.imagesList do not reach
        // this screen's list.
        mediaList.addAll(ImageFragment.imagesList)

        populateRecyclerView()
    }

    private fun populateRecyclerView() {
        mAdapter = MediaAdapter(mediaList)
        val layoutManager = GridLayoutManager(applicationContext, 3)

        val recyclerView = findViewById<RecyclerView>(R.id.recyclerView)
        recyclerView.layoutManager = layoutManager
        // A zero duration makes item change animations finish at once instead of cross-fading.
        recyclerView.itemAnimator?.changeDuration = 0
        recyclerView.adapter = mAdapter

        mAdapter?.setClickListener { position: Int ->
            val image: String = mediaList[position]
            val result = Intent()
            result.putExtra("image", image)
            setResult(Activity.RESULT_OK, result)

            finish()
        }
    }
}
