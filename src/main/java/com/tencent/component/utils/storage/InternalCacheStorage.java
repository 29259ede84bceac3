/*
 * Maps a non-empty key to a file in the app's internal cache directory. The File object is created
 * once and its modification time is touched on each getFile call.
 */
package com.tencent.component.utils.storage;

import com.tencent.component.utils.Checker;
import com.tencent.component.utils.Configuration;
import com.tencent.component.utils.GameFileUtil;

import java.io.File;

public class InternalCacheStorage implements Storage {
    File mFile;
    String mKey;

    public InternalCacheStorage(String key) {
        if (Checker.isEmpty(key)) {
            throw new IllegalArgumentException("Cache key cannot be empty");
        }
        mKey = key;
    }

    @Override
    public File getFile() {
        if (mFile == null) {
            mFile = new File(getStorageHome(), mKey);
        }
        mFile.setLastModified(System.currentTimeMillis());
        return mFile;
    }

    protected File getStorageHome() {
        return Configuration.getInstance().getAppContext().getCacheDir();
    }

    public void cleanTempFolder() {
        // Deletes the whole cache directory through GameFileUtil, not only this key's file.
        GameFileUtil.deleteFolder(getStorageHome());
    }
}
