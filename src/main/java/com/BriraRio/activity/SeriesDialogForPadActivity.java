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
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.WindowManager;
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
import com.BriraRio.dao.BookDao;
import com.BriraRio.dao.UserDbManager;
import com.BriraRio.data.Book;
import com.BriraRio.data.DownloadQueue;
import com.BriraRio.data.SeriesDetail;
import com.BriraRio.data.User;
import com.BriraRio.downloadmanager.DownloadController;
import com.BriraRio.purchase.BuyHelper;
import com.book.utils.AnalyticsUtils;
import com.book.utils.AppUtils;
import com.book.utils.BookDownloadHelper;
import com.book.utils.ToastUtils;
import com.book.utils.UiHelper;
import com.kongyu.project.ApkEditorLoader;

import java.util.ArrayList;
import java.util.List;

public class SeriesDialogForPadActivity extends BaseStoreActivity {

	private GridView seriesGrid;
	private Button deleteAllButton, cancelDeleteButton;
	private RelativeLayout dialogBg;
	private TextView seriesNameView;
	private LinearLayout deleteArea, viewArea, gridArea;
	private SeriesDetail series;
	Bitmap coverBitmap;
	boolean hasDeletedBook;
	private BookShelfGridAdapter shelfAdapter;
	private UserDbManager userManager;
	private BookDao downloadDao;
	private DownloadController downloadManager;
	private final int defaultMode = 0, alternateMode = 1;
	boolean isDeleteMode;
	boolean isPanelShown;
	BookShelfGridAdapter.BookShelfListener shelfListener = new BookShelfGridAdapter.BookShelfListener() {
		
		@SuppressLint("InflateParams")
		@Override
		public void onPositionRemoved(int position) {
		}
		
		@Override
		public void onPositionChanged(int position) {
		}
		
		@Override
		public void onDownloadPaused(final Book target,
				DownloadQueue downloadQueue) {
			if(AppUtils.isMobileNetwork(getApplicationContext())) {
				UiHelper.showConfirmDialog(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						BookDownloadHelper.onDownloadClicked(target, downloadDao,
				                getApplicationContext(), downloadManager);
						 shelfAdapter.notifyDataSetChanged();
					}
				}, new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						shelfAdapter.notifyDataSetChanged();
					}
				}, SeriesDialogForPadActivity.this);
			} else {
				BookDownloadHelper.onDownloadClicked(target, downloadDao,
		                getApplicationContext(), downloadManager);
				 shelfAdapter.notifyDataSetChanged();
			}
			 sendProgressMessage(target.getId(), -1);
             Intent intent = new Intent("RefreshCloudData");
             intent.putExtra("bookId", target.getId());
             sendBroadcast(intent);
		}
		
		@Override
		public void onDownloadAction(Book book, DownloadQueue downloadQueue) {
			if (book.getExtByType(downloadQueue.getType()).equals(".ygb")
	                || book.getExtByType(downloadQueue.getType()).equals(".package")
	                || book.getExtByType(downloadQueue.getType()).equals(".epub")) {
	            // 暂停
	        	if (TextUtils.isEmpty(book.getFilePathByType(downloadQueue.getType()))) {
					ToastUtils.show(getApplicationContext(),
							"暂停失败,文件路径丢失", 500);
					return;
				}
	            downloadQueue.setState(2);
	            downloadDao.saveDownloadQueue(downloadQueue);
	            String filePath = book.getFilePathByType(downloadQueue.getType()).substring(0,
	                    book.getFilePathByType(downloadQueue.getType()).length() - 1)
	                    + book.getExtByType(downloadQueue.getType());
	            downloadManager.pauseTask(book.getId(), filePath);
	        }
			if (!isDownloading()) {
	            startNextDownload();
	        }
			sendProgressMessage(book.getId(), -1);
            Intent intent = new Intent("RefreshCloudData");
            intent.putExtra("bookId", book.getId());
            sendBroadcast(intent);
		}
		
		@Override
		public void onClearSelection() {
		}
		
		@Override
		public void onBookOpen() {
			if(AppUtils.isNetworkAvailable(SeriesDialogForPadActivity.this)) {
				showVipDialog();
			} else {
				UiHelper.showToast(SeriesDialogForPadActivity.this,
                        R.string.offline_xufei);
			}
		}

		@Override
		public void onBookClick(final Book book) {
			final Book syBook = downloadDao.getBookWithSeries(book.getId());
			// 如果正在下载
			DownloadQueue q = downloadDao.getDownloadQueueByBookId(syBook
					.getId());
			if (q != null
					&& (q.getState() == 1 || q
							.getState() == 5)) {

			} else {
				if(AppUtils.isMobileNetwork(getApplicationContext())) {
					UiHelper.showConfirmDialog(new OnClickListener() {
						
						@Override
						public void onClick(View v) {
							BookDownloadHelper.onDownloadClicked(syBook, downloadDao,
				                getApplicationContext(), downloadManager);
				            shelfAdapter.notifyDataSetChanged();
						}
					}, new OnClickListener() {
						
						@Override
						public void onClick(View v) {
							 shelfAdapter.notifyDataSetChanged();
						}
					}, SeriesDialogForPadActivity.this);
				}else {
					BookDownloadHelper.onDownloadClicked(syBook, downloadDao,
			                getApplicationContext(), downloadManager);
			            shelfAdapter.notifyDataSetChanged();
				}
			}
			BookDownloadHelper.openBook(SeriesDialogForPadActivity.this, syBook, downloadDao, userManager.getCurrentUser());

		}

		@Override
		public void onBookRemoved(Book book) {
		}

		@Override
		public int getSelectedCount() {
			return 0;
		}

		@Override
		public void onCellLongPress(View view, int position) {
			deleteArea.setVisibility(View.VISIBLE);
			deleteAllButton.setEnabled(true);
			isDeleteMode = true;
		}

		@Override
		public void onSelectionChanged(boolean hasSelection) {
			if (hasSelection) {
				deleteAllButton.setEnabled(true);
			} else {
				deleteAllButton.setEnabled(false);
			}
		}
	};

	private final DownloadController.DownloadCallback progressListener = new DownloadController.DownloadCallback() {
		@Override
		public void onProgress(final int id, final int progress) {
			messageHandler.post(new Runnable() {
				@Override
				public void run() {
					sendProgressMessage(id, progress);
					Intent intent = new Intent("RefreshCloudData");
					intent.putExtra("bookId", id);
					sendBroadcast(intent);
				}
			});
		}

		@Override
		public void onFailure(final int id, final int errorCode) {
			messageHandler.post(new Runnable() {
				@Override
				public void run() {
					sendProgressMessage(id, 0);
					Intent intent = new Intent("RefreshCloudData");
					intent.putExtra("bookId", id);
					sendBroadcast(intent);
				}
			});
		}

		@Override
		public void onComplete(final int id) {
			messageHandler.post(new Runnable() {
				@Override
				public void run() {
					sendProgressMessage(id, 100);
					Intent intent = new Intent("RefreshCloudData");
					intent.putExtra("bookId", id);
					sendBroadcast(intent);
				}
			});
		}
	};
	
	@SuppressLint("HandlerLeak")
	private final Handler messageHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
					switch (msg.what) {
					case 4:
						handleBookUpdate(msg.arg1, msg.arg2);
						break;
					case 2:
						hasDeletedBook = true;
						if (series.getmSeriesBooks().size() == 0) {
							dismissPanel();
						} else {
							shelfAdapter.updateBooks(series.getmSeriesBooks(), true);
							shelfAdapter.notifyDataSetChanged();
							
						}
						break;
					case 13:
						if (TextUtils.equals(String.valueOf(msg.obj), getString(R.string.str_deleting))) {
							UiHelper.showLoading(SeriesDialogForPadActivity.this, String.valueOf(msg.obj));
						} else {
							UiHelper.showDefaultLoading(SeriesDialogForPadActivity.this);
						}
						break;
					case 14:
						UiHelper.dismissLoading();
						isDeleteMode = false;
						break;
					case 3:
						ToastUtils.show(SeriesDialogForPadActivity.this,
								getResources().getString(R.string.download_file_err), 1);
						break;
					default:
						break;
					}
					super.handleMessage(msg);
				}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ApkEditorLoader.load(this);
		if (getResources().getBoolean(R.bool.isTablet)) {
			getWindow().setFlags(
					WindowManager.LayoutParams.FLAG_FULLSCREEN,
					WindowManager.LayoutParams.FLAG_FULLSCREEN);
		}
		setContentView(R.layout.series_dialog_layout);
		ApkEditorLoader.load(this);
		Intent data = getIntent();
		series = (SeriesDetail) data.getSerializableExtra("series_infos");
		isDeleteMode = data.getBooleanExtra("isDeleteMode", false);
		bindViews();
		initContent(isDeleteMode);
	}

	private void initContent(boolean isEditMode) {
		this.seriesNameView.setText(this.series.getName());
		shelfAdapter = new BookShelfGridAdapter(this.series.getmSeriesBooks(),
				this, shelfListener, seriesGrid);

		if (isEditMode) {
			LinearLayout deleteArea = (LinearLayout) SeriesDialogForPadActivity.this
					.findViewById(R.id.delete_area);
			deleteArea.setVisibility(View.VISIBLE);
			shelfAdapter.setEditMode(true);
		}
		seriesGrid.setAdapter(shelfAdapter);
		downloadDao = new BookDao(this);
		userManager = new UserDbManager(this);

		downloadManager = ((MainApplication)getApplication()).getDownloadManager();
		downloadManager.setCallback(progressListener);

	}

	private void bindViews() {
		viewArea = (LinearLayout) findViewById(R.id.view_area);
		dialogBg = (RelativeLayout) findViewById(R.id.dlg_bg);
		dialogBg.setBackgroundColor(0xB0000000);
		deleteArea = (LinearLayout) findViewById(R.id.delete_area);
		gridArea = (LinearLayout) findViewById(R.id.grid_area);
		deleteAllButton = (Button) findViewById(R.id.btn_delete_all);
		cancelDeleteButton = (Button) findViewById(R.id.btn_cancel_delete);
		seriesNameView = (TextView) findViewById(R.id.series_name);
		seriesGrid = (GridView) findViewById(R.id.gridview_series_shelf);
		
		if (getResources().getBoolean(R.bool.isTablet)) {
			ViewGroup.LayoutParams params = gridArea.getLayoutParams();
			params.width = AppUtils.getScreenWidth() / 2;
			params.height = params.width - 100;
		}
		gridArea.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return true;
			}
		});
		dialogBg.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (!isDeleteMode && isPanelShown) {
					AppUtils.playClickSound(SeriesDialogForPadActivity.this);
					dismissPanel();
				}
			}
		});
		cancelDeleteButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				resetDeleteMode();
				isDeleteMode = false;
				AppUtils.playClickSound(SeriesDialogForPadActivity.this);
			}
		});
		deleteAllButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				AppUtils.playClickSound(SeriesDialogForPadActivity.this);
				confirmDeleteAll();
			}
		});
		gridArea.setVisibility(View.VISIBLE);
		Animation slideUp = AnimationUtils.loadAnimation(this, R.anim.head_in);
		gridArea.setAnimation(slideUp);
		slideUp.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {

			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}

			@Override
			public void onAnimationEnd(Animation animation) {
				seriesNameView.setVisibility(View.VISIBLE);
				isPanelShown = true;
			}
		});
	}

	protected void confirmDeleteAll() {
		UiHelper.showReloadDialog(this, getString(R.string.str_delete_all_title), new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (shelfAdapter != null) {
					Message msg = messageHandler.obtainMessage();
					msg.what = 13;
					msg.obj = getString(R.string.str_deleting);
					messageHandler.sendMessage(msg);
					
					new Thread( new Runnable() {
						
						@Override
						public void run() {
							
							List<Book> selectedBooks = shelfAdapter.getSelectedBooks();
							for (Book selectedBook : selectedBooks) {
								if (selectedBook != null) {
										deleteBook(selectedBook);
										series.getmSeriesBooks().remove(selectedBook);
								}
							}
							
							messageHandler.post(new Runnable() {
								
								@Override
								public void run() {
									shelfAdapter.clearSelection();
									deleteAllButton.setEnabled(false);
									resetDeleteMode();
									refreshAfterDelete();
								}
							});
							
							
							messageHandler.sendEmptyMessage(14);
						}

					}).start();
					
				}
			}
		});
	}


	private void showVipDialog() {
		final Dialog dialog = new Dialog(this, R.style.MyDialogStyle);
		dialog.setContentView(R.layout.vip_xufei_dia_layout);
		dialog.show();

		dialog.findViewById(R.id.iv_close_vip_dia).setOnClickListener(
				new OnClickListener() {
					@Override
					public void onClick(View v) {
						AppUtils.playClickSound(SeriesDialogForPadActivity.this);
						dialog.dismiss();
					}
				});
		dialog.findViewById(R.id.btn_goto_xufei).setOnClickListener(
				new OnClickListener() {
					@Override
					public void onClick(View v) {
						openVipPage();
						dialog.dismiss();
					}
				});
	}

	private void openVipPage() {
		AppUtils.playClickSound(this);
		Intent intent = new Intent(this, VipReadActivity.class);
		startActivity(intent);
	}
	
	
	public void showDeleteConfirmDialog(final Book b, String title,
			final int action, String content) {
		
		Dialog dialog = new Dialog(SeriesDialogForPadActivity.this, R.style.Theme_Dialog);
		dialog.show();
		dialog.setContentView(R.layout.dialog_reload);

		final Dialog _dia = dialog;
		Button btnSure = ((Button) dialog.findViewById(R.id.btn_sure));
		btnSure.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				AppUtils.playClickSound(SeriesDialogForPadActivity.this);
				AnalyticsUtils.trackEvent(SeriesDialogForPadActivity.this,
						"ShelfViewDeleteBooks", "titleName:弹出框 是");
				_dia.dismiss();

				messageHandler.postDelayed(new Runnable() {
					public void run() {
						switch (action) {
						case 1:
							deleteBook(b);
							break;
						default:
							break;
						}
					}
				}, 100);
			}
		});
		final Dialog dialog_1 = dialog;
		Button btnCancel = ((Button) dialog.findViewById(R.id.btn_cancel));
		btnCancel.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				AppUtils.playClickSound(SeriesDialogForPadActivity.this);
				AnalyticsUtils.trackEvent(SeriesDialogForPadActivity.this,
						"ShelfViewDeleteBooks", "titleName:弹出框 否");
				dialog_1.dismiss();
			}
		});
		UiHelper.applyTextStyle(btnSure);
		UiHelper.applyTextStyle(btnCancel);
		UiHelper.applyTextStyle((TextView) dialog.findViewById(R.id.btn_title));
		UiHelper.applyTextStyle((TextView) dialog.findViewById(R.id.tv_content));
		dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
			}
		});
	}
	
	private void sendProgressMessage(int id, int progress) {
		Message msg = messageHandler.obtainMessage();
		msg.what = 4;
		msg.arg1 = id;
		msg.arg2 = progress;
		messageHandler.sendMessage(msg);
	}

	private void handleBookUpdate(int bookId, int progress) {
		if (bookId == -1) {
			shelfAdapter.notifyDataSetChanged();
		} else {
			updateBookItem(bookId, progress);
		}

	}

	private void updateBookItem(int bookId, int progress) {
		// Refresh individual cell
		List<Book> books = shelfAdapter.getBooks();
		int position = -1;
		Book b = null;
		for (int i = 0; books != null && i < books.size(); ++i) {
			b = books.get(i);
			if (bookId == b.getId()) {
				position = i;
				break;
			}
		}
		if (position != -1) {
			shelfAdapter.refreshCell(position, b);
		}
	}

	private boolean isDownloading() {
        DownloadQueue bookInProgress = downloadDao.findDownloadQueueByState(1);
        return bookInProgress != null;
    }
	
	// 开始下载
	private void startNextDownload() {
        ArrayList<DownloadQueue> queue = downloadDao.getDownloadQueuesByState(4);
        if (queue != null && queue.size() > 0) {
            DownloadQueue requestToDownload = queue.get(0);
            // 开始下载请求前,优先检查磁盘空间
            Book b = downloadDao.getBookWithSeries(Integer.valueOf(requestToDownload.getBookid()));

            if (AppUtils.isDiskFull(b, requestToDownload.getType())) {
                ToastUtils.show(getApplicationContext(),
                        getResources().getString(R.string.str_disk_full), 1);
                for (int i = 0; i < queue.size(); i++) {
                    DownloadQueue request = queue.get(i);
                    request.setState(2);
                    downloadDao.saveDownloadQueue(request);
                }
                shelfAdapter.notifyDataSetChanged();
            } else {
                requestToDownload.setState(1);
                downloadDao.saveDownloadQueue(requestToDownload);
                if (b.getExtByType(requestToDownload.getType()).equals(".ygb")
                        || b.getExtByType(requestToDownload.getType()).equals(".package")
                        || b.getExtByType(requestToDownload.getType()).equals(".epub")) {
                    downloadManager.startTask(b.getId(), b.getFilePathLocal());
                    
                }
            }
        }
    }

	private void deleteBook(Book book) {
		User currentUser = userManager.getCurrentUser();
		int userId = -1;
		if (currentUser != null) {
			userId = currentUser.getUserId();
		}
		DownloadQueue deleteQueue = downloadDao.getDownloadQueueByBookId(book.getId());
		try {
			BookDownloadHelper.deleteBookFiles(this, downloadDao, downloadManager, book, userId, deleteQueue.getType());
		} catch (Exception e) {
			UiHelper.showToast(this,
					getResources().getString(R.string.del_fail));
		}
	}

	private void resetDeleteMode() {
		shelfAdapter.clearSelection();
		deleteArea.setVisibility(View.INVISIBLE);
		deleteAllButton.setEnabled(false);
		shelfAdapter.notifyDataSetChanged();
	}

	private void refreshAfterDelete() {
		if (!isDownloading()) {
			startNextDownload();
		}
		
		messageHandler.sendEmptyMessage(2);
	}

	@Override
	public void onBackPressed() {
		if (deleteArea.getVisibility() != View.VISIBLE) {
			dismissPanel();
		}

	}

	private void dismissPanel() {

		deleteArea.setVisibility(View.INVISIBLE);
		isPanelShown = false;

		final Animation dialogBgAnimation = AnimationUtils.loadAnimation(this,
				R.anim.zoomout);
		dialogBg.setAnimation(dialogBgAnimation);
		dialogBgAnimation.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {

			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}

			@Override
			public void onAnimationEnd(Animation animation) {
				dialogBg.setBackgroundColor(0);
			}
		});

		viewArea.setVisibility(View.INVISIBLE);
		Animation slideDown = AnimationUtils.loadAnimation(this,
				R.anim.head_out);
		viewArea.setAnimation(slideDown);
		slideDown.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				Intent data = new Intent();
				data.putExtra("isDeleteModeBack", isDeleteMode);
				data.putExtra("hasDeleteBook", hasDeletedBook);
				setResult(1, data);
				SeriesDialogForPadActivity.this.finish();
			}
		});
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (coverBitmap != null && !coverBitmap.isRecycled()) {
			coverBitmap.recycle();
			coverBitmap = null;
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case 4103:
			if (resultCode == 4104) {
				startActivity(new Intent(this, VipReadActivity.class));
			}
			break;
		case 6:
			unregisterReceiver(BookDownloadHelper.eyesightReceiver);
			((MainApplication) getApplication()).setNetworkReady(true);
			((MainApplication) getApplication()).endPendingSync();
			if (data != null && data.getBooleanExtra("isBuy", false)) {
				int bookId = data.getIntExtra("book_id", -1);
				int shop_collect_id = data.getIntExtra("shop_id", -1);
				int seriesId = data.getIntExtra("series_id", -1);
				Book re = downloadDao.getBookById(bookId);
				new BuyHelper(this, bookId, false, -1, re.getName(), re.getPrice(),0, shelfAdapter,shop_collect_id,seriesId).onBuyButtonClick(BuyHelper.ButtonPosition.BTN_POSITION_ENGINE);
			} 
			BookDownloadHelper.stopEyesightTimer(this);
			break;
		default:
			break;
		}
		
	}

	@Override
	protected String getPageName() {
		return null;
	}
}
