/*
 * Displays the signed-in user's profile and handles its buttons. Once the view exists, init sets
 * up the host toolbar and fills the photo, name, email and phone from stored login data. It also
 * makes the fragment the click listener for all three buttons. onClick sends sign-out to a
 * confirmation dialog, whose listener asks the host BaseActivity to log out and redirect to the
 * login screen.
 */
package study.pedagogy.partner.profile

import android.content.DialogInterface
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import com.bumptech.glide.Glide
import com.google.android.material.appbar.MaterialToolbar
import kotlinx.android.synthetic.main.fragment_profile.*
import study.pedagogy.partner.BaseActivity
import study.pedagogy.partner.BaseFragment
import study.pedagogy.partner.R
import study.pedagogy.partner.util.CommonDialogs
import study.pedagogy.partner.util.SharedPreferenceUtil
import study.pedagogy.partner.util.gone
import study.pedagogy.partner.util.nullSafe
import study.pedagogy.partner.util.visible

class ProfileFragment : BaseFragment() {

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_profile, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Called here rather than in onCreateView because the synthetic view references resolve
        // through the fragment's view, which only exists from this point.
        init()

    }

    fun init() {
        setUpToolBar()
        setUserData()
        btnSignout.setOnClickListener(this)
        btnEditProfile.setOnClickListener(this)
        btnChangePassword.setOnClickListener(this)
    }

    /**
     * Casts the host to AppCompatActivity and needs a toolbar view in its layout. The title and
     * icon are set after setSupportActionBar, so supportActionBar refers to that toolbar.
     */
    private fun setUpToolBar() {
        (activity as AppCompatActivity).apply {
            setSupportActionBar(findViewById<MaterialToolbar>(R.id.toolbar))
            supportActionBar?.title = "My Profile"
            supportActionBar?.setDisplayHomeAsUpEnabled(true)
            supportActionBar?.setHomeAsUpIndicator(R.drawable.ic_menu)
        }

    }

    private fun setUserData() {
        // With no stored account information it returns before touching any view, so all views
        // keep their layout defaults.
        val accountInformation = SharedPreferenceUtil.getLoginData().accountInformation ?: return
        Glide.with(this).load(accountInformation.photoUrl)
            .into(imgProfile)
        txtUserName.text = accountInformation.firstname.nullSafe() + "  " + accountInformation.lastname.nullSafe()
        // TextUtils.isEmpty is true for both null and an empty string. Each branch sets visibility
        // explicitly, so a row hidden earlier is shown again.
        if (TextUtils.isEmpty(accountInformation.email))
            txtEmail.gone()
        else {
            txtEmail.visible()
            txtEmail.text = accountInformation.email
        }

        if (TextUtils.isEmpty(accountInformation.mobilenumber))
            txtPhoneNo.gone()
        else {
            txtPhoneNo.visible()
            txtPhoneNo.text = accountInformation.mobilenumber
        }
    }

    override fun onClick(view: View?) {
        when (view?.id) {
            R.id.btnEditProfile -> {

            }
            R.id.btnChangePassword -> {

            }
            R.id.btnSignout -> {
                showLogoutAlert()
            }
        }
    }

    private fun showLogoutAlert() {
        // The listener logs out only when the host is a BaseActivity; with any other host it does
        // nothing.
        CommonDialogs.showTwoButtonAlertDialog(requireContext(),
            getString(R.string.msg_logout),
            getString(R.string.btnYes),
            getString(R.string.btnNo),
            { _: DialogInterface?, _: Int ->
                if (activity is BaseActivity) {
                    (activity as BaseActivity).logoutUserNRedirectToLoginScreen()
                }
            }
        )
    }
}
