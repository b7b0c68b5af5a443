package com.neusoft.bookengine.engine;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * Unpacks a downloaded book archive.
 */
public class UnZipUtils {

    /**
     * Extracts every entry of zipFile below folderPath.
     * @return 0 on success
     */
    public static int upZipFile(File zipFile, String folderPath) throws IOException {
        File root = new File(folderPath);
        root.mkdirs();
        String rootPath = root.getCanonicalPath() + File.separator;
        ZipFile zf = new ZipFile(zipFile);
        try {
            byte[] buf = new byte[8192];
            Enumeration<? extends ZipEntry> entries = zf.entries();
            while (entries.hasMoreElements()) {
                ZipEntry entry = entries.nextElement();
                File out = new File(root, entry.getName());
                if (!out.getCanonicalPath().startsWith(rootPath)) {
                    continue; // entry would escape the target folder
                }
                if (entry.isDirectory()) {
                    out.mkdirs();
                    continue;
                }
                out.getParentFile().mkdirs();
                InputStream in = zf.getInputStream(entry);
                OutputStream os = new BufferedOutputStream(new FileOutputStream(out));
                try {
                    int n;
                    while ((n = in.read(buf)) > 0) {
                        os.write(buf, 0, n);
                    }
                } finally {
                    os.close();
                    in.close();
                }
            }
        } finally {
            zf.close();
        }
        return 0;
    }
}
