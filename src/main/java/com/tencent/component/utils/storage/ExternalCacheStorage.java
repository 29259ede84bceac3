/*
 * Maps a non-empty key to a file of that name directly inside the app's external cache directory.
 * The File object is created once and its modification time is refreshed on every access. getFile
 * gives null while the external cache directory is unavailable.
 */
package com.tencent.component.utils.storage;

import com.tencent.component.utils.Checker;
import com.tencent.component.utils.Configuration;

import java.io.File;

public class ExternalCacheStorage implements Storage {
    File mFile;
    String mKey;

    public ExternalCacheStorage(String key) {
        if (Checker.isEmpty(key)) {
            throw new IllegalArgumentException("cache key cannot be empty");
        }
        mKey = key;
    }

    @Override
    public File getFile() {
        File file = null;
        File storageHome = getStorageHome();
        if (storageHome != null) {
            if (mFile == null) {
                mFile = new File(storageHome, mKey);
            }
            mFile.setLastModified(System.currentTimeMillis());
            file = mFile;
        }
        return file;
    }

    protected File getStorageHome() {
        return Configuration.getInstance().getAppContext().getExternalCacheDir();
    }
}
