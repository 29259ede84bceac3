package com.tencent.component.utils.storage;

import com.tencent.component.utils.GameFileUtil;

import java.io.File;

/**
 * Files stored in a ".tmp" folder under the external cache dir; they can later be moved to another place
 */
public class ExternalTempStorage extends ExternalRandomStorage {
    /**
     * Files in a ".tmp" subfolder of the external cache dir.
     */
    public ExternalTempStorage(String prefix, String ext) {
        super(prefix, ext);
    }

    public ExternalTempStorage(String fileName) {
        mName = fileName;
    }

    /**
     * Creates ".tmp" on demand. Returns null if external storage is unavailable or the folder
     * cannot be created.
     */
    @Override
    protected File getStorageHome() {
        File externalStorage = super.getStorageHome();
        File file = null;
        if (externalStorage != null) {
            File dir = new File(externalStorage, ".tmp");
            if (dir.exists() || dir.mkdirs()) {
                file = dir;
            }
        }
        return file;
    }

    /**
     * Deletes the whole ".tmp" folder, including files owned by other instances.
     */
    public void cleanTempFolder() {
        GameFileUtil.deleteFolder(getStorageHome());
    }
}
