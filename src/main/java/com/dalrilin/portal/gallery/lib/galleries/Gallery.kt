/*
 * Hosts an ImageFragment on one screen titled from the launch intent's "title" extra; the back
 * button calls onBackPressed, and returnResult hands a chosen path back under the "result" key
 * with RESULT_OK, then finishes.
 */
package com.dalrilin.portal.gallery.lib.galleries

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import com.dalrilin.portal.R
import com.dalrilin.portal.base.BaseActivity
import com.dalrilin.portal.gallery.lib.fragments.ImageFragment
import com.dalrilin.portal.util.Button

class Gallery : BaseActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_gallery)

        findViewById<Button>(R.id.galleryBack).setOnClickListener { onBackPressed() }

        // Starting this activity with no extras at all fails here with a NullPointerException.
        val bundle = intent.extras ?: throw NullPointerException()
        title = bundle.getString("title")

        // On recreation the fragment manager restores the earlier fragment itself.
        if (savedInstanceState == null) supportFragmentManager
            .beginTransaction()
            .add(R.id.fragmentContainer, ImageFragment(), ImageFragment.TAG)
            .commitAllowingStateLoss()

    }

    /**
     * The path reaches a caller only if that caller started this activity for a result.
     */
    fun returnResult(imagePath: String) {
        val result = Intent()
        result.putExtra("result", imagePath)
        setResult(Activity.RESULT_OK, result)
        finish()
    }

}
