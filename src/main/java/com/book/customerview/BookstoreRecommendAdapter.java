/*
 * Feeds a ListView of bookstore recommendation sections and picks one of three row layouts per
 * position: a two-row grid of book covers, a horizontal RecyclerView of one recommendation's
 * goods, or, at position 0 only, a horizontal strip of programs when the first item is itself a
 * List. getView inflates a layout and a ViewHolder once per recycled row, tints the title strip
 * from a rotating set of backgrounds, then hands off to bindRecommend, the cached-adapter program
 * path or bindAdvance. Clicks leave through the two listener interfaces the host sets, and the
 * constructor fixes the column width from the screen width.
 */
package com.book.customerview;

import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.BriraRio.R;
import com.BriraRio.adapter.ProgramAdapter2;
import com.BriraRio.adapter.RecommendAdapter;
import com.daldaro.app.AppSettings;
import com.BriraRio.constants.AppConstants;
import com.BriraRio.dao.UserDbManager;
import com.BriraRio.data.Book;
import com.BriraRio.data.Goods;
import com.BriraRio.data.Program;
import com.BriraRio.data.Recommend;
import com.BriraRio.data.User;
import com.book.utils.AnalyticsUtils;
import com.book.utils.AppUtils;
import com.book.utils.ImageLoader2;
import com.book.utils.UiHelper;
import com.book.utils.ViewAnimUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BookstoreRecommendAdapter extends BaseAdapter {
    /**
     * Values returned by getItemViewType; getViewTypeCount returns 3 so the ListView keeps one
     * recycling pool per constant.
     */
    public final static int TYPE_BOOKS = 0;
    public final static int TYPE_PROGRAM = 1;
    public static final int TYPE_PROGRAM_LIST = 2;
	private final Context context;
	/**
	 * Every element is cast to Recommend, except position 0, which may hold a List of Program (see
	 * isProgramList).
	 */
	private final List<Object> items;
	private final LayoutInflater inflater;
	private UserDbManager userStore;
	private int itemWidth;
	private OnGoodsClickListener goodsClickListener;
	private OnItemClickListener itemClickListener;
	/**
	 * Sections whose type equals this value always show prices, whatever the goods type.
	 */
	private static final String RANKING_TYPE = "_ranking";
	/**
	 * Receives every BookItem that bindRecommend lays out, including hidden slots.
	 */
	private List<BookItem> bookItems = new ArrayList<BookItem>();
	/**
	 * Reset and released by clearPendingBook.
	 */
	private BookItem pendingBook;
	private int itemGap;
	/**
	 * Collapsed and released by recycleCoverView.
	 */
	private View coverView;
	/**
	 * Four title-strip backgrounds that getView cycles through by position.
	 */
	private int[] coverResIds;
	/**
	 * Maps list position to its RecommendAdapter, so a program row keeps its data and scroll
	 * offset across rebinds; capped at five entries.
	 */
	private SparseArray<RecommendAdapter> adapterCache;
	
	public BookstoreRecommendAdapter(Context context, List<Object> items) {
		// Screens up to 800 px wide get the small variants of the same four borders.
		if(AppUtils.getScreenWidth() < 801){
			this.coverResIds = new int[]{
					R.drawable.right_circular_border_small_01,
					R.drawable.right_circular_border_small_02,
					R.drawable.right_circular_border_small_03,
					R.drawable.right_circular_border_small_04
			};
		}else {
			this.coverResIds = new int[]{
					R.drawable.right_circular_border_01,
					R.drawable.right_circular_border_02,
					R.drawable.right_circular_border_03,
					R.drawable.right_circular_border_04
			};
        }
		
		this.items = items;
		this.context = context;
		this.inflater = LayoutInflater.from(context);
		
		// Tablets fit three columns with four gaps, phones two columns with three gaps; for
		// example, a 1080 px phone with 20 px spacing gets (1080 - 60) / 2 = 510.
		if(AppUtils.isTablet(context)){
			itemWidth = (int)((AppUtils.getScreenWidth() - context.getResources().getDimension(
		               R.dimen.store_grid_horizontal_spacing) * 4) / 3f);
		}else{
			itemWidth = (AppUtils.getScreenWidth() - (int)context.getResources().getDimension(
		               R.dimen.store_grid_horizontal_spacing) * 3) / 2;
		}
		
		// Half a column width, e.g. 255 for the 510 above.
		itemGap = itemWidth / 2;
		userStore = new UserDbManager(context);
	}

	/**
	 * leftRow and rightRow are set only for TYPE_BOOKS and programList only for the two program
	 * types; titleText and moreButton are looked up for every type.
	 */
	private final class ViewHolder {
		private LinearLayout leftRow;
		private LinearLayout rightRow;
		private TextView titleText;
		private View moreButton;
        RecyclerView programList;
	}
	
	/**
	 * Fills the two rows of BookItem children from the section's goods; how many books a row holds
	 * comes from the inflated row's child count, not from itemWidth.
	 */
	private void bindRecommend(ViewHolder holder, final int position) {
        final Recommend recommend = (Recommend) getItem(position);
        
        if (recommend == null) {
            return;
        }

        final List<Goods> goodsList = recommend.getGoodsList();
        
        final LinearLayout layout1 = holder.leftRow;
		// The title has its spaces removed and is used both as label text and as the analytics
		// group name.
		final String title = recommend.getName().trim().replace(" ", "");

        // A gallery value of "t" marks a program section, so title, buttons and grid are bound
        // only for the other sections.
        if (!"t".equals(recommend.getGallery())) {
        	holder.titleText.setText(title);


        	UiHelper.applyTextStyle(holder.titleText);
        	// The title and the more button send the same Intent carrying the section id and name,
        	// so the host can't tell which one was tapped.
        	holder.titleText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (itemClickListener != null) {
                    	AppUtils.preventDoubleClick(context);
                        Intent data = new Intent();
                        data.putExtra("recommend", recommend.getId());
                        data.putExtra("recommendName", recommend.getName());
                        
                        itemClickListener.onItemClick(position, data);
                    }
                }
            });
        	
        	holder.moreButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (itemClickListener != null) {
                    	AppUtils.preventDoubleClick(context);
                        Intent data = new Intent();
                        data.putExtra("recommend", recommend.getId());
                        data.putExtra("recommendName", recommend.getName());
                        itemClickListener.onItemClick(position, data);
                    }
                }
            });
        	
        	// With 3 slots per row: 2 books show one row, 5 books show both rows, and 7 books also
        	// show the more button and make the title clickable.
        	int bookCount = goodsList.size();
            int itemsPerRow = layout1.getChildCount();
            
            if(bookCount <= itemsPerRow){
            	holder.moreButton.setVisibility(View.GONE);
            	holder.titleText.setEnabled(false);
            	holder.rightRow.setVisibility(View.GONE);
            }else if(bookCount <= 2 * itemsPerRow){
            	holder.moreButton.setVisibility(View.GONE);
            	holder.titleText.setEnabled(false);
            	holder.rightRow.setVisibility(View.VISIBLE);
            }else {
            	holder.moreButton.setVisibility(View.VISIBLE);
            	holder.titleText.setEnabled(true);
            	holder.rightRow.setVisibility(View.VISIBLE);
            }
        	
            // The loop walks every slot of both rows even when the second row is hidden, so slots
            // left over from a previously bound section get hidden.
            final int total = 2 * itemsPerRow;
            
        	for (int index = 0, n = goodsList.size(); index < total; index++) {
                int row = index / itemsPerRow; // 行
                int col = index % itemsPerRow; // 列
                
                // Index 4 with 3 slots per row lands in row 1, column 1 of rightRow.
                LinearLayout layout = (row == 0) ? layout1 : holder.rightRow;
                
                // Every child of both row layouts must be a BookItem, or this cast throws.
                final BookItem item = (BookItem) layout.getChildAt(col);
                item.setGroup(position);
                item.setRow(row);
                item.setIndex(col);
                
                bookItems.add(item);
                    
                // Extra slots become INVISIBLE rather than GONE, so the books in a short row keep
                // their column positions.
                if (index >= n) {
                	item.setVisibility(View.INVISIBLE);
                	continue;
                }
                
                
                item.setVisibility(View.VISIBLE);
                
                final Goods goods = goodsList.get(index);
                final Book book = new Book();
                item.setBookId(goods.getId());
                item.setVisibility(View.VISIBLE);
                item.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {

                            // Resets whichever book was pending before handling this tap.
                            clearPendingBook(); // clear previous pendingBook first

                        if (goodsClickListener != null) {
                        	AppUtils.preventDoubleClick(context);
                            goodsClickListener.onGoodsClick(goods);
                            String name = goods.getName();
                            // The analytics book name falls back to the series name, then to a
                            // placeholder when both are empty.
                            if(AppUtils.isEmptyString(name)){
                            	name = goods.getSeriesName();
                            }
                            Map<String, String> data = new HashMap<String, String>();
                            data.put("组合栏", title);
                            data.put("书籍", TextUtils.isEmpty(name) == true ? "未知" : name);
                            AnalyticsUtils.trackEvent(context,"书城推荐页", "书城组合内书籍点击量",data);
                        }

                    }
                });
                
                
                // Restricted goods show their restricted state; otherwise ranking sections and
                // goods or bundle types show the price (0 is VISIBLE), and the rest hide it with 4
                // (INVISIBLE).
                if(goods.isRegionalRestriction()){
                	item.showRestricted();
                } else{
                    if(recommend.getType().equals(RANKING_TYPE)
                    		||goods.getType().equals("goods")
                    		||goods.getType().equals("bundle")){
                        item.setPriceTextVisibility(0);
                        if(goods.getPrice() != null){
                        	// The price string must parse as a float here; the free flag is true
                        	// when it equals 0, and the third flag is true when pay status is 1.
                        	item.setPriceInfo(formatPrice(goods.getPrice()),
        					Float.valueOf(goods.getPrice()).equals(Float.valueOf("0.00")), 
        					goods.getPay_status() == 1);
                        }
                    }else{
                        item.setPriceTextVisibility(4);
                    }
                }
                
                item.setSeriesCornerImgVisibility(0);

                // Series and bundles get the series badge; other goods map their per-user tag to a
                // badge, clamped to the last entry, so with 5 badges a tag of 7 uses index 4.
                if(goods.getType().equals("series") || goods.getType().equals("bundle")){
                    item.setSeriesCornerImgResourse(R.drawable.img_store_badge_series);
                }else{
                    User user = userStore.getCurrentUser();
                    item.setSeriesCornerImgResourse(
                            AppConstants.badgeDrawableIds[Math.min(AppConstants.badgeDrawableIds.length - 1, goods.getTag(user))]
                    );
                }
                // Discounted goods show their original price and the highlight colour; otherwise
                // restricted, empty or "0.00" prices also get the highlight colour and paid prices
                // the normal text colour.
                if(isDiscounted(goods)){
                	item.setOriginalPrice(goods.getOriginal_price());
                	item.getPriceText().setTextColor(context.getResources().getColor(R.color.free_tryread_color));
                }else{
                	item.setOriginalPrice(null);
                	if(goods.isRegionalRestriction()
                			|| AppUtils.isEmptyString(goods.getPrice())
                			|| goods.getPrice().equals("0.00")){
                		item.getPriceText().setTextColor(context.getResources().getColor(R.color.free_tryread_color));
                	} else{
                		item.getPriceText().setTextColor(context.getResources().getColor(R.color.text_color));
                	}
                }
                
                final ImageView imageView = item.getImageView();

                // The cover loads through ImageLoader2 with the book-cover image type.
                ImageLoader2.getInstance().display(
                        goods.getImage_url(),
                		imageView,
                        ImageLoader2.ImageType.BOOK_COVER);

                // Writes the price text after the colour is set, turning "0.00" or "0" into the
                // free label; restricted goods show their restricted state again instead.
                if(goods.isRegionalRestriction()){
                	item.showRestricted();
                }else{
                	item.getPriceText().setText(goods.getPrice() == null ? null : formatPrice(goods.getPrice()));
                }
                item.setBookName(goods.getName());


                // Only tablets show series and age lines: plain goods show their series name,
                // other types a series-count string and the extra goods image.
                if(AppUtils.isTablet(context)){
                    if(goods.getType().equals("goods")){
                        item.setSeriesName(goods.getSeriesName());
                        item.setGoodImageVisibility(View.GONE);
                    }else{
                        item.setSeriesName(context.getResources()
                                .getString(R.string.series_num, goods.getGoodsNum()));
                        item.setGoodImageVisibility(View.VISIBLE);
                    }
                    item.setAgeText(goods.getAge_text());
                }
              
            }
		}
	}

	@Override
    public int getCount() {
        return items == null ? 0 : items.size();
    }

    @Override
    public Object getItem(int position) {
        return items == null ? null : items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }


    /**
     * Checks only the first element: it must be a List whose first entry is a Program.
     */
    private boolean isProgramList() {
        return items.size() > 0
                && items.get(0) instanceof List
                && (List<Program>) items.get(0) != null
                && ((List<Program>) items.get(0)).get(0) instanceof Program;
    }

	@Override
	public int getItemViewType(int position) {
	    // Only position 0 can be the program strip; every other position is cast to Recommend, and
	    // gallery "t" selects the horizontal program row.
	    if (isProgramList() && position == 0) {
	        return TYPE_PROGRAM_LIST;
        }
		Recommend recommend = (Recommend) items.get(position);
		return recommend.getGallery().equals("t")?TYPE_PROGRAM:TYPE_BOOKS;
	}

	@Override
	public int getViewTypeCount() {
		return 3;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		int type = getItemViewType(position);
		ViewHolder holder;
		// A recycled convertView always comes from the same view type, so its tagged holder has
		// the fields this type needs.
		if (convertView == null) {
			holder = new ViewHolder();
			switch (type)
            {
            case TYPE_BOOKS:
                convertView = inflater.inflate(R.layout.list_store_recommand_1, parent, false);
                holder.leftRow = (LinearLayout) convertView.findViewById(R.id.bookcover_parent1);
                holder.rightRow = (LinearLayout) convertView.findViewById(R.id.bookcover_parent2);

                break;
            case TYPE_PROGRAM:
                convertView = inflater.inflate(R.layout.cell_bookstore_recommand_program, parent, false);
                RecyclerView programList = (RecyclerView) convertView.findViewById(R.id.cbrpProgramRecyclerView);
                programList.setLayoutManager(new LinearLayoutManager(convertView.getContext(), LinearLayoutManager.HORIZONTAL, false));
                // Adds the divider to the right of every item but the last, counting the goods of
                // the recommendation at the position this row was inflated for.
                programList.addItemDecoration(new RecyclerView.ItemDecoration() {
                    @Override
                    public void getItemOffsets(Rect outRect, View view, RecyclerView parent,
                                  RecyclerView.State state) {
                        if (parent.getChildAdapterPosition(view) < ((Recommend) items.get(position)).getGoodsList().size() - 1)
                            outRect.right = view.getContext().getResources().getDimensionPixelOffset(R.dimen.program_list_item_divider);
                    }
                });
                holder.programList = programList;
                break;
            case TYPE_PROGRAM_LIST:
                convertView = inflater.inflate(R.layout.cell_bookstore_recommand_program, parent, false);
                programList = (RecyclerView) convertView.findViewById(R.id.cbrpProgramRecyclerView);
                programList.setLayoutManager(new LinearLayoutManager(convertView.getContext(), LinearLayoutManager.HORIZONTAL, false));
                // For the program strip, the adapter and its decoration are built only when the
                // row is inflated, from the list held at that moment.
                final List<Program> programs = (List<Program>) items.get(position);
                programList.addItemDecoration(new RecyclerView.ItemDecoration() {
                    @Override
                    public void getItemOffsets(Rect outRect, View view, RecyclerView parent,
                                  RecyclerView.State state) {
                        if (parent.getChildAdapterPosition(view) < programs.size() - 1)
                            outRect.right = view.getContext().getResources().getDimensionPixelOffset(R.dimen.program_list_item_divider);
                    }
                });
                holder.programList = programList;
                // Tablets use 1/2.5 of the screen width and phones 0.9 of it, with height two
                // fifths of the width: a 1080 px phone gives 972 by 388.
                int width = (int) (AppSettings.getInstance().isTablet() ? AppSettings.getInstance().getScreenWidth() / 2.5f : AppSettings.getInstance().getScreenWidth() * 0.9f);
                int height = (int) (width / 5f * 2f);
                holder.programList.getLayoutParams().height = height;
                holder.programList.setAdapter(new ProgramAdapter2(programs, width, height));
                break;
            default:
                break;
            }
			
			holder.titleText = (TextView) convertView.findViewById(R.id.recommand_title);
			holder.moreButton = convertView.findViewById(R.id.recommand_more);
			convertView.setTag(holder);
		}else{
            holder = (ViewHolder) convertView.getTag();
		}
		
		// Backgrounds repeat every four positions, so position 5 uses index 1; both branches give
		// the same index for positions below four.
		RelativeLayout titleParent = (RelativeLayout)convertView.findViewById(R.id.title_parent);
		if(coverResIds.length > position){
			titleParent.setBackgroundResource(coverResIds[position]);
		}else{
			titleParent.setBackgroundResource(coverResIds[position % coverResIds.length]);
		}
		
		switch (type) {
            case TYPE_BOOKS:
                bindRecommend(holder, position);
                break;
            case TYPE_PROGRAM:
                final String title = ((Recommend) items.get(position)).getName().trim().replace(" ", "");
                holder.titleText.setText(title);
                holder.moreButton.setVisibility(View.GONE);
                // Program cards are 4/13 of the screen width on tablets and 4/9 on phones, half as
                // tall: a 1080 px phone gives 480 by 240.
                final int width = (int) (AppSettings.getInstance().isTablet() ? AppSettings.getInstance().getScreenWidth() / 13f * 4f : AppSettings.getInstance().getScreenWidth() / 9f * 4f);
                final int height = (int) (width / 2f);
                holder.programList.getLayoutParams().height = height;
                int key = position;
                if (adapterCache == null) {
                    adapterCache = new SparseArray<>();
                }
                RecommendAdapter cacheAdapter;
                // SparseArray keeps keys sorted, so removeAt(0) drops the lowest position rather
                // than the least recently used; with positions 1 to 6 cached, position 1 goes.
                if ((cacheAdapter = adapterCache.get(key)) == null) {
                    cacheAdapter = new RecommendAdapter((Recommend) items.get(position), width, height);
                    adapterCache.put(key, cacheAdapter);
                    // keep at most five cached adapters
                    if (adapterCache.size() > 5) {
                        adapterCache.removeAt(0);
                    }
                }
                holder.programList.setAdapter(cacheAdapter);
                // When scrolling changes state, saves the first visible child's adapter position
                // and left edge into the adapter attached at that moment.
                holder.programList.addOnScrollListener(new RecyclerView.OnScrollListener() {
                    @Override
                    public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                        super.onScrollStateChanged(recyclerView, newState);
                        // remember the first visible item and its left offset
                        View child = recyclerView.getLayoutManager().getChildAt(0);
                        ((RecommendAdapter) recyclerView
                                .getAdapter()).setOffset(recyclerView.getLayoutManager().getPosition(child), child.getLeft());
                    }
                });
                // Reapplies the offset saved in the cached adapter so a rebound row reopens where
                // the user left it.
                int[] offset = cacheAdapter.getOffset();
                // restore the saved scroll position
                ((LinearLayoutManager) holder.programList.getLayoutManager()).scrollToPositionWithOffset(offset[0], offset[1]);
                break;
            case TYPE_PROGRAM_LIST:
                bindAdvance(holder, position);
            default:
                break;
        }
		return convertView;
	}
	
	/**
	 * Both the title and the more button report the position with a null Intent, which is how the
	 * host tells this strip apart from a recommendation section.
	 */
	private void bindAdvance(ViewHolder holder, final int position) {
	    holder.titleText.setText(R.string.advance);
        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (itemClickListener != null) {
                    AppUtils.preventDoubleClick(context);
                    itemClickListener.onItemClick(position, null);
                }
            }
        };
        holder.titleText.setOnClickListener(listener);
        holder.moreButton.setOnClickListener(listener);
	}

    public interface OnGoodsClickListener {
        public void onGoodsClick(Goods goods);
    }
	public void setOnGoodsClickListener(OnGoodsClickListener listener) {
        goodsClickListener = listener;
    }
	
	public interface OnItemClickListener {
        public void onItemClick(int position, Intent data);
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        itemClickListener = listener;
    }
    
    /**
     * Only the exact strings "0.00" and "0" become the free label; any other value, such as "0.0",
     * is returned as it is.
     */
    private String formatPrice(String price){
    	if(price.equals("0.00")
    			|| price.equals("0")){
    		return context.getResources().getString(R.string.str_btn_free);
    	}
    	return price;
    }

    public void clearPendingBook() {
    	
        if (pendingBook != null) {
        	pendingBook.resetState();
            pendingBook = null;
        }
    }

    public void recycleCoverView() {
        if (coverView != null) {
            ViewAnimUtils.collapse(coverView);
            coverView = null;
        }
    }
    
    /**
     * A discount needs an original price that is neither null nor the literal string "null", a
     * free tag of "limited" or "discount", and no regional restriction.
     */
    private boolean isDiscounted(Goods goods){
        if (goods.getOriginal_price() != null
                && !goods.getOriginal_price().equals("null")
                && (goods.getFree_tag().equals("limited")
                || goods.getFree_tag().equals("discount"))
                && !goods.isRegionalRestriction()
                ) {
            return true;
        } else {
            return false;
        }
    }





}
