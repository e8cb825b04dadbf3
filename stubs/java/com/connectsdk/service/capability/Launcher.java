// Stand-in for Connect SDK (not served by any registry here): listing and launching the device's apps.
package com.connectsdk.service.capability;

import com.connectsdk.core.AppInfo;
import com.connectsdk.service.capability.listeners.ResponseListener;
import com.connectsdk.service.command.ServiceSubscription;
import com.connectsdk.service.sessions.LaunchSession;

import java.util.List;

public interface Launcher extends CapabilityMethods {

    String[] Capabilities = {
            "Launcher.LaunchApp",
            "Launcher.CloseApp",
            "Launcher.AppList",
            "Launcher.RunningApp",
            "Launcher.AppState",
            "Launcher.Browser",
            "Launcher.YouTube",
            "Launcher.Netflix",
            "Launcher.Hulu",
            "Launcher.AppStore"
    };

    interface AppListListener extends ResponseListener<List<AppInfo>> {
    }

    interface AppLaunchListener extends ResponseListener<LaunchSession> {
    }

    interface AppInfoListener extends ResponseListener<AppInfo> {
    }

    interface AppStateListener extends ResponseListener<Boolean> {
    }

    Launcher getLauncher();

    CapabilityPriorityLevel getLauncherCapabilityLevel();

    void launchAppWithInfo(AppInfo appInfo, AppLaunchListener listener);

    void launchAppWithInfo(AppInfo appInfo, Object params, AppLaunchListener listener);

    void launchApp(String appId, AppLaunchListener listener);

    void closeApp(LaunchSession launchSession, ResponseListener<Object> listener);

    void getAppList(AppListListener listener);

    void getRunningApp(AppInfoListener listener);

    ServiceSubscription<AppInfoListener> subscribeRunningApp(AppInfoListener listener);

    void getAppState(LaunchSession launchSession, AppStateListener listener);

    ServiceSubscription<AppStateListener> subscribeAppState(LaunchSession launchSession, AppStateListener listener);

    void launchBrowser(String url, AppLaunchListener listener);

    void launchYouTube(String contentId, AppLaunchListener listener);

    void launchYouTube(String contentId, float startTime, AppLaunchListener listener);

    void launchNetflix(String contentId, AppLaunchListener listener);

    void launchHulu(String contentId, AppLaunchListener listener);

    void launchAppStore(String appId, AppLaunchListener listener);
}
