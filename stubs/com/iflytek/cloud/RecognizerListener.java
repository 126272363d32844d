/*
 * Stand-in for the iFlytek MSC speech SDK (com.iflytek.cloud, not served by any registry). There is
 * no speech engine here: initialisation reports SpeechError.NO_ENGINE and every recognition ends
 * in onError.
 * This listener hears a recognition session of SpeechRecognizer.
 */
package com.iflytek.cloud;

import android.os.Bundle;

public interface RecognizerListener {
    void onBeginOfSpeech();

    void onError(SpeechError error);

    void onEndOfSpeech();

    void onResult(RecognizerResult results, boolean isLast);

    void onVolumeChanged(int volume, byte[] data);

    void onEvent(int eventType, int arg1, int arg2, Bundle obj);
}
