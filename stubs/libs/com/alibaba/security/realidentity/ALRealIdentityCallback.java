// Stand-in for the Alibaba real-person identity SDK (com.alibaba.security.realidentity): audit callback.
package com.alibaba.security.realidentity;

public interface ALRealIdentityCallback {

    void onAuditResult(ALRealIdentityResult result, String message);
}
