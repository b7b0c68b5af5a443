/*
 * Shows the books of one series as a grid inside a dimmed, animated dialog-style screen, and lets
 * the user download, pause, open or bulk-delete them. The series arrives as a serialized extra,
 * and onCreate binds the views before it builds the grid adapter. The adapter's listener callbacks
 * drive downloads through BookDownloadHelper, the BookDao queue rows and the application's shared
 * DownloadController. Download progress and deletion steps go through messageHandler, so grid
 * updates run on the main thread. Closing plays exit animations and then finishes with result code
 * 1, reporting the delete-mode flag and whether any book was deleted.
 */
package com.BriraRio.activity;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.BriraRio.R;
import com.daldaro.app.MainApplication;
import com.book.customerview.BookShelfGridAdapter;
import com.BriraRio.dao.UserDbManager;
import com.BriraRio.data.Book;
import com.BriraRio.data.DownloadQueue;
import com.BriraRio.data.SeriesDetail;
import com.BriraRio.data.User;
import com.BriraRio.downloadmanager.DownloadController;
import com.BriraRio.purchase.BuyHelper;
import com.BriraRio.dao.BookDao;
import com.book.utils.AnalyticsUtils;
import com.book.utils.AppUtils;
import com.book.utils.BookDownloadHelper;
import com.book.utils.ToastUtils;
import com.book.utils.UiHelper;
import com.kongyu.project.ApkEditorLoader;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

public class SeriesDialogActivity extends BaseStoreActivity
{
	/**
	 * Recycled in onDestroy when it is set and not already recycled.
	 */
	Bitmap coverBitmap;
	private BookShelfGridAdapter shelfAdapter;
	private DownloadController downloadManager;

	private BookDao bookDatabase;
	private UserDbManager userManager;
	private SeriesDetail seriesDetail;
	/**
	 * contentShown turns true only when the entrance animation ends, so a background tap cannot
	 * close the screen mid-animation; hasDeletedBook is set when the list is refreshed after a
	 * deletion and is returned to the caller.
	 */
	boolean contentShown, deleteMode, hasDeletedBook;
	private RelativeLayout dialogBackground;
	private LinearLayout gridArea,viewArea,deleteArea;
	private GridView shelfGridView;
	private Button deleteAllButton,cancelDeleteButton;

	/**
	 * busyState is the queue state that isDownloading looks for; resumeNextDownload writes the
	 * same value 1 when it starts a waiting queue.
	 */
	private final int idleState=0,busyState=1;
	private TextView seriesName;
    
	/**
	 * Receives grid events from BookShelfGridAdapter; most of its download callbacks end by
	 * refreshing the grid or a cell so the shown state matches the DAO rows.
	 */
	BookShelfGridAdapter.BookShelfListener adapterListener = new BookShelfGridAdapter.BookShelfListener()
	{
		@Override
		public void onBookClick(final Book bk)
		{
			// Reloads the book by id so series data and file paths come from the database rather
			// than from the grid's copy.
			final Book book = bookDatabase.getBookWithSeries(bk.getId());
			DownloadQueue dq= bookDatabase.getDownloadQueueByBookId(book.getId());
			// A download starts only when the book has no queue row or its state is neither 1 nor
			// 5; in both branches the book is then passed to openBook.
			if (null == dq
					|| !(dq.getState() == 1 || dq.getState() == 5)) {
				// With a network connection the user must confirm first, and both dialog buttons
				// refresh the grid; without one the download helper is called directly.
				if (AppUtils.isNetworkConnected(getApplicationContext())) {
	                UiHelper.showConfirmDialog(new View.OnClickListener() {
	                    @Override
	                    public void onClick(View arg0) {
	                        BookDownloadHelper.onDownloadClicked(book, bookDatabase, getApplicationContext(), downloadManager);
	                        shelfAdapter.notifyDataSetChanged();
	                    }
	                }, new View.OnClickListener() {
	                    @Override
	                    public void onClick(View arg0) {
	                        shelfAdapter.notifyDataSetChanged();
	                    }
	                }, SeriesDialogActivity.this);
				} else {
					BookDownloadHelper.onDownloadClicked(book, bookDatabase, getApplicationContext(), downloadManager);
					shelfAdapter.notifyDataSetChanged();
				}
			}
			BookDownloadHelper.openBook(SeriesDialogActivity.this,book,bookDatabase,userManager.getCurrentUser());
		}

		@Override
		public int getSelectedCount()
		{
			// The adapter is told nothing is selected through this callback; selection is read
			// from shelfAdapter.getSelectedBooks instead.
			return 0;
		}

		@Override
		public void onPositionChanged(int position) {
		}

		@Override
		@SuppressLint("InflateParams")
		public void onPositionRemoved(int position) {
		}

		@Override
		public void onCellLongPress(View view, int position)
		{
			// A long press on any cell enters delete mode: the delete bar appears, its button is
			// enabled, and background taps and Back stop closing the screen.
			deleteArea.setVisibility(View.VISIBLE);
			deleteAllButton.setEnabled(true);
			deleteMode=true;
		}

		@Override
		public void onSelectionChanged(boolean hasSelection)
		{
			// Keeps the delete-all button usable only while at least one book is selected.
			if(hasSelection)
			{
				deleteAllButton.setEnabled(true);
			}else
			{
				deleteAllButton.setEnabled(false);
			}
		}

		@Override
		public void onClearSelection() 
		{

		}

		@Override
		public void onBookRemoved(Book book)
		{

		}

		@Override
		public void onDownloadPaused(final Book book,DownloadQueue downloadQueue)
		{
			// Restarts a paused download, asking for confirmation first when a network connection
			// is present, the same way onBookClick does.
			if (AppUtils.isNetworkConnected(getApplicationContext())) {
				UiHelper.showConfirmDialog(new View.OnClickListener() {
					@Override
					public void onClick(View arg0) {
						BookDownloadHelper.onDownloadClicked(book, bookDatabase, getApplicationContext(), downloadManager);
						shelfAdapter.notifyDataSetChanged();
					}
				}, new View.OnClickListener() {
					@Override
					public void onClick(View arg0) {
						shelfAdapter.notifyDataSetChanged();
					}
				}, SeriesDialogActivity.this);


			}else
			{
				BookDownloadHelper.onDownloadClicked(book, bookDatabase, getApplicationContext(), downloadManager);
				shelfAdapter.notifyDataSetChanged();
			}
			// Passing -1 as progress still carries a real book id, so only that book's cell is
			// refreshed; the broadcast lets other screens reload the same book.
			postProgress(book.getId(), -1);
			Intent intent = new Intent("RefreshCloudData");
			intent.putExtra("bookId", book.getId());
			sendBroadcast(intent);
		}

		@Override
		public void onDownloadAction(Book book,DownloadQueue downloadQueue) 
		{
			// Only these three file types are paused through the download manager; for other types
			// the queue row and task are left as they are.
			if (book.getExtByType(downloadQueue.getType()).equals(".ygb") ||
					book.getExtByType(downloadQueue.getType()).equals(".package")||
					book.getExtByType(downloadQueue.getType()).equals(".epub")) {
				// With no stored path a toast is shown and the method returns early, so no next
				// download is resumed and the cell is not refreshed.
				if (TextUtils.isEmpty(book.getFilePathByType(downloadQueue.getType()))) {
					ToastUtils.showToast(getApplicationContext(), "暂停失败,文件路径丢失", 500);
					return;
				}
				// The row is saved in state 2 before the task is paused, so isDownloading no
				// longer counts this book when it is checked below.
				downloadQueue.setState(2);
				bookDatabase.saveDownloadQueue(downloadQueue);
				// Drops the last character of the stored path and appends the extension; for
				// example a 10-character stored path keeps its first 9 characters, followed by
				// ".epub".
				String path = book.getFilePathByType(downloadQueue.getType()).substring(0, book.getFilePathByType(downloadQueue.getType()).length() - 1) + book.getExtByType(downloadQueue.getType());
				downloadManager.pauseTask(book.getId(), path);
				Intent intent = new Intent("RefreshCloudData");
				intent.putExtra("bookId", book.getId());
				sendBroadcast(intent);
			}
			// Pausing frees the download slot, so the first waiting queue is started when no queue
			// is left in busyState.
			if(!isDownloading())
			{
				resumeNextDownload();
			}
			postProgress(book.getId(), -1);
		}

		@Override
		public void onBookOpen()
		{
			// Online users get the VIP renewal dialog; offline users only get a toast, since
			// renewal needs the network.
			if(AppUtils.isOnline(SeriesDialogActivity.this))
			{
				showVipDialog();
			}else{
				UiHelper.showToast(SeriesDialogActivity.this, R.string.offline_xufei);
			}
		}
	};

	/**
	 * Builds the renewal dialog: the close icon just dismisses it, while the other button opens
	 * VipReadActivity and then dismisses it.
	 */
	private void showVipDialog()
	{
		Dialog xufeiDia = new Dialog(this,R.style.MyDialogStyle);
		xufeiDia.setContentView(R.layout.vip_xufei_dia_layout);
		xufeiDia.show();
		xufeiDia.findViewById(R.id.iv_close_vip_dia).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				AppUtils.dismissKeyboard(SeriesDialogActivity.this);
				xufeiDia.dismiss();
			}
		});
		xufeiDia.findViewById(R.id.btn_goto_xufei).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				openVipReadActivity();
				xufeiDia.dismiss();
			}
		});
	}

	/*
	 * 跳入开通VIP界面
	 */
	private void openVipReadActivity()
	{
		AppUtils.dismissKeyboard(this);
		Intent intent = new Intent(this, VipReadActivity.class);
		startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		ApkEditorLoader.load(this);
		setContentView(R.layout.series_dialog_layout);
		ApkEditorLoader.load(this);
		Intent intent = this.getIntent();
		// Expects a SeriesDetail under "series_infos"; initShelf reads its name and book list
		// right away.
		seriesDetail = (SeriesDetail)intent.getSerializableExtra("series_infos");
		deleteMode=intent.getBooleanExtra("isDeleteMode", false);
		// bindViews must run first, because initShelf writes to seriesName and shelfGridView.
		bindViews();
		initShelf(deleteMode);
	}
    
        /**
         * The adapter is built on the series' own book list, so removals from seriesDetail during
         * deletion are what updateBooks later shows.
         */
        private void initShelf(boolean showDeleteArea)
        {
        	seriesName.setText(seriesDetail.getName());
        	shelfAdapter = new BookShelfGridAdapter(seriesDetail.getmSeriesBooks(), this,
					adapterListener, shelfGridView);
        	// When the caller opens the screen in delete mode, the delete bar is shown and the
        	// adapter starts in edit mode.
        	if(showDeleteArea)
        	{   
        	    findViewById(R.id.delete_area).setVisibility(View.VISIBLE);
        	    shelfAdapter.setEditMode(true);
        	}
			shelfGridView.setAdapter(shelfAdapter);

			// The DAOs are created after the adapter is set; they are read only by listener
			// callbacks that fire on later user actions.
			bookDatabase = new BookDao(this);
			userManager = new UserDbManager(this);
			downloadManager = ((MainApplication) this.getApplication()).getDownloadManager();
			// Routes download progress from the shared DownloadController to progressListener,
			// which updates this grid.
			downloadManager.setCallback(progressListener);

        }

        private void bindViews()
        {
    		viewArea = (LinearLayout) findViewById(R.id.view_area);
    		dialogBackground = (RelativeLayout) findViewById(R.id.dlg_bg);
    		// Fills the full-screen background with translucent black (alpha 0xB0) behind the
    		// grid.
    		dialogBackground.setBackgroundColor(0xB0000000);
    		deleteArea = (LinearLayout) findViewById(R.id.delete_area);
            gridArea = (LinearLayout)findViewById(R.id.grid_area);
           
    		deleteAllButton = (Button) findViewById(R.id.btn_delete_all);
    		cancelDeleteButton = (Button) findViewById(R.id.btn_cancel_delete);
    		seriesName = (TextView)findViewById(R.id.series_name);
    		shelfGridView = (GridView)findViewById(R.id.gridview_series_shelf);
    		// On tablets the grid area gets half the screen width and a height 100 px less; a 1600
    		// px wide screen gives 800 by 700.
    		if (getResources().getBoolean(R.bool.isTablet)) {
    			ViewGroup.LayoutParams lp = gridArea.getLayoutParams();
    			lp.width = AppUtils.getScreenWidth() / 2;
    			lp.height = lp.width - 100;
    		}
    		
           // Consuming every touch on the grid area keeps taps there from reaching the
           // background's click listener, which would close the screen.
           gridArea.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View arg0, MotionEvent arg1)
			{
				return true;
			}
		});
           
          dialogBackground.setOnClickListener(new View.OnClickListener() 
          {
			@Override
			public void onClick(View arg0) 
			{
				// The background closes the screen only outside delete mode and only after the
				// entrance animation has finished.
				if(!deleteMode && contentShown)
				{
					AppUtils.dismissKeyboard(SeriesDialogActivity.this);
					closeDialog();   
				}
			}
		  });
          
          cancelDeleteButton.setOnClickListener(new View.OnClickListener() {
  			@Override
  			public void onClick(View arg0) {
  				AppUtils.dismissKeyboard(SeriesDialogActivity.this);
  				resetDeleteMode();
  				 // resetDeleteMode does not clear the flag itself, so the cancel button clears it
  				 // here.
  				 deleteMode=false;
  			}
  		});
          
          deleteAllButton.setOnClickListener(new View.OnClickListener() {
  			@Override
  			public void onClick(View arg0) {
  				AppUtils.dismissKeyboard(SeriesDialogActivity.this);
  				deleteAllBooks();
  			}
  		});
          
          gridArea.setVisibility(View.VISIBLE);
          // The series title stays hidden until this entrance animation ends and contentShown
          // becomes true.
          Animation zoomAnimation=AnimationUtils.loadAnimation(this, R.anim.head_in);
          gridArea.setAnimation(zoomAnimation);
          zoomAnimation.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation arg0) 
			{
				
			}
			@Override
			public void onAnimationRepeat(Animation arg0) 
			{
				
			}
			@Override
			public void onAnimationEnd(Animation arg0) 
			{
				seriesName.setVisibility(View.VISIBLE);
				contentShown=true;
			}
		 });
        }
        
        /**
         * After confirmation, shows a loading indicator, deletes the selected books on a worker
         * thread, then resets delete mode and refreshes the list on the main thread.
         */
        protected void deleteAllBooks()
		{
			UiHelper.showReloadDialog(this, getString(R.string.str_delete_all_title), new View.OnClickListener() {
				@Override
				public void onClick(View arg0)
				{
					AppUtils.dismissKeyboard(SeriesDialogActivity.this);
					if (shelfAdapter != null)
					{
					    Message msg=messageHandler.obtainMessage();
						msg.what=13;
						msg.obj=getString(R.string.str_deleting);
						messageHandler.sendMessage(msg);
						new Thread(new Runnable() {
							@Override
							public void run() 
							{
									// Each selected book has its files deleted and is removed from
									// the series list, so message 2 later either shows the
									// remaining books or closes the screen when none remain.
									List<Book> mark = shelfAdapter.getSelectedBooks();
									for (Book bk : mark) 
									{
										if (bk != null)
										{
											deleteBook(bk);
											seriesDetail.getmSeriesBooks().remove(bk);
										}
									}
									// UI changes are posted back to messageHandler because views
									// may only be touched on the main thread.
									messageHandler.post(new Runnable() {
										@Override
										public void run()
										{
											shelfAdapter.clearSelection();
											deleteAllButton.setEnabled(false);
											resetDeleteMode();
											refreshBooks();
										}
									});
									// Message 14 hides the loading indicator and leaves delete
									// mode.
									messageHandler.sendEmptyMessage(14);
							}
						}).start();
					}
				}
			});
		}
        
        /**
         * Only action 1 deletes the book; any other value just closes the dialog after the tap is
         * logged.
         */
        public void showDeleteConfirm(final Book book,String title,final int action,String content){
	          final Dialog dialog = new Dialog(this,R.style.Theme_Dialog);
			  dialog.show();
			  dialog.setContentView(R.layout.dialog_reload);
			  Button btn_sure = (Button) dialog.findViewById(R.id.btn_sure);
			  btn_sure.setOnClickListener(new View.OnClickListener() 
			  {
				  public void onClick(View view)
				  {
					  AppUtils.dismissKeyboard(SeriesDialogActivity.this);
					  AnalyticsUtils.trackEvent(SeriesDialogActivity.this, "ShelfViewDeleteBooks", "titleName:弹出框 是");
					  dialog.dismiss();
					  // The deletion is deferred 100 ms after the dialog is dismissed.
					  messageHandler.postDelayed(new Runnable() {	
						@Override
						public void run() 
						{
							switch(action)
							{
							  case 1:
								  deleteBook(book);
								  break;
							  default:
								  break;
							}
						}
					}, 100L);
				  }
				});
			    Button btn_cancel = (Button) dialog.findViewById(R.id.btn_cancel);
			    btn_cancel.setOnClickListener(new View.OnClickListener() {
					public void onClick(View arg0) {
						AnalyticsUtils.trackEvent(SeriesDialogActivity.this, "ShelfViewDeleteBooks", "titleName:弹出框 否");
						dialog.dismiss();
						AppUtils.dismissKeyboard(SeriesDialogActivity.this);
					}
				});
			    
			    UiHelper.applyTextStyle(btn_sure);
				UiHelper.applyTextStyle(btn_cancel);
				UiHelper.applyTextStyle((TextView) dialog.findViewById(R.id.btn_title));
				UiHelper.applyTextStyle((TextView) dialog.findViewById(R.id.tv_content));
				dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {	
					@Override
					public void onDismiss(DialogInterface arg0) {
						
					}
				});
        }

        /**
         * Callbacks may arrive from the download manager's threads, so each one posts its work to
         * messageHandler and then broadcasts "RefreshCloudData" with the book id.
         */
        private final DownloadController.DownloadCallback progressListener = new DownloadController.DownloadCallback() {

    		@Override
    		public void onProgress(final int bookid, final int progress) {
    			messageHandler.post(new Runnable() {
    				public void run() {
    					postProgress(bookid, progress);
    					Intent intent = new Intent("RefreshCloudData");
    					intent.putExtra("bookId", bookid);
    					sendBroadcast(intent);
    				}
    			});
    		}

    		@Override
    		public void onFailure(final int bookid, int errorLog) {
    			messageHandler.post(new Runnable() {
    				public void run() {
    					// A failure is shown as progress 0 and completion as progress 100.
    					postProgress(bookid, 0);
    					Intent intent = new Intent("RefreshCloudData");
    					intent.putExtra("bookId", bookid);
    					sendBroadcast(intent);
    				}
    			});
    		}

    		@Override
    		public void onComplete(final int bookid) {
    			messageHandler.post(new Runnable() {
    				public void run() {
    					postProgress(bookid, 100);
    					Intent intent = new Intent("RefreshCloudData");
    					intent.putExtra("bookId", bookid);
    					sendBroadcast(intent);
    				}
    			});
    		}
    	};
    	
    	/**
    	 * Wraps the values in message 4, with arg1 as the book id and arg2 as the progress, so the
    	 * grid update is queued on the main thread.
    	 */
    	private void postProgress(int bookid, int progress)
    	{
    		Message m = messageHandler.obtainMessage();
    		m.what = 4;
    		m.arg1 = bookid;
    		m.arg2 = progress;
    		messageHandler.sendMessage(m);
    	}

	    private void handleProgress(int bookid, int progress) {
		// A book id of -1 refreshes the whole grid; any other id refreshes only that book's cell.
		if (bookid == -1) {
			shelfAdapter.notifyDataSetChanged();
		} else {
			updateBookItem(bookid, progress);
		}
	    }

	    @SuppressLint("HandlerLeak")
		private final Handler messageHandler = new Handler() {

    	   @Override
    		public void handleMessage(Message msg)
    	   {
    			// Message codes used here: 4 is progress, 2 is a list refresh after deletion, 13
    			// shows the loading indicator, 14 hides it and leaves delete mode, and 3 shows a
    			// download error toast.
    			switch (msg.what) 
    			{
    			 case 4:
    				handleProgress(msg.arg1, msg.arg2);
    				break;   
    			case 2:
    				{		
    					hasDeletedBook=true;
    					// An empty series after deletion closes the screen, and the caller
    					// receives hasDeleteBook as true.
    					if(seriesDetail.getmSeriesBooks().size()!=0)
    					{
    	    			   shelfAdapter.updateBooks(seriesDetail.getmSeriesBooks(),true);
    					   shelfAdapter.notifyDataSetChanged();
    					}else
    					{
    						closeDialog();
    					}
    	    	    } break;
    			case 13:
    				{
    					   String type = String.valueOf(msg.obj);
    					   // Uses the deleting text only when the message carries exactly that
    					   // string; anything else gets the default loading view.
    					   if (TextUtils.equals(type, getString(R.string.str_deleting))) {
    						   UiHelper.showLoading(SeriesDialogActivity.this, String.valueOf(msg.obj));
    					   } else {
    						   UiHelper.showDefaultLoading(SeriesDialogActivity.this);
    					   }
    					   break;
    				}	   
    			case 14:
    				{
    					UiHelper.dismissLoading();
    					deleteMode=false;
    					break;
    				}	
    			case 3:
    				{
    					ToastUtils.showToast(SeriesDialogActivity.this,getResources().getString(R.string.download_file_err), 1);
    					break;
    				}
    			}
    			super.handleMessage(msg);
    		}
    	};

    	/**
    	 * Finds the book by a linear search over the adapter's list and refreshes that cell from
    	 * the Book object, which does not use the progress value; unknown ids or a null list
    	 * change nothing.
    	 */
    	private void updateBookItem(int bookid, int progress) 
    	{
    		int index = -1;
    		Book book=null;
    		List<Book> list = shelfAdapter.getBooks();
    		for (int i = 0; list != null && i < list.size(); i++) 
    		{
    			book = list.get(i);
    			if (bookid == book.getId()) {
    				index = i;
    				break;
    			}
    		}
    		if (index != -1)
    		{
    		   shelfAdapter.refreshCell(index, book);
    		}
    	}

    	private boolean isDownloading()
        {
    		// Counts as downloading when any queue row is in busyState.
    		return null != bookDatabase.findDownloadQueueByState(busyState);
    	}
    
    	/**
    	 * Takes the first queue in state 4; if the disk is full for that book, every waiting queue
    	 * is moved to state 2 and a toast is shown, otherwise only that first queue is set to
    	 * state 1 and started.
    	 */
    	private void resumeNextDownload()
        {
    		final ArrayList<DownloadQueue> downloadWaitQueues = bookDatabase.getDownloadQueuesByState(4);
    		if (null != downloadWaitQueues && downloadWaitQueues.size() > 0) {

    			DownloadQueue dq = downloadWaitQueues.get(0);
    			Book book = bookDatabase.getBookWithSeries(Integer.valueOf(dq.getBookid()));
    			if (AppUtils.isDiskFull(book, dq.getType()))
    			{
    				final String fullHint = getResources().getString(R.string.str_disk_full);
    				ToastUtils.showToast(getApplicationContext(), fullHint, 1);
    				for (int i = 0; i < downloadWaitQueues.size(); i++) {
    					DownloadQueue dqq = downloadWaitQueues.get(i);
    					dqq.setState(2);
    					bookDatabase.saveDownloadQueue(dqq);
    				}
    				shelfAdapter.notifyDataSetChanged();
    			} else {
    				dq.setState(1);
    				bookDatabase.saveDownloadQueue(dq);
    				if (book.getExtByType(dq.getType()).equals(".ygb") ||
    						book.getExtByType(dq.getType()).equals(".package")||
    						book.getExtByType(dq.getType()).equals(".epub"))
    				{
    					// The task is started with the book's local file path, and only for the
    					// same three file types that onDownloadAction pauses.
    					downloadManager.startTask(book.getId(), book.getFilePathLocal());
    				}
    			}
    		}
    	}

    	private void deleteBook(Book book)
    	{
    		// Without a logged-in user the delete helper receives -1 as the user id.
    		int userId = -1;
    		User currentUser = userManager.getCurrentUser();
    		if (null != currentUser) {
    			userId = currentUser.getUserId();
    		}
    		DownloadQueue downloadQueue = bookDatabase.getDownloadQueueByBookId(book.getId());
    		// Any exception from the deletion is caught and reported with a failure toast instead
    		// of stopping the loop in deleteAllBooks.
    		try {
    			BookDownloadHelper.deleteBookFiles(this,bookDatabase, downloadManager, book, userId, downloadQueue.getType());
    		} catch (Exception e) 
    		{
    			UiHelper.showToast(this, getResources().getString(R.string.del_fail));
    		}

    	}
    	
    	private void resetDeleteMode()
        {
    		shelfAdapter.clearSelection();
    		// INVISIBLE rather than GONE, so the bar keeps its layout space; onBackPressed relies
    		// on this visibility to tell whether delete mode is on.
    		deleteArea.setVisibility(View.INVISIBLE);
    		deleteAllButton.setEnabled(false);
    		shelfAdapter.notifyDataSetChanged();
    	}
    	
    	private void refreshBooks()
    	{
    		// Deleting may free the download slot, so the next waiting download is resumed before
    		// the list is refreshed.
    		if (!isDownloading())
    		{
    			resumeNextDownload();
    		}
    		messageHandler.sendEmptyMessage(2);
    	}
    	
    	@Override
    	public void onBackPressed()
    	{
    	  // Back is ignored while the delete bar is visible, and super is never called, so the
    	  // activity finishes only through closeDialog.
    	  if(deleteArea.getVisibility()!=View.VISIBLE)
    		   closeDialog();
    	}
    	
    	/**
    	 * Plays a zoom-out on the background and a slide-out on the content; the activity finishes
    	 * only after the content animation ends, returning result 1 with the delete flags.
    	 */
    	private void closeDialog()
    	{
    		deleteArea.setVisibility(View.INVISIBLE);
    		// Clearing the flag stops background taps from starting a second close while the exit
    		// animations run.
    		contentShown=false;
    		Animation zoomAnimation=AnimationUtils.loadAnimation(this, R.anim.zoomout);
    		dialogBackground.setAnimation(zoomAnimation);
    		zoomAnimation.setAnimationListener(new Animation.AnimationListener() {
    			public void onAnimationStart(Animation arg0) 
    			{
    			
    			}
    			public void onAnimationRepeat(Animation arg0) 
    			{
    				
    			}
    			public void onAnimationEnd(Animation arg0) 
    			{
    				dialogBackground.setBackgroundColor(0x00000000);
    			}
    		});
    		   
    		viewArea.setVisibility(View.INVISIBLE);
    		Animation moveAnimation=AnimationUtils.loadAnimation(this, R.anim.head_out);
    		viewArea.setAnimation(moveAnimation);
    		moveAnimation.setAnimationListener(new Animation.AnimationListener() 
    		{
    			@Override
    			public void onAnimationStart(Animation arg0) 
    			{
    				
    			}
    			@Override
    			public void onAnimationRepeat(Animation arg0) 
    			{
    				
    			}
    			@Override
    			public void onAnimationEnd(Animation arg0) 
    			{
    				Intent intent=new Intent();
    				intent.putExtra("isDeleteModeBack", deleteMode);
    				intent.putExtra("hasDeleteBook", hasDeletedBook);
    				setResult(1,intent);
    				finish();
    			}
    		  });
    	}

    	@Override
    	protected void onActivityResult(int requestCode, int resultCode, Intent data)
    	{
    		super.onActivityResult(requestCode, resultCode, data);
    		switch (requestCode)
    		{
    		case 6:
    			// Request 6 unregisters the receiver and tells the application that the network is
    			// ready and the pending sync is over; when the result says "isBuy", it starts the
    			// purchase flow for the returned book, shop and series ids.
    			unregisterReceiver(BookDownloadHelper.eyesightReceiver);
    			((MainApplication) getApplication()).setNetworkReady(true);
    			((MainApplication) getApplication()).endPendingSync();

    			if (data != null && data.getBooleanExtra("isBuy", false)) {
    				int bookId = data.getIntExtra("book_id", -1);
    				int shopId = data.getIntExtra("shop_id", -1);
    				int shopTypeId = data.getIntExtra("series_id", -1);

    				Book book = bookDatabase.getBookById(bookId);
    				BuyHelper buyHelper = new BuyHelper(this, bookId, false, -1, book.getName(), book.getPrice(), 0, shelfAdapter, shopId, shopTypeId);
    				buyHelper.onBuyButtonClick(BuyHelper.ButtonPosition.BTN_POSITION_ENGINE);
    			}

    			BookDownloadHelper.stopEyesightTimer(this);
    			break;
    			case 4103:
    			{
    				// VipReadActivity opens only for result code 4104; other results are ignored.
    				if (resultCode == 4104) {
    					startActivity(new Intent(this, VipReadActivity.class));
    				}
    				break;
    			}
    			default:
    				break;
    		}
    	}

    	
    	@Override
    	protected void onDestroy()
    	{
    		super.onDestroy();
    		if (coverBitmap != null
    				&& !coverBitmap.isRecycled())
    		{
    			coverBitmap.recycle();
    			coverBitmap=null;
    		}
    	}
    	
    	@Override
    	protected String getPageName()
    	{
    		return null;
    	}
}
