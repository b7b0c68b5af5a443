package android.databinding;

import android.view.View;

import com.BriraRio.binding.ActivityBookListeningAltBindingImpl;
import com.BriraRio.binding.ActivityBookListeningBindingImpl;
import com.BriraRio.binding.BookCoverBinding;
import com.BriraRio.binding.CategoryPublisherBinding;
import com.BriraRio.binding.CategoryRoleAvatarBinding;
import com.BriraRio.binding.CategoryTagBinding;
import com.BriraRio.binding.CellBookListeningItemBinding;
import com.BriraRio.binding.CellCategoryHotTagBinding;
import com.BriraRio.binding.CellCategoryItemBinding;
import com.BriraRio.binding.PublisherBinding;
import com.BriraRio.binding.SeriesBookBinding;
import com.BriraRio.binding.SeriesBriefBinding;
import com.BriraRio.binding.SeriesInfoBinding;
import com.torvovan.R;

/**
 * The app's generated mapper: layout id / root tag to binding class, for the layouts under com.BriraRio.binding.
 */
class DataBinderMapper {
    static final int TARGET_MIN_SDK = 16;

    private static final String[] BR_NAMES = {"_all", "categoryTag"};

    public DataBinderMapper() {
    }

    public ViewDataBinding getDataBinder(DataBindingComponent component, View view, int layoutId) {
        Object tag = view.getTag();
        if (tag == null) {
            throw new RuntimeException("view must have a tag");
        }
        if (layoutId == R.layout.activity_book_listening) {
            if ("layout/activity_book_listening_0".equals(tag)) {
                return new ActivityBookListeningBindingImpl(component, view);
            }
            if ("layout-land/activity_book_listening_0".equals(tag)) {
                return new ActivityBookListeningAltBindingImpl(component, view);
            }
            throw new IllegalArgumentException("The tag for activity_book_listening is invalid. Received: " + tag);
        }
        if (layoutId == R.layout.book_cover && checkTag(tag, "book_cover")) {
            return new BookCoverBinding(component, view);
        }
        if (layoutId == R.layout.cell_category_publisher && checkTag(tag, "cell_category_publisher")) {
            return new CategoryPublisherBinding(component, view);
        }
        if (layoutId == R.layout.cell_category_role_avatar && checkTag(tag, "cell_category_role_avatar")) {
            return new CategoryRoleAvatarBinding(component, view);
        }
        if (layoutId == R.layout.cell_category_tag && checkTag(tag, "cell_category_tag")) {
            return new CategoryTagBinding(component, view);
        }
        if (layoutId == R.layout.cell_book_listening_item && checkTag(tag, "cell_book_listening_item")) {
            return new CellBookListeningItemBinding(component, view);
        }
        if (layoutId == R.layout.cell_category_hot_tag && checkTag(tag, "cell_category_hot_tag")) {
            return new CellCategoryHotTagBinding(component, view);
        }
        if (layoutId == R.layout.cell_category_item && checkTag(tag, "cell_category_item")) {
            return new CellCategoryItemBinding(component, view);
        }
        if (layoutId == R.layout.cell_publisher && checkTag(tag, "cell_publisher")) {
            return new PublisherBinding(component, view);
        }
        if (layoutId == R.layout.cell_series_book && checkTag(tag, "cell_series_book")) {
            return new SeriesBookBinding(component, view);
        }
        if (layoutId == R.layout.cell_series_brief && checkTag(tag, "cell_series_brief")) {
            return new SeriesBriefBinding(component, view);
        }
        if (layoutId == R.layout.cell_series_info && checkTag(tag, "cell_series_info")) {
            return new SeriesInfoBinding(component, view);
        }
        return null;
    }

    public ViewDataBinding getDataBinder(DataBindingComponent component, View[] views, int layoutId) {
        return null;
    }

    public int getLayoutId(String tag) {
        if (tag == null) {
            return 0;
        }
        int slash = tag.indexOf('/');
        if (slash < 0 || !tag.endsWith("_0")) {
            return 0;
        }
        String name = tag.substring(slash + 1, tag.length() - 2);
        switch (name) {
            case "activity_book_listening": return R.layout.activity_book_listening;
            case "book_cover": return R.layout.book_cover;
            case "cell_category_publisher": return R.layout.cell_category_publisher;
            case "cell_category_role_avatar": return R.layout.cell_category_role_avatar;
            case "cell_category_tag": return R.layout.cell_category_tag;
            case "cell_book_listening_item": return R.layout.cell_book_listening_item;
            case "cell_category_hot_tag": return R.layout.cell_category_hot_tag;
            case "cell_category_item": return R.layout.cell_category_item;
            case "cell_publisher": return R.layout.cell_publisher;
            case "cell_series_book": return R.layout.cell_series_book;
            case "cell_series_brief": return R.layout.cell_series_brief;
            case "cell_series_info": return R.layout.cell_series_info;
            default: return 0;
        }
    }

    public String convertBrIdToString(int id) {
        return id >= 0 && id < BR_NAMES.length ? BR_NAMES[id] : null;
    }

    private static boolean checkTag(Object tag, String layout) {
        if (!("layout/" + layout + "_0").equals(tag)) {
            throw new IllegalArgumentException("The tag for " + layout + " is invalid. Received: " + tag);
        }
        return true;
    }
}
