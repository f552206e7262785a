package config;

import api.callback.ApiClient;

/** The backend's file-upload endpoint (multipart POST, file field "document"; reply {"code":"200","url":...}). */
public final class ApiUrls {
    private ApiUrls() {
    }

    public static String fileUploadUrl() {
        return new ApiClient().getBaseUrl() + "/api/upload";
    }
}
