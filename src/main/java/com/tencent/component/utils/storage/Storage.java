package com.tencent.component.utils.storage;

import java.io.File;

/**
 * A place on disk for one piece of data, such as a cache file named by a key.
 */
public interface Storage {
    /**
     * @return the file of this storage, or null while its storage home is unavailable
     */
    File getFile();
}
