// Stand-in for the Baidu face SDK UI (com.baidu.idl.face.platform.ui): the liveness screen. No licence
// is ever valid (FaceSDKManager.initialize refuses all), so nothing is captured and the check ends at
// once with a failure status.
package com.baidu.idl.face.platform.ui;

import android.app.Activity;

import com.baidu.idl.face.platform.FaceStatusEnum;

import java.util.HashMap;

public class FaceLivenessActivity extends Activity {

    protected boolean mIsCompletion;

    @Override
    protected void onResume() {
        super.onResume();
        onLivenessCompletion(FaceStatusEnum.Error_Timeout, "face SDK licence not valid", null);
    }

    public void onLivenessCompletion(FaceStatusEnum status, String message, HashMap<String, String> base64ImageMap) {
    }
}
