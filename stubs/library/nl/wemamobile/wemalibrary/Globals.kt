// Stand-in for the in-house library (nl.wemamobile): the current screen, snackbar kinds and shortcuts on it.
package nl.wemamobile.wemalibrary

// the current activity, set by ApplicationActivity on create and resume
lateinit var globalContext: ApplicationActivity

// the current fragment, set by ApplicationFragment on create and resume
lateinit var fragmentContext: ApplicationFragment

// snackbar kinds
const val INFO = 0
const val SUCCESS = 1

fun checkPersmissions(perms: List<String>, cb: (Boolean) -> Unit) {
    globalContext.checkPersmissions(perms, cb)
}

// the member of the same name wins at call sites; this form exists for the imports
fun ApplicationActivity.showBackButton() {
    supportActionBar?.setDisplayHomeAsUpEnabled(true)
}
