// Stand-in for FingerprintCompat (com.codersun.fingerprintcompat): called when the enrolled fingerprints changed.
package com.codersun.fingerprintcompat;

public abstract class AonFingerChangeCallback {

    public abstract void onFingerDataChange();
}
