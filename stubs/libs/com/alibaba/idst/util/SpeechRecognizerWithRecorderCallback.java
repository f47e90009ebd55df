// Stand-in for the Alibaba NLS speech SDK (com.alibaba.idst.util): recognizer events.
package com.alibaba.idst.util;

public interface SpeechRecognizerWithRecorderCallback {

    void onRecognizedStarted(String msg, int code);

    void onVoiceVolume(int volume);

    void onVoiceData(byte[] data, int code);

    void onChannelClosed(String msg, int code);

    void onRecognizedCompleted(String msg, int code);

    void onRecognizedResultChanged(String msg, int code);

    void onTaskFailed(String msg, int code);
}
