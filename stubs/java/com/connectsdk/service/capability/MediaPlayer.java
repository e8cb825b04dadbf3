// Stand-in for Connect SDK (not served by any registry here): showing images and playing media on the device.
package com.connectsdk.service.capability;

import com.connectsdk.core.MediaInfo;
import com.connectsdk.service.capability.listeners.ResponseListener;
import com.connectsdk.service.command.ServiceSubscription;
import com.connectsdk.service.sessions.LaunchSession;

public interface MediaPlayer extends CapabilityMethods {

    String[] Capabilities = {
            "MediaPlayer.Display.Image",
            "MediaPlayer.Play.Media",
            "MediaPlayer.Close",
            "MediaPlayer.MediaInfo"
    };

    /**
     * Empty in this stub, unlike Connect SDK, where it holds the launchSession, mediaControl and
     * playlistControl of the launched media.
     */
    class MediaLaunchObject {
    }

    interface LaunchListener extends ResponseListener<MediaPlayer.MediaLaunchObject> {
    }

    interface MediaInfoListener extends ResponseListener<MediaInfo> {
    }

    MediaPlayer getMediaPlayer();

    CapabilityPriorityLevel getMediaPlayerCapabilityLevel();

    void getMediaInfo(MediaInfoListener listener);

    ServiceSubscription<MediaInfoListener> subscribeMediaInfo(MediaInfoListener listener);

    void displayImage(MediaInfo mediaInfo, LaunchListener listener);

    void playMedia(MediaInfo mediaInfo, boolean shouldLoop, LaunchListener listener);

    void closeMedia(LaunchSession launchSession, ResponseListener<Object> listener);

    void displayImage(String url, String mimeType, String title, String description, String iconSrc, LaunchListener listener);

    void playMedia(String url, String mimeType, String title, String description, String iconSrc, boolean shouldLoop, LaunchListener listener);
}
