package com.BriraRio.activity;

import android.os.Bundle;
import android.widget.ListView;

import com.BriraRio.adapter.ProgramAdapter;
import com.BriraRio.data.Program;
import com.daldaro.app.AppSettings;

import java.util.ArrayList;
import java.util.List;

/**
 * 往期关卡
 */
public class PreviousProgramActivity extends BaseActivity {

    private static List<Program> programs = new ArrayList<Program>();

    public static void setPrograms(List<Program> previousPrograms) {
        programs = previousPrograms == null ? new ArrayList<Program>() : previousPrograms;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle("往期关卡");
        ListView listView = new ListView(this);
        listView.setDivider(null);
        listView.setAdapter(new ProgramAdapter(programs, AppSettings.getInstance().isTablet() ? 2 : 1, true, null));
        setContentView(listView);
    }

    @Override
    protected String getPageName() {
        return "往期关卡页";
    }
}
