/*
 * Checks an unpacked widget directory at filePath whose config.xml is read with the tree parser
 * into a validWidgetEntity. validateWidget first requires a readable config.xml. It then runs the
 * index and icon checks, which can replace the parsed content and icon with default file names
 * found on disk. Next come the id, package suffix, config path, namespace and decryption checks.
 * When all of them pass, the parsed fields, including audio, packageYM and subCategoryId, are
 * copied into a new WidgetEntity; otherwise, or on any exception, the result is null.
 * setWidgetFile must be called first, or the suffix check fails.
 */
package com.BriraRio.neuapps.nems.widgetmanager.common.util;

import com.BriraRio.neuapps.nems.widgetmanager.common.xml.WidgetConfigTreeParser;
import com.book.neuapps.nems.widgetmanager.entity.WidgetEntity;
import com.book.neuapps.nems.widgetmanager.entity.validWidgetEntity;
import com.book.utils.Logger;

import java.io.File;

public class CheckW3CFormat {
	
	private String filePath = "";
	/**
	 * Default entry pages, probed in this order when the configured content file cannot be found.
	 */
	private static final String[] defaultIndexFileNameList = {"index.html", "index.htm", "index.xhtml", "index.xht"};
	/**
	 * The .wgt package being checked. Only its name is used, and a null value fails validation.
	 */
	private File widgetFile;
	private File indexFile;
	private File iconFile;
	private File configFile;
    /**
     * The parsed config.xml. It stays null until validateWidget runs the parser, and the private
     * checks read and may change it.
     */
    private validWidgetEntity validwidget = null;

	public CheckW3CFormat(String filePath) {
		
        this.configFile = null;
        this.validwidget = null;
        this.iconFile = null;
        this.indexFile = null;
        this.widgetFile = null;
		setFilePath(filePath);
	}
	

	public File getWidgetFile() {
		return widgetFile;
	}

	public void setWidgetFile(File widgetFile) {
		this.widgetFile = widgetFile;
	}

	public File getIndexFile() {
		return indexFile;
	}

	public void setIndexFile(File indexFile) {
		this.indexFile = indexFile;
	}

	public File getIconFile() {
		return iconFile;
	}

	public void setIconFile(File iconFile) {
		this.iconFile = iconFile;
	}

	public File getConfigFile() {
		return configFile;
	}

	public void setConfigFile(File configFile) {
		this.configFile = configFile;
	}

	public String getFilePath() {
		return filePath;
	}

	public void setFilePath(String filePath) {
		this.filePath = filePath;
	}

    /**
     * check if it's necessary to decrypt,if decrypted,check the algorithm
     * @return
     */
    private boolean isLegalDecrypy() {
        // The check fails only when decrypt_required is "true" (ignoring case) and the algorithm
        // is not "gf" (ignoring case); a null algorithm counts as not matching.
        boolean flag = true;
        try {
            if ("true".equalsIgnoreCase(validwidget.getDecrypt_required())) {
                if (!"gf".equalsIgnoreCase(validwidget.getDecrypt_algorithm())) {
                    flag = false;
                }
            }
        } catch (Exception e) {
        }

        Logger.debug("isLegalDecrypy", String.valueOf(flag));
        return flag;
    }

    /**
     * check file's postfix
     * @return
     */
    private boolean isLegalFileName() {
        String filePostfix = null;
        boolean isLegalName = false;
        try {
            // When setWidgetFile was never called, this throws. The exception is logged and the
            // method returns false.
            String fileName = widgetFile.getName();
            if (null != fileName) {
                // For example, "pkg.WGT" gives ".WGT", which passes because case is ignored.
                // "pkg.zip" fails, and a name without a dot has no suffix.
                int index = fileName.lastIndexOf(".");
                if (-1 < index) {
                    filePostfix = fileName.substring(index, fileName.length());
                }
            }
            if (null != filePostfix && ".wgt".equalsIgnoreCase(filePostfix)) {
                Logger.info("CheckW3CFormat", "legal widget file postfix");
                isLegalName = true;
            }
        } catch (Exception e) {
        	Logger.e("CheckW3CFormat", e.getMessage());
        }
        Logger.debug("CheckW3CFormat", "isLegalFileName Leave|flag=" + isLegalName);
        return isLegalName;
    }

    /**
     * check iconfile's postfix
     * @param file
     * @return
     */
    private static boolean isIconFile(File file) {
        try {
            String[] array = new String[]{"png", "svg", "ico", "gif", "jpg"};
            // With no dot, substring(-1) throws and the method returns false. Extensions compare
            // without case, so "a.Jpg" passes.
            int index = file.getName().lastIndexOf(".");
            String postfix = file.getName().substring(index, file.getName().length());
            for (int i = 0; i < array.length; i++) {
                if (("." + array[i]).equalsIgnoreCase(postfix)) {
                    Logger.info("CheckW3CFormat", "legal icon file postfix");
                    return true;
                }
            }
        } catch (Exception e) {
        }
        return false;
    }

    /**
     * find configfile and return boolean to judge its legality
     * @return
     */
    private boolean isLegelConfig() {
        boolean isLegalConfig = false;
        try {
            // Rebuilds configFile from filePath. The result is true unless building the path
            // throws, because a constructed File is never null.
            setConfigFile(new File(FileUtils.appendDirSeparator(filePath)
                    + "config.xml"));
            if (null != getConfigFile()) {
                isLegalConfig = true;
            }
        } catch (Exception e) {
        }
        return isLegalConfig;
    }

    /**
     * judge the xmlns is legal or not
     * @return
     */
    private boolean isLegalNamespace() {
        boolean isLegalNamespace = false;
        try {
            // Either of two namespace strings is accepted, ignoring case. A null xmlns matches
            // neither and fails.
            if ("http://www.w3.org/ns/widgets".equalsIgnoreCase(validwidget
                    .getWidget_xmlns())
                    || "http://www.jil.org/ns/widgets"
                    .equalsIgnoreCase(validwidget.getWidget_xmlns())) {
                isLegalNamespace = true;
            }
        } catch (Exception e) {
        }
        return isLegalNamespace;
    }


    /**
     * check icon's legality
     * if nothing found, clear the icon and still return true
     * @return
     */
    private boolean isLegalIcon() {
        try {
            // A configured icon counts only when it is a regular file, not a directory, and has
            // one of the allowed extensions.
            if (null != validwidget.getIcon()) {
                File file = new File(FileUtils
                        .appendDirSeparator(filePath)
                        + validwidget.getIcon());
                if (!file.isDirectory() && isIconFile(file) && file.isFile()) {
                    return true;
                }
            }
            // Without a valid configured icon, these names are tried in order, and the first one
            // that exists is written back as the icon. For instance, icon.ico is chosen over
            // icon.jpg.
            File[] iconfiles = {
                    new File(FileUtils.appendDirSeparator(filePath)
                            + "icon.svg"),
                    new File(FileUtils.appendDirSeparator(filePath)
                            + "icon.ico"),
                    new File(FileUtils.appendDirSeparator(filePath)
                            + "icon.png"),
                    new File(FileUtils.appendDirSeparator(filePath)
                            + "icon.gif"),
                    new File(FileUtils.appendDirSeparator(filePath)
                            + "icon.jpg")};
            for (File iconfile : iconfiles) {
                if (iconfile.exists()) {
                    validwidget.setIcon(iconfile.getName());
                    Logger.info("CheckW3CFormat", "legal icon file");
                    return true;
                }
            }
        } catch (Exception e) {
        	Logger.e("CheckW3CFormat", e.getMessage());
        }
        // If nothing matches, the icon becomes "" and the method still returns true, so the icon
        // check never rejects a package.
        validwidget.setIcon("");
        return true;
    }
    
	/**
	 * check index's legality
	 * 
	 * if nothing found,return false
	 * 
	 * @return
	 */
	private boolean isLegalIndex() {
		boolean isLegalIndex = false;
		try {
			// The configured content page is tried first. When decrypt_required is "true", the
			// page is also accepted as a ".nems" file.
			String indexFileName = validwidget.getContent();
			String decrypt_required = validwidget.getDecrypt_required();
			boolean needDecrypt = false;
			if ("true".equalsIgnoreCase(decrypt_required)) {
				needDecrypt = true;
			}
			isLegalIndex = isSourceFileNameExist(indexFileName, needDecrypt);
			if (!isLegalIndex) {
				// For example, with content "start.html" absent and index.xhtml present, content
				// is replaced by "index.xhtml". The later copy into the entity then uses that
				// name.
				for (String element : defaultIndexFileNameList) {
					isLegalIndex = isSourceFileNameExist(element, needDecrypt);
					if (isLegalIndex) {
						validwidget.setContent(element);
						break;
					}
				}
			}

		} catch (Exception e) {
			Logger.e("CheckW3CFormat", "illegal index file");
		}
		Logger.debug("index file", String.valueOf(isLegalIndex));
		return isLegalIndex;
	}

	/**
	 * Check if the source file has existed by sourceFileName
	 * 
	 * @param sourceFileName
	 * @param needDecrypt
	 * @return
	 */
	private boolean isSourceFileNameExist(String sourceFileName,
			boolean needDecrypt) {
		boolean isLegalIndex = false;
		try {
			// "index.htm" is first looked up as filePath/index.htm. Only when decryption is needed
			// is it then looked up as filePath/index.htm.nems. Both must be regular files.
			File file = new File(
					FileUtils.appendDirSeparator(filePath) + sourceFileName);
			if (file.exists() && file.isFile()) {
				isLegalIndex = true;
			}
			if (!isLegalIndex && needDecrypt) {
				String encryptedFileName = sourceFileName + ".nems";
				File encryptedFile = new File(FileUtils.appendDirSeparator(
						filePath) + encryptedFileName);
				if (encryptedFile.exists() && encryptedFile.isFile()) {
					isLegalIndex = true;
				}
			}
		} catch (Exception e) {
		}
		return isLegalIndex;

	}
    public boolean isLegalId() {
        try {
            // A non-null widget id passes even when it is empty. If the config has not been parsed
            // yet, validwidget is null, the exception is logged, and the result is false.
            if (null != validwidget.getWidget_id()) {
                return true;
            }
        } catch (Exception e) {
        	Logger.e("CheckW3CFormat", e.getMessage());
        }
        Logger.e("CheckW3CFormat", "illgal id");
        return false;
    }
	
	/**
	 * 返回值: widget包的所有信息
	 * 
	 * @return null or widgetEntity
	 */
	public WidgetEntity validateWidget() {

		WidgetEntity widgetEntity = new WidgetEntity();
		try {
			setConfigFile(new File(FileUtils.appendDirSeparator(filePath)
					+ "config.xml"));
			// A missing or unreadable config.xml stops validation with null before the parser
			// runs.
			if (!getConfigFile().exists() || !getConfigFile().canRead()) {
				Logger.e("CheckW3CFormat", "config file do not exist");
				return null;
			}

			WidgetConfigTreeParser parser = new WidgetConfigTreeParser();
			parser.setFileUrl(configFile.toURL());

			// When the parser yields null, validation stops with null.
			validwidget = parser.parse();
			if (null == validwidget) {
				return null;
			}
			// These two checks run before the others because they rewrite content and icon, which
			// are copied below; a failure in any check returns null.
			if (!isLegalIndex() || !isLegalIcon() ) {
				return null;
			}
			if (!isLegalId() || !isLegalFileName() || !isLegelConfig()
					|| !isLegalNamespace() || !isLegalDecrypy()) {
				return null;
			}
			// Optional fields are copied only when present, so absent ones keep the entity's
			// defaults, while a missing name becomes "".
			if (null != validwidget.getWidget_version()) {
				widgetEntity.setStrVersion(validwidget.getWidget_version());
			}
			widgetEntity.setIntWidth(validwidget.getWidget_width());
			widgetEntity.setIntHeight(validwidget.getWidget_height());

			if (null == validwidget.getWidget_id()) {
				return null;
			} else {
				widgetEntity.setStrUuid(validwidget.getWidget_id());
			}
			if (null != validwidget.getName()) {
				widgetEntity.setStrName(validwidget.getName());
			} else {
				widgetEntity.setStrName("");
			}
			if (null != validwidget.getIcon()) {
				widgetEntity.setStrIcon(validwidget.getIcon());
			}
			// Audio, packageYM and subCategoryId come from the tree parser's result and are copied
			// only when non-null.
			if (null != validwidget.getStrAudio()) {
				widgetEntity.setStrAudio(validwidget.getStrAudio());
			}
			if (null != validwidget.getPackageYM()) {
				widgetEntity.setPackageYM(validwidget.getPackageYM());
			}
			if (null != validwidget.getSubCategoryId()) {
				widgetEntity.setSubCategoryId(validwidget.getSubCategoryId());
			}
			if (null != validwidget.getContent()) {
				widgetEntity.setStrContent(validwidget.getContent());
			}
			// A period is copied only in the range 0 to 3: a period of 3 becomes "3", and 5 leaves
			// the entity's period unset.
			if (0 <= validwidget.getPeroid() && 4 > validwidget.getPeroid()) {
				widgetEntity.setPeriod(String.valueOf(validwidget.getPeroid()));
			}
			if (null != validwidget.getUpdate_href()) {
				widgetEntity.setStrUpdate(validwidget.getUpdate_href());
			}
			if (null != validwidget.getDecrypt_required()) {
				widgetEntity.setDecrypt_required(validwidget
						.getDecrypt_required());
			}
			if (null != validwidget.getDecrypt_algorithm()) {
				widgetEntity.setDecrypt_algorithm(validwidget
						.getDecrypt_algorithm());
			}
			widgetEntity.setIntWidth(validwidget.getWidget_width());
			widgetEntity.setIntHeight(validwidget.getWidget_height());

		} catch (Exception e) {
			// Any exception thrown during the steps above discards the partly filled entity and
			// returns null.
			widgetEntity = null;
		}
		return widgetEntity;
	}

}
