package com.tencent.component.utils;

import java.io.File;

/**
 * File helpers.
 */
public class GameFileUtil {
    /**
     * Deletes the folder with everything in it. A null or missing folder is ignored.
     */
    public static void deleteFolder(File folder) {
        if (folder == null) {
            return;
        }
        File[] children = folder.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteFolder(child);
            }
        }
        folder.delete();
    }
}
