/*
 * List adapter that packs Program entries into horizontal rows of a fixed number of cells, each
 * holding a cover image sized from the screen width. createHolder builds a LinearLayout row with
 * that many ProgramCell views. bindHolder resets the row and fills its cells with items
 * columns*index up to columns*index+columns-1. A program flagged as the previous-period entry
 * shows a selector drawable and opens PreviousProgramActivity, handing it previousPrograms. Any
 * other program loads its image URL, records a click event when a user is logged in, and opens
 * ProgramActivity with the program as an extra.
 */
package com.BriraRio.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.BriraRio.R;
import com.BriraRio.activity.PreviousProgramActivity;
import com.BriraRio.activity.ProgramActivity;
import com.daldaro.app.AppSettings;
import com.BriraRio.dao.UserDbManager;
import com.BriraRio.data.Program;
import com.BriraRio.data.User;
import com.book.utils.AnalyticsUtils;
import com.book.utils.ImageLoader2;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ProgramAdapter extends SimpleListAdapter {
    private final int columns;
    private boolean isPreviousPeriod;
    /**
     * Programs handed to PreviousProgramActivity when the previous-period entry is clicked.
     */
    private List<Program> previousPrograms;

    public ProgramAdapter(List<Program> programs, int columns, boolean isPreviousPeriod, List<Program> previousPrograms) {
        super(programs);
        this.columns = columns;
        this.previousPrograms = previousPrograms;
        this.isPreviousPeriod = isPreviousPeriod;
    }

    @Override
    public ViewHolder createHolder(ViewGroup parent) {
        return createViewHolder(parent);
    }

    @Override
    public void bindHolder(ViewHolder holder, final int index) {
        bindRow((ProgramRowHolder) holder, index);
    }

    public ProgramRowHolder createViewHolder(final ViewGroup parent) {
        final LinearLayout linearLayout = new LinearLayout(parent.getContext());
        linearLayout.setOrientation(LinearLayout.HORIZONTAL);
        return new ProgramRowHolder(linearLayout, columns);
    }

    @Override
    public int getCount() {
        // The divisor is 2 on tablets and 1 otherwise, not columns, so bindRow's indexing lines up
        // when columns equals that divisor; for example 5 items on a tablet give ceil(5/2.0) = 3
        // rows.
        return getItems() == null ? 0 : (int) Math.ceil(getItems().size() / (AppSettings.getInstance().isTablet() ? 2.0f : 1.0f));
    }

    public void bindRow(final ProgramRowHolder row, final int index) {
        // Hides every cell and restores the placeholder first, because a recycled row may still
        // show another row's programs; cells past the end of the list stay hidden.
        row.resetCells();

        for (int i = 0; i < columns; i++) {

            // Stops on the last, partial row: with 2 columns, 3 items and index 1, i=0 maps to
            // item 2 and i=1 maps to 3, which is out of range.
            if ((columns * index + i) >= getItems().size()) {
                break;
            }

            if (AppSettings.getInstance().isTablet()){
                final RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) row.cells[i].coverImage.getLayoutParams();
                final Context context = row.cells[i].coverImage.getContext();
                // Even item indices get an end margin and odd ones a start margin, which together
                // form the gap between the two tablet columns.
                if ((columns * index + i) % 2 == 0){
                    params.setMarginEnd(context.getResources().getDimensionPixelSize(R.dimen.advance_program_margin_middle));
                } else {
                    params.setMarginStart(context.getResources().getDimensionPixelSize(R.dimen.advance_program_margin_middle));
                }
            }


            // The list passed to the constructor is a List<Program>, so items are read back as
            // Program.
            final Program program = (Program) getItems().get(columns * index + i);
            row.cells[i].setVisibility(View.VISIBLE);

            // The previous-period entry uses a selector drawable whose selected state shows
            // whether earlier programs exist.
            if (program.isPreviousEnter()) {
                //上期关卡
                row.cells[i].coverImage.setImageResource(R.drawable.selector_bg_program_previous);
                if (program.hasPrevious()) {
                    row.cells[i].coverImage.setSelected(true);
                } else {
                    row.cells[i].coverImage.setSelected(false);
                }
            } else {
                //其他关卡
                ImageLoader2.getInstance().displayImage(program.getImageUrl(), row.cells[i].coverImage, ImageLoader2.ImageType.BANNER);
            }


            // The listener captures this bind's program, and each rebind of a recycled cell
            // replaces it.
            row.cells[i].coverImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (program.isPreviousEnter()) {
                        // If there are no earlier programs, clicking the entry does nothing.
                        if (program.hasPrevious()) {
                            //上期关卡
                            Intent previousProgramIntent = new Intent(view.getContext(), PreviousProgramActivity.class);
                            // The list is passed through a static setter before the activity
                            // starts, not through the intent.
                            PreviousProgramActivity.setPrograms(previousPrograms);
                            view.getContext().startActivity(previousProgramIntent);
                        }
                    } else {
                        //记录其他关卡点击量
                        UserDbManager userDbManager = new UserDbManager(view.getContext());
                        // Click analytics are recorded only for a logged-in user: the category is
                        // VIP or non-VIP, the action tells past program pages from recent ones,
                        // and the map carries the program title.
                        User user = userDbManager.getCurrentUser();
                        if (user != null) {
                            Map<String, String> map = new HashMap<>();
                            map.put("关卡名", program.getTitle());
                            AnalyticsUtils.trackEvent(view.getContext(), user.isVip() ? "VIP用户" : "非VIP用户", isPreviousPeriod ? "往期关卡访问量" : "近期关卡访问量", map);
                        }

                        //进入关卡
                        Intent intent = new Intent(view.getContext(), ProgramActivity.class);
                        // The program travels as the "program" extra, so Program must be storable
                        // in an Intent.
                        intent.putExtra("program", program);
                        view.getContext().startActivity(intent);
                    }
                }
            });
        }
    }

    /**
     * Cell view that inflates cell_advance_program into itself and pins the cover image to the
     * pixel size it is given.
     */
    private static class ProgramCell extends RelativeLayout {
        ImageView coverImage;

        public ProgramCell(Context context, int width, int height) {
            super(context);
            initView(context, width, height);
        }

        private void initView(Context context, int width, int height) {
            LayoutInflater.from(context).inflate(R.layout.cell_advance_program, this, true);
            coverImage = (ImageView) findViewById(R.id.capProgramImageView);
            // The image's layout params are changed in place before the cell is attached; they
            // must be RelativeLayout params, or the cast throws.
            RelativeLayout.LayoutParams coverImageParams = (RelativeLayout.LayoutParams) coverImage.getLayoutParams();
            coverImageParams.width = width;
            coverImageParams.height = height;
        }
    }

    static class ProgramRowHolder extends ViewHolder {
        ProgramCell[] cells;

        public ProgramRowHolder(final View v, final int columns) {
            super(v);
            // The holder adds its cells as children of the row, so it accepts only a LinearLayout.
            if (!(v instanceof LinearLayout)) {
                throw new IllegalArgumentException("The argument have to be a LinearLayout!");
            }
            int width;
            int maigin = v.getResources().getDimensionPixelSize(R.dimen.advance_program_margin);
            if (AppSettings.getInstance().isTablet()){
                final int maiginMiddle = v.getResources().getDimensionPixelSize(R.dimen.advance_program_margin_middle);
                // Tablet width is the screen width per column minus the outer and middle margins;
                // for example a 1200px screen, 2 columns and margins of 20 and 10 give 600-20-10 =
                // 570.
                width = AppSettings.getInstance().getScreenWidth() / columns - maigin - maiginMiddle;
            }else {
                // Phone width subtracts the outer margin twice, once for each side.
                width = AppSettings.getInstance().getScreenWidth() / columns - maigin - maigin;
            }
            // Keeps a 5:2 width-to-height ratio with integer division; 570 wide gives 570*2/5 =
            // 228.
            final int height = width * 2 / 5;

            final LinearLayout linearLayout = (LinearLayout) v;
            cells = new ProgramCell[columns];
            for (int i = 0; i < columns; i++) {
                cells[i] = new ProgramCell(linearLayout.getContext(), width, height);
                linearLayout.addView(cells[i]);
                // Cells start INVISIBLE rather than GONE, so they keep their space and a partial
                // row stays aligned with the grid.
                cells[i].setVisibility(View.INVISIBLE);
            }
        }

        public void resetCells() {
            if (cells != null) {
                for (int i = 0; i < cells.length; i++) {
                    cells[i].setVisibility(View.INVISIBLE);
                    // Placeholder image that stays until bindRow sets the real one.
                    cells[i].coverImage.setImageResource(R.drawable.img_default_ad);
                }
            }
        }
    }
}
