/*
 * Names a file as prefix, underscore, random UUID and extension inside the external cache
 * directory, and can later move that file to a location derived from a key.
 */
package com.tencent.component.utils.storage;

import com.tencent.component.utils.Configuration;

import java.io.File;
import java.util.UUID;

public class ExternalRandomStorage implements Storage {
    protected File mFile;
    protected String mName;

    ExternalRandomStorage() {
    }

    public ExternalRandomStorage(String prefix, String ext) {
        // For prefix "img" and ext "jpg" the name looks like img_<uuid>.jpg, and each instance
        // gets a fresh UUID.
        mName = prefix + "_" + UUID.randomUUID().toString() + "." + ext;
    }

    @Override
    public File getFile() {
        File file = null;
        File storageHome = getStorageHome();
        if (storageHome != null) {
            if (mFile == null) {
                mFile = new File(storageHome, mName);
            }
            file = mFile;
        }
        return file;
    }

    public HashExternalCacheStorage toHashExternalCacheStorage(String key) {
        HashExternalCacheStorage hashStorage = new HashExternalCacheStorage(key);
        File hashFile = hashStorage.getFile();
        if (hashFile != null) {
            // Moves the file held from an earlier getFile call. A null result means either that
            // there is no external storage or that the rename failed.
            boolean isSucc = mFile.renameTo(hashFile);
            if (!isSucc) {
                hashStorage = null;
            }
        } else {
            hashStorage = null;
        }
        return hashStorage;
    }

    protected File getStorageHome() {
        return Configuration.getInstance().getAppContext().getExternalCacheDir();
    }
}
