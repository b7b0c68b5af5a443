package com.BriraRio.epubreader.engine;

import android.util.Xml;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Holds the opened epub (an unpacked book folder): reading order (spine) as chapters and the NCX table of contents.
 */
public class EpubKernel {

    public static class EpubNavMapItem {
        public String navLabel;
        public String href;
        public int playOrder;
    }

    private static EpubKernel sInstance;

    private final List<Chapter> chapterList = new ArrayList<Chapter>();
    private final Map<String, EpubNavMapItem> navItemMap = new HashMap<String, EpubNavMapItem>();
    private int bookID;
    private boolean opened;

    public static synchronized EpubKernel getInstance() {
        if (sInstance == null) {
            sInstance = new EpubKernel();
        }
        return sInstance;
    }

    /** Opens the unpacked epub under rootPath; false if its container/OPF cannot be read. */
    public boolean open(String rootPath, int bookId) {
        close();
        bookID = bookId;
        try {
            File root = new File(rootPath);
            String opfPath = null;
            XmlPullParser p = parse(new File(root, "META-INF/container.xml"));
            for (int e = p.getEventType(); e != XmlPullParser.END_DOCUMENT && opfPath == null; e = p.next()) {
                if (e == XmlPullParser.START_TAG && "rootfile".equals(p.getName())) {
                    opfPath = p.getAttributeValue(null, "full-path");
                }
            }
            if (opfPath == null) {
                return false;
            }
            File opf = new File(root, opfPath);
            File base = opf.getParentFile();
            Map<String, String> manifest = new HashMap<String, String>();
            List<String> spine = new ArrayList<String>();
            String ncxId = null;
            p = parse(opf);
            for (int e = p.getEventType(); e != XmlPullParser.END_DOCUMENT; e = p.next()) {
                if (e != XmlPullParser.START_TAG) {
                    continue;
                }
                if ("item".equals(p.getName())) {
                    manifest.put(p.getAttributeValue(null, "id"), p.getAttributeValue(null, "href"));
                } else if ("spine".equals(p.getName())) {
                    ncxId = p.getAttributeValue(null, "toc");
                } else if ("itemref".equals(p.getName())) {
                    spine.add(p.getAttributeValue(null, "idref"));
                }
            }
            if (ncxId != null && manifest.get(ncxId) != null) {
                readNcx(new File(base, manifest.get(ncxId)));
            }
            for (String idref : spine) {
                String href = manifest.get(idref);
                if (href != null) {
                    EpubNavMapItem nav = navItemMap.get(href);
                    chapterList.add(new Chapter(new File(base, href).getAbsolutePath(),
                            nav != null ? nav.navLabel : idref, href));
                }
            }
            opened = !chapterList.isEmpty();
        } catch (IOException e) {
            opened = false;
        } catch (XmlPullParserException e) {
            opened = false;
        }
        return opened;
    }

    private void readNcx(File ncx) throws IOException, XmlPullParserException {
        XmlPullParser p = parse(ncx);
        EpubNavMapItem item = null;
        boolean inLabel = false;
        for (int e = p.getEventType(); e != XmlPullParser.END_DOCUMENT; e = p.next()) {
            if (e == XmlPullParser.START_TAG) {
                if ("navPoint".equals(p.getName())) {
                    item = new EpubNavMapItem();
                    String order = p.getAttributeValue(null, "playOrder");
                    item.playOrder = order == null ? navItemMap.size() + 1 : Integer.parseInt(order.trim());
                } else if ("navLabel".equals(p.getName())) {
                    inLabel = true;
                } else if ("text".equals(p.getName()) && inLabel && item != null && item.navLabel == null) {
                    item.navLabel = p.nextText().trim();
                } else if ("content".equals(p.getName()) && item != null) {
                    String src = p.getAttributeValue(null, "src");
                    int hash = src == null ? -1 : src.indexOf('#');
                    item.href = hash >= 0 ? src.substring(0, hash) : src;
                    if (item.href != null && !navItemMap.containsKey(item.href)) {
                        navItemMap.put(item.href, item);
                    }
                }
            } else if (e == XmlPullParser.END_TAG && "navLabel".equals(p.getName())) {
                inLabel = false;
            }
        }
    }

    private static XmlPullParser parse(File file) throws IOException, XmlPullParserException {
        InputStream in = new FileInputStream(file);
        byte[] data;
        try {
            data = new byte[(int) file.length()];
            int off = 0;
            int n;
            while (off < data.length && (n = in.read(data, off, data.length - off)) > 0) {
                off += n;
            }
        } finally {
            in.close();
        }
        XmlPullParser p = Xml.newPullParser();
        p.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false);
        p.setInput(new java.io.ByteArrayInputStream(data), null);
        return p;
    }

    public void close() {
        chapterList.clear();
        navItemMap.clear();
        opened = false;
    }

    public boolean isOpened() {
        return opened;
    }

    public int getBookID() {
        return bookID;
    }

    public List<Chapter> getChapterList() {
        return chapterList;
    }

    public int getTotalChapter() {
        return chapterList.size();
    }

    public Chapter getChapter(int index) {
        return (index >= 0 && index < chapterList.size()) ? chapterList.get(index) : null;
    }

    public Map<String, EpubNavMapItem> getNavItemMap() {
        return navItemMap;
    }

    public void resetChapterPageData() {
        for (Chapter c : chapterList) {
            c.resetPageData();
        }
    }
}
