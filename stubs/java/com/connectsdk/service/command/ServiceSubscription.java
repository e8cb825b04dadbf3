// Stand-in for Connect SDK (not served by any registry here): a subscription to a device's events (no member is called).
package com.connectsdk.service.command;

public interface ServiceSubscription<T> {
}
