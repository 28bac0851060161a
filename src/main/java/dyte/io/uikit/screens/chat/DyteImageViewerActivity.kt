/*
 * Displays one chat image full screen on black, loaded with Coil from the link that getIntent puts
 * in the intent; the EXTRA_IMAGE_URL key ties the two together.
 */
package dyte.io.uikit.screens.chat

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.widget.ImageView

import coil.load

/**
 * Shows a chat image on the whole screen; back closes it.
 */
class DyteImageViewerActivity : Activity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val imageView = ImageView(this)
        imageView.setBackgroundColor(Color.BLACK)
        imageView.load(intent.getStringExtra(EXTRA_IMAGE_URL))
        setContentView(imageView)
    }

    companion object {
        private const val EXTRA_IMAGE_URL = "image_url"

        /**
         * This is the only place in this file that builds the intent; onCreate reads the same
         * extra back.
         */
        fun getIntent(context: Context, imageUrl: String): Intent =
            Intent(context, DyteImageViewerActivity::class.java).putExtra(EXTRA_IMAGE_URL, imageUrl)
    }
}
