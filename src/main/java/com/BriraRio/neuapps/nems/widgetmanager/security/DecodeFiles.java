/*
 * Finds encoded files under a folder, decodes each one with a codec loaded by name, and writes it
 * beside its source with the encoded extension removed. The written paths are recorded in a
 * control file so they can be deleted later. decode() drives the steps: it fixes the extension,
 * loads the codec, lets an EnumFiles subclass fill two parallel lists of source and target paths,
 * saves the target list to the control file, then decodes pair by pair. The lists, the extension
 * and the control file name are instance state shared by these steps. Static helpers turn lists
 * into text files and back, and remove everything named by the .ctl files in a folder.
 */
package com.BriraRio.neuapps.nems.widgetmanager.security;

import com.BriraRio.neuapps.nems.widgetmanager.common.util.Constants;
import com.BriraRio.neuapps.nems.widgetmanager.common.util.FileUtils;
import com.BriraRio.neuapps.nems.widgetmanager.common.util.StringUtils;
import com.app.neuapps.nems.widgetmanager.security.codec.CodecLoader;
import com.app.neuapps.nems.widgetmanager.security.codec.ICodec;

import java.io.File;
import java.util.ArrayList;

/**
 * 文件解码
 *
 */
public class DecodeFiles {
    private final static boolean LOG = false;
    private final static String TAG = DecodeFiles.class.getSimpleName();

    ///////////////////////////////////////////////////////////////////////
    //定义变量
    ///////////////////////////////////////////////////////////////////////
    private ArrayList<String> mEncFiles = new ArrayList<String>();
    /**
     * Compared, trimmed and ignoring case, with the last C_CODEC_ENCODE_FILE_EXT_LEN characters of
     * each path, so both must have the same length for any file to match.
     */
    private String mEncFilesExt = ".nems";
    /**
     * Target paths at the same indexes as mEncFiles. search() adds to both together;
     * loadArrayFromFile can replace this list alone.
     */
    private ArrayList<String> mDecFiles = new ArrayList<String>();
    /**
     * Control file path; getDecCtlFile reads null as an empty string.
     */
    private String mDecCtlFile = null;

    /////////////////////////////////////////////////////////////////////////////////////////
    public static String getListStr(ArrayList<String> files, String sps) {
        return StringUtils.convertArrayToStr(files, sps);
    }

    /////////////////////////////////////////////////////////////////////////////////////////
    public static ArrayList<String> loadArrayFromFile(String file, String sps) {
        return StringUtils.convertStrToArray(FileUtils.loadStrFromFile(file), sps);
    }
    /////////////////////////////////////////////////////////////////////////////////////////

    public static boolean saveArrayToFile(String file, ArrayList<String> files, String sps) {
        return FileUtils.saveStrToFile(file, getListStr(files, sps));
    }
    /////////////////////////////////////////////////////////////////////////////////////////

    public static boolean delFilesByCtlsInPath(String path) {
        // True once the folder has at least one entry, whatever the deletes return. A missing or
        // empty folder, or an exception, gives false.
        boolean bRet = false;

        if (path != null) {
            path = path.trim();
        }

        try {
            do {
                File folder = ((path != null) && (path.length() > 0)) ? (new File(path)) : (null);

                File[] files = ((folder != null) && (folder.isDirectory())) ? (folder.listFiles()) : (null);
                if ((files == null) || (files.length <= 0)) {
                    break;
                }

                String file = null;
                for (int plus = 0; plus < files.length; plus++) {
                    file = files[plus].getAbsolutePath();
                    // The suffix test is case-sensitive, compares C_CODEC_CONTROL_FILE_EXT_LEN
                    // characters against ".ctl", and needs a path longer than that length.
                    if ((file != null) && (Constants.C_CODEC_CONTROL_FILE_EXT_LEN < file.length())
                            && file.regionMatches(file.length() - Constants.C_CODEC_CONTROL_FILE_EXT_LEN,
                            ".ctl",
                            0, Constants.C_CODEC_CONTROL_FILE_EXT_LEN)) {
                        // Deletes the paths named in the control file's text, then the control
                        // file itself.
                        FileUtils.deleteFiles(FileUtils.loadStrFromFile(file), null);
                        FileUtils.deleteFile(files[plus]);
                    }
                }

                bRet = true;
            } while (false);
        } catch (Exception ex) {
        }

        return bRet;
    }
    /////////////////////////////////////////////////////////////////////////////////////////

    public ArrayList<String> getList() {
        return getDecFiles();
    }
    /////////////////////////////////////////////////////////////////////////////////////////

    public String getListStr(String sps) {
        return getListStr(getDecFiles(), sps);
    }
    /////////////////////////////////////////////////////////////////////////////////////////

    public boolean saveArrayToFile(String file) {
        boolean bRet = false;

        do {
            String curCtl = getDecCtlFile();
            // The name passed in is used only while no control file is set. For example, after
            // loadArrayFromFile("/a.ctl"), a call to saveArrayToFile("/b.ctl") still writes
            // /a.ctl.
            if (((curCtl == null) || (1 > curCtl.length())) && (file != null)) {
                file = file.trim();
                if (file.length() > 0) {
                    setDecCtlFile(file);
                }
            }

            String toFile = getDecCtlFile();
            if ((toFile == null) || (toFile.length() <= 0)) {
                break;
            }

            // Only the target paths are written; the source list is not saved.
            bRet = saveArrayToFile(toFile, getDecFiles(), null);
        } while (false);

        return bRet;
    }
    /////////////////////////////////////////////////////////////////////////////////////////

    public boolean loadArrayFromFile(String file) {
        boolean bRet = false;

        do {
            // A null argument falls back to the stored control file, while a blank one fails
            // instead of falling back.
            String frFile = (file != null) ? (file.trim()) : (getDecCtlFile());
            if ((frFile == null) || (frFile.length() <= 0)) {
                break;
            }

            ArrayList<String> files = loadArrayFromFile(frFile, null);
            // An empty or unreadable list leaves the current list and control file unchanged.
            if ((files == null) || (files.size() <= 0)) {
                break;
            }

            setDecFiles(files);
            setDecCtlFile(frFile);
            bRet = true;
        } while (false);

        return bRet;
    }
    /////////////////////////////////////////////////////////////////////////////////////////

    public boolean delFiles() {
        boolean bRet = false;

        do {
            // The control file is deleted only when every listed file was deleted, so after a
            // partial failure the record stays for another delFiles call.
            if (FileUtils.deleteFiles(getDecFiles()) == false) {
                break;
            }

            bRet = FileUtils.deleteFile(getDecCtlFile());
        } while (false);

        return bRet;
    }
    /////////////////////////////////////////////////////////////////////////////////////////

    public int decode(String path, String codecName, String encodeExt) {
        // -1 for bad arguments or a codec that fails to load, the walk's own nonzero result if the
        // search fails, otherwise the number of files written, or -1 on the first failed write.
        int cnt = -1;

        do {
            if ((path == null) || (path.length() <= 0)) {
                break;
            }

            if ((encodeExt != null) && (encodeExt.length() > 0)) {
                // A given extension replaces the current one for this and later calls; null or
                // empty keeps the current one.
                setEncFilesExt(encodeExt);
            }
            String ext = getEncFilesExt();
            if ((ext == null) || (ext.length() <= 0)) {
                break;
            }

            if ((codecName == null) || (codecName.length() <= 0)) {
                break;
            }

            ICodec codec = CodecLoader.load(codecName);
            if (codec == null) {
                break;
            }

            // search gives 0 on success, because its onFind always returns 0, so any other value
            // is a failed walk and is returned as it is.
            cnt = search(path);
            if (cnt != 0) {
                break;
            }

            // The control file is named after the folder; for example, a path of /data/w gives
            // /data/w.ctl.
            String file = FileUtils.removeLastDirSeparator(path) + ".ctl";
            // Saving comes before decoding, so the target paths are on record even if a write
            // fails partway.
            if (saveArrayToFile(file) == false) {
                break;
            }

            cnt = decode(codec, getDecFiles(), getEncFiles());
        } while (false);

        return cnt;
    }

    /**
     * 枚举目录，查找符合条件的文件。
     *
     * @param path
     * @return
     */
    private int search(String path) {
        EnumFiles enumFile = new EnumFiles() {
            // Read when the search object is built, so decode() has to set the extension before
            // calling search().
            private String mExt = getEncFilesExt();

            @Override
            public int onFind(int step, int code, String path) {
                do {
                    // 0：操作成功；48：找到的是文件
                    if ((step != 0) || (48 != code) || (path == null) || (Constants.C_CODEC_ENCODE_FILE_EXT_LEN >= path.length())) {
                        break;
                    }

                    // Example: with ".nems" and a length constant of 5, /w/a.js.nems gives target
                    // /w/a.js and extension .nems.
                    String file = path.substring(0, path.length() - Constants.C_CODEC_ENCODE_FILE_EXT_LEN);
                    String ext = path.substring(path.length() - Constants.C_CODEC_ENCODE_FILE_EXT_LEN);
                    if ((file == null) || (ext == null) || (file.length() <= 0) || (ext.length() <= 0) || !(ext.equalsIgnoreCase(mExt))) {
                        break;
                    }

                    // Both lists are appended together, so index i in each names the same file.
                    addDecFile(file);
                    addEncFile(path);
                } while (false);

                // Always 0, so the walk never stops early.
                return 0;
            }
        };

        // 20 is also the highest depth EnumFiles accepts.
        int cnt = enumFile.doEnum(path, 20);
        return cnt;
    }
    /////////////////////////////////////////////////////////////////////////////////////////

    private static int decode(ICodec codec, ArrayList<String> files, ArrayList<String> srcs) {
        int cnt = 0;

        do {
            byte[] data = null;
            String file = null;
            boolean decRet = true;
            // Loops over the sources and takes the target at the same index, so both lists must be
            // the same length. Files written before a failure stay on disk.
            for (int plus = 0; plus < srcs.size(); plus++) {
                file = files.get(plus);
                data = codec.decode(srcs.get(plus));
                decRet = FileUtils.writeFile(file, data, true);
                if (decRet == false) {
                    cnt = -1;
                    break;
                }

                cnt++;
            }
        } while (false);

        return cnt;
    }
    /////////////////////////////////////////////////////////////////////////////////////////

    private ArrayList<String> getEncFiles() {
        return mEncFiles;
    }

    private void addEncFile(String path) {
        if (mEncFiles != null) {
            mEncFiles.add(path);
        }
    }
    /////////////////////////////////////////////////////////////////////////////////////////

    private String getEncFilesExt() {
        // Null reads as empty, and decode() rejects an empty extension.
        return (mEncFilesExt == null) ? ("") : (mEncFilesExt.trim());
    }

    private void setEncFilesExt(String ext) {
        mEncFilesExt = ext;
    }
    /////////////////////////////////////////////////////////////////////////////////////////

    private ArrayList<String> getDecFiles() {
        return mDecFiles;
    }

    private void setDecFiles(ArrayList<String> files) {
        mDecFiles = files;
    }

    private void addDecFile(String path) {
        if (mDecFiles != null) {
            mDecFiles.add(path);
        }
    }
    /////////////////////////////////////////////////////////////////////////////////////////

    private String getDecCtlFile() {
        return (mDecCtlFile == null) ? ("") : (mDecCtlFile.trim());
    }

    private void setDecCtlFile(String file) {
        mDecCtlFile = file;
    }
}
