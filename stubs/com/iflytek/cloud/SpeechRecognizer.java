/*
 * Stand-in for the iFlytek MSC speech SDK (com.iflytek.cloud, not served by any registry). There is
 * no speech engine here: initialisation reports SpeechError.NO_ENGINE and every recognition ends
 * in onError.
 * The recogniser keeps the parameters it is given but cannot listen.
 */
package com.iflytek.cloud;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

public class SpeechRecognizer {
    private final Map<String, String> parameters = new HashMap<String, String>();

    private SpeechRecognizer() {
    }

    public static SpeechRecognizer createRecognizer(Context context, InitListener listener) {
        listener.onInit(SpeechError.NO_ENGINE);
        return new SpeechRecognizer();
    }

    public void setParameter(String key, String value) {
        parameters.put(key, value);
    }

    public void startListening(RecognizerListener listener) {
        listener.onError(new SpeechError(SpeechError.NO_ENGINE, "没有语音引擎，无法语音识别"));
    }

    public void cancel() {
        // no session is ever running
    }

    public void destroy() {
        // no engine holds anything to release
    }
}
