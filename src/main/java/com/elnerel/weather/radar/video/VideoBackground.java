package com.elnerel.weather.radar.video;

import android.net.Uri;
import android.view.View;
import android.widget.VideoView;

/**
 * Looping, muted video behind the home screen (android.resource://package/raw id). With no video
 * (id 0) or a video that cannot play, the view is hidden and the colour of its container shows.
 */
public class VideoBackground {

    private final VideoView videoView;
    private final String packageName;
    private int videoRes = 0;

    public VideoBackground(VideoView videoView, String packageName) {
        this.videoView = videoView;
        this.packageName = packageName;
    }

    public void prepare() {
        videoView.setOnPreparedListener(mediaPlayer -> {
            mediaPlayer.setLooping(true);
            mediaPlayer.setVolume(0f, 0f);
        });
        // Returning true keeps the system's "cannot play" dialog away.
        videoView.setOnErrorListener((mediaPlayer, what, extra) -> {
            videoView.setVisibility(View.INVISIBLE);
            return true;
        });
    }

    public void playVideo(int rawRes) {
        videoRes = rawRes;
        if (rawRes == 0) {
            videoView.stopPlayback();
            videoView.setVisibility(View.INVISIBLE);
            return;
        }
        videoView.setVisibility(View.VISIBLE);
        videoView.setVideoURI(Uri.parse("android.resource://" + packageName + "/" + rawRes));
        videoView.start();
    }

    public void changeVideo(int rawRes) {
        videoView.stopPlayback();
        playVideo(rawRes);
    }

    public void resume() {
        if (videoRes != 0) {
            videoView.start();
        }
    }

    public void pause() {
        videoView.pause();
    }
}
