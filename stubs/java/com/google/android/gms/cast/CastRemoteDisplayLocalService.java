// Stand-in for Google Play Services Cast (not served by any registry here): only the notification
// settings that NotificationSettingsRunnable hands to the service.
package com.google.android.gms.cast;

/**
 * A remote display service; it keeps the notification settings applied to it.
 */
public class CastRemoteDisplayLocalService {

    private NotificationSettings notificationSettings;

    /**
     * Applies the settings to the service, which keeps them.
     */
    static void applyNotificationSettings(CastRemoteDisplayLocalService service, NotificationSettings settings) {
        service.notificationSettings = settings;
    }

    /**
     * The settings of the service's notification.
     */
    public static class NotificationSettings {
    }
}
