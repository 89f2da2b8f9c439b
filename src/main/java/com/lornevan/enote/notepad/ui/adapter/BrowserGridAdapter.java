/*
 * Binds page entries from the shared BrowserModel singleton into grid cells. Each getView call
 * inflates or reuses a cell, then runs a fixed series of updaters: thumbnail, series colour strip,
 * fold button and stacked background, special mark, page number, selection background and title.
 * Group state comes from the model: a collapsed group subject shows its page range and a stacked
 * background, while an expanded one shows a fold button that calls back into the
 * BrowserController. Drag feedback uses holdPosition, isChanged and showItem: exchangePages
 * reorders the model and hides the target cell, and showDropItem clears the hold so every cell
 * shows again.
 */
package com.lornevan.enote.notepad.ui.adapter;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lornevan.enote.notepad.R;
import com.lornevan.enote.notepad.app.DeviceInfo;
import com.lornevan.enote.notepad.app.GDef;
import com.lornevan.enote.notepad.browser.BrowserController;
import com.lornevan.enote.notepad.logic.model.BookModel;
import com.lornevan.enote.notepad.logic.model.been.BookInfo;
import com.lornevan.enote.notepad.logic.model.been.PageInfo;
import com.lornevan.enote.notepad.logic.model.browser.BrowserModel;
import com.lornevan.enote.notepad.logic.model.browser.DragMode;
import com.lornevan.enote.notepad.utils.CustomerImageView;
import com.lornevan.enote.notepad.utils.StringUtils;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

// The grid adapter, works as data binding between data and UI.
public class BrowserGridAdapter extends ThumbsSupportsAdapter {
	/**
	 * Passed as the second argument to the ThumbsSupportsAdapter constructor.
	 */
	public static final int SAMPLE_SIZE_FOR_GRID = 1;
	/**
	 * Divisor applied in setLayout, so each thumbnail gets a quarter of the computed display width
	 * and height.
	 */
	public static final int IMAGE_SIZE_SCALE=4;

	/**
	 * When false, the cell at holdPosition is hidden while isChanged is set.
	 */
	private boolean showItem;
	
	/**
	 * -1 means no cell is held, since grid positions start at 0; exchangePages sets it to the drop
	 * target.
	 */
	private int holdPosition = -1;

	/**
	 * Set by exchangePages and never reset here, so after the first exchange getView sets
	 * visibility on every bind.
	 */
	private boolean isChanged;
	private BrowserController browserController;

	/**
	 * Selected pages get the selected background only while this is true.
	 */
	private boolean isSelectionMode;
	
	public BrowserGridAdapter(Context context, BrowserController browserController) {
		super(context,SAMPLE_SIZE_FOR_GRID, true);
		this.browserController = browserController;
	}
	

	@Override
	public int getCount() {
		return BrowserModel.getInstance().getGridCount();
	}

	@Override
	public PageInfo getItem(int position) {
		return BrowserModel.getInstance().getGridItem(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View itemView = convertView;
		// In drag mode the recycled cell is ignored and a fresh one is inflated on every call, so
		// nothing set on a reused cell, such as INVISIBLE, carries over to another position.
		if (browserController.isDragMode() || itemView == null) {
			itemView = mInflater.inflate(R.layout.pages_browser_grid_item,null);
		}
		PageInfo gridItem = getItem(position);
		// With no model item, the cell is returned as inflated or recycled, without binding.
		if (gridItem == null) {
			return itemView;
		}
		int pageNumber = gridItem.getPageNumber();

		requestLoadPageThumb(itemView, gridItem);
		updateColorMask(itemView, gridItem);
		updateFoldMaskAndWrapperLayer(position, itemView, gridItem, pageNumber);
		setSpecialMark(itemView, gridItem);
		updatePageNumber(itemView, gridItem);
		updateSelectState(itemView, pageNumber);
		updateTitle(itemView, gridItem);
		// Visibility is only touched after an exchange; before that, cells keep whatever
		// visibility they already had.
		if (isChanged) {
			if (position == holdPosition && !showItem) {
				itemView.setVisibility(View.INVISIBLE);
			} else {
				itemView.setVisibility(View.VISIBLE);
			}
		}
		// The position is stored as an Integer tag so code that gets the view back can map it to a
		// grid index.
		itemView.setTag(Integer.valueOf(position));
		return itemView;
	}

	private void setSpecialMark(View itemView, PageInfo gridItem) {
		BrowserModel pagesMode = BrowserModel.getInstance();
		ImageView gridMark = (ImageView) itemView.findViewById(R.id.grid_mark);
		boolean isExpanded = pagesMode.gridIsExpanded(gridItem.getPageNumber());
		// A plain page or an expanded group shows the mark only when its own value is exactly 1; a
		// collapsed group asks the model instead.
		if (!gridItem.isGroupSubject() || isExpanded) {
			if (1 == gridItem.getSpecialMark()) {
				gridMark.setVisibility(View.VISIBLE);
			} else {
				gridMark.setVisibility(View.GONE);
			}
		} else {
			// collapsed group: show the mark if any page of the group has one
			gridMark.setVisibility(pagesMode.hasSpecialMarkFromGrid(gridItem) ? View.VISIBLE : View.GONE);
		}
	}

	private void updateFoldMaskAndWrapperLayer(final int position,
			final View itemView, final PageInfo gridItem, int pageNumber) {
		View pageContainer = itemView.findViewById(R.id.page_image_container);         
		pageContainer.setBackgroundResource(R.drawable.multi_pages_item_bg);
		final ImageButton foldMark = (ImageButton) itemView.findViewById(R.id.fold_mark);
		// This resets clicking on every bind; in the expanded branch, setOnClickListener makes the
		// button clickable again.
		foldMark.setFocusable(false);
		foldMark.setClickable(false);
		if (!gridItem.isGroupSubject()) {
			foldMark.setVisibility(View.INVISIBLE);
		} else {
			if (BrowserModel.getInstance().gridIsExpanded(pageNumber)) {
				foldMark.setVisibility(View.VISIBLE);
				foldMark.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View arg0) {
						browserController.foldGridGroup(gridItem, position, true);
					}
				});
			} else {
				foldMark.setVisibility(View.INVISIBLE);
				String groupNumberSpace = gridItem.getGroupNumberSpace();
				// The range gives the stack depth, for example "4-6" is 6-4+1 = 3 pages and uses
				// grid_group_three, "4-5" uses grid_group_two, and four or more pages use
				// grid_group_more. A range without "-" keeps the plain background set above.
				if (groupNumberSpace != null && groupNumberSpace.contains("-")) {
					String[] fromAndTo = groupNumberSpace.split("-");
					int from = Integer.valueOf(fromAndTo[0]);
					int to = Integer.valueOf(fromAndTo[1]);
					switch (to - from + 1) {
					case 2:
						pageContainer.setBackgroundResource(R.drawable.grid_group_two);
						break;
					case 3:
						pageContainer.setBackgroundResource(R.drawable.grid_group_three);
						break;
					default:
						pageContainer.setBackgroundResource(R.drawable.grid_group_more);
						break;
					}
				}
			}
		}
	}

	private void updateColorMask(final View itemView, final PageInfo gridItem) {
		final ImageView colorMask  = (ImageView) itemView.findViewById(R.id.group_color);
		setLayout(colorMask);
		BrowserModel pagesMode = BrowserModel.getInstance();
		// The colour strip is chosen by the page title, and only series subjects get the model's
		// group colour.
		if (pagesMode.isSeriesSubject(gridItem.getPageTitle())) {
			colorMask.setBackgroundColor(pagesMode.getGridGroupColor(gridItem));
			colorMask.setVisibility(View.VISIBLE);
		} else {
			colorMask.setVisibility(View.INVISIBLE);
		}
	}

	private void requestLoadPageThumb(final View itemView, final PageInfo gridItem) {
		CustomerImageView pageImage = (CustomerImageView) itemView .findViewById(R.id.page_image);
		setLayout(pageImage);
		// The paper bitmap sits behind the image until the lazy loader supplies the thumbnail; the
		// page path is both the view tag and the file requested.
		pageImage.setBackground(new BitmapDrawable(GDef.getResources(), GDef.getPaper()));
		pageImage.setTag(gridItem.getPagePath());
		mThumbsLazyLoader.loadThumbnail(pageImage, new File(gridItem.getPagePath()));
	}

	private void updatePageNumber(final View itemView, final PageInfo gridItem) {
		TextView pageNumberTextView = (TextView) itemView.findViewById(R.id.page_number);
		// A collapsed group shows its range string, such as "4-6"; expanded groups and plain pages
		// show the single page number.
		if (gridItem.isGroupSubject() && !BrowserModel.getInstance().gridIsExpanded(gridItem.getPageNumber())) {
			pageNumberTextView.setText(gridItem.getGroupNumberSpace());
		} else {
			pageNumberTextView.setText(String.valueOf(gridItem.getPageNumber()));
		}
	}

	private void updateSelectState(final View itemView, int pageNumber) {
		boolean isSelected = BrowserModel.getInstance().isSelected(pageNumber);
		// Selection in the model is only drawn while selection mode is on; otherwise every cell
		// uses the normal background.
		if (isSelectionMode && isSelected) {
			itemView.setBackgroundResource(R.drawable.grid_item_selected);
		} else {
			itemView.setBackgroundResource(R.drawable.grid_item_normal);
		}
	}

	private void updateTitle(final View itemView, final PageInfo gridItem) {
		TextView title = (TextView) itemView.findViewById(R.id.page_title);
			String pageTitle = gridItem.getPageTitle();
			// An empty title falls back to the pick date, then the modify date, formatted as
			// yyyy-MM-dd. If both dates are null, the empty title is shown as it is.
			if (StringUtils.isEmpty(pageTitle)) {
				Date date = gridItem.getPickDate();
				if (date == null) {
					date = gridItem.getModifyDate();
				}
				if (date != null) {
					SimpleDateFormat formatter = new SimpleDateFormat(
							"yyyy-MM-dd");
					pageTitle = formatter.format(date);
				}
			}
			title.setText(pageTitle);
	}

	private void setLayout(View content) {
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) content.getLayoutParams();
		int displayWidth;
		int displayHeight;
		final BookInfo book = BookModel.current();
		// The document's aspect ratio is kept at full window width. For example, a 1200-wide
		// window and a 600×800 document give fR = 2 and a height of 1600, so the view becomes
		// 300×400. With no book, or a width ≤ 0, the window size is used.
		if ((book != null) && (!(book.getDocWidth() <= 0.0F))) {
			float fR = DeviceInfo.windowWidth / book.getDocWidth();
			displayWidth = DeviceInfo.windowWidth;
			displayHeight = (int) (book.getDocHeight() * fR);
		} else {
			displayWidth = DeviceInfo.windowWidth;
			displayHeight = DeviceInfo.windowHeight;
		}
		params.width = displayWidth/BrowserGridAdapter.IMAGE_SIZE_SCALE ;
		params.height = displayHeight/BrowserGridAdapter.IMAGE_SIZE_SCALE ;
		content.setLayoutParams(params);

	}

	/**
	 * Reorders the model, then hides the cell now at `to` until showDropItem clears holdPosition.
	 */
	public void exchangePages(int from, int to) {
		holdPosition = to;
		BrowserModel.getInstance().draggedChangeGridData(from, to);
		isChanged = true;
		this.notifyDataSetChanged();
	}

	/**
	 * Hands the drop position to the DragMode singleton, together with this adapter's context.
	 */
	public void draggedChangeData(int toPosition) {
		DragMode.getInstance().draggedChangeGridData(mContext, toPosition);
	}

	/**
	 * Clearing holdPosition means no position matches on the next bind, so whatever value showItem
	 * has, the dropped cell becomes visible again.
	 */
	public void showDropItem(boolean showItem) {
		holdPosition = -1;
		this.showItem = showItem;
	}

	public void setSelectionMode(boolean selectMode) {
		isSelectionMode = selectMode;
	}
	
	public boolean getSelectionMode() {
		return isSelectionMode;
	}
	
}
