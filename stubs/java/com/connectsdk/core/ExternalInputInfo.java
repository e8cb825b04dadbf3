// Stand-in for Connect SDK (not served by any registry here): an external input of the device (no member is called).
package com.connectsdk.core;

public class ExternalInputInfo {
}
