/*
 * Shows a popup grid that lets the user narrow a book listing either by tags or by one publisher,
 * then reports the choice to the listener field as an Intent. The constructor reads the incoming
 * filters, wires the buttons and grid, then loads the list for the starting mode. Tag and
 * publisher data are fetched on background threads and applied through posts to the main handler.
 * The tags list, selectedTagIds, the tag adapter's selected positions and the text of selectNote
 * are shared state that each grid tap keeps in step, and the OK button reads them back to build
 * the result.
 */
package com.book.customerview;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bookstore.R;
import com.BriraRio.data.BookTag;
import com.BriraRio.data.PublisherLogo;
import com.book.utils.AppUtils;
import com.book.utils.ToastUtils;
import com.book.utils.UiHelper;
import com.bookstore.onlineupdate.BookstoreClient;

import java.util.ArrayList;
import java.util.List;

public class ScreeningPopup extends BasePopup {

    private GridView gridView;
    /**
     * Starts with the id -1 "全部" (all) entry added in loadArguments and is passed to fetchTags as
     * its output list on full loads; showTags treats a size of 1 as not yet loaded.
     */
    private  final List<BookTag> tags = new ArrayList<BookTag>();
    /**
     * Same pattern as tags: it begins with an id -1 "全部" entry and is filled by loadPublishers,
     * and a size of 1 makes showPublisherList fetch.
     */
    private final List<PublisherLogo> publishers = new ArrayList<PublisherLogo>();
    private BookstoreClient repository;
    private TagGridAdapter tagAdapter;
    private PublisherLogoAdapter publisherAdapter;
    private TextView tagButton;
    private TextView publisherButton;
    /**
     * True while the grid shows tags, false while it shows publishers; it starts true only when no
     * publisher id came in.
     */
    private boolean tagMode;
    private TextView selectNote;
    /**
     * Age bounds from the caller, -1 when absent; they are forwarded unchanged to every filtered
     * tag fetch.
     */
    private int agesFrom;
    private int agesTo;
    /**
     * Ids of the picked tags, held in a shallow copy of the caller's list so edits here leave that
     * list alone.
     */
    private ArrayList<Integer> selectedTagIds;
	/**
	 * Chosen publisher id, -1 meaning none; it is set from the arguments and by publisher taps,
	 * and is reset to -1 when the tag button is pressed.
	 */
	private int publisherId;

    public ScreeningPopup(Context context, Intent arguments) {
        // Phones multiply before dividing to keep precision, e.g. a 1080 px screen gives 1080 *
        // 1200 / 2001 = 647 px; tablets get half the width.
        super(context, R.layout.popup_screening,
                AppUtils.isTablet(context) ? AppUtils.getScreenWidth() / 2 : AppUtils.getScreenWidth() * 1200 / 2001);
        setOnDismissListener(dismissListener);
        // Order matters: loadArguments creates the adapters and sets tagMode, which initButtons
        // needs for updateButtons, and refreshList needs the grid view that initButtons looks up.
        loadArguments(arguments);
        initButtons();
        refreshList();
    }

    private void refreshList() {
        // Tag mode starts a full, unfiltered tag load; publisher mode hides the top area that
        // holds the selection note and fetches publishers.
        if (this.tagMode) {
            this.gridView.setAdapter(this.tagAdapter);
            this.loadTags(null, -1, -1, -1, true);
        } else {
            this.gridView.setAdapter(this.publisherAdapter);
            this.findInContent(R.id.top_parent).setVisibility(View.INVISIBLE);
            this.fetchPublishers();
        }
    }

    private void initButtons() {
        this.tagButton = (TextView) findInContent(R.id.btn_tag);
        this.tagButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Later tag fetches then pass -1 as the publisher.
                resetPublisher();
                showTags();
            }
        });

        this.publisherButton = (TextView)  findInContent(R.id.btn_publisher);
        this.publisherButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // showPublishers clears the tag selection first; showPublisherList then swaps the
                // adapter and flips tagMode.
                showPublishers();
                showPublisherList();
            }
        });
        updateButtons();

        UiHelper.applyTextStyle(this.tagButton);
        UiHelper.applyTextStyle(this.publisherButton);

        this.gridView = (GridView) findInContent(R.id.gridview);
        this.gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
                if (ScreeningPopup.this.tagMode) {
                    // GridView keeps views only for visible cells, so the tapped cell's view is
                    // found by subtracting the first visible position; its first child is the tag
                    // button.
                    RelativeLayout parent = (RelativeLayout) arg0
                            .getChildAt(position - ScreeningPopup.this.gridView.getFirstVisiblePosition());
                    View tagButton = parent.getChildAt(0);
                    // A tap on a disabled tag button is ignored entirely.
                    if(!tagButton.isEnabled()){
                        return;
                    }
                    int tagId = ScreeningPopup.this.tagAdapter.getTag(position).getId();
                    if (tagButton.isSelected()) {//作为减法。删除标签过程
                        // Position 0 is the 全部 entry, which cannot be turned off by tapping it
                        // again.
                        if(position == 0){
                            return;
                        }
                        ScreeningPopup.this.selectedTagIds.remove(Integer.valueOf(tagId));
                        ScreeningPopup.this.tagAdapter.removePosition(position);
                        String ss = ScreeningPopup.this.selectNote.getText().toString();
                        // When the last tag goes, 全部 is appended before the name is cut out, so
                        // the note ends as "当前选中:全部".
                        if(ScreeningPopup.this.selectedTagIds.isEmpty()){
                            ss += "全部";
                        }
                        // The name is removed together with one neighbouring 、 separator when
                        // possible: with the note "当前选中:A、B", removing B matches "、B" and leaves
                        // "当前选中:A", while removing A matches "A、" and leaves "当前选中:B"; a sole name
                        // is cut out on its own.
                        String ss2 = "、" + ScreeningPopup.this.tagAdapter.getTag(position).getText();
                        if(!ss.contains(ss2))
                            ss2 = ScreeningPopup.this.tagAdapter.getTag(position).getText() + "、";
                        if(!ss.contains(ss2))
                            ss2 = ScreeningPopup.this.tagAdapter.getTag(position).getText();
                        int startIndex = ss.indexOf(ss2);
                        String newString = ss.substring(0,startIndex) + ss.substring(startIndex + ss2.length(),ss.length());
                        ScreeningPopup.this.selectNote.setText(newString);
                    } else {//作为加法。添加标签过程
                        if(position == 0){
                            // Tapping 全部 clears every picked tag and resets the note.
                            ScreeningPopup.this.selectedTagIds.clear();
                            ScreeningPopup.this.tagAdapter.clearPositions();
                            ScreeningPopup.this.selectNote.setText("当前选中:全部");
                        }else{
                            String tageString = ScreeningPopup.this.tagAdapter.getTag(position).getText();
                            // The first picked tag is appended without a separator and later ones
                            // follow a 、; any leftover 全部 is then cut out, e.g. "当前选中:全部" plus C
                            // becomes "当前选中:全部C" and then "当前选中:C".
                            String ss = ScreeningPopup.this.selectedTagIds.isEmpty() ? ScreeningPopup.this.selectNote.getText().toString() + tageString : ScreeningPopup.this.selectNote.getText().toString() + "、" + tageString;
                            if(ss.contains("全部")) {
                                int startIndex = ss.indexOf("全部");
                                String newString = ss.substring(0, startIndex) + ss.substring(startIndex + "全部".length(), ss.length());
                                ss = newString;
                            }
                            ScreeningPopup.this.selectNote.setText(ss);
                            ScreeningPopup.this.selectedTagIds.add(tagId);
                            ScreeningPopup.this.tagAdapter.addPosition(position);
                        }
                    }
                    // After every change the tags are fetched again with the current filters, a
                    // partial load whose result the adapter receives via setSelectedTags.
                    loadTags(ScreeningPopup.this.selectedTagIds, ScreeningPopup.this.agesFrom, ScreeningPopup.this.agesTo, ScreeningPopup.this.publisherId, false);
                } else {
                    // In publisher mode a tap only records the publisher and highlights its cell;
                    // nothing is fetched.
                    ScreeningPopup.this.publisherId = ScreeningPopup.this.publisherAdapter.getLogo(position).getId();
                    ScreeningPopup.this.publisherAdapter.setSelectedPosition(position);
                    ScreeningPopup.this.publisherAdapter.notifyDataSetChanged();
                }
            }

        });
        Button button = (Button) findInContent(R.id.btn_ok);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    Intent arguments  = new Intent();
                    // The result carries popup_type 1, the publisher id, the tag ids and a display
                    // text.
                    arguments.putExtra("popup_type", 1);
                    if(!ScreeningPopup.this.tagMode){//出版社列表时传选中的出版社
                        arguments.putExtra("publisher", publisherId);
                    }else{//标签列表时publisher为全部
                        arguments.putExtra("publisher", -1);
                    }
                    String screenningText = "";
                    // selectedTagIds is rebuilt from the adapter's selected positions mapped
                    // through tags, so the ids sent follow the grid's marks; in publisher mode the
                    // list is emptied before sending.
                    List<Integer> intList = ScreeningPopup.this.tagAdapter.getSelectedPositions();
                    ScreeningPopup.this.selectedTagIds.clear();
                    for(int i : intList){
                    	selectedTagIds.add(ScreeningPopup.this.tags.get(i).getId());
                    }
                    if(ScreeningPopup.this.tagMode){
                    	arguments.putIntegerArrayListExtra("tags", selectedTagIds);
                    }else{
                    	selectedTagIds.clear();
                        arguments.putIntegerArrayListExtra("tags", selectedTagIds);
                    }
                    if(!(selectedTagIds.isEmpty()) && tagMode){
                        String ss = ScreeningPopup.this.selectNote.getText().toString();
                        // Cuts the 5-character prefix "当前选中:" off the note, leaving e.g. "A、B".
                        screenningText = ss.substring(5,ss.length());
                    }else if(ScreeningPopup.this.publisherId != -1){
                        for(PublisherLogo logo : publishers){
                            if(ScreeningPopup.this.publisherId == logo.getId()){
                                screenningText = logo.getName();
                                break;
                            }
                        }
                    }
                    arguments.putExtra("screenning_text", screenningText);


                    listener.onIntentResult(arguments);
                }
                // The popup closes whether or not a listener is set.
                dismiss();
            }
        });
        this.selectNote = (TextView) findInContent(R.id.tv_select_note);
        UiHelper.applyTextStyle(this.selectNote);
        
    }

    /**
     * Shows the top area and reuses tags already loaded; it starts a full load only when the list
     * holds just the 全部 entry.
     */
    private void showTags() {
        this.gridView.setAdapter(this.tagAdapter);
        this.findInContent(R.id.top_parent).setVisibility(View.VISIBLE);
        if(this.tags.size() == 1) {
            this.loadTags(null, -1, -1, -1, true);
        } else {
            this.tagAdapter.notifyDataSetChanged();
        }
        this.tagMode = true;
        updateButtons();
    }

    /**
     * Drops the picked tag ids, hides the selection area and hands the whole tags list to the
     * adapter's setSelectedTags.
     */
    private void showPublishers() {
        this.selectedTagIds.clear();
        this.findInContent(R.id.top_parent).setVisibility(View.INVISIBLE);
        this.tagAdapter.setSelectedTags(this.tags);
    }

    private void showPublisherList() {
        this.gridView.setAdapter(this.publisherAdapter);
        if(this.publishers.size() == 1) {
            this.fetchPublishers();
        } else {
            this.publisherAdapter.notifyDataSetChanged();
        }
        this.tagMode = false;
        updateButtons();
    }

    private void resetPublisher(){
    	this.publisherId = -1;
    }

    /**
     * Exactly one of the two mode buttons is marked selected, matching tagMode.
     */
    private void updateButtons() {
        this.tagButton.setSelected(this.tagMode);
        this.publisherButton.setSelected(!this.tagMode);
    }

    private void loadArguments(Intent arguments) {
        // Missing extras default to -1, except "tags", which must be present because its list is
        // cloned directly.
        this.publisherId = arguments.getIntExtra("publisher", -1);
        this.agesFrom = arguments.getIntExtra("ages_from", -1);
        this.agesTo = arguments.getIntExtra("ages_to", -1);
        this.selectedTagIds = (ArrayList<Integer>) arguments.getIntegerArrayListExtra("tags").clone();
        this.userId = arguments.getIntExtra("user_id", -1);
        if(publisherId == -1){
        	this.tagMode = true;
        }else{
        	this.tagMode = false;
        }
        
        this.repository = new BookstoreClient(this.context);
        // When the adapter reports a tag as deselected, its id is also dropped from the shared
        // selection.
        this.tagAdapter = new TagGridAdapter(this.context, new TagGridAdapter.OnTagDeselectedListener() {
            @Override
            public void onTagDeselected(int tagId) {
                ScreeningPopup.this.selectedTagIds.remove(Integer.valueOf(tagId));
            }
        });
        this.publisherAdapter = new PublisherLogoAdapter(this.context);
        // These id -1 全部 entries sit at index 0 of both lists, which is why the grid tap handler
        // treats position 0 as "all".
        BookTag booktag = new BookTag();
        booktag.setId(-1);
        booktag.setText("全部");
        tags.add(booktag);
		PublisherLogo p = new PublisherLogo();
		p.setId(-1);
		p.setName("全部");
		this.publishers.add(p);
    }

    /**
     * With full true, fetchTags fills the shared tags list, and the callback restores marks and
     * the note, then chains a filtered load; with full false, results go into a fresh local list
     * handed to setSelectedTags. A non-zero result only hides the loading indicator and shows a
     * failure toast.
     */
    private void loadTags(final List<Integer> tags, final int ageFrom, final int ageTo, final int publisher, final boolean full) {
        final List<BookTag> defaultTags = new ArrayList<BookTag>();
        
        UiHelper.showDefaultLoading(this.context);
        
        new Thread(new Runnable() {
            @Override
            public void run() {
                final int result = ScreeningPopup.this.repository.fetchTags(
                        tags, ageFrom, ageTo, publisher,
                        (full ? ScreeningPopup.this.tags : defaultTags));
     			// fetchTags runs on the worker thread; the adapter and views are touched only
     			// inside this post to the main handler.
     			UiHelper.mainHandler.post(new Runnable(){
					@Override
					public void run() {
						if(result == 0){
							if (full) {
	                            ScreeningPopup.this.tagAdapter.setTags(ScreeningPopup.this.tags);
	                            
	                            // Marks each loaded tag whose id was preselected and builds the
	                            // note in tag-list order, e.g. picks A and C give "当前选中:A、C、",
	                            // whose trailing 、 is then deleted.
	                            if(ScreeningPopup.this.selectedTagIds != null && !ScreeningPopup.this.selectedTagIds.isEmpty()){
	                            	StringBuffer str = new StringBuffer();
	                            	str.append("当前选中:");
			                    	for(int i = 0; i < ScreeningPopup.this.tags.size(); ++i){
			                    		int tagId = ScreeningPopup.this.tags.get(i).getId();
			                    		for(int j = 0; j < ScreeningPopup.this.selectedTagIds.size(); ++j){
			                    			if (tagId == ScreeningPopup.this.selectedTagIds.get(j)) {
			                    				tagAdapter.addPosition(i);
			                    				str.append(ScreeningPopup.this.tags.get(i).getText());
			                    				str.append("、");
			                    				break;
			                    			}
			                    		}
			                    	}
	                            	str.deleteCharAt(str.length() - 1);
			                    	selectNote.setText(str.toString());
	                            }else{
	                            	selectNote.setText("当前选中:全部");
	                            }
		                    	// The loading indicator is not hidden here; it stays up for the
		                    	// chained filtered load, whose own success path dismisses it.
		                    	loadTags(ScreeningPopup.this.selectedTagIds, ScreeningPopup.this.agesFrom, ScreeningPopup.this.agesTo, ScreeningPopup.this.publisherId, false);
	                        } else {
	                        	UiHelper.dismissLoading();
	                            ScreeningPopup.this.tagAdapter.setSelectedTags(defaultTags);
	                        }
							ScreeningPopup.this.tagAdapter.notifyDataSetChanged();
						}else{
							 UiHelper.dismissLoading();
		                     ToastUtils.showCenter(ScreeningPopup.this.getAppContext(), getResources().getString(R.string.setting_update_app_failed), 1000);
						}
					}
                });
            }
        }).start();
    }

    /**
     * The indicator is hidden in a first main-thread post and the list is applied in a second; the
     * handler runs them in posting order.
     */
    private void fetchPublishers() {
    	UiHelper.showDefaultLoading(this.context);
        new Thread(new Runnable() {
            public void run() {
                final boolean result = ScreeningPopup.this.repository.loadPublishers(ScreeningPopup.this.userId, ScreeningPopup.this.publishers);
                
                UiHelper.mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                    	UiHelper.dismissLoading();
                    }
                });
     			UiHelper.mainHandler.post(new Runnable(){
					@Override
					public void run() {
						if(result){
							ScreeningPopup.this.publisherAdapter.setLogos(publishers);
                            // Re-highlights the incoming publisher by finding its index in the
                            // freshly loaded list.
                            if(ScreeningPopup.this.publisherId != -1){
                            	for(int i = 0; i < ScreeningPopup.this.publishers.size(); ++i){
                            		if(ScreeningPopup.this.publishers.get(i).getId() == ScreeningPopup.this.publisherId){
                            			ScreeningPopup.this.publisherAdapter.setSelectedPosition(i);
                            			break;
                            		}
                            	}
                            }
                            ScreeningPopup.this.publisherAdapter.notifyDataSetChanged();
						}else{
			                 ToastUtils.showCenter(ScreeningPopup.this.getAppContext(), getResources().getString(R.string.setting_update_app_failed), 1000);
						}
					}
                });
            }
        }).start();
    }

    private int userId;

    /**
     * Reports to the listener at most once, then clears it so a later dismiss sends nothing.
     */
    private final PopupWindow.OnDismissListener dismissListener = new PopupWindow.OnDismissListener() {
        @Override
        public void onDismiss() {
            if (listener != null) {
                Intent arguments = new Intent();
                arguments.putExtra("popup_type", 3); // Dismiss without result
                listener.onIntentResult(arguments);
                listener = null;
            }
        }
    };
}
