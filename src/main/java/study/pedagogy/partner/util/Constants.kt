package study.pedagogy.partner.util

import android.Manifest

// Servers the hidden base-URL chooser on the login screen offers. These are placeholders: the
// chosen one is stored under the "baseUrl" setting, which initBaseUrl() reads into BASE_URL.
const val LIVE_URL = "https://live.example.invalid/api/"
const val DATA_URL = "https://data.example.invalid/api/"
const val DEMO_URL = "https://demo.example.invalid/api/"
const val ATIT_URL = "https://atit.example.invalid/api/"
const val VIMAL_URL = "https://vimal.example.invalid/api/"

/** Base URL of the API server; set by initBaseUrl(). */
var BASE_URL: String = LIVE_URL

const val IS_DEBUG = false

const val READ_EXTERNAL_STORAGE = Manifest.permission.READ_EXTERNAL_STORAGE

/** Key of the subject tags inside a course's tag map. */
const val KEY_SUBJECT = "subject"

/** Opens the document and body of the full question paper; the caller closes both. */
const val HTML_HEAD = "<html><head>" +
        "<meta name=\"viewport\" content=\"width=device-width, initial-scale=1\">" +
        "<style>body{font-family:sans-serif;color:#333333;word-wrap:break-word;}" +
        "img{max-width:100%;height:auto;}</style>" +
        "</head><body>"

/**
 * Opens the document and body of one reviewed question. Format template: its one %s is the zoom
 * factor (for example "1.2"). The caller closes body and html.
 */
const val HTML_HEAD_QUES = "<html><head>" +
        "<meta name=\"viewport\" content=\"width=device-width, initial-scale=1\">" +
        "<style>body{font-family:sans-serif;color:#333333;word-wrap:break-word;zoom:%s;}" +
        "img{max-width:100vw;height:auto;}</style>" +
        "</head><body>"

// Analytics event names, and the property names sent with them.
const val ANALYTICS_DASHBOARD_LOAD = "dashboard_load"
const val ANALYTICS_MY_COURSE_REQUEST = "my_course_request"
const val ANALYTICS_COURSE_CLICKED = "course_clicked"
const val ANALYTICS_COURSE_CONTENT = "course_content"
const val ANALYTICS_STUDENT_GROUP = "student_group"
const val ANALYTICS_CREATE_STUDENT_GROUP_REQUEST = "create_student_group_request"
const val ANALYTICS_SAVE_STUDENT_GROUP_REQUEST = "save_student_group_request"
const val ANALYTICS_STUDENT_DETAILS = "student_details"
const val ANALYTICS_STUDENT_ACTIVE_STATUS_CHANGED = "student_active_status_changed"
const val ANALYTICS_TEST_DETAILS = "test_details"
const val ANALYTICS_COURSE_NAME = "course_name"
const val ANALYTICS_COURSE_ID = "course_id"
const val ANALYTICS_GROUP_NAME = "group_name"
const val ANALYTICS_GROUP_ID = "group_id"
const val ANALYTICS_STUDENT_NAME = "student_name"
const val ANALYTICS_ACCOUNT_ID = "account_id"
const val ANALYTICS_TEST_NAME = "test_name"
const val ANALYTICS_TEST_ID = "test_id"
const val ANALYTICS_STATUS = "status"
const val ANALYTICS_STATUS_ACTIVE = "active"
const val ANALYTICS_STATUS_INACTIVE = "inactive"
