/*
 * Stand-in for the iFlytek MSC speech SDK (com.iflytek.cloud, not served by any registry). There is
 * no speech engine here: initialisation reports SpeechError.NO_ENGINE and every recognition ends
 * in onError.
 * The dialog opens, reports that error to its listener and closes.
 */
package com.iflytek.cloud.ui;

import android.app.Dialog;
import android.content.Context;

import com.iflytek.cloud.InitListener;
import com.iflytek.cloud.SpeechError;

public class RecognizerDialog extends Dialog {
    private RecognizerDialogListener listener;

    public RecognizerDialog(Context context, InitListener initListener) {
        super(context);
        initListener.onInit(SpeechError.NO_ENGINE);
    }

    public void setListener(RecognizerDialogListener listener) {
        this.listener = listener;
    }

    @Override
    public void show() {
        super.show();
        listener.onError(new SpeechError(SpeechError.NO_ENGINE, "没有语音引擎，无法语音识别"));
        dismiss();
    }
}
