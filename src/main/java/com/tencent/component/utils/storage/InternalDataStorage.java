/*
 * Maps a non-empty name to a file in the app's internal files directory. The File object is made
 * on the first getFile call and then reused; nothing is created on disk.
 */
package com.tencent.component.utils.storage;

import com.tencent.component.utils.Checker;
import com.tencent.component.utils.Configuration;

import java.io.File;

public class InternalDataStorage implements Storage {
    private File mFile;
    private String mFileName;

    public InternalDataStorage(String key) {
        if (Checker.isEmpty(key)) {
            throw new IllegalArgumentException("cache key cannot be empty");
        }
        mFileName = key;
    }

    @Override
    public File getFile() {
        if (mFile == null) {
            mFile = new File(getStorageHome(), mFileName);
        }
        return mFile;
    }

    protected File getStorageHome() {
        return Configuration.getInstance().getAppContext().getFilesDir();
    }
}
