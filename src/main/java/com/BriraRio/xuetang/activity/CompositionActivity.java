/*
 * Lists the compositions of the logged-in student, or of a student passed in the intent, who is
 * then shown read-only. Users can mark rows and delete them on the server, or start a new
 * composition from the editor, the camera or the album. onActionBarReady finds the views and
 * initViews reads the intent. loadCompositions then fetches the list in MODE_FIRST to attach the
 * adapter, and onResume fetches again and resets the check flags. The compositions list, the
 * per-row checkedStates flags and selectedPositions are shared by the adapter, the click listener
 * and the delete callbacks. The action bar image button turns on edit mode and the action bar text
 * turns it off.
 */
package com.BriraRio.xuetang.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.BriraRio.R;
import com.BriraRio.callback.BaseRequest.ResultCallback;
import com.book.utils.AnalyticsUtils;
import com.book.utils.AppUtils;
import com.book.utils.UiHelper;
import com.BriraRio.xuetang.api.RequestManager;
import com.BriraRio.xuetang.constants.CommonUtils;
import com.BriraRio.xuetang.constants.ImagePicker;
import com.BriraRio.xuetang.constants.UserRole;
import com.BriraRio.xuetang.data.CompositionInfo;
import com.BriraRio.xuetang.data.StudentInfo;
import com.BriraRio.xuetang.data.TeacherInfo;
import com.BriraRio.xuetang.data.XtUserDataControl;
import com.BriraRio.xuetang.view.actionbar.ActionBarStyles;
import com.BriraRio.xuetang.view.actionbar.XtActionBar;
import com.kongyu.project.ApkEditorLoader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class CompositionActivity extends BaseActivity {

	private XtActionBar actionBar2;              //页面顶部的actionbar
	private TextView editMenuItem;               //编辑菜单下面的编辑精选作文
	private TextView takePhotoItem;              //编辑菜单下面的拍照
	private TextView photoAlbumItem;             //编辑菜单下面的相册
	private TextView cancelItem;                 //编辑菜单下面的取消
	private ListView listView;                   //布局文件中的listview，记录每次拿到的作文数据
	private Button editButton;                   //编辑按钮，编辑自己的精选作文
	private Button deleteButton;                 //确认删除自己的精选作文

	private ButtonClickListener clickListener;   //这个写在下面，主要处理按钮事件
	private CompositionAdapter adapter;          //包含自定义的adapter，getView的过程在adapter里面
	private StudentInfo loginStudent;            //后台登陆学生
	private Intent intent;                       //菜单的intent
	/**
	 * Positions are added in the order they are ticked; unticking removes the entry by value.
	 */
	private List<Integer> selectedPositions;     //所有选中项的position
	private List<CompositionInfo> compositions;  //所有作文信息的List，通过getCompositionList进行初始化
	/**
	 * This list runs in parallel with compositions, one flag per row index. getView reads
	 * get(position) in edit mode, so it must be refilled to the list size after every fetch.
	 */
	private List<Boolean> checkedStates;         //用于设置进入编辑前的状态
	private RequestManager dataManager;          //后台请求数据
	private XtUserDataControl userDataControl;   //用户数据控制，获取登陆时的用户信息
	private Boolean editMode = false;            //设置是否为编辑模式，主要用于控制actionbar的最右边button，和listview中勾和聚合测试
	private Dialog popupDialog;                  //编辑精选作文的菜单的dialog
	private String picturePath;                  //照相之后返回照片的照片路径
	/**
	 * These select what loadCompositionsThen does after a fetch. MODE_FIRST attaches the adapter;
	 * MODE_SECOND refreshes the list and leaves edit mode after deletions.
	 */
	private final int MODE_FIRST = 0;            //作文删除后第一次获取作文的状态码
	private final int MODE_SECOND = 1;           //删除作文后刷新列表的状态码
	/**
	 * Set to 1 on confirmation and raised by each successful delete until it equals the selection
	 * size. With 3 selected rows, callbacks move it 1→2, 2→3, and the third callback sees 3 == 3
	 * and reloads.
	 */
	private int deleteCounter;                   //删除作文后没删除一个计数器加1
	private TextView cancelLabel;                //取消编辑按钮
	private ImageButton hamburgerButton;         //多选按钮

	private StudentInfo viewedStudent;

	private TeacherInfo loginTeacher;
	/**
	 * Decides which login user loadCompositions fetches and which user id and identity
	 * openComposition sends.
	 */
	private boolean isTeacher = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ApkEditorLoader.load(this);
		setContentView(R.layout.activity_composition);
		ApkEditorLoader.load(this);
		setBaseStyleEnabled(false);
	}

	@Override
	protected void onActionBarReady() {
		clickListener = new ButtonClickListener();
		actionBar2 = (XtActionBar) findViewById(R.id.topbar);
		editButton = (Button) findViewById(R.id.editcomposition);
		listView = (ListView) findViewById(R.id.lv_composition);
		cancelLabel = actionBar2.setRightText(R.string.xt_cancle);
		hamburgerButton = actionBar2.setRightImageButton(R.drawable.xt_img_hamburger);
		deleteButton = (Button) findViewById(R.id.btn_delete_ok);
		
		ActionBarStyles.applyTitleBackground(actionBar2);
	}
	@Override
	protected void initViews() {
		
		// A non-null student here means someone else's list is being viewed. The edit and
		// multi-select buttons are then hidden, which makes the screen read-only.
		viewedStudent = (StudentInfo) getIntent()
				.getSerializableExtra("xt_intent_student_info");
		
		// Only an exact TEACHER role sets the flag; a missing or other role leaves it false.
		if((com.BriraRio.xuetang.constants.UserRole)getIntent().getSerializableExtra("xt_intent_role_type") == UserRole.TEACHER){
			isTeacher = true;
		}
		
		if(viewedStudent != null){
			//老师查看学生的作文列表
			editButton.setVisibility(View.GONE);
			hamburgerButton.setVisibility(View.GONE);
		}
		
		editButton.setOnClickListener(clickListener);
		String titleString = getIntent().getStringExtra("xt_intent_title");
		actionBar2.setTitle(titleString == null ? getResources().getString(R.string.xt_composition) : titleString);
		// checkedStates is created before the first fetch, because the fetch callback fills it.
		checkedStates = new ArrayList<Boolean>();
		adapter = new CompositionAdapter();
		// This must run after isTeacher is set, because loadCompositions loads the teacher or the
		// student from that flag.
		loadCompositions();
		selectedPositions = new ArrayList<Integer>();
		cancelLabel.setOnClickListener(clickListener);
		// Hidden until the image button switches on edit mode.
		cancelLabel.setVisibility(View.GONE);

		deleteButton.setOnClickListener(clickListener);
		hamburgerButton.setOnClickListener(clickListener);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
				onItemClicked(view, i);
			}
		});
	}

	@Override
	protected void onResume() {
		int student_id = (viewedStudent == null) ? loginStudent.getStudent_id() : viewedStudent.getStudent_id();
		try {
			dataManager.getCompositionList(compositions,student_id, new ResultCallback() {
				@Override
				public void onResult(int ret, String data) {
					if (ret == 0) {
						initActionBar();
					}
				}
			});
		} catch (Exception e) {
		}
		super.onResume();
	}
	/**
	 * 显示popwindow
	 */
	@SuppressWarnings("deprecation")
	private void showPopupWindow() {
		View contentView = getLayoutInflater().inflate(R.layout.xt_composition_popupwindow, null);
		popupDialog = new Dialog(this, R.style.dialog);
		Window window = popupDialog.getWindow();

		WindowManager.LayoutParams windowParams = new WindowManager.LayoutParams();
		WindowManager wm = getWindowManager();
		window.setGravity(Gravity.BOTTOM | Gravity.CENTER);
		Display display = wm.getDefaultDisplay();

		windowParams.height = (int) (display.getHeight() * 0.35);
		windowParams.width = display.getWidth();
		popupDialog.setContentView(contentView, windowParams);

		editMenuItem = ((TextView) contentView.findViewById(R.id.tv_edit));
		editMenuItem.setOnClickListener(clickListener);
		takePhotoItem = ((TextView) contentView.findViewById(R.id.tv_takePhoto));
		takePhotoItem.setOnClickListener(clickListener);
		photoAlbumItem = ((TextView) contentView.findViewById(R.id.tv_fromPhotoalbum));
		photoAlbumItem.setOnClickListener(clickListener);
		cancelItem = ((TextView) contentView.findViewById(R.id.cancleButton));
		cancelItem.setOnClickListener(clickListener);

		popupDialog.setCanceledOnTouchOutside(true);
		popupDialog.setCancelable(true);
		popupDialog.show();
	}

	/**
	 * Appends one false per composition without clearing, so callers clear first or the flags
	 * outgrow the list.
	 */
	private void fillCheckedStates() {
		for (int i = 0; i < compositions.size(); i++) {
			checkedStates.add(false);
		}
	}

	/**
	 * 重置所有项的选中状态并刷新列表
	 */
	public synchronized void initActionBar() {
		// Clearing before refilling keeps checkedStates exactly as long as compositions.
		checkedStates.clear();
		fillCheckedStates();
		adapter.notifyDataSetChanged();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
			// The album pick result: the path is taken from the returned data, and a null intent
			// or path does nothing.
			case 8193:
				if (data != null) {
					picturePath = ImagePicker.getPathFromUri(this, data);
					if (picturePath != null) {
						openPhotoEditor();
					}
				}
				break;
			// The camera result: the path comes from ImagePicker using resultCode only. The editor
			// opens only when a path comes back.
			case 8194:
				picturePath = ImagePicker.handleCaptureResult(this, resultCode);
				if (picturePath != null) {
					openPhotoEditor();
				}
				break;
			default:
				break;
		}
	}

	private String[] splitDate(String date) {
		// Only the first ten characters (yyyy-MM-dd) are split, giving year, month and day at
		// indexes 0, 1 and 2. A shorter string throws StringIndexOutOfBoundsException.
		date = date.substring(0, 10);                   //时间默认2000-01-01一共十位，去掉小时和秒
		String[] splitedDate = date.split("-");
		return splitedDate;
	}

	private void openPhotoEditor() {
		// Hands the chosen image path to PhotoCompositionActivity under xt_intent_pic_path.
		intent = new Intent(this, PhotoCompositionActivity.class);
		intent.putExtra("xt_intent_pic_path", picturePath);
		startActivity(intent);
	}

	private void loadCompositionsThen(final int mode) {
		int student_id = (viewedStudent == null) ? loginStudent.getStudent_id() : viewedStudent.getStudent_id();
		// The manager fills the passed compositions list. On ret 0 the mode is applied first, and
		// then the flags are refilled; the second mode clears them first, so they end up matching
		// the new list size.
		dataManager.getCompositionList(compositions, student_id, new ResultCallback() {
			@Override
			public void onResult(int ret, String data) {
				if (ret == 0) {
					updateListMode(mode);
					fillCheckedStates();
				}
			}
		});
	}

	private void updateListMode(int mode) {
		if (mode == MODE_FIRST) {
			listView.setAdapter(adapter);
		} else {
			adapter.notifyDataSetChanged();//删除之后刷新列表
			checkedStates.clear();//选中项都设置为false
			editMode = false;
			editButton.setVisibility(View.VISIBLE);
			deleteButton.setVisibility(View.GONE);
			hamburgerButton.setVisibility(View.VISIBLE);
			cancelLabel.setVisibility(View.GONE);
		}
	}

	private void toggleItemChecked(View view, final int position) {
		// Flips the flag for this row and keeps selectedPositions in step. The icon is set
		// directly on the row and also by the adapter refresh.
		ImageView check = (ImageView) view.findViewById(R.id.img_delete_check);
		if (!checkedStates.get(position)) {
			//点击未选中的item，item对应的check图标setBackgroundResource设置为选中
			check.setImageResource(R.drawable.xt_img_fold_paper_checkbox_checked);
			checkedStates.set(position, true);
			//将选中项的position添加到List
			selectedPositions.add(position);
			adapter.notifyDataSetChanged();
		} else {

			for (int i = 0; i < selectedPositions.size(); i++) {
				if (selectedPositions.get(i) == position) {
					selectedPositions.remove(i);
				}
			}
			check.setImageResource(R.drawable.xt_img_fold_paper_checkbox_unchecked);
			checkedStates.set(position, false);
			adapter.notifyDataSetChanged();
		}
		// The delete button ends up enabled only if some flag is true. It is disabled on each pass
		// and re-enabled at the first checked row; with no rows it is left as it was.
		for (int i = 0; i < checkedStates.size(); i++) {
			deleteButton.setEnabled(false);
			if (checkedStates.get(i)) {
				deleteButton.setEnabled(true);
				break;
			}
		}
	}

	/**
	 * 如果不是编辑模式，打开作文详情
	 *
	 * @param position position在点击是item的索引
	 * 使用"xt_composition_id"为intent的键传递作文id
	 */
	private void openComposition(int position) {
		Intent intent = new Intent(CompositionActivity.this,
				BrowseCompositionActivity.class);
		intent.putExtra("xt_composition_id",
				compositions.get(position).getId());
		//传递作文标题
		intent.putExtra("xt_intent_title",
				compositions.get(position).getTitle());
		//传递作文内容
		intent.putExtra("xt_intent_text",
				compositions.get(position).getText());
		//传递登陆用户ID
		int user_id = isTeacher? CommonUtils.toIntOrZero(loginTeacher.getTeacher_id()):loginStudent.getStudent_id();
		intent.putExtra("xt_intent_comment_user_id",
				user_id);
		//传递孩子名字
		String name = (viewedStudent == null) ? loginStudent.getName() : viewedStudent.getName();
		intent.putExtra("xt_intent_student_name",
				name);
		int user_identity = isTeacher ? 1 : 2;
		intent.putExtra("xt_intent_comment_user_identity",
				user_identity);
		intent.putExtra("xt_intent_type",
				compositions.get(position).getType());
		//传递作文图片
		Bundle bundle = new Bundle();
		// The picture URL list is wrapped in a Bundle and put under the same key it is stored
		// under inside that Bundle.
		ArrayList<String> picturesUrl = compositions
				.get(position).getPicture_url();
		bundle.putStringArrayList("xt_intent_picture_url", picturesUrl);
		intent.putExtra("xt_intent_picture_url", bundle);
		// Started with request code 3; onActivityResult only acts on 8193 and 8194.
		startActivityForResult(intent, 3);
	}
	/**
	 * Deletes the composition with the given id.
	 * @param id The id of the composition which will be deleted.
	 */
	private void deleteComposition(int id) {
		// One request is made per id. Only successful callbacks advance deleteCounter, so any
		// failed deletion means the reload below is never reached.
		dataManager.deleteComposition(id, new ResultCallback() {
			@Override
			public void onResult(int ret, String data) {
				if (ret == 0) {
					//只有selectedPositions.size()个item删除了，刷新list
					if (deleteCounter != selectedPositions.size()) {
						deleteCounter++;
					} else {
						// After the last counted success, the list is reloaded in MODE_SECOND and
						// the selection is cleared.
						loadCompositionsThen(MODE_SECOND);
						selectedPositions.clear();
						adapter.notifyDataSetChanged();
					}
				}
			}
		});
	}
	/**
	 * 列表项的视图缓存
	 */
	class ViewHolder {
		private TextView titleView;               //标题
		private TextView monthView;               //日期的月份和日
		private TextView yearView;                //日期的年份
		private ImageView checkView;              //点击选中的勾
	}
	/**
	 * Reads compositions and checkedStates by position; getItem and getItemId both return the
	 * position itself.
	 */
	class CompositionAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return compositions.size();
		}
		@Override
		public Object getItem(int i) {
			return i;
		}
		@Override
		public long getItemId(int i) {
			return i;
		}

		@Override
		public View getView(final int position, View convertView, final ViewGroup parent) {
			ViewHolder holder = null;
			if (convertView == null) {
				holder = new ViewHolder();
				//自定义listview
				convertView = getLayoutInflater().inflate(R.layout.xt_mycomposition_list_item, null);
				holder.titleView = (TextView) convertView.findViewById(R.id.composition_name);
				holder.monthView = (TextView) convertView.findViewById(R.id.composition_month);
				holder.yearView = (TextView) convertView.findViewById(R.id.composition_year);
				holder.checkView = (ImageView) convertView.findViewById(R.id.img_delete_check);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// In edit mode the tick box shows the row's flag; otherwise it is removed from the
			// layout.
			if (editMode) {
				holder.checkView.setVisibility(View.VISIBLE);
				if (!checkedStates.get(position)) {
					//未选中就显示空框，选中就显示勾
					holder.checkView.setImageResource(R.drawable.xt_img_fold_paper_checkbox_unchecked);
				} else {
					holder.checkView.setImageResource(R.drawable.xt_img_fold_paper_checkbox_checked);
				}
			} else {
				holder.checkView.setVisibility(View.GONE);
			}
			//获取日期的月份和日显示在列表中
			String[] splitTime = splitDate(compositions.get(position).getCreateTime());
			holder.titleView.setText(compositions.get(position).getTitle());
			// Shows month plus the month label, day plus the day label, and the year in a separate
			// view.
			holder.monthView.setText(
					splitTime[1] + getResources().getString(R.string.xt_month) + splitTime[2] + getResources().getString(R.string.xt_day)
			);
			//获取日期的年份显示在列表中
			holder.yearView.setText(splitTime[0]);
			return convertView;
		}
	}

	/**
	 * One listener for every button here, dispatching on view id: the edit button, delete
	 * confirmation, the action bar image button and text, and the four popup menu items.
	 */
	private class ButtonClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {

				case R.id.editcomposition:
					AppUtils.onUserClick(getApplicationContext());
					// The old dialog reference is dropped before a new dialog is built and shown.
					popupDialog = null;
					showPopupWindow();
					break;

				case R.id.btn_delete_ok://确认删除作文
					AppUtils.onUserClick(getApplicationContext());
					UiHelper.showConfirmationDialog(CompositionActivity.this, getResources().getString(R.string.xt_sure_delete_composition), new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							AppUtils.onUserClick(getApplicationContext());
							//每删除一个加一，用于刷新id前面position的item
							deleteCounter = 1;
							for (int j = 0; j < selectedPositions.size(); j++) {
								//onItemClick获得点击到item的position，传给getId，然后服务器上删除
								int id = compositions.get(selectedPositions.get(j)).getId();
								try {
									deleteComposition(id);
								} catch (Exception e) {
								}
							}
						}
					});

					break;

				case R.id.xttopbarExtraImageButton:
					AppUtils.onUserClick(getApplicationContext());
					editMode = true;
					// Delete stays disabled until toggleItemChecked finds a checked row.
					deleteButton.setEnabled(false);
					deleteButton.setVisibility(View.VISIBLE);

					cancelLabel.setVisibility(View.VISIBLE);

					hamburgerButton.setVisibility(View.GONE);
					editButton.setVisibility(View.GONE);
					adapter.notifyDataSetChanged();//要不listview不会出现选择框……
					break;
				//取消作文删除模式
				case R.id.xttopbarExtraTextView:
					// Leaving edit mode drops all selections and resets every flag to false.
					AppUtils.onUserClick(getApplicationContext());
					editMode = false;
					//把selectedPositions清空……
					selectedPositions.clear();
					//重置选中状态
					initActionBar();
					hamburgerButton.setVisibility(View.VISIBLE);

					cancelLabel.setVisibility(View.GONE);
					editButton.setVisibility(View.VISIBLE);
					deleteButton.setVisibility(View.GONE);
					adapter.notifyDataSetChanged();
					break;
				//进入编辑作文模式
				case R.id.tv_edit:
					AppUtils.onUserClick(getApplicationContext());
					popupDialog.dismiss();
					popupDialog = null;
					// Opens the text editor with request code 4.
					intent = new Intent(CompositionActivity.this,
							EditCompositionActivity.class);
					startActivityForResult(intent, 4);
					break;
				case R.id.tv_takePhoto:
					AppUtils.onUserClick(getApplicationContext());
					popupDialog.dismiss();
					popupDialog = null;
					// The camera and album results come back in onActivityResult as codes 8194 and
					// 8193.
					ImagePicker.startCapture(CompositionActivity.this);
					break;
				case R.id.tv_fromPhotoalbum:
					AppUtils.onUserClick(getApplicationContext());
					popupDialog.dismiss();
					popupDialog = null;
					ImagePicker.startPick(CompositionActivity.this);
					break;
				case R.id.cancleButton:
					AppUtils.onUserClick(getApplicationContext());
					popupDialog.dismiss();
					popupDialog = null;
					break;
			}
		}
	}

	@Override
	protected String getPageName() {
		return "作文模块";
	}

	/**
	 * Creates the request manager and user data control that onResume and the delete flow use
	 * later. Exceptions from the first fetch are dropped.
	 */
	private void loadCompositions() {

		dataManager = new RequestManager(CompositionActivity.this, this);
		userDataControl = new XtUserDataControl(getApplicationContext());
		// Only the matching login user is loaded; the other field stays null.
		if(!isTeacher){
			loginStudent = userDataControl.getLoginStudent();
		}else{
			loginTeacher = userDataControl.getLoginTeacher();
		}
		compositions = new ArrayList<CompositionInfo>();
		try {
			UiHelper.showDefaultLoading(CompositionActivity.this);
			loadCompositionsThen(MODE_FIRST);
			UiHelper.dismissLoading();
		} catch (Exception e) {
		}
	}

	private void onItemClicked(View view, final int position) {
		AppUtils.onUserClick(getApplicationContext());
		// Records an analytics event carrying the clicked composition's title.
		HashMap<String, String> opts = new HashMap<String, String>();
		opts.put("\u4f5c\u6587\u9898\u76ee",
				compositions.get(position).getTitle());
		AnalyticsUtils.trackEvent(
				getApplicationContext(),
				"\u4f5c\u6587\u6a21\u5757",
				"\u6587\u7ae0\u70b9\u51fb", opts);
		// if edit mode, tap will select the view item.
		if (editMode) {
			// In edit mode a tap toggles the row's selection; otherwise it opens the composition.
			toggleItemChecked(view, position);
		} else {
			// Open Composition.
			openComposition(position);
		}
	}

}
