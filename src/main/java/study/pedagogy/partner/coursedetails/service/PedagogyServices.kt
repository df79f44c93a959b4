/*
 * Runs a foreground Android service that uploads one local video file to a URL passed in the start
 * intent, then reports the matching content item as uploaded to the server. onStartCommand reads
 * the extras, shows a notification through startForeground, wraps the file in a streaming request
 * body and hands it to uploadVideo. uploadVideo sends the file and the status update in one
 * coroutine on the main dispatcher, and posts the updated item on the default EventBus if the
 * update succeeds. That coroutine's scope hangs off one job that onDestroy cancels, so destroying
 * the service stops any upload still running.
 */
package study.pedagogy.partner.coursedetails.service

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.app.Service
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.net.Uri
import android.os.Build
import android.os.IBinder
import android.text.TextUtils
import android.util.Log
import java.io.File
import java.io.IOException
import kotlinx.coroutines.CompletableJob
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.RequestBody
import okhttp3.RequestBody.Companion.asRequestBody
import org.greenrobot.eventbus.EventBus
import study.pedagogy.partner.R
import study.pedagogy.partner.api.ApiClient
import study.pedagogy.partner.api.model.CreateVideoObj
import study.pedagogy.partner.coursedetails.coursecontent.UploadAllContentActivity

class PedagogyServices() : Service() {

    /**
     * A SupervisorJob keeps one failed child coroutine from cancelling the scope for uploads
     * started later.
     */
    private val job: CompletableJob = SupervisorJob()
    private val scope = CoroutineScope(Dispatchers.Main + job)
    val notificationChannelId = "UPLOAD SERVICE CHANNEL"
    /**
     * Set from each start's intent before createNotification reads it for the title.
     */
    var path: String = ""
    var createVideoObj: CreateVideoObj? = null
    /**
     * Assigned only on API 26 and above, inside createNotification.
     */
    lateinit var notificationManager: NotificationManager
    lateinit var builder: Notification.Builder
    override fun onCreate() {
        super.onCreate()
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        super.onStartCommand(intent, flags, startId)

        val bundle = intent?.extras
        // With no extras the start only logs and still returns START_STICKY, without entering the
        // foreground.
        if (bundle == null) {
            Log.d("Service", "null")
        } else {
            Log.d("Service", "not null")
            val vimeoUrl = bundle.get("vimeo_url") as String?
            path = bundle.get("video_path") as String
            createVideoObj = intent.getParcelableExtra("contentObj")
            val notification = createNotification()
            // Every start uses notification id 1, so a later start replaces the earlier
            // notification.
            startForeground(1, notification)

            var requestBody: RequestBody? = null
            // Nothing is uploaded unless both the URL and the path are non-empty.
            if (!TextUtils.isEmpty(vimeoUrl) && !TextUtils.isEmpty(path)) {
                // Parsing and converting back to a string leaves the path unchanged, so it is used
                // as a plain file path.
                val file = File(Uri.parse(path).toString())
                try {
                    // The body streams the file while the upload call sends it, off the main
                    // thread; a missing or unreadable file makes that call fail.
                    requestBody = file.asRequestBody("application/octet-stream".toMediaTypeOrNull())
                } catch (e: IOException) {
                    e.printStackTrace()
                }
                // requestBody stays null if building it threw.
                uploadVideo(vimeoUrl, requestBody)
            }
        }
        return START_STICKY
    }

    private fun createNotification(): Notification {

        // For example, "/videos/lesson1.mp4" gives "lesson1.mp4" and then "lesson1". A name
        // without a dot is kept whole.
        val title = path.substringAfterLast("/").substringBeforeLast(".")
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            notificationManager = getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
            val notificationChannel = NotificationChannel(
                notificationChannelId,
                "Upload Service notifications channel",
                NotificationManager.IMPORTANCE_HIGH
            )
            notificationChannel.description = "Uploading your Content..."
            notificationChannel.enableLights(true)
            notificationChannel.lightColor = Color.RED
            notificationChannel.enableVibration(true)
            // Creating a channel whose id already exists does not add a second channel, so
            // repeated starts are harmless here.
            notificationManager.createNotificationChannel(notificationChannel)
        }
        // Tapping the notification opens UploadAllContentActivity.
        val pendingIntent: PendingIntent = Intent(this, UploadAllContentActivity::class.java).let { notificationIntent ->
            PendingIntent.getActivity(this, 0, notificationIntent, 0)
        }

        // On API 26 and above a notification must name a channel, which is why the channel id is
        // passed here.
        builder = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            Notification.Builder(this,notificationChannelId)
        } else {
            Notification.Builder(this)
        }
        return builder
            .setContentTitle(title)
            .setContentText("Uploading your Content...")
            .setContentIntent(pendingIntent)
            .setSmallIcon(R.drawable.logo_more)
            .setTicker("")
            .setPriority(Notification.PRIORITY_HIGH)
            .build()
    }

    fun uploadVideo(url: String?, requestBody: RequestBody?) {
        // This start's own item: a later start replaces the field while this upload still runs.
        val createVideoObj = createVideoObj
        scope.launch {
            try {
            ApiClient.apiInterface.uploadBinaryFile(
                url = url,
                body = requestBody
            )
            // The status is set before updateContent, so the server receives the item already
            // marked as uploaded.
            createVideoObj?.status = "UPLOAD_SUCCESS"
            val updated = ApiClient.apiInterface.updateContent(createVideoObj)
            if (updated.isSuccess) {
                Log.d("Service==","Done")
                // Subscribers receive the same createVideoObj instance whose status was just set.
                EventBus.getDefault().post(createVideoObj)

            }
            } catch (e: Exception) { e.printStackTrace() }
            // This runs after success and after any exception caught above. It removes the
            // notification but does not stop the service.
            stopForeground(true)
        }
    }


    override fun onDestroy() {
        super.onDestroy()
        // Cancelling the job cancels every coroutine launched in scope, including unfinished
        // uploads.
        job.cancel()
    }
    override fun onBind(intent: Intent): IBinder {
        TODO("Not yet implemented")
    }

}
