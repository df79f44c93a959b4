/*
 * Declares the app's HTTP API for Retrofit: each suspend method is one endpoint whose relative
 * path resolves against the base URL ApiClient uses, with JSON bodies and answers converted by
 * Gson. A method returns the parsed answer directly, so a network failure or a non-2xx HTTP status
 * reaches the calling coroutine as a thrown exception, not as a value. The server's own result
 * code is then read from fields such as those of BaseResponse. The auth calls send CLIENT_AUTH
 * themselves, which stops ApiClient's interceptor from adding the stored token; the other calls
 * get that token from the interceptor when they target the API host.
 */
package study.pedagogy.partner.api

import okhttp3.MultipartBody
import okhttp3.RequestBody
import okhttp3.ResponseBody
import retrofit2.http.Body
import retrofit2.http.DELETE
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.Multipart
import retrofit2.http.POST
import retrofit2.http.PUT
import retrofit2.http.Part
import retrofit2.http.Path
import retrofit2.http.Query
import retrofit2.http.Url
import study.pedagogy.partner.api.model.AddNotificationRes
import study.pedagogy.partner.api.model.AddQuesToSectionRes
import study.pedagogy.partner.api.model.AddTestSectionRes
import study.pedagogy.partner.api.model.AppVersionCheckRes
import study.pedagogy.partner.api.model.BrandInfoRes
import study.pedagogy.partner.api.model.CommonResponse
import study.pedagogy.partner.api.model.ContentDetails
import study.pedagogy.partner.api.model.ContentDetailsRes
import study.pedagogy.partner.api.model.CourseDetailRes
import study.pedagogy.partner.api.model.CourseIndexListRes
import study.pedagogy.partner.api.model.CourseListForSelectQuesRes
import study.pedagogy.partner.api.model.CourseListRes
import study.pedagogy.partner.api.model.CreateTestRes
import study.pedagogy.partner.api.model.CreateUpdateGroupRes
import study.pedagogy.partner.api.model.CreateVideoObj
import study.pedagogy.partner.api.model.CreateVideoRes
import study.pedagogy.partner.api.model.EmbedURlRes
import study.pedagogy.partner.api.model.GroupListRes
import study.pedagogy.partner.api.model.LiveClassRoomList
import study.pedagogy.partner.api.model.LiveClassUpdateRes
import study.pedagogy.partner.api.model.LoginModel
import study.pedagogy.partner.api.model.MyRoleRes
import study.pedagogy.partner.api.model.NotificationRes
import study.pedagogy.partner.api.model.Question
import study.pedagogy.partner.api.model.QuestionListRes
import study.pedagogy.partner.api.model.SocialLoginRes
import study.pedagogy.partner.api.model.StudentListForGroupRe
import study.pedagogy.partner.api.model.StudentListRes
import study.pedagogy.partner.api.model.UpdateVideoRes
import study.pedagogy.partner.api.model.UploadPdfContentRes
import study.pedagogy.partner.api.model.VimeoUrlRes
import study.pedagogy.partner.api.model.request.AddLiveClassRoomReq
import study.pedagogy.partner.api.model.request.AddSectionReq
import study.pedagogy.partner.api.model.request.ContentReqItem
import study.pedagogy.partner.api.model.request.CreateTestReq
import study.pedagogy.partner.api.model.request.GroupUpdateReq
import study.pedagogy.partner.api.model.request.NotiRec
import study.pedagogy.partner.api.model.request.QuestionListReq
import study.pedagogy.partner.api.model.request.UpdateSectionOrder
import study.pedagogy.partner.api.model.request.UpdateTestReq
import study.pedagogy.partner.api.model.request.UploadVideoRec
import study.pedagogy.partner.api.model.request.UploadYoutubeReq
import study.pedagogy.partner.request.StudentSectionTestRequest
import study.pedagogy.partner.request.TestRequest
import study.pedagogy.partner.response.AnalysisDataRes
import study.pedagogy.partner.response.StudentData
import study.pedagogy.partner.response.TestDetailRes

/** Basic client authentication of this app ("partner-app:") sent to the token endpoint. */
const val CLIENT_AUTH = "Basic cGFydG5lci1hcHA6"

/**
 * Default header arguments are filled in by Kotlin before Retrofit sees the call, so callers may
 * leave them out.
 */
interface ApiInterface {

    // ---- auth ----

    @FormUrlEncoded
    @POST("oauth/token")
    suspend fun loginWithEmail(
        @Header("Authorization") authorization: String = CLIENT_AUTH,
        @Field("username") email: String,
        @Field("password") password: String,
        @Field("grant_type") grantType: String = "password"
    ): LoginModel

    /**
     * Same endpoint and client header as loginWithEmail, told apart only by grant_type. A null
     * refreshToken leaves the field out of the form.
     */
    @FormUrlEncoded
    @POST("oauth/token")
    suspend fun refreshToken(
        @Header("Authorization") authorization: String = CLIENT_AUTH,
        @Field("refresh_token") refreshToken: String?,
        @Field("grant_type") grantType: String = "refresh_token"
    ): LoginModel

    /**
     * Sends no Authorization header of its own, so the interceptor adds a stored token when one
     * exists.
     */
    @FormUrlEncoded
    @POST("auth/social")
    suspend fun callSocialLogin(
        @Field("socialMediaType") socialMediaType: String,
        @Field("emailId") emailId: String,
        @Field("idTokenString") idTokenString: String,
        @Field("socialAccountId") socialAccountId: String
    ): SocialLoginRes

    /**
     * Takes no arguments; the caller is identified only by the token the interceptor attaches.
     */
    @GET("partner/role")
    suspend fun getMyRoleData(): MyRoleRes

    /** The server answers the update prompt's data only when versionCode is older than its latest version. */
    @GET("app/version")
    suspend fun checkAppVersion(@Query("versionCode") versionCode: Int): AppVersionCheckRes

    /**
     * accountId is placed in the path as given; Retrofit URL-encodes it.
     */
    @GET("accounts/{accountId}/brand")
    suspend fun getBrandInfo(@Path("accountId") accountId: String): BrandInfoRes

    // ---- courses ----

    @GET("partner/courses")
    suspend fun myCourses(): study.pedagogy.partner.login.viewmodel.CourseListRes

    /**
     * Like partner/courses, this returns the CourseListRes of the login.viewmodel package, written
     * out in full because the imported api.model CourseListRes has the same simple name. A null
     * search leaves the query parameter out.
     */
    @GET("partner/courses/feature")
    suspend fun getCourseListByFeature(
        @Query("feature") feature: String,
        @Query("search") search: String?
    ): study.pedagogy.partner.login.viewmodel.CourseListRes

    /**
     * Returns the api.model CourseListRes, a different type from the two calls above.
     */
    @GET("partner/test-courses")
    suspend fun getPartnerCourseList(): CourseListRes

    /**
     * Read from the same courses/{courseId} family as the question-bank and index calls below.
     */
    @GET("courses/{courseId}")
    suspend fun getCourseDetailById(@Path("courseId") courseId: String): CourseDetailRes

    /**
     * Lists the question banks of the given course.
     */
    @GET("courses/{courseId}/question-banks")
    suspend fun getATGCourseList(@Path("courseId") courseId: String): CourseListForSelectQuesRes

    /**
     * testId is required here; an index list is always fetched in the context of one test.
     */
    @GET("courses/{courseId}/indexes")
    suspend fun getCourseIndexList(
        @Path("courseId") courseId: String,
        @Query("testId") testId: String
    ): CourseIndexListRes

    // ---- questions ----

    @POST("questions/pick")
    suspend fun getQuestionListForTest(@Body questionListReq: QuestionListReq?): QuestionListRes

    /**
     * Same request and answer types as questions/pick, but a different endpoint.
     */
    @POST("questions/search")
    suspend fun getAllQuestionList(@Body questionListReq: QuestionListReq): QuestionListRes

    /**
     * Every field is nullable; Retrofit leaves a null field out of the form instead of sending an
     * empty value.
     */
    @FormUrlEncoded
    @POST("questions/report")
    suspend fun reportQuestion(
        @Field("description") description: String?,
        @Field("reason") reason: String?,
        @Field("email") email: String?,
        @Field("courseId") courseId: String?,
        @Field("indexId") indexId: String?,
        @Field("sectionId") sectionId: String?,
        @Field("sectionName") sectionName: String?,
        @Field("subjectId") subjectId: String?,
        @Field("testId") testId: String?,
        @Field("testName") testName: String?,
        @Field("questionId") questionId: String?,
        @Field("question") question: String?
    ): CommonResponse

    // ---- tests ----

    @POST("tests")
    suspend fun createTest(@Body createTestReq: CreateTestReq): CreateTestRes

    /**
     * Same path as createTest, but with PUT and UpdateTestReq; both answer with CreateTestRes.
     */
    @PUT("tests")
    suspend fun updateTest(@Body updateTestReq: UpdateTestReq): CreateTestRes

    /**
     * Asks for JSON explicitly through the Accept header default.
     */
    @GET("tests/{testId}")
    suspend fun getTestDetail(
        @Header("Accept") accept: String = "application/json",
        @Path("testId") testId: String
    ): CreateTestRes

    /**
     * The test is named only by its path id; no body is sent.
     */
    @POST("tests/{testId}/publish")
    suspend fun publishTest(@Path("testId") testId: String): CreateTestRes

    /**
     * Answers only the common envelope.
     */
    @DELETE("tests/{testId}")
    suspend fun deleteTest(@Path("testId") testId: String): CommonResponse

    /**
     * Search filters travel in the TestRequest body.
     */
    @POST("tests/search")
    suspend fun getTestsList(@Body testRequest: TestRequest): TestDetailRes

    /**
     * Attempts are looked up by the StudentSectionTestRequest body.
     */
    @POST("tests/attempts")
    suspend fun getStudentListOfSectionTest(@Body request: StudentSectionTestRequest): StudentData

    /**
     * Returns AnalysisDataRes, the type AnalysisActivity casts its loaded result to.
     */
    @GET("attempts/{testId}")
    suspend fun getTestById(@Path("testId") testId: String): AnalysisDataRes

    // ---- sections ----

    @POST("sections")
    suspend fun addSection(@Body addSectionReq: AddSectionReq): AddTestSectionRes

    /**
     * Same path and body type as addSection, with PUT.
     */
    @PUT("sections")
    suspend fun editSection(@Body addSectionReq: AddSectionReq): AddTestSectionRes

    /**
     * Removes the section named in the path.
     */
    @DELETE("sections/{sectionId}")
    suspend fun deleteSection(@Path("sectionId") sectionId: String): CommonResponse

    /**
     * The list is serialised as one JSON array.
     */
    @POST("sections/questions")
    suspend fun addQuestionIntoSection(@Body listQuestion: ArrayList<Question>): AddQuesToSectionRes

    /**
     * Every section's new order goes in one JSON array.
     */
    @PUT("sections/order")
    suspend fun updateSectionOrder(@Body listSectionOrder: List<UpdateSectionOrder>): CommonResponse

    // ---- students and groups ----

    @POST("students/{studentId}/section-tests")
    suspend fun getStudentSectionTestHistory(
        @Body request: TestRequest,
        @Path("studentId") studentId: String
    ): TestDetailRes

    /**
     * Same body and answer types as the section-test history above; only the path differs.
     */
    @POST("students/{studentId}/custom-tests")
    suspend fun getPDTestHistory(
        @Body request: TestRequest,
        @Path("studentId") studentId: String
    ): TestDetailRes

    /**
     * enabled is sent as true or false in the query string.
     */
    @PUT("students/status")
    suspend fun disableorenableUser(
        @Query("enabled") status: Boolean,
        @Query("accountId") accountId: String
    ): CommonResponse

    /**
     * Answers StudentListRes, unlike the group-students call below.
     */
    @GET("courses/{courseId}/students")
    suspend fun getStudentListById(@Path("courseId") courseId: String): StudentListRes

    /**
     * Answers StudentListForGroupRe, the students offered for group membership.
     */
    @GET("courses/{courseId}/group-students")
    suspend fun getStudentList(@Path("courseId") courseId: String): StudentListForGroupRe

    /**
     * The argument is named mappingId, matching Group.mappingid, and it fills the courseId path
     * segment.
     */
    @GET("courses/{courseId}/groups")
    suspend fun getGroupList(@Path("courseId") mappingId: String): GroupListRes

    /**
     * The course ids go as a JSON array body.
     */
    @POST("groups/by-courses")
    suspend fun getStudentGroupsByCourses(@Body courseIds: ArrayList<String>): GroupListRes

    /**
     * Posts a GroupUpdateReq to groups and answers with CreateUpdateGroupRes.
     */
    @POST("groups")
    suspend fun updateGroup(@Body groupUpdateReq: GroupUpdateReq): CreateUpdateGroupRes

    /**
     * Same Accept header default as getTestDetail.
     */
    @DELETE("groups/{groupId}")
    suspend fun deleteGroup(
        @Header("Accept") accept: String = "application/json",
        @Path("groupId") groupId: String
    ): CommonResponse

    // ---- content ----

    @POST("contents/search")
    suspend fun getContentDetails(@Body contentReq: ArrayList<ContentReqItem>): ContentDetails

    /**
     * Query names are all lower case; the server sees exactly these keys.
     */
    @GET("contents/item")
    suspend fun getContentDetail(
        @Query("courseid") courseid: String,
        @Query("subjectid") subjectid: String,
        @Query("indexid") indexid: String,
        @Query("contentid") contentid: String
    ): ContentDetailsRes

    /**
     * Takes the same four keys as getContentDetail plus contenttype.
     */
    @DELETE("contents")
    suspend fun deleteContent(
        @Query("courseid") courseid: String,
        @Query("subjectid") subjectid: String,
        @Query("indexid") indexid: String,
        @Query("contentid") contentid: String,
        @Query("contenttype") contenttype: String
    ): CommonResponse

    /**
     * The parameter order differs from getContentDetail (contentid comes before indexid), so
     * positional callers must follow this order.
     */
    @GET("contents/video-url")
    suspend fun getVimeoUrl(
        @Query("courseid") courseid: String,
        @Query("subjectid") subjectid: String,
        @Query("contentid") contentid: String,
        @Query("indexid") indexid: String
    ): VimeoUrlRes

    /**
     * The video id goes in the path.
     */
    @DELETE("videos/{videoId}")
    suspend fun deleteVimeoVideo(@Path("videoId") videoId: String?): CommonResponse

    /**
     * Sends the Accept header with the UploadVideoRec body.
     */
    @POST("videos")
    suspend fun createVideo(
        @Header("Accept") accept: String = "application/json",
        @Body uploadVideoRec: UploadVideoRec
    ): CreateVideoRes

    /**
     * The nullable body is serialised by Gson as given.
     */
    @PUT("videos")
    suspend fun updateContent(@Body contentReqItem: CreateVideoObj?): UpdateVideoRes

    /**
     * The full URL replaces the base URL. The answer is kept as a raw ResponseBody and not parsed
     * by Gson.
     */
    @PUT
    suspend fun uploadBinaryFile(@Url url: String?, @Body body: RequestBody?): ResponseBody

    /**
     * The YouTube details go in the UploadYoutubeReq body.
     */
    @POST("contents/youtube")
    suspend fun updateYouTubeContent(@Body uploadReq: UploadYoutubeReq): UpdateVideoRes

    /**
     * Each RequestBody becomes a named multipart part. contentFile has no name here because a
     * MultipartBody.Part carries its own name and file name.
     */
    @Multipart
    @POST("contents/pdf")
    suspend fun uploadPdfContent(
        @Part("courseId") courseId: RequestBody,
        @Part("indexId") indexId: RequestBody,
        @Part("subjectId") subjectId: RequestBody,
        @Part("data") data: RequestBody,
        @Part contentFile: MultipartBody.Part
    ): UploadPdfContentRes

    /**
     * The request goes to the given full URL with the video link added as the url query parameter,
     * and Gson parses the answer into EmbedURlRes.
     */
    @GET
    suspend fun getYouTubeVideoTitle(@Url url: String, @Query("url") videoUrl: String): EmbedURlRes

    // ---- notifications ----

    @POST("notifications")
    suspend fun addNotification(@Body notiRec: NotiRec): AddNotificationRes

    /**
     * Takes no arguments; the token supplied by the interceptor decides which notifications come
     * back.
     */
    @GET("notifications")
    suspend fun getNotificationList(): NotificationRes

    // ---- live classes ----

    @GET("live-classes")
    suspend fun getliveClassRoom(): LiveClassRoomList

    /**
     * Answers only the common envelope, while the update call answers LiveClassUpdateRes.
     */
    @POST("live-classes")
    suspend fun addLiveClassRoom(@Body addLiveClassReq: AddLiveClassRoomReq): CommonResponse

    /**
     * Same body type as addLiveClassRoom; the class id goes in the path.
     */
    @PUT("live-classes/{classId}")
    suspend fun updateLiveClassRoom(
        @Body addLiveClassReq: AddLiveClassRoomReq,
        @Path("classId") classId: String
    ): LiveClassUpdateRes

    /**
     * Same Accept header default as the other deletes.
     */
    @DELETE("live-classes/{liveClassId}")
    suspend fun deleteLiveClass(
        @Header("Accept") accept: String = "application/json",
        @Path("liveClassId") liveClassId: String
    ): CommonResponse
}
