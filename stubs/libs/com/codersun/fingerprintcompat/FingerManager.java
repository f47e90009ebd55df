// Stand-in for FingerprintCompat (com.codersun.fingerprintcompat): fingerprint prompt on androidx
// FingerprintManagerCompat, with enrolment changes detected through an invalidated Android Keystore key.
package com.codersun.fingerprintcompat;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.security.keystore.KeyGenParameterSpec;
import android.security.keystore.KeyPermanentlyInvalidatedException;
import android.security.keystore.KeyProperties;

import androidx.core.hardware.fingerprint.FingerprintManagerCompat;
import androidx.core.os.CancellationSignal;

import java.security.KeyStore;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;

public class FingerManager {

    public enum SupportResult {
        DEVICE_UNSUPPORTED, SUPPORT_WITHOUT_DATA, SUPPORT
    }

    private static final String KEY_NAME = "fingerprintcompat_key";

    private final Builder builder;

    private FingerManager(Builder builder) {
        this.builder = builder;
    }

    public static SupportResult checkSupport(Context context) {
        FingerprintManagerCompat manager = FingerprintManagerCompat.from(context);
        if (!manager.isHardwareDetected()) {
            return SupportResult.DEVICE_UNSUPPORTED;
        }
        if (!manager.hasEnrolledFingerprints()) {
            return SupportResult.SUPPORT_WITHOUT_DATA;
        }
        return SupportResult.SUPPORT;
    }

    public static Builder build() {
        return new Builder();
    }

    public void startListener(Activity activity) {
        Cipher cipher;
        try {
            cipher = createCipher();
        } catch (KeyPermanentlyInvalidatedException e) {
            builder.fingerChangeCallback.onFingerDataChange();
            try {
                deleteKey();
                cipher = createCipher();
            } catch (Exception e2) {
                builder.fingerCheckCallback.onError(e2.toString());
                return;
            }
        } catch (Exception e) {
            builder.fingerCheckCallback.onError(e.toString());
            return;
        }

        CancellationSignal cancellationSignal = new CancellationSignal();
        AlertDialog dialog = new AlertDialog.Builder(activity)
                .setTitle(builder.title)
                .setMessage(builder.des)
                .setCancelable(false)
                .setNegativeButton(builder.negativeText, (d, which) -> {
                    cancellationSignal.cancel();
                    builder.fingerCheckCallback.onCancel();
                })
                .create();
        dialog.show();

        FingerprintManagerCompat.from(builder.application).authenticate(new FingerprintManagerCompat.CryptoObject(cipher), 0,
                cancellationSignal, new FingerprintManagerCompat.AuthenticationCallback() {
                    @Override
                    public void onAuthenticationSucceeded(FingerprintManagerCompat.AuthenticationResult result) {
                        dialog.dismiss();
                        builder.fingerCheckCallback.onSucceed();
                    }

                    @Override
                    public void onAuthenticationFailed() {
                        dialog.setMessage("指纹不匹配，请重试");
                    }

                    @Override
                    public void onAuthenticationHelp(int helpMsgId, CharSequence helpString) {
                        dialog.setMessage(helpString);
                    }

                    @Override
                    public void onAuthenticationError(int errMsgId, CharSequence errString) {
                        if (cancellationSignal.isCanceled()) {
                            return;
                        }
                        dialog.dismiss();
                        builder.fingerCheckCallback.onError(String.valueOf(errString));
                    }
                }, null);
    }

    private Cipher createCipher() throws Exception {
        KeyStore keyStore = KeyStore.getInstance("AndroidKeyStore");
        keyStore.load(null);
        if (!keyStore.containsAlias(KEY_NAME)) {
            KeyGenerator keyGenerator = KeyGenerator.getInstance(KeyProperties.KEY_ALGORITHM_AES, "AndroidKeyStore");
            keyGenerator.init(new KeyGenParameterSpec.Builder(KEY_NAME,
                    KeyProperties.PURPOSE_ENCRYPT | KeyProperties.PURPOSE_DECRYPT)
                    .setBlockModes(KeyProperties.BLOCK_MODE_CBC)
                    .setEncryptionPaddings(KeyProperties.ENCRYPTION_PADDING_PKCS7)
                    .setUserAuthenticationRequired(true)
                    .build());
            keyGenerator.generateKey();
        }
        Cipher cipher = Cipher.getInstance(KeyProperties.KEY_ALGORITHM_AES + "/" + KeyProperties.BLOCK_MODE_CBC + "/"
                + KeyProperties.ENCRYPTION_PADDING_PKCS7);
        cipher.init(Cipher.ENCRYPT_MODE, keyStore.getKey(KEY_NAME, null));
        return cipher;
    }

    private void deleteKey() throws Exception {
        KeyStore keyStore = KeyStore.getInstance("AndroidKeyStore");
        keyStore.load(null);
        keyStore.deleteEntry(KEY_NAME);
    }

    public static class Builder {
        private Application application;
        private String title;
        private String des;
        private String negativeText;
        private SimpleFingerCheckCallback fingerCheckCallback;
        private AonFingerChangeCallback fingerChangeCallback;

        public Builder setApplication(Application application) {
            this.application = application;
            return this;
        }

        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }

        public Builder setDes(String des) {
            this.des = des;
            return this;
        }

        public Builder setNegativeText(String negativeText) {
            this.negativeText = negativeText;
            return this;
        }

        public Builder setFingerCheckCallback(SimpleFingerCheckCallback fingerCheckCallback) {
            this.fingerCheckCallback = fingerCheckCallback;
            return this;
        }

        public Builder setFingerChangeCallback(AonFingerChangeCallback fingerChangeCallback) {
            this.fingerChangeCallback = fingerChangeCallback;
            return this;
        }

        public FingerManager create() {
            return new FingerManager(this);
        }
    }
}
