/*
 * Checks the storage classes against a Robolectric application that is set as Configuration's
 * context before each test. The tests cover where each key's file is placed, that empty and null
 * keys throw, and that a temp file can be moved to its hash-addressed place. They also check that
 * the temp folder can then be removed.
 */
package com.tencent.component.utils.storage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.app.Application;

import com.tencent.component.utils.Configuration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * The storage helpers, with the app context handed in through Configuration.
 */
@RunWith(RobolectricTestRunner.class)
public class StorageTest {
    /** MD5 of "hello". */
    private static final String HELLO_MD5 = "5d41402abc4b2a76b9719d911017c592";

    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        Configuration.setAppContext(app);
    }

    @Test
    public void keyNamesTheFileInItsStorageHome() {
        // The internal cache, internal files and external cache storages each put a key's file
        // directly under their own directory.
        assertEquals(new File(app.getCacheDir(), "a"), new InternalCacheStorage("a").getFile());
        assertEquals(new File(app.getFilesDir(), "b"), new InternalDataStorage("b").getFile());
        assertEquals(new File(app.getExternalCacheDir(), "c"), new ExternalCacheStorage("c").getFile());
        // Two levels from the key's MD5 hex: 5d/41/5d41...
        assertEquals(new File(app.getExternalCacheDir(), "5d/41/" + HELLO_MD5),
                new HashExternalCacheStorage("hello").getFile());
    }

    @Test
    public void emptyKeyIsRejected() {
        // Each of the three constructors must throw IllegalArgumentException for both "" and null;
        // reaching fail means one of them accepted the key.
        for (String key : new String[] {"", null}) {
            try {
                new InternalCacheStorage(key);
                fail();
            } catch (IllegalArgumentException expected) {
            }
            try {
                new InternalDataStorage(key);
                fail();
            } catch (IllegalArgumentException expected) {
            }
            try {
                new HashExternalCacheStorage(key);
                fail();
            } catch (IllegalArgumentException expected) {
            }
        }
    }

    @Test
    public void tempFileMovesToItsHashedPlaceAndTheTempFolderIsCleaned() throws IOException {
        ExternalTempStorage temp = new ExternalTempStorage("img", "jpg");
        File tempFile = temp.getFile();
        // Temp files sit in .tmp under the external cache and are named with the prefix, an
        // underscore, 36 hex digits and dashes, then the extension.
        assertEquals(new File(app.getExternalCacheDir(), ".tmp"), tempFile.getParentFile());
        assertTrue(tempFile.getName().matches("img_[0-9a-f-]{36}\\.jpg"));
        write(tempFile);

        // Moving the file to the key "hello" must leave it at its hashed place and remove it from
        // .tmp.
        HashExternalCacheStorage moved = temp.toHashExternalCacheStorage("hello");
        assertNotNull(moved);
        assertTrue(moved.getFile().isFile());
        assertFalse(tempFile.exists());

        ExternalTempStorage other = new ExternalTempStorage("left.bin");
        File left = other.getFile();
        write(left);
        other.cleanTempFolder();
        // cleanTempFolder removes the whole .tmp directory, not just its files, even while it
        // still holds a file.
        assertFalse(left.getParentFile().exists());
    }

    /**
     * Writes one byte, so the file exists and has content.
     */
    private static void write(File file) throws IOException {
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(1);
        }
    }
}
