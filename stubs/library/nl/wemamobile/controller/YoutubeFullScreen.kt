// Stand-in for the in-house library (nl.wemamobile): the video player screen. The video service cannot be
// had here, so this screen only shows which video (extra "video", a YouTube video id) it would play.
package nl.wemamobile.controller

import android.os.Bundle
import android.view.Gravity
import android.widget.TextView
import nl.wemamobile.wemalibrary.ApplicationActivity

class YoutubeFullScreen : ApplicationActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val video = intent.getStringExtra("video") ?: ""
        val text = TextView(this)
        text.gravity = Gravity.CENTER
        text.text = "Video: $video\nhttps://www.youtube.com/watch?v=$video"
        setContentView(text)
    }
}
