// Stand-in for Connect SDK (not served by any registry here): the session of a launched app or media (no member is called).
package com.connectsdk.service.sessions;

public class LaunchSession {
}
