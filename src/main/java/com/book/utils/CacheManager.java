package com.book.utils;

import android.content.Context;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * 键值缓存: 内存中保存全部值, 可序列化的值同时写入缓存目录下的文件
 */
public class CacheManager {

    private static final String TAG = "CacheManager";

    private static CacheManager instance;

    private final File dir;
    private final Map<String, Object> memory = new HashMap<String, Object>();

    private CacheManager(Context context) {
        dir = new File(context.getCacheDir(), "CacheManager");
        dir.mkdirs();
    }

    public static synchronized CacheManager getInstance(Context context) {
        if (instance == null) {
            instance = new CacheManager(context.getApplicationContext());
        }
        return instance;
    }

    public static CacheManager get(Context context) {
        return getInstance(context);
    }

    public synchronized void put(String key, Object value) {
        memory.put(key, value);
        File f = new File(dir, fileName(key));
        if (!(value instanceof Serializable)) {
            f.delete();
            return;
        }
        ObjectOutputStream out = null;
        try {
            out = new ObjectOutputStream(new FileOutputStream(f));
            out.writeObject(value);
        } catch (Exception e) {
            Logger.e(TAG, "write " + key, e);
            f.delete();
        } finally {
            close(out);
        }
    }

    @SuppressWarnings("unchecked")
    public synchronized <T> T get(String key) {
        if (memory.containsKey(key)) {
            return (T) memory.get(key);
        }
        File f = new File(dir, fileName(key));
        if (!f.exists()) {
            return null;
        }
        ObjectInputStream in = null;
        try {
            in = new ObjectInputStream(new FileInputStream(f));
            Object value = in.readObject();
            memory.put(key, value);
            return (T) value;
        } catch (Exception e) {
            Logger.e(TAG, "read " + key, e);
            return null;
        } finally {
            close(in);
        }
    }

    public synchronized void remove(String key) {
        memory.remove(key);
        new File(dir, fileName(key)).delete();
    }

    public synchronized void clear() {
        memory.clear();
        File[] files = dir.listFiles();
        if (files != null) {
            for (File f : files) {
                f.delete();
            }
        }
    }

    /**
     * @return 该键的缓存文件, 不存在时为null
     * @throws FileNotFoundException 缓存目录不可用
     */
    public File file(String key) throws FileNotFoundException {
        if (!dir.isDirectory()) {
            throw new FileNotFoundException(dir.getPath());
        }
        File f = new File(dir, fileName(key));
        return f.exists() ? f : null;
    }

    public String getString(String key) {
        Object value = get(key);
        return value == null ? null : value.toString();
    }

    public void putString(String key, String value) {
        put(key, value);
    }

    public void saveString(String key, String value) {
        put(key, value);
    }

    public void putJson(String key, JSONObject value) {
        put(key, value.toString());
    }

    public void putJsonArray(String key, JSONArray value) {
        put(key, value.toString());
    }

    public JSONObject getJsonObject(String key) {
        String value = getString(key);
        try {
            return value == null ? null : new JSONObject(value);
        } catch (Exception e) {
            return null;
        }
    }

    public JSONArray getCachedArray(String key) {
        String value = getString(key);
        try {
            return value == null ? null : new JSONArray(value);
        } catch (Exception e) {
            return null;
        }
    }

    public JSONArray getArray(String key) {
        return getCachedArray(key);
    }

    private static String fileName(String key) {
        return String.valueOf(key.hashCode());
    }

    private static void close(java.io.Closeable c) {
        if (c != null) {
            try {
                c.close();
            } catch (Exception e) {
                // ignore
            }
        }
    }
}
