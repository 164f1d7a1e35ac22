// Stand-in for ThinDownloadManager (com.thin.downloadmanager), which no registry serves.
// Only what the app uses: the type. The stand-in does not retry.
package com.thin.downloadmanager;

public interface RetryPolicy {
}
