/*
 * Stand-in for the iFlytek MSC speech SDK (com.iflytek.cloud, not served by any registry). There is
 * no speech engine here: initialisation reports SpeechError.NO_ENGINE and every recognition ends
 * in onError.
 * A recognition result: the recogniser's JSON text.
 */
package com.iflytek.cloud;

public class RecognizerResult {
    private final String resultString;

    public RecognizerResult(String resultString) {
        this.resultString = resultString;
    }

    public String getResultString() {
        return resultString;
    }
}
