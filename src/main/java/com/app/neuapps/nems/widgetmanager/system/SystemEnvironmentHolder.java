/*
 * Keeps the process-wide directory layout and the current widget container in one lazily created
 * instance. initalize records a root path once, and the first getInstance call derives the root,
 * config, installed and tmp directories from it. The order matters: if getInstance runs before
 * initalize, the instance keeps null paths, because the paths are derived only when the instance
 * is created. Setters can replace any path or the container afterwards.
 */
package com.app.neuapps.nems.widgetmanager.system;

import com.BriraRio.neuapps.nems.widgetmanager.common.util.FileUtils;
import com.book.neuapps.nems.widgetmanager.entity.WidgetContainerStruct;

import java.io.Serializable;

public class SystemEnvironmentHolder implements Serializable {
    private static final String TAG                         = "SystemEnvironmentHolder";
    private static final boolean LOG                        = false;
    
    private static final long serialVersionUID              = 1L;
    
    /**
     * Static fields such as this one and the init root are not part of the serialized form; only
     * the instance paths and the container are written.
     */
    private static SystemEnvironmentHolder m_SystemEnvironmentHolder  
                                                            = null;
    private static String m_sInitRootPath                   = null;
    
    private String m_sSystemConfPath                        = null;
    private String m_sSystemInstalledPath                   = null;
    private String m_sSystemTmpPath                         = null;
    
    private String m_sRootPath                              = null;
    
    /**
     * getInstance never sets this; it stays null until setWidgetContainerStruct is called.
     */
    private WidgetContainerStruct m_oWidgetContainer        = null;
    
    /**
     * Keeps only the first non-null root; later calls and null arguments are ignored, so the root
     * cannot change once it is set.
     */
    public static void initalize(String sRootPath) {
        if(m_sInitRootPath == null && sRootPath != null) {
            m_sInitRootPath                                 = sRootPath;
        }
    }
    
    public static String getInitRootPath() {
        return m_sInitRootPath;
    }
    
    public static SystemEnvironmentHolder getInstance() {
        if(m_SystemEnvironmentHolder == null) {
            m_SystemEnvironmentHolder                       = new SystemEnvironmentHolder();
            if(m_SystemEnvironmentHolder != null && m_sInitRootPath != null) {
                // With R as the init root passed through appendDirSeparator, the paths are R, R +
                // "config", R + "installed" and R + "tmp", and each of the last three is also
                // passed through appendDirSeparator.
                String sRootPath                            = FileUtils.appendDirSeparator(m_sInitRootPath);
                m_SystemEnvironmentHolder.setStrRootPath(sRootPath);
                
                String sSystemConfPath                      = FileUtils.appendDirSeparator(sRootPath + "config");
                m_SystemEnvironmentHolder.setStrSystemConfPath(sSystemConfPath);
                
                String sSystemInstalledPath                 = FileUtils.appendDirSeparator(sRootPath + "installed");
                m_SystemEnvironmentHolder.setStrSystemInstalledPath(sSystemInstalledPath);
                
                String sSystemTmpPath                       = FileUtils.appendDirSeparator(sRootPath + "tmp");
                m_SystemEnvironmentHolder.setStrSystemTmpPath(sSystemTmpPath);
            }
        }
        
        return m_SystemEnvironmentHolder;
    }
    
    public String getStrRootPath() {
        return m_sRootPath;
    }

    public void setStrRootPath(String strRootPath) {
        m_sRootPath = strRootPath;
    }
    
    public String getStrSystemConfPath() {
        return m_sSystemConfPath;
    }
    
    public void setStrSystemConfPath(String strSystemConfPath) {
        m_sSystemConfPath = strSystemConfPath;
    }
    
    public String getStrSystemInstalledPath() {
        return m_sSystemInstalledPath;
    }
    
    public void setStrSystemInstalledPath(String strSystemInstalledPath) {
        m_sSystemInstalledPath = strSystemInstalledPath;
    }
    
    public WidgetContainerStruct getWidgetContainerStruct() {
        return m_oWidgetContainer;
    }

    public void setWidgetContainerStruct(WidgetContainerStruct widgetContainer) {
        m_oWidgetContainer = widgetContainer;
    }
    
    public String getStrSystemTmpPath() {
        return m_sSystemTmpPath;
    }
    
    public void setStrSystemTmpPath(String strSystemTmpPath) {
        m_sSystemTmpPath = strSystemTmpPath;
    }
}
