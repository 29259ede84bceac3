/*
 * Places each key's file in a two-level folder tree under the external cache directory, named
 * after a digest of the key. The parent folders are created when the path is first resolved, and
 * unlike the parent class the modification time is not touched.
 */
package com.tencent.component.utils.storage;

import android.text.TextUtils;

import com.tencent.component.utils.DigestUtils;
import com.tencent.component.utils.GLog;

import java.io.File;
import java.io.UnsupportedEncodingException;

public class HashExternalCacheStorage extends ExternalCacheStorage {
    private static String TAG = HashExternalCacheStorage.class.getSimpleName();

    public HashExternalCacheStorage(String key) {
        super(key);
    }

    @Override
    public File getFile() {
        File file = null;
        File storageHome = getStorageHome();
        if (storageHome != null) {
            if (mFile == null) {
                try {
                    String md5sum = DigestUtils.md5Hex(mKey);
                    // A digest starting ab12 yields ab/12/ab12..., so the first four characters
                    // spread files over nested folders.
                    String[] paths = new String[] {
                            md5sum.substring(0, 2), md5sum.substring(2, 4), md5sum
                    };
                    final String folderPath = TextUtils.join(File.separator, paths);
                    mFile = new File(getStorageHome(), folderPath);
                    mFile.getParentFile().mkdirs();
                } catch (UnsupportedEncodingException e) {
                    // On failure mFile stays null, so this call returns null and the next call
                    // tries again.
                    GLog.e(TAG, "Can't calc md5 sum for " + mKey);
                }
            }
            file = mFile;
        }
        return file;
    }
}
