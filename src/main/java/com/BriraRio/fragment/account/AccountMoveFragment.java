/*
 * Shows a notice about moving an account. The deadline and content come from an AccountMoveNotice
 * read out of the fragment arguments, and the user's mobile number is shown masked. Building the
 * views also sets the current user's show-state and saves that user through userStore, so opening
 * this screen has a persistent side effect. On tablets the content box becomes a centred square
 * card, and the back button closes the whole activity.
 */
package com.BriraRio.fragment.account;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.BriraRio.R;
import com.book.utils.AppUtils;

import java.io.Serializable;

public class AccountMoveFragment extends BaseAccountFragment {
    /**
     * Creates the fragment with an empty argument bundle.
     */
    public static Fragment newInstance(boolean isDialog) {
        Fragment fragment = new AccountMoveFragment();
        Bundle bundle = new Bundle();
        fragment.setArguments(bundle);
        return fragment;
    }

    private TextView titleView, phoneView, noticeView,deadlineView;
    private ImageButton backButton;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_account_move, container, false);
        setupViews();

        return rootView;
    }

    private void setupViews() {
        // Expects a serialized AccountMoveNotice under "notice", and its deadline and content fill
        // the views below, so that entry has to be present before the view is created.
        AccountMoveNotice aan = (AccountMoveNotice) getArguments().getSerializable("notice");
        titleView = (TextView) rootView.findViewById(R.id.tv_page_title);
        backButton = (ImageButton) rootView.findViewById(R.id.btn_back_login);
        titleView.setText(getString(R.string.account_move_notice));
        phoneView = (TextView) rootView.findViewById(R.id.tv_phone);
        noticeView = (TextView) rootView.findViewById(R.id.notice_cont);
        deadlineView = (TextView) rootView.findViewById(R.id.deadline);
        deadlineView.setText(aan.getDeadline());
        noticeView.setText(aan.getContent());
        // Masks the middle digits by keeping the first three characters and everything from index
        // 7, so an 11-digit number like 13812345678 shows as 138xxxx5678. The mobile needs at
        // least 7 characters or substring throws.
        phoneView.setText(currentUser.getMobile().substring(0, 3) + "xxxx" + currentUser.getMobile().substring(7));
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Back closes the hosting activity rather than popping this fragment.
                getActivity().finish();
            }
        });
        // On tablets the box becomes a 507dp square centred in its RelativeLayout parent with a
        // rounded background. The cast assumes boot_layout sits in a RelativeLayout.
        if (AppUtils.isTablet(context)) {
            LinearLayout ll_boot = (LinearLayout) rootView.findViewById(R.id.boot_layout);
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) ll_boot.getLayoutParams();
            params.width = AppUtils.dpToPx(507, context);
            params.height = params.width;
            params.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
            ll_boot.setLayoutParams(params);
            ll_boot.setBackgroundResource(R.drawable.corner_bg);
        }
        // Sets the show-state to 1 and persists the user through userStore, so the change outlives
        // this in-memory user object.
        currentUser.setShowAfficheState(1);
        userStore.saveUser(currentUser);
    }

    /**
     * Serializable holder for the notice text and deadline. It is read from the arguments here,
     * and onlineApi.fetchAffiche fills it in BindPhoneFragment.
     */
    public static class AccountMoveNotice implements Serializable {
        private static final long serialVersionUID = 1L;
        String content;
        String deadline;

        public String getContent() {
            return content;
        }

        public void setContent(String content) {
            this.content = content;
        }

        public String getDeadline() {
            return deadline;
        }

        public void setDeadline(String deadline) {
            this.deadline = deadline;
        }
    }

    @Override
    public String getTitle() {
        return null;
    }
}
