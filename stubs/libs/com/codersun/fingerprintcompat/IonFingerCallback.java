// Stand-in for FingerprintCompat (com.codersun.fingerprintcompat): result callback of a fingerprint check.
package com.codersun.fingerprintcompat;

public interface IonFingerCallback {

    void onSucceed();

    void onError(String error);

    void onCancel();
}
