/*
 * Receives upload progress and failures; ProgressManager posts each call to the main thread.
 */
package com.alranex.powermobile.network.progressmanager;

import com.alranex.powermobile.network.progressmanager.body.ProgressInfo;

/**
 * Called on the main thread.
 */
public interface ProgressListener {
    void onProgress(ProgressInfo progressInfo);

    void onError(long id, Exception e);
}
