// Stand-in for FingerprintCompat (com.codersun.fingerprintcompat): base class of the check callback.
package com.codersun.fingerprintcompat;

public abstract class SimpleFingerCheckCallback implements IonFingerCallback {
}
