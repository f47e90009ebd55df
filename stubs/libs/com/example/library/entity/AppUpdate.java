// Stand-in for the app-update library (com.example.library): description of an available update.
package com.example.library.entity;

public class AppUpdate {
    private String newVersionUrl;
    private String newVersionCode;
    private int updateResourceId;
    private String updateInfo;
    private boolean isSilentMode;
    private int forceUpdate;

    public String getNewVersionUrl() {
        return newVersionUrl;
    }

    public String getNewVersionCode() {
        return newVersionCode;
    }

    public int getUpdateResourceId() {
        return updateResourceId;
    }

    public String getUpdateInfo() {
        return updateInfo;
    }

    public boolean isSilentMode() {
        return isSilentMode;
    }

    public int getForceUpdate() {
        return forceUpdate;
    }

    public static class Builder {
        private final AppUpdate appUpdate = new AppUpdate();

        public Builder newVersionUrl(String newVersionUrl) {
            appUpdate.newVersionUrl = newVersionUrl;
            return this;
        }

        public Builder newVersionCode(String newVersionCode) {
            appUpdate.newVersionCode = newVersionCode;
            return this;
        }

        public Builder updateResourceId(int updateResourceId) {
            appUpdate.updateResourceId = updateResourceId;
            return this;
        }

        public Builder updateInfo(String updateInfo) {
            appUpdate.updateInfo = updateInfo;
            return this;
        }

        public Builder isSilentMode(boolean isSilentMode) {
            appUpdate.isSilentMode = isSilentMode;
            return this;
        }

        public Builder forceUpdate(int forceUpdate) {
            appUpdate.forceUpdate = forceUpdate;
            return this;
        }

        public AppUpdate build() {
            return appUpdate;
        }
    }
}
