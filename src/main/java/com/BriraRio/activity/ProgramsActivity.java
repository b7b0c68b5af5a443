package com.BriraRio.activity;

import android.os.Bundle;

import com.BriraRio.R;
import com.app.fragment.bookstore.BookstoreRecommendFragment;

/**
 * 闯关页：书城推荐页里“闯关”栏目的更多
 */
public class ProgramsActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle("闯关");
        setContentView(R.layout.activity_programs);
        if (savedInstanceState == null) {
            getFragmentManager().beginTransaction()
                    .add(R.id.programs_content, new BookstoreRecommendFragment())
                    .commit();
        }
    }

    @Override
    protected String getPageName() {
        return "闯关页";
    }
}
