/* Stand-in for the hyphenate call kit (not served by any registry): it holds the configuration and the classes the program registers and starts the call screen; no call is carried. */
package com.hyphenate.easecallkit.base;

public enum EaseCallType {
    SINGLE_VOICE_CALL, SINGLE_VIDEO_CALL, CONFERENCE_CALL
}
