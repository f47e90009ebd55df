// Stand-in for the Alibaba NLS speech SDK (com.alibaba.idst.util): there is no speech service to reach,
// so start() records nothing and reports onTaskFailed.
package com.alibaba.idst.util;

public class SpeechRecognizerWithRecorder {
    private final SpeechRecognizerWithRecorderCallback callback;

    SpeechRecognizerWithRecorder(SpeechRecognizerWithRecorderCallback callback) {
        this.callback = callback;
    }

    public void setToken(String token) {
    }

    public void setAppkey(String appkey) {
    }

    public void enableInverseTextNormalization(boolean enable) {
    }

    public void enablePunctuationPrediction(boolean enable) {
    }

    public void enableIntermediateResult(boolean enable) {
    }

    public int start() {
        callback.onTaskFailed("speech recognition service not available", -1);
        return -1;
    }

    public int stop() {
        return 0;
    }
}
