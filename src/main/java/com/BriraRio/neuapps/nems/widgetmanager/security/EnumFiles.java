/*
 * Walks a file tree depth first, down to a capped depth, and reports each entry to the subclass's
 * onFind: files as code 48, and each directory as code 49 after its contents. A nonzero return
 * from onFind stops the walk and becomes the result.
 */
package com.BriraRio.neuapps.nems.widgetmanager.security;

import java.io.File;

/**
 * 枚举文件目录。
 * 
 */
public abstract class EnumFiles
{
	private final static boolean LOG  = false;
	private final static String  TAG  = EnumFiles.class.getSimpleName();
	
	
	///////////////////////////////////////////////////////////////////////
	//定义变量
	///////////////////////////////////////////////////////////////////////
	private int mDeepMax = 0;



	/////////////////////////////////////////////////////////////////////////////////////////
	public int doEnum(String path,int deepMax)
	{
		// -1 for a blank path or an exception, otherwise the result of the walk from depth 0.
		int cnt  = -1;
		
		do
		{
			if(path!=null){ path = path.trim(); }
		    if( (path==null) || (path.length()<=0) ){ break; }
			
			try
			{
				File file = new File(path);
				if(file==null){ break; }
				
				setDeepMax(deepMax);

				cnt = doEnum(file,0);
			}catch(Exception ex){}
		}while(false);
		
		return cnt;
	}
	/////////////////////////////////////////////////////////////////////////////////////////

	private int doEnum(File file,int deep)
	{
		int cnt    = -1;
		
		do
		{
			int deepMax = getDeepMax();
		    if(deepMax<deep){ break; }
			
			// 0：操作成功；48：文件；49：目录
			if(file.isFile())
			{
				cnt =onFind(0,48,file.getAbsolutePath());
			}
			else if(file.isDirectory())
			{
				// Children are visited only if they fit within the limit, so with a limit of 0 the
				// root directory is reported with no children.
				if(deepMax>=(deep+1))
				{
					File[] files = file.listFiles();
					cnt = 0;
					for(int plus=0;(files!=null) && (plus<files.length);plus++)
					{
						cnt = doEnum(files[plus],deep+1);
						if(cnt!=0){ break; }
					}
				}
				else{ cnt = 0; }

				// A directory is reported only after every child returned 0, so directories always
				// come after their contents.
				if(cnt!=0){ break; }
				
				cnt = onFind(0,49,file.getAbsolutePath());
			}else{}
			
		}while(false);
		
		// Stays -1 for a path that is neither a file nor a directory, such as one that does not
		// exist.
		return cnt;
	}
	/////////////////////////////////////////////////////////////////////////////////////////

	public abstract int onFind(int step,int code, String path);
	/////////////////////////////////////////////////////////////////////////////////////////

	private int getDeepMax()
	{
		return mDeepMax;
	}
	/////////////////////////////////////////////////////////////////////////////////////////

	private void setDeepMax(int deepMax)
	{
		// Clamped to the range 0 to 20; for example, -3 gives 0 and 50 gives 20.
		mDeepMax       = (deepMax<0) ?(0):(deepMax);
		mDeepMax       = (20>=mDeepMax) ?(mDeepMax):(20);
	}
	/////////////////////////////////////////////////////////////////////////////////////////
}
