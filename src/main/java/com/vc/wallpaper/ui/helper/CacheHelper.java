/*
 * Stores Java-serialized objects as files under a cache directory on external storage and reads
 * them back. Writes and the cache wipe run on newly started threads, so a read right after
 * writeCacheFile may not find the file yet. Reads happen on the caller's thread. Writing, reading
 * and deleting first check that external storage is mounted, and otherwise do nothing or return
 * null. Reads go through a stream that resolves only model classes and ArrayList, and any read
 * error gives null.
 */
package com.vc.wallpaper.ui.helper;

import android.os.Environment;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.ObjectStreamClass;
import java.util.ArrayList;

public class CacheHelper {
    public static final String CACHE_PATH = FileHelper.SDCARD_PATH + "/wallpaper/cache";

    // A cache file counts as fresh for one hour after its last modification.
    public static boolean isCacheAvailable(String cacheKey) {
        try {
            File cacheFile = new File(cacheKey);
            // Because of Math.abs, a timestamp up to an hour in the future also passes. With
            // 3600000 ms being one hour, a file changed 30 minutes ago is fresh, while one changed
            // 61 minutes ago is not.
            if (cacheFile.exists() && Math.abs(System.currentTimeMillis() - cacheFile.lastModified()) <= 3600000) {
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Takes a full path, unlike readCacheFile, which takes a bare key and prefixes CACHE_PATH
     * itself.
     */
    public static boolean isCacheExists(String cacheKey) {
        File cacheFile = new File(cacheKey);
        return cacheFile.exists();
    }

    public static boolean isSDcardExist() {
        boolean isExist = false;
        try {
            // Only the fully mounted state counts, so a read-only mount yields false.
            if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                isExist = true;
            }
            return isExist;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Returns at once and serializes obj later on a new thread, so changes made to obj before that
     * thread runs may be written. obj must be Serializable, and failures are only printed.
     */
    public synchronized static void writeCacheFile(final String cacheKey, final Object obj) {
        new Thread() {

            @Override
            public void run() {
                try {
                    if (isSDcardExist()) {
                        StringBuffer sb = new StringBuffer(CACHE_PATH);
                        File dir = new File(sb.toString());
                        if (!dir.exists()) {
                            // mkdirs also creates missing parent directories, and its result is
                            // not checked; if it fails, opening the output stream throws and the
                            // error is printed.
                            dir.mkdirs();
                        }
                        // Appends to the same buffer, so for the key "list" the path becomes
                        // CACHE_PATH + "/list".
                        String path = sb.append("/").append(cacheKey).toString();
                        ObjectOutputStream os = new ObjectOutputStream(new FileOutputStream(path));
                        try {
                            os.writeObject(obj);
                        } finally {
                            os.close();
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }.start();
    }

    public static Object readCacheFile(String cacheKey) {
        Object resultObj = null;
        ObjectInputStream oi = null;
        FileInputStream fi = null;
        try {
            if (!isSDcardExist())
                return null;
            String path = CACHE_PATH + "/" + cacheKey;
            // A missing file throws FileNotFoundException here, which is caught, printed, and
            // turned into a null result.
            fi = new FileInputStream(path);
            oi = new ModelInputStream(fi);
            resultObj = oi.readObject();
            oi.close();
        } catch (Exception e) {
            e.printStackTrace();
            resultObj = null;
        } finally {
            try {
                if (oi != null)
                    oi.close();
                if (fi != null)
                    fi.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return resultObj;
    }

    public static Object readOutOfDataCache(String cacheKey) {
        Object resultObj = null;
        ObjectInputStream oi = null;
        FileInputStream fi = null;
        try {
            if (!isSDcardExist())
                return null;
            String path = CACHE_PATH + "/" + cacheKey;
            // Checking existence first lets a missing file return null quietly, without the
            // printed exception that readCacheFile produces.
            if (isCacheExists(path)) {
                fi = new FileInputStream(path);
                oi = new ModelInputStream(fi);
                resultObj = oi.readObject();
                oi.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
            resultObj = null;
        } finally {
            try {
                if (oi != null)
                    oi.close();
                if (fi != null)
                    fi.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return resultObj;
    }

    /** Reads only the app's models and their lists, the classes that the cache holds. */
    private static class ModelInputStream extends ObjectInputStream {
        ModelInputStream(InputStream in) throws IOException {
            super(in);
        }

        @Override
        protected Class<?> resolveClass(ObjectStreamClass desc) throws IOException, ClassNotFoundException {
            String name = desc.getName();
            // Every class descriptor in the stream passes through here, so models nested inside a
            // list or a field must also come from the model package. Any other class aborts the
            // read with InvalidClassException, which the readers turn into null.
            if (!name.startsWith("com.vc.wallpaper.api.model.") && !name.equals(ArrayList.class.getName())) {
                throw new InvalidClassException(name, "not a cached model");
            }
            return super.resolveClass(desc);
        }
    }

    /**
     * Returns at once; the deletion runs on a new thread and errors are silently ignored.
     */
    public static void deleteCache() {
        if (isSDcardExist()) {
            new Thread() {

                @Override
                public void run() {
                    super.run();
                    try {
                        File file = new File(CACHE_PATH);
                        if (file.exists()) {
                            // Only direct children are deleted, and the directory itself is
                            // deleted only once it is empty.
                            File[] childs = file.listFiles();
                            for (int i = 0; i < childs.length; i++) {
                                childs[i].delete();
                            }
                        }
                        file.delete();
                    } catch (Exception e) {
                    }
                }
            }.start();
        }
    }

}
