/*
 * Callback interface for per-message upload progress and completion.
 */
package com.obroria.wiire.core.upload;

import org.json.JSONArray;

public interface UploadStatusObserver {
    void uploadProgress(String messageId, int percentage);
    void uploadFinished(String messageId, boolean isOK, JSONArray ids);
}
