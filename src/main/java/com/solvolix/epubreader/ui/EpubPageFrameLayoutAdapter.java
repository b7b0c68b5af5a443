/*
 * Keeps a ring of five page views (two behind the current page, three from it onward) inside an
 * EpubPageFrameLayout, and fills them with pages from the EpubKernel singleton. openPage first
 * makes sure the target chapter and its two neighbours on each side have page counts, tracking
 * outstanding loads in loadFlags. Once they are all done, openPageOnPrepared loads the actual
 * pages around the target and counts pending loads in loadingOverCounter. The shared listener
 * clears the layout's waiting state when that count reaches zero. goPrePage and goNextPage turn
 * pages by rotating one view between the queues, reordering it among the layout's children and
 * loading the newly exposed position; reLayout then positions that view.
 */
package com.solvolix.epubreader.ui;

import android.content.Context;
import android.widget.RelativeLayout;

import com.BriraRio.epubreader.engine.Chapter;
import com.BriraRio.epubreader.engine.EpubKernel;
import com.BriraRio.epubreader.engine.EpubReaderSetting;

import java.util.LinkedList;

/**
 * 主要用于隐藏EpubPagFrameLayout对view的调用细节设计
 */
public class EpubPageFrameLayoutAdapter {
	
	
	private Context context;
	private EpubPageFrameLayout pageLayout;
	/**
	 * Both queues are sized from this value: leftQueue holds bfcount views and rightQueue holds
	 * bfcount+1, which is five views when it is 2.
	 */
	private int bfcount = 2;//前面绘制页面的缓存数目
	private LinkedList<EpubPageViewWrapper> leftQueue = new LinkedList<EpubPageViewWrapper>();
	private LinkedList<EpubPageViewWrapper> rightQueue = new LinkedList<EpubPageViewWrapper>();
	/**
	 * The view just moved into leftQueue by goPrePage; reLayout places it off-screen to the left
	 * and then clears it.
	 */
	protected EpubPageViewWrapper rbVM = null;
	/**
	 * The view just moved into rightQueue by goNextPage; reLayout places it at the visible origin
	 * and then clears it.
	 */
	protected EpubPageViewWrapper lbVM = null;
	private int loadingChapter = 0;
	private int loadingPage = 0;
	
	private static final int LOAD_OVER = 100;
	private static final int LOAD_WAITING = 99;
	/**
	 * There is one slot per chapter from loadingChapter-bfcount to loadingChapter+bfcount: slots
	 * 0..bfcount-1 cover the earlier chapters and slots bfcount..2*bfcount cover the target and
	 * the later ones.
	 */
	private int loadFlags[] =  new int[bfcount*2+1];//用于判断是否加载完成
	private boolean preLoadingMode = false;
	private boolean loadingMode = false;
	private int loadingOverCounter = 0;
	
	/**
	 * One listener is shared by every page view and acts in one of two phases. While
	 * preLoadingMode is set, it marks a chapter's slot done and opens the page once no slot is
	 * waiting. While loadingMode is set, it counts down the page loads started by
	 * openPageOnPrepared.
	 */
	EpubPageViewWrapper.LoadPageFinishedListener chapterLoadListener = new EpubPageViewWrapper.LoadPageFinishedListener(){
		@Override
		public void onPageLoaded(int chapterIndex) {
			
			if (preLoadingMode){
				if (chapterIndex>=loadingChapter-bfcount && chapterIndex <= loadingChapter+bfcount )
				{
				// For example, with loadingChapter 5 and bfcount 2, chapter 3 maps to slot 0 and
				// chapter 7 to slot 4. Chapters outside that window are ignored.
				int flagIndex = chapterIndex - (loadingChapter-bfcount);
				loadFlags[flagIndex] = LOAD_OVER;
				}
				
				if(isLoadingAllOver()){
					preLoadingMode = false;
					openPageOnPrepared();
				}
				
			}else if(loadingMode){
				loadingOverCounter--;
				//当前第一二面加载完以后，其他页面才可以开始执行
				if(loadingOverCounter<=0){
					loadingMode = false;
					pageLayout.setWaiting(false);
				}
			}
		}
	};
	
	
	public EpubPageFrameLayoutAdapter(Context context,EpubPageFrameLayout layout){
		this.context = context;
		this.pageLayout = layout;
	}
	
	
	/**
	 * 初始化所有参与显示的view，然后将他们加入父容器，但是不加载内容。
	 */
	public void initViews(){
		
		// Only rightQueue views get ids, numbered 1..bfcount+1.
		for(int i=0;i<bfcount;i++){
			EpubPageViewWrapper body = createPageView();
			leftQueue.add(body);
		}
		
		for(int i=0;i<bfcount+1;i++){
			EpubPageViewWrapper body = createPageView();
			body.setId(i + 1); // id 不要设置重复
			rightQueue.add(body);
		}
		
		RelativeLayout.LayoutParams bfLayout = null;

		// add left fragment
		for (int i=0;i< leftQueue.size();i++) {
			EpubPageViewWrapper leftBody = leftQueue.get(i);
			bfLayout = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,RelativeLayout.LayoutParams.MATCH_PARENT);
			// Every view is inserted at child index 0, at the bottom of the drawing order. The
			// children end up ordered right[2], right[1], right[0], left[1], left[0], so the left
			// views draw above the right ones.
			pageLayout.addView(leftBody.getMainView(), 0, bfLayout);
			
		}

		// add right fragment
		for(int i=0;i< rightQueue.size();i++){
			EpubPageViewWrapper rightBody = rightQueue.get(i);
			bfLayout = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,RelativeLayout.LayoutParams.MATCH_PARENT);
			pageLayout.addView(rightBody.getMainView(),0 , bfLayout);
			
		}
		
	}
	
	
	public LinkedList<EpubPageViewWrapper> getLeftQueue(){
		return leftQueue;
	}
	
	public LinkedList<EpubPageViewWrapper> getRightQueue(){
		return rightQueue;
	}
	
	private EpubPageViewWrapper createPageView() {
		EpubPageViewWrapper bfBody = EpubPageViewWrapper.create(context);
		bfBody.setPageLoadlistener(chapterLoadListener);
		return bfBody;
	}

	/**
	 * Does nothing if the kernel is not opened, and returns early for a chapter index outside the
	 * chapter list. Otherwise the layout stays in its waiting state until the pages are loaded.
	 */
	public void openPage(int chapterIndex,int pageIndex) {
		this.loadingChapter = chapterIndex;
		this.loadingPage = pageIndex;
		
		EpubKernel instance = EpubKernel.getInstance();
		if (instance.isOpened())
		{
			if (chapterIndex<0 || chapterIndex>=instance.getChapterList().size() )
				return;
			
			pageLayout.setWaiting(true);
			
			//预加载
			
			//前面逻辑，判断leftQueue的数目，
			//bfcount = 2
			for(int i=0;i< bfcount;i++){
				int chapterIndex2 = chapterIndex-bfcount + i; 
				if (chapterIndex2>=0){
					Chapter chapter = (Chapter) instance.getChapterList().get(chapterIndex2);
					// A chapter whose page count is not positive is loaded at page 0 to produce
					// its page count, and its slot waits. Chapters before the first chapter count
					// as done.
					if (chapter.getPageCount()<=0)
					{	EpubPageViewWrapper body = leftQueue.get(bfcount-1-i);
						body.loadContent(new Chapter.ChapterPosition(chapterIndex2,0));
						loadFlags[i] = LOAD_WAITING;
					}else{
						loadFlags[i] = LOAD_OVER;
					}
				}else{
					loadFlags[i] = LOAD_OVER;
				}
			}
			
			//后面逻辑,判断rightQueue的话，因为有个左侧偏移一个，所以是bfcount+1
			//bfcount = 2
			for(int i=0;i<bfcount+1;i++){
				int chapterIndex2 = chapterIndex + i;
				if (chapterIndex2 < instance.getChapterList().size()){
					Chapter chapter = (Chapter) instance.getChapterList().get(chapterIndex2);
					if (chapter.getPageCount()<=0){
						 EpubPageViewWrapper body = rightQueue.get(i);
						 body.loadContent(new Chapter.ChapterPosition(chapterIndex2,0));
						 loadFlags[bfcount+i] = LOAD_WAITING;
					}else{
						 loadFlags[bfcount+i] = LOAD_OVER;
					}
				}else{
					loadFlags[bfcount+i] = LOAD_OVER;
				}
			}
			
			// If no chapter needs loading, the page opens immediately. Otherwise the listener
			// finishes the opening once the last waiting slot reports in.
			loadingMode = false;
			if(isLoadingAllOver()){
				openPageOnPrepared();
				
				//不启动中等待
				preLoadingMode = false;
			}else{
				//启动中等待
				preLoadingMode = true;
			}
		}
	}
	
	private void openPageOnPrepared(){
		Chapter chapter = EpubKernel.getInstance().getChapter(loadingChapter);
		// Clamps the requested page to the chapter's range. For example, page 12 in a 10-page
		// chapter becomes 9, and a chapter with no pages uses 0.
		if (chapter.getPageCount() <= 0) {
			loadingPage = 0;
			pageLayout.curPos.pageIndex = 0;
		} else {
			if (loadingPage >= chapter.getPageCount()) {
				loadingPage = chapter.getPageCount() - 1;
				pageLayout.curPos.pageIndex = chapter.getPageCount() - 1;
			} else {
				pageLayout.curPos.pageIndex = loadingPage;
			}
		}
		
		loadingOverCounter = 0;
		
		Chapter.ChapterPosition temp = new Chapter.ChapterPosition(loadingChapter, loadingPage);

		//左侧偏移，中间位置，右边第一个页面的位置都是同一个==》
		//也就是pageLayout.curPos
		Chapter.ChapterPosition temp1 = temp; 
		// leftQueue[0] gets the page before the target and leftQueue[1] the one before that. A
		// loadContent call that returns true counts as a pending load.
		for (int i=0; i< leftQueue.size(); i++){
			if (temp1 != null){
				temp1 = temp1.getPrePosition(); 
				EpubPageViewWrapper body = leftQueue.get(i);
				if (body.loadContent(temp1)){
					loadingOverCounter++;
				}
			}
		}

		//缓存的最右边第一个页面的位置是最小的
		for (int i=0;i<rightQueue.size();i++){
			if (temp != null){
				EpubPageViewWrapper body = rightQueue.get(i);
				if (body.loadContent(temp)){
					loadingOverCounter++;
				}
				temp = temp.getNextPosition();
			}
		}

		// When no load is pending, waiting ends here, because the listener would never be called.
		if (loadingOverCounter>0){
			loadingMode = true;
		}else{
			loadingMode = false;
			pageLayout.setWaiting(false);
		}
	}
	
	private boolean isLoadingAllOver(){
		for(int i=0;i<loadFlags.length;i++)
		{
			if (loadFlags[i] == LOAD_WAITING)
				return false;
		}
		return true;
	}
	
	
	public EpubPageViewWrapper getPrePage(){
		return leftQueue.getFirst();
	}
	
	public EpubPageViewWrapper getCurrPage(){
		return rightQueue.getFirst();
	}
	
	public EpubPageViewWrapper getNextPage(){
		return rightQueue.get(1);
	}
	
	/**
	 * Only if the left end view did not load successfully is it reloaded with the position before
	 * curPos, before it becomes the new visible page.
	 */
	public void goPrePage(){
		EpubPageViewWrapper tempPre = getPrePage();
		EpubPageViewWrapper lastRight =rightQueue.getLast();
		EpubPageViewWrapper lastLeft = leftQueue.getLast();
		if (!lastLeft.getSuccessLoad()) {
			Chapter.ChapterPosition tempPos = pageLayout.curPos.getPrePosition();
			if (tempPos != null) {
				lastLeft.setSuccessLoad(tempPos.isSuccess);
				lastLeft.loadContent(tempPos);
			}
		}
		
		pageLayout.removeView(leftQueue.getLast().getMainView()); //移除上一页
		// The left end view is moved to the end of the children, to the top of the drawing order,
		// so it receives touch events.
		pageLayout.addView(leftQueue.getLast().getMainView()); //添加在父容器的末尾=》控制事件传递
		
		pageLayout.removeView(lastRight.getMainView());
		// The right end view is reinserted at child index bfcount+1.
		pageLayout.addView(lastRight.getMainView(), bfcount + 1);
			
		// The previous page becomes the head of rightQueue and the recycled right end view goes to
		// the tail of leftQueue, so each queue keeps its size.
		leftQueue.removeFirst();
		rightQueue.addFirst(tempPre);
		rightQueue.removeLast();
		leftQueue.addLast(lastRight);
		
		// The recycled view is loaded with the position two steps before curPos, or with null when
		// either step has no earlier position.
		Chapter.ChapterPosition tempPos = pageLayout.curPos.getPrePosition();
		
		if (tempPos!= null){
			Chapter.ChapterPosition tempPosPre = tempPos.getPrePosition();
			if (tempPosPre != null) {
				lastRight.setSuccessLoad(tempPosPre.isSuccess);
				lastRight.loadContent(tempPosPre);
			}else{
				lastRight.loadContent(null);
			}
		}else{
			lastRight.loadContent(null);
		}
		
		
		rbVM = lastRight;
	}
	
	
	/**
	 * Mirrors goPrePage: the current page view goes to the top of the drawing order and the
	 * recycled left end view to the bottom.
	 */
	public void goNextPage(Chapter.ChapterPosition cp) {
		EpubPageViewWrapper tempPre = getCurrPage();

		EpubPageViewWrapper lastLeft = leftQueue.getLast();
		pageLayout.removeView(tempPre.getMainView());
		pageLayout.addView(tempPre.getMainView());
		
		pageLayout.removeView(lastLeft.getMainView());
		pageLayout.addView(lastLeft.getMainView(), 0);
			
		rightQueue.removeFirst();
		leftQueue.addFirst(tempPre);
		leftQueue.removeLast();
		rightQueue.addLast(lastLeft);
		
		// The recycled view is loaded with the position two steps after curPos, or with null when
		// curPos has no next position.
		Chapter.ChapterPosition tempPos = pageLayout.curPos.getNextPosition();
		if (tempPos != null) {
			Chapter.ChapterPosition tempPosNext = tempPos.getNextPosition();
			lastLeft.loadContent(tempPosNext);
		}else{
			lastLeft.loadContent(null);
		}
		
		lbVM = lastLeft;
	}
	
	
	
	public void reLayout(){
		if (rbVM != null) {
			rbVM.getMainView().layout(-pageLayout.mWidth, 0, 0, pageLayout.mHeight);
			rbVM = null;
		}
		if (lbVM != null) {
			lbVM.getMainView().layout(0, 0, pageLayout.mWidth, pageLayout.mHeight);
			lbVM = null;
		}
	}
	
	
	/**
	 * Re-opens the chapter and page held in curPos, so every queued view is reloaded.
	 * openPageOnPrepared clamps the page index if the new pagination has fewer pages.
	 */
	public void changeRowSpace()
	{
		 EpubKernel.getInstance().resetChapterPageData();
		 resetWebviewPos();
		 openPage(pageLayout.curPos.chapterIndex, pageLayout.curPos.pageIndex);
	}
	
	//changeFont
	public void changeFontSize(int size)
	{
		// Sizes outside the inclusive range 18 to 28 are ignored.
		if (size >= 18 && size <= 28){
			 EpubKernel.getInstance().resetChapterPageData();
			 resetWebviewPos();
			 openPage(pageLayout.curPos.chapterIndex, pageLayout.curPos.pageIndex);
		}	
	}
	
	//changeBackgroundStyle
	public void changeBackgroundStyle(int mode){
		EpubReaderSetting.BackgroundStyle bgStyle = EpubReaderSetting.getInstance().getBackgroundStyleById(mode);
		// An unknown style id returns null and changes nothing. Otherwise all five views get the
		// header colour and the web view style.
		if (bgStyle != null) {
			//改变背景色
			for (int i = 0; i < leftQueue.size(); i++) {
				EpubPageViewWrapper body = leftQueue.get(i);
				body.getMainView().setStatusColor(bgStyle.headerColor);
				body.getWebView().changeBackgroundStyle(mode);
			}
			for (int i = 0; i < rightQueue.size(); i++) {
				EpubPageViewWrapper body = rightQueue.get(i);
				body.getMainView().setStatusColor(bgStyle.headerColor);
				body.getWebView().changeBackgroundStyle(mode);
			}
		}
	}
	
	private void resetWebviewPos(){
		for (int i = 0; i < leftQueue.size(); i++) {
			leftQueue.get(i).resetPosition();
		}
		for (int i = 0; i < rightQueue.size(); i++) {
			rightQueue.get(i).resetPosition();
		}
	} 
	
}
