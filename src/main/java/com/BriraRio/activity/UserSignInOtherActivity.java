/*
 * Base activity for third-party login screens. Subclasses build the layout in setupContent and
 * must assign passwordInput and loginButton there. Pressing the keyboard's Done key in the
 * password field hides the keyboard and clicks the login button. OtherLoginTask sends the login
 * type, organization id and typed credentials to the bookstore client. On success it returns
 * org_id and org_name with result 4099 and closes the screen; on failure it clears the password
 * and shows the error.
 */
package com.BriraRio.activity;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.SparseArray;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;
import android.widget.Toast;

import com.BriraRio.R;
import com.BriraRio.dao.UserDbManager;
import com.BriraRio.data.BaseModel;
import com.BriraRio.data.User;
import com.bookstore.onlineupdate.BookstoreClient;
import com.book.utils.AppUtils;
import com.book.utils.ToastUtils;
import com.book.utils.UiHelper;

public abstract class UserSignInOtherActivity extends LargeDialogActivity {
	
	protected ImageButton backButton;
	protected TextView titleView;
	protected EditText usernameInput;
	protected EditText passwordInput;
	protected TextView loginButton;
    protected BookstoreClient loginService;
	protected UserDbManager userManager;
	protected User user;
	/**
	 * Refers to this activity, for use inside inner and anonymous classes.
	 */
	protected final Context context = this;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// setupContent must run before bindEditorAction, because the listener is attached to
		// passwordInput, which the subclass assigns there.
		setupContent(savedInstanceState);
		bindEditorAction();
		if (AppUtils.isLoggedIn(this)) {
			this.setSwipeBackEnabled(false);
		}
	}

	abstract protected void setupContent(Bundle savedInstanceState);

	private void bindEditorAction() throws NullPointerException {
		passwordInput.setOnEditorActionListener(new OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// Only the Done action is handled and returns true; other actions return false and
				// keep their default behaviour.
				if (actionId == EditorInfo.IME_ACTION_DONE) {
					InputMethodManager imm = (InputMethodManager) v.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
					loginButton.performClick();
					return true;
				}
				return false;
			}
		});
	}
	
	protected void clearInputs() {
		usernameInput.setText("");
		passwordInput.setText("");
	}
	
	protected void clearPassword() {
		passwordInput.setText("");
	}
	
	/**
	 * Each result holds exactly one entry, keyed by a status code, so handleResult can read
	 * keyAt(0).
	 */
	protected class OtherLoginTask extends AsyncTask<Object, Void, SparseArray<String>> {
	    
        /**
         * The status codes are 0 to 3, in declaration order: OK, ERROR, NO_ORG, NO_LOGIN_TYPE.
         */
        protected static final int STATUS_OK          = 0;
        protected static final int STATUS_ERROR       = STATUS_OK + 1;
        protected static final int STATUS_NO_ORG      = STATUS_ERROR + 1;
        protected static final int STATUS_NO_LOGIN_TYPE = STATUS_NO_ORG + 1;
	    
        private int loginType;
	    private String orgId;
	    private String orgName;
        
		@Override
        protected SparseArray<String> doInBackground(Object... objects) {
            return loginInBackground((String[]) objects);
        }
		
		@Override
		protected void onPostExecute(SparseArray<String> object) {
			handleResult(object);
		}
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			UiHelper.showLoading(context, context.getString(R.string.logon_ing));
			// Reset on each run, so a subclass must call setLoginType in the background step. If
			// it does not, the request is refused with STATUS_NO_LOGIN_TYPE.
			loginType = -1;
		}
		
		/**
		 * Checked in order: a missing login type, then a missing organization id, and only then
		 * the network call. Each case gives a single-entry result whose key is its status.
		 */
		protected SparseArray<String> loginInBackground(String... signInInfo) {
		    SparseArray<String> result = new SparseArray<String>();
		    if (loginType == -1) {
                result.append(STATUS_NO_LOGIN_TYPE, "请指定Login Type");
            } else if (orgId == null){
                result.append(STATUS_NO_ORG, "Orgnization ID错误：null");
            } else {
                BaseModel model = loginService.loginByLibrary(loginType, usernameInput.getText().toString(), 
                            passwordInput.getText().toString(), orgId, false,null );
                // The server reports success as either "successful" or "0"; any other status is an
                // error and carries the server's message.
                if ("successful".equals(model.getStatuscode())
                        || "0".equals(model.getStatuscode())) {
                    result.append(STATUS_OK, "");
                }else{
                    result.append(STATUS_ERROR, model.getError());
                }
            }
			return result;
		}
		
		protected void handleResult(SparseArray<String> array) {
		    super.onPostExecute(array);
            // The switch reads the status from the only key in the array.
            switch (array.keyAt(0)) {
                case STATUS_OK:
                    Intent result = new Intent();
                    result.putExtra("org_id", orgId);
                    result.putExtra("org_name", orgName);
                    UserSignInOtherActivity.this.setResult(4099, result);
                    clearInputs();
                    finish();
                    break;
                case STATUS_ERROR:
                    clearPassword();
                    // Key 1 is STATUS_ERROR, so this reads the message stored under it.
                    ToastUtils.show(context, array.get(1), Toast.LENGTH_SHORT);
                    break;
                case STATUS_NO_ORG:
                case STATUS_NO_LOGIN_TYPE:
                    // Shows the message stored in the result for the missing-type or
                    // missing-organization case.
                    ToastUtils.show(context, array.valueAt(0), Toast.LENGTH_SHORT);
                default:
                    break;
            }
            UiHelper.dismissLoading();
		}

        public String getOrgId() {
            return orgId;
        }

        public void setOrgId(String orgId) {
            this.orgId = orgId;
        }

        public String getOrgName() {
            return orgName;
        }

        public void setOrgName(String orgName) {
            this.orgName = orgName;
        }

        public int getLoginType() {
            return loginType;
        }

        public void setLoginType(int loginType) {
            this.loginType = loginType;
        }
	}
	
}
