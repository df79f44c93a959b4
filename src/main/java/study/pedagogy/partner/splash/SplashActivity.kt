/*
 * Routes the user away from the splash layout to the next screen. onCreate sets the layout and
 * calls init, which schedules a one-second delayed task on the main thread; that task opens the
 * dashboard or the login activity depending on the stored login flag, then finishes this activity.
 * A separate role-data path first checks for a network connection and then observes the view
 * model's result. On an accepted response it stores the role and opens the dashboard; on an error
 * it shows a toast.
 */
package study.pedagogy.partner.splash

import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import androidx.activity.viewModels
import study.pedagogy.partner.BaseActivity
import study.pedagogy.partner.R
import study.pedagogy.partner.api.ApiResponse
import study.pedagogy.partner.api.ErrorHandler
import study.pedagogy.partner.api.model.MyRoleRes
import study.pedagogy.partner.dashboard.DashboardActivity
import study.pedagogy.partner.dashboard.viewmodel.SplashViewModel
import study.pedagogy.partner.login.LoginActivity
import study.pedagogy.partner.util.SharedPreferenceUtil
import study.pedagogy.partner.util.Utils
import study.pedagogy.partner.util.showToast

class SplashActivity : BaseActivity() {

    private val splashViewModel: SplashViewModel by viewModels()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_splash)
        init()
    }

    private fun init() {
        nextScreen()
    }

    /* After a short delay, opens the dashboard for logged-in users, otherwise the login screen */
    private fun nextScreen() {
        // The handler is bound to the main looper, so the block runs on the UI thread after 1000
        // ms.
        Handler(Looper.getMainLooper()).postDelayed({
            if (SharedPreferenceUtil.isUserLoggedIn()) {
                val intent = Intent(this, DashboardActivity::class.java)
                startActivity(intent)
            } else {
                val intent = Intent(this, LoginActivity::class.java)
                startActivity(intent)
            }
            // finish runs after either branch so that Back from the next screen does not return to
            // the splash.
            finish()
        }, 1000)
    }

    private fun getMyRoleData() {
        // When offline, only a toast is shown and no request is made, so this path never
        // navigates.
        if (!Utils.isOnLine(this)){
            showToast(this, getString(R.string.error_msg_no_internet_connection))
            return
        }

        splashViewModel.getMyRoleData().observe(this) { resource ->
            if (resource == null || resource is ApiResponse.Loading) return@observe
            when (resource) {
                is ApiResponse.Success -> {
                    // The cast expects the Success payload to be a MyRoleRes; any other type
                    // throws ClassCastException.
                    val data = resource.data as MyRoleRes
                    // If isSuccess rejects the response, nothing is saved or opened and the user
                    // stays on this screen.
                    if (isSuccess(data)) {
                        SharedPreferenceUtil.saveMyRoleData(data.myRole)
                        val intent = Intent(this, DashboardActivity::class.java)
                        startActivity(intent)
                        finish()
                    }
                }
                is ApiResponse.Error -> {
                    showToast(this, ErrorHandler.getErrorMessage(this, resource.exception))
                }
            }
        }
    }
}
