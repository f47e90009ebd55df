// Stand-in for RxPermissions 0.9.x (com.tbruyelle.rxpermissions2): headless fragment that receives the
// permission result.
package com.tbruyelle.rxpermissions2;

import android.app.Fragment;
import android.content.pm.PackageManager;

import io.reactivex.subjects.PublishSubject;

public class RxPermissionsFragment extends Fragment {
    private static final int PERMISSIONS_REQUEST_CODE = 42;
    private PublishSubject<Boolean> subject;

    public RxPermissionsFragment() {
        setRetainInstance(true);
    }

    void requestPermissions(String[] permissions, PublishSubject<Boolean> subject) {
        // A second request made while one is pending replaces the earlier subject, which then
        // never completes. RxPermissions keeps one subject per permission.
        this.subject = subject;
        requestPermissions(permissions, PERMISSIONS_REQUEST_CODE);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode != PERMISSIONS_REQUEST_CODE || subject == null) {
            return;
        }
        boolean granted = grantResults.length > 0;
        for (int result : grantResults) {
            if (result != PackageManager.PERMISSION_GRANTED) {
                granted = false;
            }
        }
        PublishSubject<Boolean> current = subject;
        subject = null;
        current.onNext(granted);
        current.onComplete();
    }
}
