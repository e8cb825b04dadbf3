/*
 * Wraps one call to CastRemoteDisplayLocalService.applyNotificationSettings so it can run later,
 * holding the service and settings captured at construction.
 */
package com.google.android.gms.cast;

final class NotificationSettingsRunnable
  implements Runnable
{
  private CastRemoteDisplayLocalService service;
  private CastRemoteDisplayLocalService.NotificationSettings settings;
  
  NotificationSettingsRunnable(CastRemoteDisplayLocalService service, CastRemoteDisplayLocalService.NotificationSettings settings)
  {
    this.service = service;
    this.settings = settings;
  }
  
  public final void run()
  {
    CastRemoteDisplayLocalService.applyNotificationSettings(this.service, this.settings);
  }
}
