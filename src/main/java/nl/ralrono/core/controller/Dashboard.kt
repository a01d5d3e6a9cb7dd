/*
 * Dashboard is the main screen. It first opens any pending push deep link, then parses the bundled
 * raw JSON config into CoreDataStorage and registers the push token and the logged user's id with
 * the device profile. It then connects the navigation host to the bottom bar, which it builds from
 * the config's bottombar entries. A destination listener updates the toolbar on every screen
 * change: it switches between logo and title, shows or hides logout, and sets the up button. Back
 * presses go first to the current fragment, then to the navigation back stack, then to the
 * activity default.
 */
package nl.ralrono.core.controller

import android.annotation.SuppressLint
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.navigation.fragment.NavHostFragment
import androidx.navigation.ui.NavigationUI
import com.google.android.gms.tasks.Task
import com.google.android.material.bottomnavigation.BottomNavigationItemView
import com.google.android.material.bottomnavigation.BottomNavigationMenuView
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.google.firebase.iid.FirebaseInstanceId
import com.google.firebase.iid.InstanceIdResult
import com.google.firebase.messaging.FirebaseMessaging
import com.google.gson.Gson
import java.io.BufferedReader
import java.io.InputStreamReader
import nl.ralrono.R
import nl.ralrono.core.api.CoreApi
import nl.ralrono.core.controller.message.MessageDetail
import nl.ralrono.core.controller.news.NewsDetail
import nl.ralrono.core.controller.profile.DocumentUploadScreen
import nl.ralrono.core.controller.toolbox.ToolboxDetail
import nl.ralrono.core.helper.CoreDataStorage
import nl.ralrono.core.helper.OnBackPressedInterface
import nl.ralrono.core.helper.getFragmentFromType
import nl.ralrono.core.helper.getIconFromType
import nl.ralrono.core.helper.getTitleFromType
import nl.ralrono.core.helper.navController
import nl.ralrono.core.model.ConfigItem
import nl.ralrono.core.model.ConfigResponse
import nl.ralrono.core.model.MenuItem
import nl.ralrono.core.model.News
import nl.ralrono.core.model.Notification
import nl.ralrono.core.model.Toolbox
import nl.wemamobile.wemalibrary.ApplicationActivity
import nl.wemamobile.wemalibrary.AvgHelper
import nl.wemamobile.wemalibrary.DeviceProfileHelper
import nl.wemamobile.wemalibrary.DialogHelper
import nl.wemamobile.wemalibrary.fragmentContext
import nl.wemamobile.wemalibrary.globalContext

/**
 * The suppression covers the badge methods, which reach into BottomNavigationMenuView and
 * BottomNavigationItemView, the internal children of the bottom bar.
 */
@SuppressLint("RestrictedApi")
class Dashboard : ApplicationActivity() {

    /**
     * Filled once in onCreate in bottombar order, and added to the menu in that same order, so
     * index i is also used as the position of the matching item view in setBadgeAt and
     * removeBadgeAt.
     */
    var menuItems: MutableList<MenuItem> = mutableListOf()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dashboard)

        // Runs before the config is loaded; it reads only deeplinkPush and the cached lists, never
        // configResponse.
        checkDeeplinkPush()

        AvgHelper.openDialog {
        }

        // Loading config file
        val stream = BufferedReader(InputStreamReader(resources.openRawResource(R.raw.config)))
        // use closes the reader even if parsing throws. The parsed config replaces the shared
        // configResponse that the destination listener and the menu loop below both read, so this
        // must happen before them.
        CoreDataStorage.configResponse = stream.use { Gson().fromJson(it, ConfigResponse::class.java) }

        FirebaseMessaging.getInstance().subscribeToTopic("all")
        // Registration runs asynchronously. When the result carries no token, the listener returns
        // without registering anything. The user id is appended only inside the push token
        // callback, so CoreDataStorage.loggedUser must be set by the time that callback runs.
        FirebaseInstanceId.getInstance().instanceId.addOnCompleteListener { task: Task<InstanceIdResult> ->
            val token: String = task.result?.token ?: return@addOnCompleteListener
            DeviceProfileHelper.appendPushToken(token.toString()) {
                // Now add user id
                DeviceProfileHelper.appendUserId(CoreDataStorage.loggedUser.employee._id) {}
            }
        }

        val host: NavHostFragment = supportFragmentManager.findFragmentById(R.id.mainFragment) as NavHostFragment
        navController = host.navController
        navController.addOnDestinationChangedListener { _, destination, _ ->
            hideKeyboard()
            setTitle("")
            // Only the first bottombar entry counts as the home screen and shows the logo. For
            // example, if bottombar[0].type is "news" and the label is "news", the logo appears
            // and the title hides. An empty bottombar makes this index throw.
            if (destination.label == CoreDataStorage.configResponse.bottombar[0].type) {
                findViewById<ImageView>(R.id.logo).visibility = View.VISIBLE
                findViewById<TextView>(R.id.custom_title).visibility = View.GONE
            } else {
                findViewById<ImageView>(R.id.logo).visibility = View.GONE
                findViewById<TextView>(R.id.custom_title).visibility = View.VISIBLE
                // The destination label doubles as the config type, so the title is looked up from
                // it.
                findViewById<TextView>(R.id.custom_title).text = getTitleFromType(destination.label.toString())
            }
            // Both buttons are hidden on every destination change, and the logout text is shown
            // again only on the profile destination. The Dashboard's own views and bar are used, as
            // this also runs under a started screen (InspectionScreen pops itself after 200 ms).
            findViewById<TextView>(R.id.logout_txt).visibility = View.GONE
            findViewById<ImageView>(R.id.plus_btn).visibility = View.GONE
            if (destination.label == "profile") {
                findViewById<TextView>(R.id.logout_txt).visibility = View.VISIBLE
            }

            // loop through more screen items
            var moreScreenItem: ConfigItem? = null
            // Takes the first more_screen entry whose type equals the current destination label. A
            // match shows the back button; with no match, the home/up button is disabled.
            for (configItem in CoreDataStorage.configResponse.more_screen) {
                if (configItem.type == navController.currentDestination?.label) {
                    moreScreenItem = configItem
                    break
                }
            }

            if (moreScreenItem != null) {
                showBackButton()
            } else {
                getSupportActionBar()?.setHomeButtonEnabled(false)
                getSupportActionBar()?.setDisplayHomeAsUpEnabled(false)
            }
        }

        // Bottom bar selection navigates by menu item id. The items added below therefore use each
        // MenuItem's destination as their id, and that id must exist in the navigation graph.
        NavigationUI.setupWithNavController(findViewById<BottomNavigationView>(R.id.navigation), navController)

        val menu: Menu = findViewById<BottomNavigationView>(R.id.navigation).menu
        for (item: ConfigItem in CoreDataStorage.configResponse.bottombar) {
            menuItems.add(MenuItem(item.title, getIconFromType(item.type), getFragmentFromType(item.type)))
        }
        for (i: Int in menuItems.indices) {
            val item: MenuItem = menuItems[i]
            // Every item uses group 0 and order 0, so the bar keeps insertion order, which is the
            // order of bottombar.
            menu.add(0, item.destination, 0, item.title).setIcon(item.icon)
        }

        setupBadgeIfNeeded()
    }

    /**
     * Uses the content view of globalContext rather than this activity, so the keyboard is hidden
     * in whichever window globalContext points to.
     */
    public fun hideKeyboard() {
        val view: View = globalContext.findViewById(android.R.id.content)
        val inputMethodManager: InputMethodManager = globalContext.getSystemService(INPUT_METHOD_SERVICE) as InputMethodManager
        inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0)
    }

    /**
     * Dispatches on the lowercased push type. When deeplinkPush is null or its type matches no
     * branch, nothing happens. Each branch stores the found item in passedIntentData before
     * starting the detail screen that reads it.
     */
    fun checkDeeplinkPush() {
        if (CoreDataStorage.deeplinkPush != null) {
            when(CoreDataStorage.deeplinkPush!!.type.toLowerCase()) {
                "toolbox" -> {
                    // The cached list is searched without refetching when it holds the id;
                    // otherwise the list is loaded first.
                    if (CoreDataStorage.toolbox.any { it._id == CoreDataStorage.deeplinkPush!!.id }) {
                        val foundToolbox: Toolbox? = CoreDataStorage.toolbox.find {
                            it._id == CoreDataStorage.deeplinkPush!!.id
                        }
                        if (foundToolbox != null) {
                            CoreDataStorage.passedIntentData = foundToolbox
                            startActivity(Intent(globalContext, ToolboxDetail::class.java))
                        }
                    } else {
                        DialogHelper.showProgressDialog()
                        CoreApi.getAllToolbox {
                            DialogHelper.hideProgressDialog()
                            val foundToolbox: Toolbox? = CoreDataStorage.toolbox.find {
                                it._id == CoreDataStorage.deeplinkPush!!.id
                            }
                            if (foundToolbox != null) {
                                CoreDataStorage.passedIntentData = foundToolbox
                                startActivity(Intent(globalContext, ToolboxDetail::class.java))
                            }
                        }
                    }
                }
                "news" -> {
                    // News is always refetched, with no cache check, before the id is searched.
                    DialogHelper.showProgressDialog()
                    CoreApi.getNews {
                        DialogHelper.hideProgressDialog()
                        val foundNews: News? = CoreDataStorage.news.find {
                            it._id == CoreDataStorage.deeplinkPush!!.id
                        }
                        if (foundNews != null) {
                            CoreDataStorage.passedIntentData = foundNews
                            startActivity(Intent(globalContext, NewsDetail::class.java))
                        }
                    }
                }
                "notification" -> {
                    // Any non-empty cache is searched without refetching, even when it lacks the
                    // id; only an empty cache triggers a fetch.
                    if ((CoreDataStorage.notifications.isNotEmpty())) {
                        val foundNotification: Notification? = CoreDataStorage.notifications.find {
                            it._id == CoreDataStorage.deeplinkPush!!.id
                        }
                        if (foundNotification != null) {
                            CoreDataStorage.passedIntentData = foundNotification
                            startActivity(Intent(globalContext, MessageDetail::class.java))
                        }
                    } else {
                        DialogHelper.showProgressDialog()
                        CoreApi.getAllNotifications {
                            DialogHelper.hideProgressDialog()
                            val foundNotification: Notification? = CoreDataStorage.notifications.find {
                                it._id == CoreDataStorage.deeplinkPush!!.id
                            }
                            if (foundNotification != null) {
                                CoreDataStorage.passedIntentData = foundNotification
                                startActivity(Intent(globalContext, MessageDetail::class.java))
                            }
                        }
                    }
                }
                "document_request" -> {
                    DialogHelper.showProgressDialog()
                    // No list lookup here. The document type is fetched by the push id, and the
                    // result is passed straight to the upload screen.
                    CoreApi.getDocumentType(CoreDataStorage.deeplinkPush!!.id) { result ->
                        DialogHelper.hideProgressDialog()

                        CoreDataStorage.passedIntentData = result
                        globalContext.startActivity(Intent(globalContext, DocumentUploadScreen::class.java))
                    }
                }
            }
        }
    }

    /**
     * Only the menu entry whose destination is the message overview gets a badge. A count above
     * zero shows or updates it; zero or below removes it. This is public so it can be called again
     * after notificationBadge changes.
     */
    public fun setupBadgeIfNeeded() {
        for (i: Int in menuItems.indices) {
            val item: MenuItem = menuItems[i]

            if (item.destination == R.id.messageOverview) {

                if (CoreDataStorage.notificationBadge > 0) {
                    setBadgeAt(i)
                } else {
                    removeBadgeAt(i)
                }
            }
        }
    }

    private fun setBadgeAt(index: Int) {
        // The bottom bar's first child is its menu view, and the item views inside it follow menu
        // order, so index must be a menuItems index.
        val menuView: ViewGroup = findViewById<BottomNavigationView>(R.id.navigation).getChildAt(0) as BottomNavigationMenuView
        val itemView: BottomNavigationItemView = menuView.getChildAt(index) as BottomNavigationItemView
        // An item view with exactly two children has no badge yet; a third child means a badge was
        // already added, so repeat calls do not stack badges; the count text is set on every call.
        if (itemView.childCount == 2) {
            val badge: View = LayoutInflater.from(this@Dashboard).inflate(R.layout.bottombar_badge, findViewById<BottomNavigationView>(R.id.navigation), false)
            itemView.addView(badge)
        }
        itemView.findViewById<TextView>(R.id.badge).text = CoreDataStorage.notificationBadge.toString()
    }

    public fun removeBadgeAt(index: Int) {
        val menuView: ViewGroup = findViewById<BottomNavigationView>(R.id.navigation).getChildAt(0) as BottomNavigationMenuView
        val itemView: BottomNavigationItemView = menuView.getChildAt(index) as BottomNavigationItemView
        // Two or fewer children means no badge is present. Otherwise the last child is removed,
        // which is the badge view that setBadgeAt appended.
        if (itemView.childCount <= 2) return
        itemView.removeViewAt(itemView.childCount - 1)
    }

    /**
     * The current fragment gets first chance at the up button. backPressHandled is null only when
     * fragmentContext does not implement OnBackPressedInterface. If it does, its returned value is
     * not checked and the activity does nothing more.
     */
    override fun onOptionsItemSelected(item: android.view.MenuItem): Boolean {
        when(item.itemId) {
            android.R.id.home -> {
                val onBackPressedListener = fragmentContext as? OnBackPressedInterface
                val backPressHandled = onBackPressedListener?.onBackPressed()
                if (backPressHandled == null) {
                    onBackPressed()
                }
            }
        }

        return false
    }

    /**
     * Same delegation as the up button. When no fragment takes the press, the navigation stack is
     * popped, and the activity default runs only when there is nothing left to pop.
     */
    override fun onBackPressed() {
        val onBackPressedListener = fragmentContext as? OnBackPressedInterface
        val backPressHandled = onBackPressedListener?.onBackPressed()
        if (backPressHandled == null) {
            if (!navController.popBackStack()) {
                super.onBackPressed()
            }
        }
    }

    override fun onResume() {
        super.onResume()

        // The toolbar is set up again on every resume, and the built-in title is cleared so only
        // the logo or custom_title views show text.
        setupToolbar(findViewById<Toolbar>(R.id.toolbar))
        setTitle("")
    }
}
