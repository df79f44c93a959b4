/* Stand-in for the YouTube Android Player API (not served here): only the members this app calls; no playback. */
package com.google.android.youtube.player;

/**
 * Declares the player, its provider, the initialization callback, and the playback and state
 * listener contracts with their error reasons, and YouTubePlayerView implements Provider.
 */
public interface YouTubePlayer {
    void cueVideo(String videoId);
    void setPlayerStateChangeListener(PlayerStateChangeListener listener);
    void setPlaybackEventListener(PlaybackEventListener listener);

    interface Provider {
        void initialize(String developerKey, OnInitializedListener listener);
    }

    interface OnInitializedListener {
        void onInitializationSuccess(Provider provider, YouTubePlayer player, boolean wasRestored);
        void onInitializationFailure(Provider provider, YouTubeInitializationResult result);
    }

    interface PlaybackEventListener {
        void onPlaying();
        void onPaused();
        void onStopped();
        void onBuffering(boolean isBuffering);
        void onSeekTo(int newPositionMillis);
    }

    interface PlayerStateChangeListener {
        void onLoading();
        void onLoaded(String videoId);
        void onAdStarted();
        void onVideoStarted();
        void onVideoEnded();
        void onError(ErrorReason reason);
    }

    enum ErrorReason { INTERNAL_ERROR, NETWORK_ERROR, NOT_PLAYABLE, UNKNOWN }
}
