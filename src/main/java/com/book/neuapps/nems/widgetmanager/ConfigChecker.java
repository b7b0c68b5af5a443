/*
 * Validates an unpacked widget directory and turns its config.xml into a WidgetEntity, returning
 * null to reject it. validateWidget stores the directory and the parsed config in instance fields,
 * and the private index and icon checks read them. Those checks may rewrite the content and icon
 * names before the fields are copied. Because of this shared state, one instance should not
 * validate two widgets at once.
 */
package com.book.neuapps.nems.widgetmanager;

import com.BriraRio.neuapps.nems.widgetmanager.common.util.FileUtils;
import com.BriraRio.neuapps.nems.widgetmanager.common.xml.WidgetConfigTreeParser;
import com.book.neuapps.nems.widgetmanager.entity.WidgetEntity;
import com.book.neuapps.nems.widgetmanager.entity.validWidgetEntity;
import com.book.utils.Logger;

import java.io.File;

public class ConfigChecker {
	/**
	 * Fallback start pages, tried in this order when the declared content file is not found.
	 */
	private final static String[] defaultIndexFileNameList = { "index.html",
			"index.htm", "index.xhtml", "index.xht" };
	private String rootPath = "";
	private validWidgetEntity validwidget = null;

	public WidgetEntity validateWidget(String path)  {
		WidgetEntity result = new WidgetEntity();
		rootPath = path;
		try {
			File configXml = new File(FileUtils.appendDirSeparator(path)+ "config.xml");
			if (!configXml.exists() || !configXml.canRead()) {
				Logger.error("CheckW3CFormat", "config file do not exist");
				return null;
			}

			WidgetConfigTreeParser treeParser = new WidgetConfigTreeParser();
			treeParser.setFileUrl(configXml.toURL());
			// A null result from the parser rejects the widget.
			validwidget = treeParser.parse();
			if (validwidget == null) {
				return null;
			}

			// Must run before the fields are copied, because it may replace content with the
			// fallback page actually found.
			if (!isLegalIndex()) {
				return null;
			}
			
			// Fills in a default icon name or clears it; every path returns true.
			if (!isLegalIcon()) {
				return null;
			}
			
			if(validwidget.getWidget_version()!=null){
				result.setStrVersion(validwidget.getWidget_version());
			}
			result.setIntWidth(validwidget.getWidget_width());
			result.setIntHeight(validwidget.getWidget_height());

			// The widget id is the only required field; without it the widget is rejected.
			if (validwidget.getWidget_id() != null) {
				result.setStrUuid(validwidget.getWidget_id());
			}else{
				return null;
			}
			if (validwidget.getName() != null) {
				result.setStrName(validwidget.getName());
			}else{
				result.setStrName("");
			}
			 
			if(validwidget.getIcon()!=null){
				result.setStrIcon(validwidget.getIcon());
			}
			
			
			if(validwidget.getStrAudio()!=null){
				result.setStrAudio(validwidget.getStrAudio());
			}
			
			if (validwidget.getPackageYM() != null) {
				result.setPackageYM(validwidget.getPackageYM());
			}
			
			if (validwidget.getSubCategoryId() != null) {
				result.setSubCategoryId(validwidget.getSubCategoryId());
			}
			if (validwidget.getContent() != null) {
				result.setStrContent(validwidget.getContent());
			}
			// The period is copied only when it is 0 to 3: 2 becomes "2", while 4 or -1 leaves it
			// unset.
			if(validwidget.getPeroid()>=0  && 4>validwidget.getPeroid() ){
				result.setPeriod(String.valueOf(validwidget.getPeroid()));
			}
			
			if(validwidget.getUpdate_href()!=null){
				result.setStrUpdate(validwidget.getUpdate_href());
			}
			
			if(validwidget.getDecrypt_required()!=null){
				result.setDecrypt_required(validwidget.getDecrypt_required());
			}
			
			if(validwidget.getDecrypt_algorithm()!=null){
				result.setDecrypt_algorithm(validwidget.getDecrypt_algorithm());
			}
			
			result.setIntWidth(validwidget.getWidget_width());
			result.setIntHeight(validwidget.getWidget_height());
		} catch (Exception e) {
			// Any exception, including one from the parser or from building the URL, rejects the
			// widget.
			return null;
		}

		return result;
	}

	private boolean isLegalIndex() {
		boolean isLegal = false;
		try {
			String defaultIndexFile = validwidget.getContent();

			boolean decryptRequired = false;
			// Only the text "true" in any case enables the encrypted-file lookup.
			if ("true".equalsIgnoreCase(validwidget.getDecrypt_required())) {
				decryptRequired = true;
			}

			isLegal = isSourceFileNameExist(defaultIndexFile, decryptRequired);

			if (!isLegal) {
				// For example, if declared "main.html" is absent, index.html, index.htm,
				// index.xhtml and index.xht are tried; the first one found becomes the content.
				for (int i = 0; i < defaultIndexFileNameList.length; i++) {
					isLegal = isSourceFileNameExist(
							defaultIndexFileNameList[i], decryptRequired);
					if (isLegal) {
						validwidget.setContent(defaultIndexFileNameList[i]);
						break;
					}
				}
			}
		} catch (Exception ex) {
			Logger.error("CheckW3CFormat", "illegal index file");
		}
		Logger.debug("index file", String.valueOf(isLegal));
		return isLegal;
	}

	// An encrypted widget may ship the file with a ".nems" suffix instead.
	private boolean isSourceFileNameExist(String fileName,
			boolean isDecryptRequired) {
		try {
			File file = new File(
					FileUtils.appendDirSeparator(rootPath) + fileName);
			boolean fileExist = file.exists() && file.isFile();

			// If the plain file exists, or decryption is not required, the answer is plain
			// existence; otherwise "index.html.nems" is checked for "index.html".
			if (fileExist || false == isDecryptRequired) {
				return fileExist;
			} else {
				String encryptedFileName = fileName + ".nems";
				File encryptedFile = new File(
						FileUtils.appendDirSeparator(rootPath)
								+ encryptedFileName);
				return encryptedFile.exists() && encryptedFile.isFile();
			}
		} catch (Exception ex) {
			return false;
		}
	}

	private boolean isLegalIcon() {
		boolean isLegal = false;
		try {
			if (validwidget.getIcon() != null) {
				File iconFile = new File(FileUtils.appendDirSeparator(rootPath)
						+ validwidget.getIcon());
				// The declared icon is kept only when it is a regular file with an allowed
				// extension.
				if (!iconFile.isDirectory() && isIconFile(iconFile)
						&& iconFile.isFile()) {
					isLegal = true;
					return isLegal;
				}
			}
			File[] defaultIconFiles = new File[] {
					new File(FileUtils.appendDirSeparator(rootPath)
							+ "icon.svg"),
					new File(FileUtils.appendDirSeparator(rootPath)
							+ "icon.ico"),
					new File(FileUtils.appendDirSeparator(rootPath)
							+ "icon.png"),
					new File(FileUtils.appendDirSeparator(rootPath)
							+ "icon.gif"),
					new File(FileUtils.appendDirSeparator(rootPath)
							+ "icon.jpg") };
			// The first candidate that exists becomes the icon name, checked in the order svg,
			// ico, png, gif, jpg.
			for (File file : defaultIconFiles) {
				if (file.exists()) {
					isLegal = true;
					validwidget.setIcon(file.getName());
					Logger.verbose("CheckW3CFormat", "legal icon file");
					return isLegal;
				}
			}
		} catch (Exception ex) {
			Logger.error("CheckW3CFormat", ex.getMessage());
		}
		// No usable icon: clear it but still accept the widget.
		validwidget.setIcon("");
		return true;
	}

	private static boolean isIconFile(File iconFile) {
		try {
			String[] extensions = new String[] { "png", "svg", "ico", "gif",
					"jpg" };
			String iconFileName = iconFile.getName();
			// Takes the suffix from the last dot, so "logo.PNG" yields ".PNG", which matches
			// ".png". A name without a dot makes substring throw, giving false.
			String iconFileInLowcase = iconFile.getName().substring(
					iconFileName.lastIndexOf("."), iconFile.getName().length());

			for (int i = 0; i < extensions.length; i++) {
				if (("." + extensions[i]).equalsIgnoreCase(iconFileInLowcase)) {
					Logger.verbose("CheckW3CFormat", "legal icon file postfix");
					return true;
				}
			}
			return false;
		} catch (Exception e) {
			return false;
		}
	}
}
