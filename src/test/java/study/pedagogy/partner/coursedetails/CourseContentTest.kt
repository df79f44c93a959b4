/*
 * Drives the course page and its content screens through Robolectric against the stub server: sign
 * in, open the dashboard, tap a course, select the Course Content tab, expand the tree, tap an
 * index to reach ContentListingActivity, and from there UploadAllContentActivity to add items.
 * Robolectric only records the activities a screen starts, so each one is built by hand from the
 * intent taken with nextStartedActivity. Checks read the visible texts of RecyclerView rows
 * through shown, row and titles, and the server's state is checked through ApiClient calls. The
 * course field has to be set by openCourse's caller before tapIndex or reopen use it.
 */
package study.pedagogy.partner.coursedetails

import android.Manifest
import android.app.Activity
import android.app.Application
import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.Filterable
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.tabs.TabLayout
import com.google.gson.Gson
import java.io.File
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import study.pedagogy.partner.AppTest
import study.pedagogy.partner.clickPopupItem
import study.pedagogy.partner.R
import study.pedagogy.partner.api.ApiClient
import study.pedagogy.partner.coursedetails.coursecontent.ContentListingActivity
import study.pedagogy.partner.coursedetails.coursecontent.UploadAllContentActivity
import study.pedagogy.partner.coursedetails.coursecontent.adapter.StudentListAdapter
import study.pedagogy.partner.coursedetails.service.PedagogyServices
import study.pedagogy.partner.dashboard.DashboardActivity
import study.pedagogy.partner.response.Content

/** The course page, its content tree, and one index's content: listing, removing and adding items. */
class CourseContentTest : AppTest() {

    @Test
    fun coursePageShowsTheTabsTheRoleAllows() {
        val course = openCourse("Physics - Class 11")
        // The header shows the course name that came with the dashboard tap.
        assertEquals("Physics - Class 11", course.findViewById<TextView>(R.id.txtMainHeader).text.toString())
        assertEquals(listOf("Tests", "Course Content", "Students", "Student Groups"), tabs(course))
        // The role gives no course-wise feature for the programme: only the content tab.
        val programme = Robolectric.buildActivity(CourseDetailsActivity::class.java,
            CourseDetailsActivity.getIntent(context, "prg-jee-2025", "JEE Programme 2025")).setup().get()
        // The programme page is built straight from its intent rather than reached from the
        // dashboard.
        assertEquals(listOf("Course Content"), tabs(programme))
    }

    @Test
    fun contentTreeShowsUnitsIndexesAndSubIndexesWithCounts() {
        val tree = contentTree(openCourse("Physics - Class 11"))
        // Top-level rows are the units; the first visible text of each row is its name.
        assertEquals(listOf("Mechanics", "Thermal Physics"), (0 until tree.childCount).map { shown(tree.getChildAt(it))[0] })
        expand(tree, "Mechanics")
        // Kinematics: its stand-in child holds one video and one PDF; Projectile Motion one YouTube link.
        assertEquals(listOf("Kinematics", "1", "0", "0", "1", "MCQ : ${questions("idx-phy-kin")}"), shown(row(tree, "Kinematics")!!))
        // Laws of Motion, another index under Mechanics, is already listed once Mechanics is open.
        assertTrue(row(tree, "Laws of Motion") != null)
        // Expanding an index opens its sub-indexes below it in the same RecyclerView.
        expand(tree, "Kinematics")
        // Unlike Kinematics, the sub-index row carries no MCQ label.
        assertEquals(listOf("Projectile Motion", "1", "0", "0"), shown(row(tree, "Projectile Motion")!!))
    }

    @Test
    fun contentTreeWithoutUnitsListsTheIndexesUnderAHiddenHeader() {
        val tree = contentTree(openCourse("Chemistry - Class 12"))
        // With no units, row 0 is a header showing no text, and the indexes themselves are the
        // top-level rows.
        assertEquals(listOf("", "Solutions", "Electrochemistry"), (0 until tree.childCount).map { shown(tree.getChildAt(it)).firstOrNull() ?: "" })
        // The header has zero height, so it holds position 0 without being seen.
        assertEquals(0, tree.getChildAt(0).height)
        expand(tree, "Solutions")
        assertTrue(row(tree, "Colligative Properties") != null)
    }

    @Test
    fun indexContentListsItemsByTypeAndRemovesAHostedVideo() {
        val listing = openIndex("Kinematics")
        val list = listing.findViewById<RecyclerView>(R.id.rvContentList)
        waitUntil { row(list, "Kinematics notes") != null }
        // Items come in the server's order; the row icon depends on the item type, a YouTube link
        // or a PDF.
        assertEquals(listOf("Introduction to Kinematics", "Kinematics notes"), titles(list))
        assertEquals(R.drawable.ic_youtube, icon(row(list, "Introduction to Kinematics")!!))
        assertEquals(R.drawable.ic_pdf, icon(row(list, "Kinematics notes")!!))
        // The list's filter keeps the rows whose title holds the query; an empty one brings all back.
        (list.adapter as Filterable).filter.filter("NOTES")
        // Filter runs its filtering off the main thread and posts the results back, so the new
        // rows only show once the looper has run.
        waitUntil { titles(list) == listOf("Kinematics notes") }
        (list.adapter as Filterable).filter.filter("")
        waitUntil { titles(list) == listOf("Introduction to Kinematics", "Kinematics notes") }

        // Opens the row's overflow popup; clickPopupItem then finds its ListView among the window
        // manager's views.
        row(list, "Introduction to Kinematics")!!.findViewById<View>(R.id.iv_more).performClick()
        clickPopupItem("Remove")
        val ask = ShadowDialog.getLatestDialog() as AlertDialog
        assertEquals("Are you sure you want to remove this content?", ask.findViewById<TextView>(android.R.id.message)!!.text.toString())
        // Confirming sends the delete; the row leaves the list only after the server has answered.
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        waitUntil { titles(list) == listOf("Kinematics notes") }
        // Gone on the server: from the index, and the hosted video itself.
        assertEquals(0, videoCount("idx-phy-kin-0"))
        // Deleting the same hosted video again is expected to fail, as the server no longer has
        // it.
        assertFalse(runBlocking { ApiClient.apiInterface.deleteVimeoVideo("cnt-phy-kin-v1") }.isSuccess)
    }

    @Test
    fun indexWithoutContentShowsNoRecordsAndStillOffersAdding() {
        // Sets the course field here, because tapIndex reads the started activity from it.
        course = openCourse("Physics - Class 11")
        val tree = contentTree(course)
        expand(tree, "Thermal Physics")
        val listing = tapIndex(tree, "Heat and Temperature")
        val list = listing.findViewById<RecyclerView>(R.id.rvContentList)
        // An index with no content still gets one row, carrying the add buttons along with the
        // no-records text.
        waitUntil { list.childCount > 0 }
        assertEquals(listOf("Add PDF", "Add Video", "No records available"), shown(list.getChildAt(0)))
        // With storage access already granted, Add PDF opens the file picker straight away,
        // without a permission request first.
        shadowOf(context as Application).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE)
        list.getChildAt(0).findViewById<View>(R.id.btnAddPDF).performClick()
        assertEquals("application/pdf", shadowOf(listing).nextStartedActivityForResult.intent.type)

        // Opened without an index's request, the server's answer has no entry for it: the same empty row.
        val bare = Robolectric.buildActivity(ContentListingActivity::class.java, Intent(context, ContentListingActivity::class.java)).setup().get()
        val none = bare.findViewById<RecyclerView>(R.id.rvContentList)
        waitUntil { none.childCount > 0 }
        assertTrue("No records available" in shown(none.getChildAt(0)))
    }

    @Test
    fun addPdfPreviewsUploadsAndListsIt() {
        val listing = openIndex("Kinematics")
        val list = listing.findViewById<RecyclerView>(R.id.rvContentList)
        // Row 0 carries the add buttons; waiting for "Kinematics notes" makes sure the whole list
        // has loaded before it is used.
        waitUntil { list.childCount > 0 && row(list, "Kinematics notes") != null }
        shadowOf(context as Application).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE)
        list.getChildAt(0).findViewById<View>(R.id.btnAddPDF).performClick()
        val pick = shadowOf(listing).nextStartedActivityForResult
        assertEquals("application/pdf", pick.intent.type)
        // A small file in the app's cache directory that starts with a PDF header, so the listing
        // can read it through a file Uri.
        val pdf = File(context.cacheDir, "lab-manual.pdf").apply { writeBytes("%PDF-1.4 lab manual".toByteArray()) }
        // Answers the picker as if the user had chosen the file; the listing then starts the
        // upload screen with it.
        shadowOf(listing).receiveResult(pick.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(pdf)))

        val upload = Robolectric.buildActivity(UploadAllContentActivity::class.java, shadowOf(listing).nextStartedActivity).setup().get()
        val title = upload.findViewById<EditText>(R.id.edtVideoTitle)
        // The title is prefilled with the file name minus its extension.
        assertEquals("lab-manual", title.text.toString())
        assertEquals(View.VISIBLE, upload.findViewById<View>(R.id.pdfView).visibility)
        title.setText("Lab manual")
        upload.findViewById<View>(R.id.btnPrimary).performClick()
        // The upload screen finishes only after a successful save.
        waitUntil { upload.isFinishing }

        // reopen fetches the index again; the new PDF comes last.
        assertEquals(listOf("Introduction to Kinematics", "Kinematics notes", "Lab manual"), titles(reopen(listing)))
    }

    @Test
    fun addYoutubeLinkCuesItTakesItsTitleAndListsIt() {
        val listing = openIndex("Kinematics")
        val upload = chooseAddVideo(listing, "From YouTube")
        // A watch URL carrying its video id in the v parameter.
        upload.findViewById<EditText>(R.id.edtYoutubelink).setText("https://www.youtube.com/watch?v=NewVideo003")
        // Adding the link looks up the video's title through the oEmbed URL that AppTest points at
        // the stub server.
        upload.findViewById<View>(R.id.txtAddLink).performClick()
        waitUntil { upload.findViewById<EditText>(R.id.edtVideoTitle).text.toString() == "Work-energy theorem in 10 minutes" }
        // The player area shows the id taken from the link.
        assertTrue("YouTube: NewVideo003" in shown(upload.findViewById(R.id.youply)))
        upload.findViewById<View>(R.id.btnPrimary).performClick()
        waitUntil { upload.isFinishing }

        val list = reopen(listing)
        assertTrue("Work-energy theorem in 10 minutes" in titles(list))
        assertEquals(R.drawable.ic_youtube, icon(row(list, "Work-energy theorem in 10 minutes")!!))
    }

    @Test
    fun addLocalVideoUploadsInTheForegroundAndRefreshesTheList() {
        val listing = openIndex("Kinematics")
        // Arbitrary bytes; only the file's name and presence matter to the screen.
        val video = File(context.cacheDir, "momentum.mp4").apply { writeBytes(ByteArray(2048) { it.toByte() }) }
        // The first pick of a local video goes through a storage permission request, answered
        // inside the block.
        val upload = chooseAddVideo(listing, "From device") {
            // First time: storage access is asked for, then the picker opens.
            val ask = shadowOf(listing).lastRequestedPermission
            shadowOf(context as Application).grantPermissions(*ask.requestedPermissions)
            // An all-zero result array means every permission was granted, since
            // PERMISSION_GRANTED is 0, so the listing goes on to open the picker.
            listing.onRequestPermissionsResult(ask.requestCode, ask.requestedPermissions, IntArray(ask.requestedPermissions.size))
            val pick = shadowOf(listing).nextStartedActivityForResult.intent
            shadowOf(listing).receiveResult(pick, Activity.RESULT_OK, Intent().setData(Uri.fromFile(video)))
        }
        assertEquals("momentum", upload.findViewById<EditText>(R.id.edtVideoTitle).text.toString())
        upload.findViewById<View>(R.id.btnPrimary).performClick()
        waitUntil { upload.isFinishing }
        // A second video, saved while the first still uploads.
        val impulse = File(context.cacheDir, "impulse.mp4").apply { writeBytes(ByteArray(1024) { it.toByte() }) }
        // The permission is already granted now, so the picker opens at once and only its answer
        // is needed.
        val second = chooseAddVideo(listing, "From device") {
            shadowOf(listing).receiveResult(shadowOf(listing).nextStartedActivityForResult.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(impulse)))
        }
        second.findViewById<View>(R.id.btnPrimary).performClick()
        waitUntil { second.isFinishing }

        // Saving starts PedagogyServices, but Robolectric only records the intent; the service is
        // built and given each start command by hand, with start ids 1 and 2.
        val start = shadowOf(upload).nextStartedService
        val service = Robolectric.buildService(PedagogyServices::class.java, start).create().get()
        service.onStartCommand(start, 0, 1)
        // The foreground notification is titled after the first video.
        assertEquals("momentum", shadowOf(service).lastForegroundNotification.extras.getString("android.title"))
        // Started before the first upload has run: each upload marks its own video.
        service.onStartCommand(shadowOf(second).nextStartedService, 0, 2)
        val list = listing.findViewById<RecyclerView>(R.id.rvContentList)
        // The listing stays open, and both rows have to reach Published without it being reopened.
        waitUntil { listOf("momentum", "impulse").all { v -> row(list, v)?.let { "Published" in shown(it) } == true } }
        // After both uploads the service has left the foreground.
        assertTrue(shadowOf(service).isForegroundStopped)
    }

    @Test
    fun uploadScreenReportsARefusalOrANetworkFailureAndStaysOpen() {
        val listing = openIndex("Kinematics")
        val upload = chooseAddVideo(listing, "From YouTube")
        // The stub server knows no video with this id, so the title lookup fails.
        upload.findViewById<EditText>(R.id.edtYoutubelink).setText("https://youtu.be/NoSuchVideo")
        upload.findViewById<View>(R.id.txtAddLink).performClick()
        // After the failed lookup the title field holds the literal text "null".
        waitUntil { upload.findViewById<EditText>(R.id.edtVideoTitle).text.toString() == "null" }
        upload.findViewById<View>(R.id.btnPrimary).performClick()
        // Saving is refused with a toast and the screen stays open.
        waitUntil { ShadowToast.getTextOfLatestToast() == "A title is required" }
        assertFalse(upload.isFinishing)

        // With the server stopped, the save call fails; any toast other than the title one shows
        // that the failure was reported.
        server.stop()
        upload.findViewById<View>(R.id.btnPrimary).performClick()
        waitUntil { ShadowToast.getTextOfLatestToast() != "A title is required" }
        assertFalse(upload.isFinishing)
    }

    @Test
    fun studentRecordsFilterByNameAndKeepTheCallersList() {
        // Builds Content records carrying only first and last names, parsed from JSON the way
        // server answers are.
        val records = arrayListOf("Ann Lee", "Ravi Kumar").mapTo(ArrayList()) {
            Gson().fromJson("""{"firstName": "${it.substringBefore(' ')}", "lastName": "${it.substringAfter(' ')}"}""", Content::class.java)
        }
        val adapter = StudentListAdapter(context, onStudentClick = {})
        adapter.setStudentList(records)
        adapter.filter.filter("ann lee")
        // Filtering is asynchronous; the wait ends once exactly one row is left and it is of view
        // type 1.
        waitUntil { adapter.itemCount == 1 && adapter.getItemViewType(0) == 1 }
        // The caller's list still holds both records after filtering.
        assertEquals(2, records.size)
    }

    // ---------------------------------------------------------------- the screens

    /** Signs in, opens the dashboard and taps the course on the home list. */
    private fun openCourse(name: String): CourseDetailsActivity {
        signIn()
        val dashboard = Robolectric.buildActivity(DashboardActivity::class.java).setup().get()
        // The course list may not exist until the dashboard has loaded, hence the nullable lookup.
        waitUntil { dashboard.findViewById<RecyclerView?>(R.id.rvCourseList)?.let { row(it, name) } != null }
        row(dashboard.findViewById(R.id.rvCourseList), name)!!.performClick()
        // Builds the course page from the intent the dashboard tap recorded.
        return Robolectric.buildActivity(CourseDetailsActivity::class.java, shadowOf(dashboard).nextStartedActivity).setup().get()
    }

    private fun tabs(course: Activity): List<String> = course.findViewById<TabLayout>(R.id.tabCourseDetails).let { t ->
        (0 until t.tabCount).map { t.getTabAt(it)!!.text.toString() }
    }

    /** Selects the Course Content tab and waits for its tree. */
    private fun contentTree(course: CourseDetailsActivity): RecyclerView {
        val tabs = course.findViewById<TabLayout>(R.id.tabCourseDetails)
        (0 until tabs.tabCount).map { tabs.getTabAt(it)!! }.first { it.text.toString() == "Course Content" }.select()
        // The tree view may be missing until the tab's page is created, and it is empty until its
        // data arrives.
        waitUntil { course.findViewById<RecyclerView?>(R.id.rvContent)?.childCount.let { it != null && it > 0 } }
        return course.findViewById(R.id.rvContent)
    }

    /**
     * The course page of the current test, set by openCourse's callers and read by tapIndex and
     * reopen.
     */
    private lateinit var course: CourseDetailsActivity

    /** Opens Physics, expands Mechanics and taps the index. */
    private fun openIndex(index: String): ContentListingActivity {
        course = openCourse("Physics - Class 11")
        val tree = contentTree(course)
        expand(tree, "Mechanics")
        return tapIndex(tree, index)
    }

    private fun tapIndex(tree: RecyclerView, index: String): ContentListingActivity {
        // mainLl is the part of an index row that opens its content; a tap elsewhere on the row is
        // not used.
        row(tree, index)!!.findViewById<View>(R.id.mainLl).performClick()
        return Robolectric.buildActivity(ContentListingActivity::class.java, shadowOf(course).nextStartedActivity).setup().get()
    }

    /** Leaves the listing and opens the same index again from the tree; waits for its rows. */
    private fun reopen(listing: ContentListingActivity): RecyclerView {
        listing.finish()
        // The listing's header holds the index name, which is tapped again in the course's tree.
        val again = tapIndex(course.findViewById(R.id.rvContent), listing.findViewById<TextView>(R.id.txtMainHeader).text.toString())
        val list = again.findViewById<RecyclerView>(R.id.rvContentList)
        // The wait ends once row 0 no longer shows the empty text, that is, once the items have
        // arrived.
        waitUntil { list.childCount > 0 && shown(list.getChildAt(0)).contains("No records available").not() }
        return list
    }

    /** Add video on the first row, then [item] of its menu; [pick] answers what that opens. */
    private fun chooseAddVideo(listing: ContentListingActivity, item: String, pick: () -> Unit = {}): UploadAllContentActivity {
        val list = listing.findViewById<RecyclerView>(R.id.rvContentList)
        // Waiting for an item makes sure row 0, with its add buttons, is there.
        waitUntil { row(list, "Kinematics notes") != null }
        list.getChildAt(0).findViewById<View>(R.id.btnAddVideo).performClick()
        clickPopupItem(item)
        pick()
        return Robolectric.buildActivity(UploadAllContentActivity::class.java, shadowOf(listing).nextStartedActivity).setup().get()
    }

    // ---------------------------------------------------------------- views

    private fun shown(v: View): List<String> = when {
        // Only views set VISIBLE count, unlike AppTest.screenTexts, which checks isShown;
        // EditTexts are left out so typed input never matches.
        v.visibility != View.VISIBLE -> emptyList()
        v is ViewGroup -> (0 until v.childCount).flatMap { shown(v.getChildAt(it)) }
        v is TextView && v !is EditText -> listOf(v.text.toString())
        else -> emptyList()
    }

    /** The row of [list] that shows [text]. */
    private fun row(list: RecyclerView, text: String): View? =
        (0 until list.childCount).map { list.getChildAt(it) }.firstOrNull { text in shown(it) }

    /**
     * Every row must have a name_tv view, or its lookup returns null and the text read throws.
     */
    private fun titles(list: RecyclerView) = (0 until list.childCount).map { list.getChildAt(it).findViewById<TextView>(R.id.name_tv).text.toString() }

    /**
     * Compares the resource id the row icon's background drawable was made from.
     */
    private fun icon(row: View) = shadowOf(row.findViewById<View>(R.id.imgItemType).background).createdFromResId

    private fun expand(tree: RecyclerView, name: String) {
        // toggle_btn opens or closes the row's children.
        row(tree, name)!!.findViewById<View>(R.id.toggle_btn).performClick()
        // Waits for the RecyclerView to lay out the rows the toggle added.
        waitUntil { !tree.isLayoutRequested }
    }

    // ---------------------------------------------------------------- the server's side

    private fun index(id: String) = runBlocking { ApiClient.apiInterface.getCourseDetailById("crs-physics-11") }
        .courseDetail!!.subjects!![0].indexes!!.first { it.indexId == id }

    /**
     * The index's question count, or 0 when the server sends no counts.
     */
    private fun questions(id: String) = index(id).contentUnitCount?.questions ?: 0

    /**
     * The number of video ids linked to the index, or 0 when it has no content units.
     */
    private fun videoCount(id: String) = index(id).contentUnits?.videoIds.orEmpty().size
}
