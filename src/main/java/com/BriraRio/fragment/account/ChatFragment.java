/*
 * Runs a chat screen whose ListView shows the shared messages list, filled first from the local
 * user database in pages of PAGE_SIZE and then merged with server results fetched on a background
 * thread. Each onResume calls bindCallbacks, which reloads the newest local page, starts a server
 * fetch and schedules refreshRunnable to repeat that fetch every REFRESH_INTERVAL_MS until onStop
 * cancels it. Sending posts the typed text; on success the screen refetches, restarts the refresh
 * timer and runs a 60-second countdown that keeps the send button disabled. Scrolling to the top
 * prepends an older local page, or asks the server for one when the database has none left.
 */
package com.BriraRio.fragment.account;

import android.app.FragmentManager;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.telvitor.R;
import com.BriraRio.activity.UserCentreActivity;
import com.BriraRio.customerview.chat.ChatAdapter;
import com.BriraRio.customerview.chat.VoiceRecorder;
import com.BriraRio.dao.UserDbManager;
import com.BriraRio.data.ChatModel;
import com.BriraRio.data.Model;
import com.solvolix.net.RequestCallback;
import com.solvolix.net.RequestManager;
import com.solvolix.net.RequestParams;
import com.solvolix.net.Urls;
import com.book.utils.CacheManager;
import com.book.utils.ToastUtils;
import com.book.utils.UiHelper;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;
import java.util.Map;

public class ChatFragment extends BaseUserFragment implements View.OnClickListener,
		AbsListView.OnScrollListener {

	private View rootView2;
	private ListView chatList;
	private ChatAdapter chatAdapter;
	private EditText messageInput;
	private Button sendButton;
	private TextView recordButton;
	/**
	 * The adapter displays this list object, so code after bindCallbacks changes it in place and
	 * calls notifyDataSetChanged; older pages are inserted at index 0.
	 */
	private ArrayList<ChatModel> messages = new ArrayList<ChatModel>();
	/**
	 * True while the record button is shown in place of the text input bar.
	 */
	private boolean voiceMode = false;
	private View headerView2;
	private ImageButton backButton;
	/**
	 * Used as the page size for both database and server reads; a total that is not a multiple of
	 * it is taken as the end of history.
	 */
	private final static int PAGE_SIZE = 10;
	private int pageNumber = 1;
	/**
	 * Filled by the background fetch and read afterwards in the posted main-thread runnable.
	 */
	private ArrayList<ChatModel> newMessages;
	private RelativeLayout bottomBar;
	private ImageView modeToggle;
	private ImageView volumeImage;
	private View popupView;
	private ImageView recordImage;
	private ImageView recordScreenImage;
	private LinearLayout cancelLayout;
	private LinearLayout recordingHint;
	private LinearLayout loadingHint;
	private LinearLayout tooShortHint;
	private VoiceRecorder recorder;
	private RequestManager requestSender;
	private String draftText;

	private long lastScrollTime;
	private long lastLoadTime;
	private Handler mainHandler = new Handler();
	private Handler refreshHandler = new Handler();
	/**
	 * 300000 ms, so the periodic server fetch runs every five minutes.
	 */
	private final static int REFRESH_INTERVAL_MS = 300000;

	// 账户界面的返回监听器 用在一些需要监听返回事件做动作的地方
	private UserCentreActivity.BackListener backListener = new UserCentreActivity.BackListener() {

		@Override
		public void onBack() {
			ChatFragment.this.onBack(false);

		}

	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		rootView2 = inflater.inflate(R.layout.chat, container, false);
		headerView2 = View.inflate(context, R.layout.chat_headview, null);

		CacheManager.get(context).putString("feedBackState_flag", "clicked");
		// Finds and wires every view; bindCallbacks, run later from onResume, relies on chatList
		// already being set here.
		showUpdateFailure();

		return rootView2;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

	}

	private void showUpdateFailure() {

		chatList = (ListView) rootView2.findViewById(R.id.listview);
		chatList.setOnScrollListener(this);
		sendButton = (Button) rootView2.findViewById(R.id.btn_send);
		recordButton = (TextView) rootView2.findViewById(R.id.btn_rcd);
		sendButton.setOnClickListener(this);
		bottomBar = (RelativeLayout) rootView2.findViewById(R.id.btn_bottom);

		modeToggle = (ImageView) rootView2.findViewById(R.id.ivPopUp);
		volumeImage = (ImageView) rootView2.findViewById(R.id.volume);
		popupView = (View) rootView2.findViewById(R.id.rcChat_popup);
		recordImage = (ImageView) rootView2.findViewById(R.id.img1);
		recordScreenImage = (ImageView) rootView2.findViewById(R.id.sc_img1);
		cancelLayout = (LinearLayout) rootView2.findViewById(R.id.del_re);
		recordingHint = (LinearLayout) rootView2
				.findViewById(R.id.voice_rcd_hint_rcding);

		loadingHint = (LinearLayout) rootView2
				.findViewById(R.id.voice_rcd_hint_loading);
		tooShortHint = (LinearLayout) rootView2
				.findViewById(R.id.voice_rcd_hint_tooshort);
		recorder = new VoiceRecorder();

		messageInput = (EditText) rootView2.findViewById(R.id.et_sendmessage);
		messageInput.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The header sits at position 0, so with 10 messages at positions 1 to 10
				// selecting 10 shows the newest.
				chatList.setSelection(messages.size());
			}
		});

		modeToggle.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Voice mode hides the text bar and shows the record button; the icon is swapped
				// to match each state.
				if (voiceMode == true) {
					recordButton.setVisibility(View.GONE);
					bottomBar.setVisibility(View.VISIBLE);
					voiceMode = false;
					modeToggle
							.setImageResource(R.drawable.chatting_setmode_msg_btn);
				} else {
					recordButton.setVisibility(View.VISIBLE);
					bottomBar.setVisibility(View.GONE);
					modeToggle
							.setImageResource(R.drawable.chatting_setmode_voice_btn);
					voiceMode = true;
				}
			}
		});
		recordButton.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Returning false leaves the touch unconsumed.
				return false;
			}
		});

		backButton = (ImageButton) rootView2.findViewById(R.id.btn_back_login);
		// onBack branches on the same check, popping the back stack when it is true and finishing
		// the activity otherwise.
		if (onPreLoad()) {
			backButton.setVisibility(View.INVISIBLE);
		} else {
			backButton.setVisibility(View.VISIBLE);
			backButton.setOnClickListener(backClickListener);
		}
	}

	public void bindCallbacks() {
		requestSender = new RequestManager(getActivity(), this);
		userStore = new UserDbManager(context);
		// Runs on every resume, so the list is rebuilt from the newest PAGE_SIZE rows at offset 0
		// and a new adapter wraps it.
		if (messages.size() > 0) {
			messages = new ArrayList<ChatModel>();
		}
		messages = userStore.getChatHistory(currentUser.getUserId(), PAGE_SIZE,
				0);
		chatAdapter = new ChatAdapter(context, messages);
		// Removing first stops repeated resumes from stacking copies of the header; it is added
		// before setAdapter, which older Android versions require.
		chatList.removeHeaderView(headerView2);
		chatList.addHeaderView(headerView2);
		chatList.setAdapter(chatAdapter);
		chatList.setSelection(messages.size());
		UiHelper.showLoading(context);
		loadMessages(0, false);

		// onStop removes this, so each resume and stop pair leaves at most one pending refresh.
		refreshHandler.postDelayed(refreshRunnable, REFRESH_INTERVAL_MS);

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_send:
			onFilterChanged();
			break;
		}
	}

	private void onFilterChanged() {

		String chatText = messageInput.getText().toString();

		// An empty input only shows a toast for 1000 ms; nothing is sent.
		if (chatText == null || TextUtils.isEmpty(chatText)) {
			ToastUtils.showToast(context, "消息不能为空", 1000);
		} else {
			UiHelper.showLoading(context);
			if (chatText.length() > 0) {

				// Disabled until the request callback runs, so one message cannot be sent twice.
				sendButton.setEnabled(false);
				onPostLoad();
			}
		}
	}

	private void onPostLoad() {
		Map<String, String> texts = RequestParams.buildContentParams(
				messageInput.getText().toString(), currentUser.getUserId());
		requestSender.request(1, Urls.SEND_FEEDBACK_URL, texts,
				Model.class, new RequestCallback<Model>(getSafeContext()) {

					@Override
					public void onSuccess(Model result) {
						super.onSuccess(result);
						// Cancelling and reposting the refresh makes the next periodic fetch a
						// full interval after this send.
						refreshHandler.removeCallbacks(refreshRunnable);
						loadMessages(0, true);
						refreshHandler.postDelayed(refreshRunnable, REFRESH_INTERVAL_MS);
						// The countdown runs after this callback returns, so its first tick
						// disables the button again even though the next line enables it.
						countdownHandler.post(countdownRunnable);
						messageInput.setText("");
						sendButton.setEnabled(true);
					}

					@Override
					public void onFailure(int errorCode, String msg) {
						super.onFailure(errorCode, msg);
						// A failed send re-enables the button at once, with no countdown.
						sendButton.setEnabled(true);
					}
				});
	}

	@Override
	public void onStop() {
		super.onStop();
		hideKeyboard(messageInput);
		refreshHandler.removeCallbacks(refreshRunnable);
	}

	@Override
	public void onResume() {
		super.onResume();
		sendButton.setEnabled(true);
		// Resets the countdown so a later send starts again from 60 seconds.
		countdownSeconds = 60;
		bindCallbacks();
	}

	@Override
	public String getPageName() {
		return "客服页";
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
	}

	/**
	 * Mode 0 refetches the newest page at offset 0; mode 1 asks for an older page starting after
	 * the loaded items, so with 23 loaded the offset is 23.
	 */
	private synchronized void loadMessages(final int mode, final boolean af) {
		// 在副本上加载, 回到主线程再交给列表: 列表的数据不在后台线程里改
		final ArrayList<ChatModel> loaded = new ArrayList<ChatModel>(messages);
		new Thread() {
			@Override
			public void run() {
				newMessages = new ArrayList<ChatModel>();
				final int offset;
				if (mode == 1) {
					offset = loaded.size();
				} else {
					offset = 0;
				}
				final int code = onlineApi.fetchProposals(mode, offset, PAGE_SIZE,
						loaded, newMessages, currentUser.getUserId(), af);
				UiHelper.mainHandler.post(new Runnable() {

					@Override
					public void run() {
						UiHelper.dismissLoading();
						if (code == 0) {
							// Refilling the same list object, rather than assigning the copy,
							// keeps the adapter pointing at the data it shows.
							messages.clear();
							messages.addAll(loaded);
							if (newMessages.size() > 0) {
								// New messages are saved in reverse order, last element first.
								for (int i = newMessages.size() - 1; i > -1; i--) {
									userStore
											.saveChatMessage(newMessages.get(i));
								}
								chatAdapter.notifyDataSetChanged();
								if (mode == 0) {
									chatList.setSelection(messages.size());
								} else {
									if ((messages.size()) % PAGE_SIZE != 0) {
										headerView2.setVisibility(View.GONE);
										onBookPurchased();
									}
									chatList.setSelection(newMessages.size());
								}
							}
							// With 23 messages, 23 % 10 = 3, so the header is hidden and the
							// flagged entry is added; with 20 the header stays. Calling
							// onBookPurchased twice is harmless, because it returns early once a
							// flagged entry exists.
							if ((messages.size()) % PAGE_SIZE != 0) {
								headerView2.setVisibility(View.GONE);
								onBookPurchased();
							}
							// Caches the add time of the last message under this key.
							if (messages.size() > 0) {
								CacheManager
										.get(context)
										.putString("feedBackState",
												messages.get(messages.size() - 1)
														.getAddtime());
							}
						}
						// A code of -1 also adds the flagged entry, without replacing the list.
						if (code == -1) {
							onBookPurchased();
						}
						chatList.setVisibility(View.VISIBLE);
						if (chatList.getFirstVisiblePosition() == 0) {
							headerView2.setVisibility(View.GONE);
						} else {
							headerView2.setVisibility(View.VISIBLE);
						}
					}

				});
			}
		}.start();
	}

	private void onBookPurchased() {
		boolean hasTwoDisensionCode = false;
		for (int i = 0; i < messages.size(); i++) {
			// Only one entry flagged this way is ever kept; the scan stops at the first.
			if (messages.get(i).getIsTwoDisensionCode() == 1) {
				hasTwoDisensionCode = true;
				break;
			}
		}
		if (!hasTwoDisensionCode) {
			ChatModel chatModel = new ChatModel();
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss",
					Locale.CHINA);
			Date date1 = null;
			// An empty list stamps the entry with the current time.
			if (messages == null || messages.size() <= 0) {
				chatModel.setAddtime(sdf.format(new Date()));
			} else {
				try {

					date1 = sdf.parse(messages.get(0).getAddtime());
				} catch (ParseException e) {

					e.printStackTrace();
				}
				// If the first message's time parses and is in the past, it is reused so the
				// inserted entry shares the oldest timestamp; a parse failure or a future time
				// falls back to now.
				if (date1 != null && date1.before(new Date())) {
					chatModel.setAddtime(messages.get(0).getAddtime());
				} else {
					chatModel.setAddtime(sdf.format(new Date()));
				}

			}
			chatModel.setId(1);
			chatModel.setAdmin_id("1");
			chatModel.setIsShowTime(0);
			chatModel.setIsTwoDisensionCode(1);

			chatModel.setUserid(String.valueOf(currentUser.getUserId()));
			chatModel.setContent("");
			messages.add(0, chatModel);
			chatAdapter.notifyDataSetChanged();
			// Saved to the database so later getChatHistory reads return it.
			userStore.saveChatMessage(chatModel);
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		switch (scrollState) {
		case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
			// Only acts when scrolling stops with the header row visible.
			if (chatList.getFirstVisiblePosition() == 0) {
				ArrayList<ChatModel> newMessages = userStore.getChatHistory(
						currentUser.getUserId(), PAGE_SIZE, messages.size());
				// No older local rows starts a server fetch in mode 1; a short page means local
				// history is exhausted, so the header is hidden.
				if (newMessages.size() == 0) {
					loadMessages(1, false);
				} else if (newMessages.size() < PAGE_SIZE) {
					headerView2.setVisibility(View.GONE);
				}
				messages.addAll(0, newMessages);
				chatAdapter.notifyDataSetChanged();
				// Selecting newMessages.size() after prepending keeps the view near the rows that
				// were on screen before.
				chatList.setSelection(newMessages.size());
			}
			break;

		default:
			break;
		}
	}

	private void onBack(boolean turnBack) {
		hideKeyboard(null);
		if (onPreLoad()) {
			// With a null name and the inclusive flag, every back stack entry is popped, and the
			// activity's back listener is cleared.
			getActivity().getFragmentManager().popBackStack(null,
					FragmentManager.POP_BACK_STACK_INCLUSIVE);
			((UserCentreActivity) getActivity()).setBackListener(null);
		} else {
			getActivity().finish();
		}
	}

	View.OnClickListener backClickListener = new View.OnClickListener() {
		// 退出当前界面
		@Override
		public void onClick(final View arg0) {
			onBack(true);
		}
	};

	Handler countdownHandler = new Handler();
	private int countdownSeconds = 60;
	Runnable countdownRunnable = new Runnable() {

		@Override
		public void run() {
			// Starting at 60 it shows 60s down to 1s one second apart, then a 0s tick restores the
			// send label, so the button stays disabled for about 60 seconds.
			sendButton.setText(String.valueOf(countdownSeconds) + "s");
			if (countdownSeconds > 0) {
				sendButton.setEnabled(false);
				countdownHandler.postDelayed(this, 1000);
				countdownSeconds--;
			} else {
				sendButton.setText(context.getResources().getString(
						R.string.send));
				sendButton.setEnabled(true);
				countdownSeconds = 60;
			}
		}
	};

	Runnable refreshRunnable = new Runnable() {

		@Override
		public void run() {
			loadMessages(0, false);
			// Reposts itself, so the chain continues until onStop or a successful send removes it.
			refreshHandler.postDelayed(this, REFRESH_INTERVAL_MS);
		}
	};
}
