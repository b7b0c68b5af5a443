/*
 * Stands in for the app's store server's file host: cover images (PNG) and book files
 * (a .package HTML widget zip, with background sound for an audio book, and an .epub zip; a .ygb book, whose closed
 * engine reads what it likes, gets the widget zip), made at request time from the text in books.tsv.
 */
package storeserver;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.CRC32;
import java.util.zip.Deflater;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

class StoreFiles {
    private final StoreServer server;
    private final Map<String, byte[]> cache = new HashMap<String, byte[]>();
    private final Map<String, Object[]> uploads = new HashMap<String, Object[]>(); // number -> {content type, bytes}

    StoreFiles(StoreServer server) {
        this.server = server;
    }

    /** {content type, bytes} for /files/img/NAME.png, /files/book/ID/USER.EXT, /files/trial/ID.EXT, /files/audio/ID.wav,
     *  /files/upload/N, /files/apk/NAME.apk (the update_url); null if none. */
    synchronized Object[] get(List<String> seg, Map<String, String> p) throws IOException {
        String last = seg.get(seg.size() - 1);
        if (seg.size() == 3 && seg.get(1).equals("upload")) return uploads.get(last);
        int dot = last.lastIndexOf('.');
        if (seg.size() < 3 || dot < 0) return null;
        String name = last.substring(0, dot), ext = last.substring(dot);
        if (seg.get(1).equals("img") && ext.equals(".png") && name.matches("[a-z_]+\\d+")) {
            return new Object[]{"image/png", png(name, 240, 320)};
        }
        if (seg.get(1).equals("audio") && ext.equals(".wav") && server.row("books", name) != null
                && "1".equals(server.row("books", name).get("audio"))) {
            return new Object[]{"audio/wav", wav(seconds(server.row("books", name)))};
        }
        if (("/files/apk/" + last).equals(server.config("update_url"))) {
            return new Object[]{"application/vnd.android.package-archive", apk()};
        }
        String id = seg.get(1).equals("book") && seg.size() == 4 ? seg.get(2) : seg.get(1).equals("trial") ? name : null;
        Map<String, String> b = id == null ? null : server.row("books", id);
        // the app fetches every xuetang lesson's book as .ygb: a lesson's book is served so too
        if (b == null || !ext.equals(b.get("ext")) && !(ext.equals(".ygb") && server.lessonBook(id))) return null;
        boolean trial = seg.get(1).equals("trial");
        if (!trial && !server.mayRead(name, b)) return null;
        if (!trial) server.readBooks.add(name + "/" + id);
        return new Object[]{ext.equals(".epub") ? "application/epub+zip" : "application/zip", book(b, trial)};
    }

    /** Keeps an uploaded picture (base64) as a file served at /files/upload/N (no extension: the app drops ".png"). */
    synchronized String keep(String base64, String suffix, String base) {
        uploads.put(String.valueOf(uploads.size() + 1), new Object[]{"image/" + suffix, Base64.getMimeDecoder().decode(base64)});
        return base + "/files/upload/" + uploads.size();
    }

    /** An audio book's length: a second for each character of its text. */
    static int seconds(Map<String, String> b) {
        return (b.get("name") + b.get("desc")).length();
    }

    /** Silence, 8 kHz 8-bit mono. */
    private static byte[] wav(int seconds) {
        int n = 8000 * seconds;
        java.nio.ByteBuffer w = java.nio.ByteBuffer.allocate(44 + n).order(java.nio.ByteOrder.LITTLE_ENDIAN);
        w.put("RIFF".getBytes()).putInt(36 + n).put("WAVEfmt ".getBytes()).putInt(16).putShort((short) 1).putShort((short) 1)
                .putInt(8000).putInt(8000).putShort((short) 1).putShort((short) 8).put("data".getBytes()).putInt(n);
        while (w.hasRemaining()) w.put((byte) 128);
        return w.array();
    }

    synchronized long size(String id, String ext) {
        Map<String, String> b = server.row("books", id);
        try {
            return b == null ? 0 : book(b, false).length;
        } catch (IOException e) {
            return 0;
        }
    }

    private byte[] book(Map<String, String> b, boolean trial) throws IOException {
        String key = b.get("id") + b.get("ext") + trial;
        if (cache.containsKey(key)) return cache.get(key);
        String[] pages = (b.get("name") + "。" + b.get("desc")).split("(?<=[。！？，])");
        if (trial) pages = new String[]{pages[0]};
        StringBuilder body = new StringBuilder();
        for (String s : pages) {
            if (!s.trim().isEmpty()) body.append("<div class=\"page\"><p>").append(esc(s)).append("</p></div>\n");
        }
        String title = esc(b.get("name"));
        boolean audio = !trial && "1".equals(b.get("audio")); // an audio picture book's widget plays its sound throughout
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        ZipOutputStream zip = new ZipOutputStream(bytes);
        if (b.get("ext").equals(".epub")) {
            byte[] mime = "application/epub+zip".getBytes(StoreServer.UTF8);
            ZipEntry e = new ZipEntry("mimetype");
            CRC32 crc = new CRC32();
            crc.update(mime);
            e.setMethod(ZipEntry.STORED);
            e.setSize(mime.length);
            e.setCrc(crc.getValue());
            zip.putNextEntry(e);
            zip.write(mime);
            put(zip, "META-INF/container.xml", "<?xml version=\"1.0\"?>\n<container version=\"1.0\" "
                    + "xmlns=\"urn:oasis:names:tc:opendocument:xmlns:container\"><rootfiles><rootfile "
                    + "full-path=\"OEBPS/content.opf\" media-type=\"application/oebps-package+xml\"/></rootfiles></container>");
            put(zip, "OEBPS/content.opf", "<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<package xmlns=\"http://www.idpf.org/2007/opf\" "
                    + "version=\"2.0\" unique-identifier=\"bid\"><metadata xmlns:dc=\"http://purl.org/dc/elements/1.1/\">"
                    + "<dc:title>" + title + "</dc:title><dc:identifier id=\"bid\">book-" + b.get("id") + "</dc:identifier>"
                    + "<dc:language>zh</dc:language></metadata><manifest>"
                    + "<item id=\"c1\" href=\"chapter1.xhtml\" media-type=\"application/xhtml+xml\"/>"
                    + "<item id=\"ncx\" href=\"toc.ncx\" media-type=\"application/x-dtbncx+xml\"/>"
                    + "<item id=\"cover\" href=\"cover.png\" media-type=\"image/png\"/></manifest>"
                    + "<spine toc=\"ncx\"><itemref idref=\"c1\"/></spine></package>");
            put(zip, "OEBPS/toc.ncx", "<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<ncx xmlns=\"http://www.daisy.org/z3986/2005/ncx/\" "
                    + "version=\"2005-1\"><head><meta name=\"dtb:uid\" content=\"book-" + b.get("id") + "\"/></head>"
                    + "<docTitle><text>" + title + "</text></docTitle><navMap><navPoint id=\"n1\" playOrder=\"1\">"
                    + "<navLabel><text>" + title + "</text></navLabel><content src=\"chapter1.xhtml\"/></navPoint></navMap></ncx>");
            put(zip, "OEBPS/chapter1.xhtml", "<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<html xmlns=\"http://www.w3.org/1999/xhtml\">"
                    + "<head><title>" + title + "</title></head><body>\n" + body + "</body></html>");
            zip.putNextEntry(new ZipEntry("OEBPS/cover.png"));
            zip.write(png("book" + b.get("id"), 240, 320));
        } else {
            put(zip, "config.xml", "<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<widget xmlns=\"http://www.w3.org/ns/widgets\" "
                    + "id=\"http://www.telvitor.example/book/" + b.get("id") + "\" version=\"1.0\"><name>" + title + "</name>"
                    + "<icon src=\"icon.png\"/><content src=\"index.html\"/>"
                    + (audio ? "<loading_audio path=\"audio.wav\"/>" : "") + "</widget>");
            put(zip, "index.html", "<!DOCTYPE html>\n<html><head><meta charset=\"utf-8\"><title>" + title + "</title></head><body>\n"
                    + body + "</body></html>");
            zip.putNextEntry(new ZipEntry("icon.png"));
            zip.write(png("book" + b.get("id"), 64, 64));
            if (audio) {
                zip.putNextEntry(new ZipEntry("audio.wav"));
                zip.write(wav(seconds(b)));
            }
        }
        zip.close();
        cache.put(key, bytes.toByteArray());
        return cache.get(key);
    }

    /** The announced update package: a zip, as an apk is, naming its version. */
    private byte[] apk() throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        ZipOutputStream zip = new ZipOutputStream(bytes);
        put(zip, "assets/version.txt", server.config("update_version") + "\n" + server.config("update_overview"));
        zip.close();
        return bytes.toByteArray();
    }

    private static void put(ZipOutputStream zip, String name, String text) throws IOException {
        zip.putNextEntry(new ZipEntry(name));
        zip.write(text.getBytes(StoreServer.UTF8));
    }

    private static String esc(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    /** A plain PNG whose colours come from the name: a coloured page with a lighter band. */
    static byte[] png(String name, int w, int h) throws IOException {
        int c = name.hashCode() * 0x9E3779B1;
        int r = 80 + (c >>> 24) % 150, g = 80 + ((c >>> 16) & 0xff) % 150, bl = 80 + ((c >>> 8) & 0xff) % 150;
        ByteArrayOutputStream raw = new ByteArrayOutputStream();
        for (int y = 0; y < h; y++) {
            raw.write(0);
            boolean band = y > h * 2 / 3 && y < h * 5 / 6;
            for (int x = 0; x < w; x++) {
                raw.write(band ? 255 - r / 3 : r);
                raw.write(band ? 255 - g / 3 : g);
                raw.write(band ? 255 - bl / 3 : bl);
            }
        }
        Deflater d = new Deflater();
        d.setInput(raw.toByteArray());
        d.finish();
        ByteArrayOutputStream z = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        while (!d.finished()) z.write(buf, 0, d.deflate(buf));
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(new byte[]{(byte) 137, 80, 78, 71, 13, 10, 26, 10});
        chunk(out, "IHDR", new byte[]{(byte) (w >> 24), (byte) (w >> 16), (byte) (w >> 8), (byte) w,
                (byte) (h >> 24), (byte) (h >> 16), (byte) (h >> 8), (byte) h, 8, 2, 0, 0, 0});
        chunk(out, "IDAT", z.toByteArray());
        chunk(out, "IEND", new byte[0]);
        return out.toByteArray();
    }

    private static void chunk(ByteArrayOutputStream out, String type, byte[] data) throws IOException {
        byte[] t = type.getBytes(StoreServer.UTF8);
        writeInt(out, data.length);
        out.write(t);
        out.write(data);
        CRC32 crc = new CRC32();
        crc.update(t);
        crc.update(data);
        writeInt(out, (int) crc.getValue());
    }

    private static void writeInt(ByteArrayOutputStream out, int v) {
        out.write(v >>> 24);
        out.write(v >>> 16);
        out.write(v >>> 8);
        out.write(v);
    }
}
