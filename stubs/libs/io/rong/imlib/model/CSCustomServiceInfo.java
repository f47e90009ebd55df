// Stand-in for RongCloud IMLib (io.rong.imlib): visitor details for a customer-service chat.
package io.rong.imlib.model;

public class CSCustomServiceInfo {
    private String referrer;
    private String nickName;
    private String name;

    public static class Builder {
        private final CSCustomServiceInfo info = new CSCustomServiceInfo();

        public Builder referrer(String referrer) {
            info.referrer = referrer;
            return this;
        }

        public Builder nickName(String nickName) {
            info.nickName = nickName;
            return this;
        }

        public Builder name(String name) {
            info.name = name;
            return this;
        }

        public CSCustomServiceInfo build() {
            return info;
        }
    }
}
