/*
 * Callback that receives a whole list of MediaObject entries at once.
 */
package com.ralrelia.jewelryshopper.listener;

import com.ralrelia.jewelryshopper.model.MediaObject;

import java.util.List;

public interface OnMediaDownloadListener {
    void onMediaDownload(List<MediaObject> mediaObjects);
}
