/*
 * Declares callbacks for file readiness, status messages, completion and conversation toggles.
 */
package com.calmemex.toymail.history;

import java.io.File;

interface HistoryCallback{
    void onFileReady(String id, File file);
    void onStatus(String status);
    void onDone();
    void onToggle(String conversationId, boolean toggled);
}
