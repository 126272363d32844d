/*
 * Stand-in for the iFlytek MSC speech SDK (com.iflytek.cloud, not served by any registry). There is
 * no speech engine here: initialisation reports SpeechError.NO_ENGINE and every recognition ends
 * in onError.
 * This listener hears how initialisation went (0 = ready).
 */
package com.iflytek.cloud;

public interface InitListener {
    void onInit(int code);
}
