// Stand-in for RongCloud IMLib (io.rong.imlib): connection callback and its status types.
package io.rong.imlib;

public class RongIMClient {

    public enum ConnectionErrorCode {
        RC_NET_UNAVAILABLE
    }

    public enum DatabaseOpenStatus {
    }

    public abstract static class ConnectCallback {

        public abstract void onSuccess(String userId);

        public abstract void onError(ConnectionErrorCode errorCode);

        public abstract void onDatabaseOpened(DatabaseOpenStatus status);
    }
}
