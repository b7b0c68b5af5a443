/*
 * Shows a grid of selectable book-interest tags loaded from TASTE_BOOKS_URL and saves the chosen
 * ones as the user's taste. onCreateView binds the views and starts the load; the response builds
 * a TagSelectAdapter preselected from the current user's taste string. Finish joins the adapter's
 * selected tags with commas and posts them, with the user id and a password value, to
 * USER_INFO_URL. On success the joined string is stored in the user object, saved, and the page is
 * left. Until the tag list has arrived, finish does nothing.
 */
package com.BriraRio.fragment.userinfo;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.BriraRio.R;
import com.BriraRio.activity.UserCentreActivity;
import com.BriraRio.adapter.TagSelectAdapter;
import com.BriraRio.data.Model;
import com.BriraRio.data.TasteBookList;
import com.BriraRio.data.User;
import com.BriraRio.fragment.account.FragmentCallbacks;
import com.solvolix.net.RequestCallback;
import com.solvolix.net.RequestManager;
import com.solvolix.net.Urls;
import com.book.utils.AppUtils;
import com.book.utils.ToastUtils;
import com.book.utils.UiHelper;
import com.BriraRio.widget.ClickListener;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TagsFragment extends FragmentCallbacks {

    private ImageButton backButton;
    private Button finishButton;
    private TextView titleText;
    /**
     * Overwritten with the response in loadTasteBooks.
     */
    TasteBookList tasteBooks = new TasteBookList();
    /**
     * Null until the tag list loads; saveTastes checks this and returns early.
     */
    TagSelectAdapter tasteAdapter;
    private GridView tasteGrid;
    private UserCentreActivity.BackListener backListener = new UserCentreActivity.BackListener() {
        @Override
        public void onBack() {
            exitPage(false);
        }
    };
    private ClickListener clickListener = new ClickListener() {
        @Override
        public void onViewClick(View v) {
            switch (v.getId()) {
                case R.id.btn_back_login:
                    exitPage(true);
                    break;
                case R.id.btn_finish:
                    saveTastes();
                    break;
            }
        }
    };

    /**
     * Kept as a field so the success callback stores the same joined string that was sent.
     */
    String selectedTags = "";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_userinfo_info_tags,
                container, false);
        if (isInUserCentre()) {
            ((UserCentreActivity) getActivity()).setBackListener(backListener);
        }
        // Unlike the gender and nickname pages, views are bound here in onCreateView, so the tag
        // request goes out as soon as the view is created.
        initViews();
        return rootView;
    }

    private void initViews() {
        // 返回按钮
        backButton = (ImageButton) rootView.findViewById(R.id.btn_back_login);
        backButton.setVisibility(View.VISIBLE);
        backButton.setOnClickListener(clickListener);

        // 页面标题
        titleText = (TextView) rootView.findViewById(R.id.tv_page_title);
        titleText.setText("感兴趣的书");
        UiHelper.applyTextStyle(titleText);

        // 完成按钮
        finishButton = (Button) rootView.findViewById(R.id.btn_finish);
        finishButton.setVisibility(View.VISIBLE);
        finishButton.setOnClickListener(clickListener);
        UiHelper.applyTextStyle(finishButton);

        // 标签网格
        tasteGrid = (GridView) rootView.findViewById(R.id.gridview);
        loadTasteBooks();
    }

    private void loadTasteBooks() {
        getRequestManager().request(1, Urls.TASTE_BOOKS_URL,
                null, TasteBookList.class, new RequestCallback<TasteBookList>(getRequestHost()) {
                    @Override
                    public void onSuccess(TasteBookList data) {
                        super.onSuccess(data);
                        tasteBooks = data;
                        // With no current user the adapter gets an empty taste string, so no tag
                        // starts selected.
                        tasteAdapter = new TagSelectAdapter(tasteBooks, getCurrentUser() == null ? "" : getCurrentUser().getTaste());
                        tasteGrid.setAdapter(tasteAdapter);
                    }
                });
    }

    private void saveTastes() {
        if (tasteAdapter == null) {
            return;
        }
        List<String> tags = tasteAdapter.getSelectedTags();
        // Reset before joining so tags from an earlier attempt are not left in front.
        selectedTags = "";
        if (tags.size() > 0) {
            UiHelper.showDefaultLoading(context);
            // Each tag is followed by a comma and the last comma is then dropped. For example, [A,
            // B] gives "A,B," and then "A,B". Because size is above 0, there is always a comma to
            // remove.
            for (int i = 0; i < tags.size(); i++) {
                selectedTags = selectedTags + tags.get(i) + ',';
            }
            selectedTags = selectedTags.substring(0, selectedTags.length() - 1);
            Map<String, String> params = buildTasteParams(user, selectedTags);
            RequestManager requestManager = new RequestManager(getActivity(), getActivity());
            requestManager.request(1, Urls.USER_INFO_URL, params, Model.class, new RequestCallback<Model>(getRequestHost()) {
                @Override
                public void onSuccess(Model data) {
                    super.onSuccess(data);
                    // Read before setTaste, so the toast shows only when the user had no taste
                    // saved before this save.
                    if(TextUtils.isEmpty(user.getTaste()))
                    {
                        ToastUtils.show(getActivity(), R.string.str_integration_ten,
                                Toast.LENGTH_LONG);
                    }
                    user.setTaste(selectedTags);
                    userManager.saveUser(user);
                    exitPage(false);
                }
            });
        } else {
            // An empty selection sends nothing and shows the str_sel_tag prompt.
            ToastUtils.show(getActivity(), R.string.str_sel_tag,
                    Toast.LENGTH_LONG);
        }
    }

    /**
     * Request body: user_id always, tag only when non-empty, and password only when the user has
     * one stored.
     */
    public Map<String, String> buildTasteParams(User user, String taste) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("user_id", user.getUserId() + "");
        if (!TextUtils.isEmpty(taste))
            params.put("tag", taste);
        if (!TextUtils.isEmpty(user.getPassword()))
            params.put("password", !AppUtils.hasMd5Password(user) && user.getType() != 7 ? AppUtils.md5(user.getPassword()) : user.getMd5pw());
        return params;
    }

    @Override
    public String getTitle() {
        return null;
    }

    /**
     * Same exit as the other editors: resultListener with code 0 and the back listener dropped
     * inside the user centre, otherwise finish the activity.
     */
    private void exitPage(boolean saveChange) {
        if (isInUserCentre()) {
            if (resultListener != null) {
                resultListener.onFragmentResult(0, null, this);
                ((UserCentreActivity) getActivity()).setBackListener(null);
            }
        } else {
            getActivity().finish();
        }
    }
}
