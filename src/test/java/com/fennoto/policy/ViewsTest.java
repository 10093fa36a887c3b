/*
 * Drives the app's own views and dialogs directly on Robolectric activities and asserts on what a
 * user would see: alpha, text colours, spans, dialog visibility and measured heights. Time-driven
 * behaviour moves forward with TestSupport.idle, which advances the main looper's clock, so the
 * order of idle calls and assertions matters. Touch checks build raw MotionEvents with touch() and
 * compare Y positions against ToastUtils.dp2px values, so they hold at any screen density.
 */
package com.fennoto.policy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static com.fennoto.policy.TestSupport.idle;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.SystemClock;
import android.text.Spanned;
import android.text.style.StyleSpan;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.fennoto.policy.page.InformationPartActivity;
import com.fennoto.policy.page.mine.activity.TestActivity;
import com.fennoto.policy.utils.ToastUtils;
import com.fennoto.policy.view.AdDialog;
import com.fennoto.policy.view.CheckboxLayoutCzf;
import com.fennoto.policy.view.CommonDialog;
import com.fennoto.policy.view.DialogHelper;
import com.fennoto.policy.view.MyGifView;
import com.fennoto.policy.view.MyListView;
import com.fennoto.policy.view.ProgressDialog2;
import com.fennoto.policy.view.ScrollTextView;
import com.fennoto.policy.view.VerticalScrollView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ViewsTest {

    @Test
    public void screensAndDialogsDoWhatTheySay() {
        InformationPartActivity info = Robolectric.buildActivity(InformationPartActivity.class).setup().get();
        // The skip control finishes the information screen.
        info.findViewById(R.id.jump_over).performClick();
        assertTrue(info.isFinishing());

        // title bar fades in over the first 900 px of scrolling; gestures started in the top 250 dp pass through
        TestActivity screen = Robolectric.buildActivity(TestActivity.class).setup().get();
        // Runs whatever the screen posted during setup before its first state is read.
        idle(0);
        View bar = screen.findViewById(R.id.title_bar);
        VerticalScrollView scroll = screen.findViewById(R.id.vertical_scrollview);
        assertEquals("企业慧点", text(screen.findViewById(R.id.title)));
        assertEquals(0f, bar.getAlpha(), 0f);
        // A press 1 px above the 250 dp line is not taken by the scroll view (false); a press at
        // 300 dp is.
        assertFalse(scroll.dispatchTouchEvent(touch(ToastUtils.dp2px(250) - 1)));
        assertTrue(scroll.dispatchTouchEvent(touch(ToastUtils.dp2px(300))));
        long now = SystemClock.uptimeMillis();
        // This move has no down of its own; it still returns true because the earlier press at 300
        // dp started a gesture the view keeps.
        assertTrue("a drag started below keeps its moves", scroll.dispatchTouchEvent(
                MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, 10, ToastUtils.dp2px(100), 0)));
        // Alpha is scrollY / 900, capped at 1: 450 gives 0.5 and 1000 gives 1.
        scroll.scrollTo(0, 450);
        assertEquals(0.5f, bar.getAlpha(), 0.001f);
        scroll.scrollTo(0, 1000);
        assertEquals(1f, bar.getAlpha(), 0.001f);
        // After scrolling, the same press that passed through before is now taken.
        assertTrue(scroll.dispatchTouchEvent(touch(ToastUtils.dp2px(250) - 1)));

        // DialogHelper: theme-coloured buttons, closed only by them
        boolean[] confirmed = {false};
        new DialogHelper().showCustomDialog(screen, "标题", "内容", "确定", "取消", (d, w) -> confirmed[0] = true, null);
        AlertDialog helper = (AlertDialog) ShadowDialog.getLatestDialog();
        // Not cancelable, so neither back nor a touch outside can close it.
        assertFalse(shadowOf(helper).isCancelable());
        int theme = screen.getResources().getColor(R.color.themeColor);
        assertEquals(theme, helper.getButton(DialogInterface.BUTTON_NEGATIVE).getCurrentTextColor());
        // The positive button runs the listener and closes the dialog. idle(0) lets the dismissal
        // finish before the asserts.
        helper.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle(0);
        assertTrue(confirmed[0]);
        assertFalse(helper.isShowing());

        // CommonDialog defaults and content height in dp
        CommonDialog common = new CommonDialog(screen).setContentHeight(100);
        common.show();
        assertEquals("提示", text(common.findViewById(R.id.dialog_title_tv)));
        assertEquals("不同意", text(common.findViewById(R.id.umeng_update_id_cancel)));
        assertEquals(ToastUtils.dp2px(100), common.findViewById(R.id.ScrollView).getLayoutParams().height);
        common.findViewById(R.id.umeng_update_id_ok).performClick();
        assertFalse(common.isShowing());

        // AdDialog: the close icon only closes, the image runs the download and closes
        int[] calls = new int[2];
        // The two Runnables count into calls[0] and calls[1]; the clicks below show which control
        // runs which.
        AdDialog ad = new AdDialog(screen, new ColorDrawable(0xFF00FF00), () -> calls[0]++, () -> calls[1]++);
        ad.show();
        ad.findViewById(R.id.ad_close_img).performClick();
        assertFalse(ad.isShowing());
        // The close icon ran only the second callback.
        assertEquals("[0, 1]", Arrays.toString(calls));
        ad.show();
        ad.findViewById(R.id.ad_img).performClick();
        assertFalse(ad.isShowing());
        // The image ran the first callback once; the second stays at 1.
        assertEquals("[1, 1]", Arrays.toString(calls));

        // ProgressDialog2 with its tips and the looping GIF view
        ProgressDialog2 progress = new ProgressDialog2(screen);
        progress.setTips("提交中");
        progress.show();
        TextView tips = progress.findViewById(R.id.tips);
        assertEquals("提交中", text(tips));
        View gif = ((ViewGroup) tips.getParent()).getChildAt(0);
        assertTrue(gif instanceof MyGifView);
        // Drawing into a 32x32 bitmap only checks that the GIF view draws without throwing.
        gif.draw(new Canvas(Bitmap.createBitmap(32, 32, Bitmap.Config.ARGB_8888)));
    }

    @Test
    public void widgetsScrollSelectAndMeasure() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

        // ScrollTextView: the list wraps with a copy of its first text, every 3 s the next one scrolls in
        ScrollTextView scrollText = new ScrollTextView(activity);
        List<String> texts = new ArrayList<>(Arrays.asList("第一条", "第#二#条"));
        scrollText.setList(texts);
        // setList changes the caller's own list, appending the first entry again at the end.
        assertEquals(Arrays.asList("第一条", "第#二#条", "第一条"), texts);
        int[] clicked = {-1};
        scrollText.setOnChildViewClickLisener((v, index) -> clicked[0] = index);
        TextView first = scrollText.findViewById(R.id.tv_banner1);
        TextView second = scrollText.findViewById(R.id.tv_banner2);
        scrollText.startScroll();
        assertEquals("第一条", text(first));
        // After one 3000 ms period the second entry is in the second TextView, with its # marks
        // removed and the text between them styled.
        idle(3000);
        Spanned shown = (Spanned) second.getText();
        assertEquals("第二条", shown.toString());
        StyleSpan bold = shown.getSpans(0, shown.length(), StyleSpan.class)[0];
        assertEquals(Typeface.BOLD, bold.getStyle());
        // In the second entry the bold span runs from 1 to 2 of the stripped text, which is the
        // one character that sat between the marks.
        assertEquals(1, shown.getSpanStart(bold));
        assertEquals(2, shown.getSpanEnd(bold));
        scrollText.performClick();
        // A click reports the index of the entry now showing, 1.
        assertEquals(1, clicked[0]);
        // Two more periods go through the appended copy and round again, leaving both TextViews as
        // they were after the first swap.
        idle(6000);
        assertEquals("第一条", text(first));
        assertEquals("第二条", text(second));
        scrollText.stopScroll();
        // After stopScroll, idling changes nothing.
        idle(6000);
        assertEquals("第二条", text(second));

        // a lone "#" or an empty "##" pair styles nothing
        ScrollTextView marks = new ScrollTextView(activity);
        // One entry has a single #, the other an empty pair plus a trailing #; the shown text
        // still has every mark removed.
        marks.setList(new ArrayList<>(Arrays.asList("第#一条", "第##二条#")));
        marks.startScroll();
        assertEquals("第一条", text(marks.findViewById(R.id.tv_banner1)));
        idle(3000);
        assertEquals("第二条", text(marks.findViewById(R.id.tv_banner2)));

        // CheckboxLayoutCzf single-select: one box checked at a time, marked by the prefix
        CheckboxLayoutCzf boxes = new CheckboxLayoutCzf(activity);
        boxes.setIsSingleSelect(true);
        boxes.setColumnCount(2);
        View[] reported = {null};
        boxes.setOnChildViewClickLisener(v -> reported[0] = v);
        boxes.setData(new String[]{"工商服务", "代理记账", "法务咨询"}, 0);
        List<CheckBox> list = boxes.getCheckBoxStateList();
        // Three labels in two columns give four boxes; the extra box that fills the last row is
        // INVISIBLE.
        assertEquals(4, list.size());
        assertEquals(View.INVISIBLE, list.get(3).getVisibility());
        // The second setData argument preselects that index.
        assertEquals("[0]", boxes.getCheckdInfo().toString());
        assertEquals(activity.getResources().getColor(R.color.themeColor), list.get(0).getCurrentTextColor());
        list.get(2).performClick();
        assertEquals("[2]", boxes.getCheckdInfo().toString());
        // A checked box uses themeColor and an unchecked one gray_font; clicking index 2 unchecks
        // index 0 in single-select mode.
        assertEquals(activity.getResources().getColor(R.color.gray_font), list.get(0).getCurrentTextColor());
        // The checked box gets the "√ " prefix, and the click listener receives that same
        // CheckBox.
        assertEquals("√ 法务咨询", text(list.get(2)));
        assertSame(list.get(2), reported[0]);
        boxes.setData(new String[]{"财税", "知识产权"}, 1); // a second setData replaces the boxes
        // One child remains, so the old rows were removed; the box list and the checked index are
        // rebuilt from the new data.
        assertEquals(1, boxes.getChildCount());
        assertEquals(2, boxes.getCheckBoxStateList().size());
        assertEquals("[1]", boxes.getCheckdInfo().toString());

        // MyListView measures all its rows, not one
        MyListView rows = new MyListView(activity);
        rows.setAdapter(new ArrayAdapter<>(activity, android.R.layout.simple_list_item_1, new String[]{"1", "2", "3", "4", "5"}));
        int width = View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY);
        int free = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        rows.measure(width, free);
        View row = rows.getAdapter().getView(0, null, rows);
        row.measure(width, free);
        // Given an UNSPECIFIED height, a plain ListView measures roughly one row; at least five
        // row heights shows that every row was counted.
        assertTrue(rows.getMeasuredHeight() >= 5 * row.getMeasuredHeight());
    }

    private static String text(TextView view) {
        return view.getText().toString();
    }

    private static MotionEvent touch(float y) {
        long now = SystemClock.uptimeMillis();
        // A down event at x 10 and the given y, with down time and event time both now.
        return MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, y, 0);
    }

}
