// Stand-in backend (see Backend): the reply envelopes the app reads ({code, success, message, data}).
package stubs.backend;

import java.util.LinkedHashMap;
import java.util.Map;

final class Reply {
    private Reply() {
    }

    static Map<String, Object> ok(Object data) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("code", 200);
        m.put("success", true);
        m.put("message", "成功");
        m.put("data", data);
        return m;
    }

    static Map<String, Object> fail(int code, String message) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("code", code);
        m.put("success", false);
        m.put("message", message);
        m.put("data", null);
        return m;
    }

    /** An HTTP status other than 200, with its body. */
    static Status status(int status, Object body) {
        return new Status(status, body);
    }

    /** The session is missing or unknown: HTTP 401 (what the app's callbacks take for an expired login). */
    static Status unauthorized() {
        return new Status(401, fail(401, "登录已过期"));
    }

    static final class Status {
        final int status;
        final Object body;

        Status(int status, Object body) {
            this.status = status;
            this.body = body;
        }
    }
}
