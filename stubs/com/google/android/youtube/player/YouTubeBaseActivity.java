/* Stand-in for the YouTube Android Player API (not served here): only the members this app calls; no playback. */
package com.google.android.youtube.player;

import android.app.Activity;

public class YouTubeBaseActivity extends Activity {
}
