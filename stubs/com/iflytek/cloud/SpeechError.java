/*
 * Stand-in for the iFlytek MSC speech SDK (com.iflytek.cloud, not served by any registry). There is
 * no speech engine here: initialisation reports SpeechError.NO_ENGINE and every recognition ends
 * in onError.
 * The error a recognition ends with: a code and a description.
 */
package com.iflytek.cloud;

public class SpeechError extends Exception {
    /** The only error this stand-in has: no speech engine on this machine. */
    public static final int NO_ENGINE = 21001;

    private final int errorCode;

    public SpeechError(int errorCode, String description) {
        super(description);
        this.errorCode = errorCode;
    }

    public String getPlainDescription(boolean withCode) {
        return withCode ? getMessage() + "（错误码：" + errorCode + "）" : getMessage();
    }
}
