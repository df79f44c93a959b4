package study.pedagogy.partner

import android.content.Context
import android.os.Looper
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.ListView
import androidx.test.platform.app.InstrumentationRegistry
import androidx.test.runner.lifecycle.ActivityLifecycleMonitorRegistry
import androidx.test.runner.lifecycle.Stage
import java.time.Duration
import org.robolectric.RuntimeEnvironment
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Before
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.util.ReflectionHelpers
import stubserver.StubServer
import study.pedagogy.partner.api.ApiClient
import study.pedagogy.partner.util.MyRoleUtils
import study.pedagogy.partner.util.SharedPreferenceUtil
import study.pedagogy.partner.util.initBaseUrl
import study.pedagogy.partner.util.set

const val TEACHER_EMAIL = "teacher@pedagogy.test"
const val TEACHER_PASSWORD = "Teach@123"

/** Runs each test against a fresh stub API server on this machine, with the app's settings pointed at it. */
@RunWith(RobolectricTestRunner::class)
abstract class AppTest {
    lateinit var server: StubServer
    val context: Context get() = RuntimeEnvironment.getApplication()

    @Before
    fun startServer() {
        // Each test is a fresh start of the app: its in-memory copies of stored data start empty, like its settings.
        SharedPreferenceUtil.brandInfoLiveData.value = null
        MyRoleUtils.myRoleLiveData.value = null
        server = StubServer.start(0)
        SharedPreferenceUtil.myPref["oembedUrl"] = server.url() + "/oembed"
        useBaseUrl(server.baseUrl())
    }

    @After
    fun stopServer() {
        closeScreens()
        server.stop()
    }

    /** Points the app's "baseUrl" setting, and its API client, at [url]. */
    fun useBaseUrl(url: String) {
        SharedPreferenceUtil.myPref["baseUrl"] = url
        initBaseUrl()
        ApiClient.init(context)
    }

    /**
     * Closes every screen still open, as leaving the app does, and gives their pending loads LiveData's 5 s to be
     * cancelled. Else they go on handing results to their observers, starting calls and taking logout events with
     * the server and settings of what comes next (the next test, or a restarted server that no longer knows their
     * tokens: a refresh refused there logs out every open dashboard).
     */
    fun closeScreens() {
        val instrumentation = InstrumentationRegistry.getInstrumentation()
        val monitor = ActivityLifecycleMonitorRegistry.getInstance()
        Stage.values().filter { it != Stage.PRE_ON_CREATE && it != Stage.DESTROYED }
            .flatMap { stage -> monitor.getActivitiesInStage(stage).map { it to stage } }
            .forEach { (activity, stage) ->
                if (stage == Stage.RESUMED) instrumentation.callActivityOnPause(activity)
                if (stage in listOf(Stage.RESUMED, Stage.PAUSED, Stage.STARTED)) instrumentation.callActivityOnStop(activity)
                instrumentation.callActivityOnDestroy(activity)
            }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6))
    }

    /** Stores the teacher's login the way the login screen does. */
    fun signIn() = runBlocking {
        SharedPreferenceUtil.saveLoginData(
            ApiClient.apiInterface.loginWithEmail(email = TEACHER_EMAIL, password = TEACHER_PASSWORD)
        )
    }

    /** Closes the screens, then restarts the stub server on the same port with its data file changed by [edit] (issued tokens are lost). */
    fun restartServer(edit: (String) -> String = { it }) {
        closeScreens()
        val port = server.port()
        server.stop()
        val data = java.io.File.createTempFile("data", ".json").apply { deleteOnExit() }
        data.writeText(edit(StubServer.defaultDataFile().toFile().readText()))
        server = StubServer.start(port, data.toPath())
    }

    /** The texts of the activity's shown TextViews (a TextView without text gives its hint). */
    fun screenTexts(activity: android.app.Activity): List<String> {
        fun of(v: android.view.View): List<String> = when {
            !v.isShown -> emptyList()
            v is android.view.ViewGroup -> (0 until v.childCount).flatMap { of(v.getChildAt(it)) }
            v is android.widget.TextView -> listOf(v.text.ifEmpty { v.hint ?: "" }.toString())
            else -> emptyList()
        }
        return of(activity.window.decorView)
    }

    /** Runs the main looper until [done] holds (the app's calls run on IO threads). */
    fun waitUntil(timeoutMs: Long = 10000, done: () -> Boolean) {
        val end = System.currentTimeMillis() + timeoutMs
        while (true) {
            shadowOf(Looper.getMainLooper()).idle()
            if (done()) return
            check(System.currentTimeMillis() < end) { "timed out" }
            Thread.sleep(10)
        }
    }
}

/** Taps the item titled [title] of the popup menu shown last (Robolectric has no shadow for androidx's PopupMenu). */
fun clickPopupItem(title: String) {
    shadowOf(Looper.getMainLooper()).idle()
    val global = Class.forName("android.view.WindowManagerGlobal").getMethod("getInstance").invoke(null)
    val list = ReflectionHelpers.getField<List<View>>(global, "mViews").asReversed().firstNotNullOf { it.listView() }
    list.performItemClick(null, (0 until list.adapter.count).first { (list.adapter.getItem(it) as MenuItem).title.toString() == title }, 0)
    shadowOf(Looper.getMainLooper()).idle()
}

private fun View.listView(): ListView? = when (this) {
    is ListView -> this
    is ViewGroup -> (0 until childCount).firstNotNullOfOrNull { getChildAt(it).listView() }
    else -> null
}
