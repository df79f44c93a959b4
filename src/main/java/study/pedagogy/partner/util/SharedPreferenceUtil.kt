/*
 * Stores app state in the default SharedPreferences, mostly as Gson JSON strings: login data,
 * token, institute id, brand info and role data. Call init first, because myPref is lateinit and
 * any earlier access throws. Brand info is mirrored into a lazily created LiveData. That LiveData
 * is seeded from the stored JSON on first read, updated by saveBrandInfo and set to null by
 * clearPreferenceOnLogout. Saving a role also pushes it into MyRoleUtils.myRoleLiveData.
 */
package study.pedagogy.partner.util

import android.content.Context
import android.content.SharedPreferences
import android.text.TextUtils
import androidx.lifecycle.MutableLiveData
import androidx.preference.PreferenceManager
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import study.pedagogy.partner.api.model.BrandInfoRes
import study.pedagogy.partner.api.model.LoginModel
import study.pedagogy.partner.api.model.MyRole

object SharedPreferenceUtil {
    private fun Context.defaultPrefs(): SharedPreferences =
        PreferenceManager.getDefaultSharedPreferences(this)

    lateinit var myPref: SharedPreferences


    /**
     * Created on first read by calling getMyBrandInfo, so it must not be touched before init; with
     * nothing stored it starts with no value.
     */
    val brandInfoLiveData: MutableLiveData<BrandInfoRes> by lazy {
        getMyBrandInfo()
    }

    fun init(context: Context) {
        myPref = context.defaultPrefs()
    }


    /**
     * An empty list clears everything in one edit; otherwise each unlisted key is removed in its
     * own edit, e.g. keys a, b, c with [b] removes a and c.
     */
    fun deleteAllPrefExcept(keysNotDelete: ArrayList<String> = ArrayList()) {
        if (keysNotDelete.isEmpty()) {
            myPref.edit().clear().apply()
        } else {
            myPref.all.iterator().forEach {
                if (!keysNotDelete.contains(it.key)) {
                    myPref.edit().run {
                        remove(it.key)
                        apply()
                        commit()
                    }
                }
            }
        }
    }

    fun deletePreference(key: String) {
        if (key.isNotEmpty()) {
            myPref.edit().run {
                remove(key)
                apply()
                commit()
            }
        }
    }

    fun saveObject(key: String, value: Any?) {
        myPref[key] = Gson().toJson(value)
    }

    fun getAccessToken(): String? {
        // No stored login data gives no token.
        val data = getObject("loginData", LoginModel::class.java) ?: return null
        // For tokenType "Bearer" and accessToken "xyz" this gives "Bearer xyz", the same form
        // saveLoginData writes under "accessToken".
        return data.tokenType + " " + data.accessToken
    }

    fun saveLoginData(loginModel: LoginModel) {
        myPref["loginData"] = Gson().toJson(loginModel)
        myPref["accessToken"] = "${loginModel.tokenType} ${loginModel.accessToken}"
        // TextUtils.isEmpty covers both null and "", so either case stores "-1".
        myPref["instituteId"] =
            if (!TextUtils.isEmpty(loginModel.instituteId))
                loginModel.instituteId
            else "-1"
    }

    fun getLoginData(): LoginModel {
        return Gson().fromJson(
            myPref.get("loginData", ""),
            LoginModel::class.java
        )
    }


    fun getMyBrandInfo(): MutableLiveData<BrandInfoRes> {
        val brandStr = myPref.get("brandInfo", "").nullSafe()
        if (TextUtils.isEmpty(brandStr)) {
            return MutableLiveData()
        }
        return MutableLiveData(
            Gson().fromJson<BrandInfoRes>(brandStr, object : TypeToken<BrandInfoRes>() {}.type)
        )
    }

    fun saveBrandInfo(brandInfoRes: BrandInfoRes) {
        myPref["brandInfo"] = Gson().toJson(brandInfoRes)
        // LiveData.setValue must run on the main thread, so this save must too.
        brandInfoLiveData.value = brandInfoRes
    }

    fun isUserLoggedIn(): Boolean {
        // Login state depends only on a non-empty "loginData" string, not on the token's content.
        return myPref.get("loginData", "").nullSafe().isNotEmpty()
    }

    fun saveMyRoleData(myRole: MyRole?) {
        // A null role is ignored, leaving the stored role and the LiveData unchanged.
        if (myRole != null) {
            myPref["myRoleData"] = Gson().toJson(myRole)
            MyRoleUtils.myRoleLiveData.value = myRole
        }
    }

    fun <T> getObject(key: String, className: Class<T>): T? {
        val data: String? = myPref[key, ""]

        // A missing key reads as "", which returns null instead of parsing.
        if (data.nullSafe().isNotEmpty()) {
            return Gson().fromJson(
                myPref[key, ""], className
            )
        }
        return null
    }

    fun clearPreferenceOnLogout(keysNotDelete: ArrayList<String> = ArrayList()) {
        deleteAllPrefExcept(keysNotDelete)
        // The LiveData is cleared even if "brandInfo" is among the kept keys.
        brandInfoLiveData.value = null
    }
}
