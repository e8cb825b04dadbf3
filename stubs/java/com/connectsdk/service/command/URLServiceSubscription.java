// Stand-in for Connect SDK (not served by any registry here): a subscription kept by URL (no member is called).
package com.connectsdk.service.command;

public class URLServiceSubscription<T> implements ServiceSubscription<T> {
}
