/*
 * Hosts the partner dashboard: a navigation drawer around a fragment container, built only after
 * the user's role data loads. onCreate calls init, which registers for EventBus logout events and
 * calls getMyRoleData. That method observes the view model's role request, drives the
 * ContentLoadingView's progress and error states, and on success saves the role and calls setValue
 * to set feature flags, wire the drawer and show HomeFragment. Every role response, success or
 * error, is followed by an app-version check that may show an update dialog. The retry callback
 * and swipe-to-refresh both re-enter getMyRoleData.
 */
package study.pedagogy.partner.dashboard

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.text.TextUtils
import android.view.Gravity
import android.view.Menu
import android.view.MenuItem
import android.view.View
import androidx.activity.viewModels
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentTransaction
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.bumptech.glide.Glide
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import kotlinx.android.synthetic.main.activity_dashboard.*
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import study.pedagogy.partner.BaseActivity
import study.pedagogy.partner.PartnerApplication
import study.pedagogy.partner.R
import study.pedagogy.partner.analytics.AnalyticsUtil
import study.pedagogy.partner.api.ApiResponse
import study.pedagogy.partner.api.ErrorHandler
import study.pedagogy.partner.api.model.AppVersionCheckRes
import study.pedagogy.partner.api.model.AppVersionInfo
import study.pedagogy.partner.api.model.MyRoleRes
import study.pedagogy.partner.createtest.SelectCourseActivity
import study.pedagogy.partner.dashboard.viewmodel.DashboardViewModel
import study.pedagogy.partner.eventbus.LogoutUserEvent
import study.pedagogy.partner.home.HomeFragment
import study.pedagogy.partner.liveclassroom.LiveClassTopicListActivity
import study.pedagogy.partner.notification.NotificationListActivity
import study.pedagogy.partner.profile.ProfileFragment
import study.pedagogy.partner.util.ANALYTICS_DASHBOARD_LOAD
import study.pedagogy.partner.util.MyRoleUtils
import study.pedagogy.partner.util.SharedPreferenceUtil
import study.pedagogy.partner.util.Utils
import study.pedagogy.partner.util.gone
import study.pedagogy.partner.util.getAppVersionName
import study.pedagogy.partner.util.launchActivity
import study.pedagogy.partner.util.nullSafe
import study.pedagogy.partner.util.setVisibility
import study.pedagogy.partner.util.showToast
import study.pedagogy.partner.util.toggleMenu
import study.pedagogy.partner.widget.ContentLoadingView

class DashboardActivity : BaseActivity(), ContentLoadingView.RetryCallback {

    /**
     * Feature flags held on the class rather than an instance, so they keep the last values
     * setValue computed and can be read without an activity reference.
     */
    companion object {
        var isAllowedLiveClassFeature = false
        var showCreateTestButton = false
    }

    private var isAllowedNotificationFeature = false

    /**
     * The viewModels delegate creates the view model lazily on first use and scopes it to this
     * activity.
     */
    private val dashboardViewModel by viewModels<DashboardViewModel>()

    // Delay that lets the navigation drawer finish closing before navigating
    private val navDrawerCloseTime = 270L

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_dashboard)
        init()
    }

    fun init() {
        // EventBus throws if the same subscriber registers twice, so registration only happens
        // when it is not already registered.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this)
        }
        contentLoadingView.setContentView(drawerLayout)
        contentLoadingView.setRetryListener(this)
        getMyRoleData()
    }

    fun showImgNav(visible: Boolean) {
        // INVISIBLE rather than GONE keeps the icon's space in the layout, so neighbouring views
        // do not shift when it is hidden.
        if (visible) {
            imgNav.visibility = View.VISIBLE
        } else {
            imgNav.visibility = View.INVISIBLE
        }
    }

    fun setValue(isSwipeToRefresh: Boolean) {
        // Recomputed on every successful role load, so a refresh can show or hide drawer items.
        showCreateTestButton = MyRoleUtils.isAllowFeatureCourseWiseOrAllCourse("createTest")
        isAllowedLiveClassFeature = MyRoleUtils.isAllowFeatureCourseWiseOrAllCourse("liveClass")
        isAllowedNotificationFeature = MyRoleUtils.isAllowFeatureCourseWiseOrAllCourse("appNotification")
        observeData()
        setNavigationView()
        // The close icon and the nav image go to onClick, while the drawer entries and the user
        // header share onNavigationItemClick.
        iv_close_menu.setOnClickListener(this)
        imgNav.setOnClickListener(this)
        linUserInfo.setOnClickListener(onNavigationItemClick)
        navHome.setOnClickListener(onNavigationItemClick)
        navCreateTest.setOnClickListener(onNavigationItemClick)
        navLiveClassRoom.setOnClickListener(onNavigationItemClick)
        navNotification.setOnClickListener(onNavigationItemClick)
        // A refresh reloads courses only when HomeFragment is the top fragment; otherwise it does
        // nothing. The first load replaces the container with a new HomeFragment, with no
        // transition.
        if (isSwipeToRefresh) {
            supportFragmentManager.fragments.lastOrNull()?.let {
                if (it is HomeFragment) {
                    it.getCourses(false)
                }
            }
        } else {
            pushFragment(HomeFragment.newInstance(), false)
        }
        AnalyticsUtil.logEvent(ANALYTICS_DASHBOARD_LOAD)
    }

    private fun observeData() {
        SharedPreferenceUtil.brandInfoLiveData.observe(this) {
            Glide.with(this).load(it?.imageUrl).error(R.drawable.placeholder_grey)
                .placeholder(R.drawable.placeholder_grey).into(imgPartnerSlidingMenu)
        }
    }

    private fun setNavigationView() {
        // When accountInformation is null, the name and photo are left as they are.
        SharedPreferenceUtil.getLoginData().accountInformation?.let {
            txtPartnerName.text = it.firstname.nullSafe() + " " + it.lastname.nullSafe()
            Glide.with(this).load(it.photoUrl).into(imgProfile)
        }
        // Without partner course-list access, every optional entry is hidden, including
        // navUploadContent, which the other branch leaves untouched.
        if (MyRoleUtils.isAllowPartnerCourseList()) {
            navCreateTest.setVisibility(showCreateTestButton)
            navLiveClassRoom.setVisibility(isAllowedLiveClassFeature)
            navNotification.setVisibility(isAllowedNotificationFeature)
        } else {
            navCreateTest.gone()
            navUploadContent.gone()
            navLiveClassRoom.gone()
            navNotification.gone()
        }
        txtAppVersion.setText("v" + getAppVersionName())
    }

    /**
     * replace drops the current fragment from R.id.container. Transitions are on by default and
     * are turned off only for the first HomeFragment.
     */
    private fun pushFragment(fragment: Fragment, isAnimate: Boolean = true) {
        supportFragmentManager.beginTransaction().apply {
            replace(R.id.container, fragment)
            if (isAnimate) {
                setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN)
            }
        }.commit()
    }

    /**
     * The toolbar's home button opens or closes the drawer instead of navigating up.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            android.R.id.home -> {
                drawerLayout.toggleMenu()
                return true
            }
        }
        return super.onOptionsItemSelected(item)
    }

    /**
     * Returning true with nothing inflated still counts the options menu as created, so it is
     * shown empty.
     */
    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        return true
    }

    /**
     * Handles the views wired to this activity directly: the close icon and the nav image only
     * toggle the drawer.
     */
    override fun onClick(view: View?) {
        when (view?.id) {
            R.id.iv_close_menu,
            R.id.imgNav -> drawerLayout.toggleMenu()
            R.id.navCreateTest -> {
                drawerLayout.toggleMenu()
                // Waits navDrawerCloseTime, so the drawer finishes closing before the new screen
                // opens.
                Handler(Looper.getMainLooper()).postDelayed({
                    launchActivity<SelectCourseActivity>()
                }, navDrawerCloseTime)
            }
        }
    }

    /**
     * Closes the drawer first, then either starts an activity after navDrawerCloseTime or picks a
     * fragment to push at the end.
     */
    private val onNavigationItemClick = View.OnClickListener { view ->
        drawerLayout.toggleMenu()
        var fragment: Fragment? = null
        when (view?.id) {
            R.id.navHome -> {
                // A new fragment is chosen only when the top fragment is of another type. Tapping
                // Home while on Home, or having no fragment at all, pushes nothing.
                supportFragmentManager.fragments.lastOrNull()?.let {
                    if (it !is HomeFragment) {
                        fragment = HomeFragment.newInstance()
                    }
                }
            }
            R.id.navCreateTest -> {
                Handler(Looper.getMainLooper()).postDelayed({
                    launchActivity<SelectCourseActivity>()
                }, navDrawerCloseTime)
            }
            R.id.linUserInfo -> {
                supportFragmentManager.fragments.lastOrNull()?.let {
                    if (it !is ProfileFragment) {
                        fragment = ProfileFragment()
                    }
                }
            }
            R.id.navLiveClassRoom -> {
                Handler(Looper.getMainLooper()).postDelayed({
                    launchActivity<LiveClassTopicListActivity>()
                }, navDrawerCloseTime)
            }
            R.id.navNotification -> {
                Handler(Looper.getMainLooper()).postDelayed({
                    launchActivity<NotificationListActivity>()
                }, navDrawerCloseTime)
            }
        }
        // The fragment swap is delayed by the same drawer-close time and uses the default open
        // transition.
        fragment?.let {
            Handler(Looper.getMainLooper()).postDelayed({
                pushFragment(it)
            }, navDrawerCloseTime)
        }
    }

    private fun closeMenu() {
        drawerLayout.closeDrawer(Gravity.START)
    }

    override fun onRetry() {
        getMyRoleData()
    }

    private fun checkVersionUpdateDialog(appVersionInfo: AppVersionInfo?) {
        // Without version info or a download URL there is nothing to offer, so no dialog appears.
        if (appVersionInfo == null) {
            return
        }
        if (TextUtils.isEmpty(appVersionInfo.latestappurl)) {
            return
        }
        val dialog = MaterialAlertDialogBuilder(this).apply {
            setTitle(getString(R.string.app_name))
            setMessage(appVersionInfo.updateMessage)
            // A null listener is set here and replaced after show() below, so tapping OK opens the
            // link without dismissing the dialog.
            setPositiveButton(getString(R.string.btnOk), null)
            // Versions below the minimum supported one cannot dismiss the update prompt
            if (PartnerApplication.appVersionCode < appVersionInfo.minimumsupportedversion.nullSafe()) {
                setCancelable(false)
            } else {
                setNegativeButton(getString(R.string.btnLater)) { _, _ -> }
            }
        }.create()
        dialog.show()
        // getButton only returns the button once the dialog is shown, which is why this listener
        // is attached after show().
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener {
            try {
                val intent = Intent(Intent.ACTION_VIEW, Uri.parse(appVersionInfo.latestappurl))
                // resolveActivity checks that some app can open the URL before starting it; any
                // exception while parsing or launching is only printed.
                if (intent.resolveActivity(packageManager) != null) {
                    startActivity(intent)
                } else {
                    showToast(getString(R.string.msg_no_browser_available))
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    /**
     * isSwipeToRefresh is true when called from pull-to-refresh; it routes progress and errors to
     * the home refresh spinner instead of the loading view.
     */
    fun getMyRoleData(isSwipeToRefresh: Boolean = false) {
        // When offline, the error is shown in the loading view (a swipe refresh only stops its
        // spinner), and its retry calls this method again through onRetry.
        if (!Utils.isOnLine(this)) {
            if (isSwipeToRefresh) return stopHomeRefresh(getString(R.string.error_msg_no_internet_connection))
            contentLoadingView.showError(getString(R.string.error_msg_no_internet_connection))
            return
        }
        // Each call observes the LiveData the view model returns, handling its Loading, Success
        // and Error states in turn.
        dashboardViewModel.getMyRoleData().observe(this) {
            when (it) {
                is ApiResponse.Loading -> {
                    if (!isSwipeToRefresh) {
                        contentLoadingView.showProgress(true)
                    }
                }
                is ApiResponse.Success -> {
                    contentLoadingView.hideProgress()
                    val myRoleRes = it.data as MyRoleRes
                    // Role data is saved before setValue runs, so the feature flags are derived
                    // after the new role is stored. An unsuccessful response builds no UI.
                    if (isSuccess(myRoleRes)) {
                        SharedPreferenceUtil.saveMyRoleData(myRoleRes.myRole)
                        setValue(isSwipeToRefresh)
                    } else if (isSwipeToRefresh) {
                        stopHomeRefresh(null)
                    }
                    // The update check runs after every role response, whether it succeeded or
                    // failed.
                    checkAppUpdateIsAvailable()
                }
                is ApiResponse.Error -> {
                    contentLoadingView.hideProgress()
                    val errorMsg = ErrorHandler.getErrorMessage(this, it.exception)
                    if (isSwipeToRefresh) stopHomeRefresh(errorMsg) else contentLoadingView.showError(errorMsg)
                    checkAppUpdateIsAvailable()
                }
            }
        }
    }

    // A failed pull-to-refresh keeps the content on screen: it tells why and stops the spinner.
    private fun stopHomeRefresh(message: String?) {
        message?.let { showToast(it) }
        (supportFragmentManager.fragments.lastOrNull() as? HomeFragment)?.view
            ?.findViewById<SwipeRefreshLayout>(R.id.swipeToRefreshView)?.isRefreshing = false
    }

    private fun checkAppUpdateIsAvailable() {
        // Offline, the check is skipped silently. Loading and errors are ignored, so only a
        // successful response can show the dialog.
        if (!Utils.isOnLine(this)) {
            return
        }
        dashboardViewModel.checkAppUpdateIsAvailable().observe(this) {
            when (it) {
                is ApiResponse.Loading -> {
                }
                is ApiResponse.Success -> {
                    val appVersionCheckRes = it.data as AppVersionCheckRes
                    if (isSuccess(appVersionCheckRes, false)) {
                        // The response's own message replaces the version info's updateMessage
                        // before the dialog shows it.
                        appVersionCheckRes.appVersionInfo?.updateMessage = appVersionCheckRes.responseMessage
                        checkVersionUpdateDialog(appVersionCheckRes.appVersionInfo)
                    }
                }
                is ApiResponse.Error -> {
                }
            }
        }
    }

    /**
     * Delivered on the main thread, so the logout redirect can touch UI and start activities.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun logoutUser(logoutUserEvent: LogoutUserEvent) {
        logoutUserNRedirectToLoginScreen()
    }

    override fun onDestroy() {
        // Unregistering keeps the bus from holding and calling this destroyed activity.
        EventBus.getDefault().unregister(this)
        super.onDestroy()
    }
}
