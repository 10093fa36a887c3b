/*
 * Lays out one button-less CheckBox per string in a TableLayout grid and tracks single or multiple
 * selection. setData drops the old grid and rebuilds it: setCheckBoxesSate creates full rows,
 * changeText labels the real items and hides the padding cells, listeners are attached, and then
 * the default item is checked. onClick keeps each box's prefix and color in step with its checked
 * state, and treats an item "不限" as exclusive of the others. Style setters only affect boxes built
 * by the next setData.
 */
package com.fennoto.policy.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.TableLayout;
import android.widget.TableRow;

import com.fennoto.policy.R;

import java.util.ArrayList;
import java.util.List;

public class CheckboxLayoutCzf extends FrameLayout implements View.OnClickListener {

	private int childBackground = R.drawable.selector_details_bg;
	private List<CheckBox> checkBoxesSate = new ArrayList<CheckBox>();
	private String[] items;
	private Context context;
	private TableLayout tableLayout;
	// default to 4 columns
	private int columnCount = 4;
	private OnChildViewClickListener clickListener;
	// default to 12 sp
	private int textSize = 12;
	// default to gray
	private int defaultTextColor = R.color.gray_font;
	private int selecttTextColor = R.color.themeColor;
	// 被选中的项
	private int selectedItem = 0;
	private String textPreFix = "√ ";
	// 是否是单选
	private boolean isSingle = false;
	private int windowWidth = 480;

	public interface OnChildViewClickListener {
		public void onChildViewClick(View childView);
	}

	/**
	 * Cells past the item count are hidden with INVISIBLE, not GONE, so they keep their weight and
	 * the last row's columns stay aligned. Example: 6 items in 4 columns make 8 boxes, and the
	 * last 2 are invisible.
	 */
	private void changeText() {
		int count = checkBoxesSate.size();
		for (int i = 0; i < count; i++) {
			if (i < items.length) {
				checkBoxesSate.get(i).setText(items[i]);
			} else {
				checkBoxesSate.get(i).setVisibility(INVISIBLE);
			}
		}
	}

	/**
	 * 
	 * 设置每个项的点击事件
	 * 
	 */
	private void setOnclickListeners() {
		// Only the first items.length boxes get the listener, so padding cells never react to
		// taps.
		for (int i = 0; i < items.length; i++) {
			checkBoxesSate.get(i).setOnClickListener(this);
		}
	}

	/**
	 * 
	 * 设置容器中的所有Item数据项
	 * */
	public void setData(String[] sources, int selectedItem) {
		// The same array is kept and read by every later click. An out-of-range selectedItem such
		// as -1 checks nothing.
		items = sources;
		// 再次设置时换掉上一次的表格和选项
		checkBoxesSate.clear();
		removeAllViews();
		tableLayout = new TableLayout(context);
		setCheckBoxesSate();
		this.addView(tableLayout);
		// 先设置点击事件，默认选中项才会加上前缀
		setOnclickListeners();
		setSelectedItem(selectedItem);

	}

	/**
	 * Returns the live list, including the hidden padding boxes.
	 */
	public List<CheckBox> getCheckBoxStateList() {
		return checkBoxesSate;
	}

	/**
	 * The result holds the indexes of checked real items in ascending order, and is empty when
	 * none is checked.
	 */
	public ArrayList<Integer> getCheckdInfo() {
		ArrayList<Integer> tagId = new ArrayList<Integer>();
		for (int i = 0; i < items.length; i++) {
			// 把选中的项填加到容器中
			if (checkBoxesSate.get(i).isChecked())
				tagId.add(i);
		}
		return tagId;

	}

	/**
	 * 获取窗口的宽度
	 * */
	public int getScreenWidth() {
		WindowManager wm = (WindowManager) getContext().getSystemService(
				Context.WINDOW_SERVICE);
		int width = wm.getDefaultDisplay().getWidth();
		return width;

	}

	/**
	 * A CheckBox toggles its checked state before calling this listener, so isChecked already
	 * shows the new state. In single mode updateCheckState keeps only the clicked box checked.
	 */
	@Override
	public void onClick(View view) {
		if (isSingle) {
			updateCheckState(view);
		} else {
			int length = items.length;
			for (int i = 0; i < length; i++) {
				CheckBox checkBox = checkBoxesSate.get(i);
				// 设置状态修改后的字体的前缀
				if (checkBox.isChecked()) {
					// While "不限" is checked, any click leaves only the clicked box checked, so it
					// never stays selected alongside other picks.
					if (items[i].equals("不限")) {
						updateCheckState(view);
					} else {
						checkBox.setText(textPreFix + items[i]);
						checkBox.setTextColor(getResources().getColor(
								selecttTextColor));
						selectedItem = i;
					}

				} else {
					checkBox.setText(items[i]);
					checkBox.setTextColor(getResources().getColor(
							defaultTextColor));
				}

			}
		}
		// Clearing every box falls back to "不限" at index 0. setSelectedItem re-enters onClick
		// through callOnClick, so the listener also receives that nested click.
		if (items[0].equals("不限") && getCheckdInfo().size() == 0) {
			setSelectedItem(0);
		}
		if (clickListener != null) {
			clickListener.onChildViewClick(view);
		}
	}

	/**
	 * 
	 * 设置每项的选择器
	 * */
	public void setChildBackground(int childBackground) {
		this.childBackground = childBackground;
	}

	/**
	 * Setter For Columns
	 * */
	public void setColumnCount(int count) {
		this.columnCount = count;
	}

	public void setDataEndShow(String[] sources) {
		setData(sources, -1);
	}

	public void setDefaultTextColor(int color) {
		defaultTextColor = color;
	}

	/**
	 * 是否单选
	 * */
	public void setIsSingleSelect(boolean isSingle) {
		this.isSingle = isSingle;
	}

	/**
	 * 
	 * Setter for OnChildViewClickListener
	 * */
	public void setOnChildViewClickLisener(OnChildViewClickListener listener) {
		clickListener = listener;
	}

	/**
	 * 设置默认的选中项
	 * */
	public void setSelectedItem(int index) {
		// The bound is the list size, which counts padding cells. callOnClick runs onClick with
		// the box already checked, which applies the prefix and, in single mode, clears the
		// others.
		if (index >= 0 && index < checkBoxesSate.size()) {
			checkBoxesSate.get(index).setChecked(true);
			checkBoxesSate.get(index).callOnClick();
			checkBoxesSate.get(index).setTextColor(
					getResources().getColor(selecttTextColor));
		}
	}

	public void setSelecttTextColor(int color) {
		selecttTextColor = color;
	}

	public void setTextPrefix(String prefic) {
		textPreFix = prefic;
	}

	public void setTextSize(int size) {
		textSize = size;
	}

	/**
	 * Sizes scale from a 480 px baseline. Example: a 1080 px display gives scaleFactor 2.25,
	 * margins of 18 px and vertical padding of 15 px. Ten items in 4 columns give 3 rows and 12
	 * boxes.
	 */
	private void setCheckBoxesSate() {
		int padding = 7;
		CheckBox checkBox = null;
		// 获得手机的宽度
		windowWidth = getScreenWidth();

		// 根据屏幕动态设置
		float scaleFactor = ((float) windowWidth) / 480;
		int margin = (int) (8 * scaleFactor);
		padding = (int) (padding * scaleFactor);
		int count = items.length / columnCount;
		if (items.length % columnCount != 0)
			count++;

		// One params object is shared by every box; width 0 with weight 1 splits each row into
		// equal columns.
		TableRow.LayoutParams layoutParams = new TableRow.LayoutParams(0,
				LayoutParams.MATCH_PARENT, 1.0f);

		layoutParams.setMargins(margin, margin, margin, margin);

		for (int j = 0; j < count; j++) {
			TableRow tableRow = new TableRow(context);
			for (int i = 0; i < columnCount; i++) {
				checkBox = new CheckBox(context);
				checkBox.setPadding(0, padding, 0, padding);
				checkBox.setLayoutParams(layoutParams);
				// The transparent button drawable hides the check mark, so state shows only
				// through the background selector, the prefix and the text color.
				checkBox.setButtonDrawable(new ColorDrawable(Color.TRANSPARENT));
				checkBox.setBackgroundResource(childBackground);
				checkBox.setTextColor(getResources().getColor(
						defaultTextColor));
				checkBox.setGravity(Gravity.CENTER);
				checkBox.setTextSize(textSize);
				// 存储每个Item的选中状态
				checkBoxesSate.add(checkBox);
				tableRow.addView(checkBox);
			}
			tableLayout.addView(tableRow);
		}
		this.changeText();

	}

	public CheckboxLayoutCzf(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
	}

	public CheckboxLayoutCzf(Context context) {
		super(context);
		this.context = context;
	}

	/**
	 * The clicked box keeps whatever checked state it already has and gets matching text and
	 * color. Every other real item is unchecked and reset.
	 */
	private void updateCheckState(View view) {
		int length = items.length;
		for (int i = 0; i < length; i++) {
			// 查找到指定的项设置选中状态并设置文字
			if (view == checkBoxesSate.get(i)) {
				if (checkBoxesSate.get(i).isChecked()) {
					checkBoxesSate.get(i).setChecked(true);
					checkBoxesSate.get(i).setText(textPreFix + items[i]);
					checkBoxesSate.get(i).setTextColor(
							getResources().getColor(selecttTextColor));
				} else {
					checkBoxesSate.get(i).setChecked(false);
					checkBoxesSate.get(i).setText(items[i]);
					checkBoxesSate.get(i).setTextColor(
							getResources().getColor(defaultTextColor));
				}
			} else {
				checkBoxesSate.get(i).setChecked(false);
				checkBoxesSate.get(i).setText(items[i]);
				checkBoxesSate.get(i).setTextColor(
						getResources().getColor(defaultTextColor));
			}
		}
	}
}
