// Stand-in for the Alibaba real-person identity SDK (com.alibaba.security.realidentity): audit outcomes.
package com.alibaba.security.realidentity;

public enum ALRealIdentityResult {
    AUDIT_PASS, AUDIT_FAIL, AUDIT_NOT
}
