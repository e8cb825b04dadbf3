// Stand-in for Connect SDK (not served by any registry here): a programme on a channel (no member is called).
package com.connectsdk.core;

public class ProgramInfo {
}
