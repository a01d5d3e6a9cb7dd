// Stand-in for the in-house library (nl.wemamobile): base activity that keeps globalContext current.
package nl.wemamobile.wemalibrary

import android.Manifest
import android.content.pm.PackageManager
import android.os.Build
import android.os.Bundle
import android.view.MenuItem
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat

private const val PERMISSION_REQUEST = 4711

open class ApplicationActivity : AppCompatActivity() {

    private var permissionCallback: ((Boolean) -> Unit)? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        globalContext = this
        super.onCreate(savedInstanceState)
    }

    override fun onResume() {
        super.onResume()
        globalContext = this
    }

    fun setupToolbar(toolbar: Toolbar) {
        setSupportActionBar(toolbar)
    }

    fun showBackButton() {
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
    }

    // asks for the permissions that are not granted yet; cb gets true when all are granted
    fun checkPersmissions(perms: List<String>, cb: (Boolean) -> Unit) {
        val missing = perms.filter {
            ContextCompat.checkSelfPermission(this, it) != PackageManager.PERMISSION_GRANTED && !notGrantable(it)
        }
        if (missing.isEmpty()) {
            cb(true)
            return
        }
        permissionCallback = cb
        ActivityCompat.requestPermissions(this, missing.toTypedArray(), PERMISSION_REQUEST)
    }

    @JvmName("checkPersmissionsOf")
    fun List<String>.checkPersmissions(cb: (Boolean) -> Unit) {
        this@ApplicationActivity.checkPersmissions(this, cb)
    }

    // from Android 13 on the old storage permissions are always refused and not needed for pictures
    private fun notGrantable(perm: String): Boolean =
        Build.VERSION.SDK_INT >= 33 &&
            (perm == Manifest.permission.READ_EXTERNAL_STORAGE || perm == Manifest.permission.WRITE_EXTERNAL_STORAGE)

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        if (requestCode != PERMISSION_REQUEST) return
        val cb = permissionCallback ?: return
        permissionCallback = null
        cb(grantResults.isNotEmpty() && grantResults.all { it == PackageManager.PERMISSION_GRANTED })
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // the toolbar's back arrow acts as back, unless the screen already finishes itself
        if (item.itemId == android.R.id.home) {
            if (!isFinishing) onBackPressed()
            return true
        }
        return super.onOptionsItemSelected(item)
    }
}
