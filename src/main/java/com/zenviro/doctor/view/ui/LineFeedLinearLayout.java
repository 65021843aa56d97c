/*
 * Lays out child views in wrapped rows inside a vertical LinearLayout. Views given to addView are
 * kept in a list, newest first, and are not attached directly. Every add, removal or clear
 * rebuilds all rows from that list. Each row is a horizontal LinearLayout, and a view starts a new
 * row when it would push the current row past a limit taken from the screen width minus a small
 * margin.
 */
package com.zenviro.doctor.view.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;

import java.util.LinkedList;

/**
 * 自动换行layout
 */
public class LineFeedLinearLayout extends LinearLayout {
    /**
     * Holds every tag view, newest first; the rows on screen only mirror this list and are rebuilt
     * from it.
     */
    private LinkedList<View> container = new LinkedList<>();
    private int mWidth = 0;// 每行的最大宽度

    private static final int MARGIN_DIMEN = 2;// margin to the device

    public LineFeedLinearLayout(Context context) {
        super(context);
        init(context);
    }

    public LineFeedLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        setOrientation(VERTICAL);
        // Row limit example: a 1080 px wide screen at density 3 loses 6 px for the 2 dp margin, so
        // mWidth is 1074.
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        // 获取屏幕尺寸
        mWidth = wm.getDefaultDisplay().getWidth() - dipToPixels(getContext(), MARGIN_DIMEN);
    }

    @Override
    public void addView(View child) {
        // Index 0 puts the newest view at the start of the first row.
        container.add(0, child);
        refreshLayout();
    }

    public void refreshLayout() {
        // 清空当前的试图集合
        for (int i = 0; i < getChildCount(); i++) {
            // Each row's views are detached first because a view can have only one parent, and the
            // same views are added again to fresh rows below.
            LinearLayout layout = (LinearLayout) getChildAt(i);
            layout.removeAllViews();
        }
        removeAllViews();
        LinearLayout currentLayout = null;
        // An UNSPECIFIED spec lets each view report its natural width.
        int width = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        int height = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);

        int containerSize = container.size();

        for (int i = 0; i < containerSize; i++) {
            if (i == 0) {
                currentLayout = new LinearLayout(getContext());
                LinearLayout.LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
                currentLayout.setLayoutParams(params);
                currentLayout.setOrientation(LinearLayout.HORIZONTAL);
                currentLayout.addView(container.get(i));
                super.addView(currentLayout);
            } else {
                container.get(i).measure(width, height);
                // Wrap test: with mWidth 1074, a row already 1000 px wide and a 100 px view give
                // 1100 > 1074, so the view opens a new row of width mWidth.
                if ((getLinearLayoutWidth(currentLayout) + container.get(i).getMeasuredWidth()) > mWidth) {
                    currentLayout = new LinearLayout(getContext());
                    LinearLayout.LayoutParams params = new LayoutParams(mWidth, LayoutParams.WRAP_CONTENT);
                    currentLayout.setLayoutParams(params);
                    currentLayout.setOrientation(LinearLayout.HORIZONTAL);
                    currentLayout.addView(container.get(i));
                    super.addView(currentLayout);
                } else {
                    currentLayout.addView(container.get(i));
                }
            }
        }
    }

    public void removeView(String tag) {
        int size = this.container.size();
        for (int i = 0; i < size; i++) {
            // Stops at the first match, so with duplicate tags only the most recently added of
            // them is removed; no match leaves the layout unchanged.
            if (((String) this.container.get(i).getTag()).equals(tag)) {
                deleteFromContainer(i);
                break;
            }
        }
    }

    /**
     * 删除某项标签
     */
    private void deleteFromContainer(int i) {
        // An out-of-range index is ignored and no rebuild happens.
        if ((i >= 0) && (i < this.container.size())) {
            this.container.remove(i);
            refreshLayout();
        }
    }

    /**
     * 清空所有标签
     */
    public void clearAllViews() {
        this.container.clear();
        refreshLayout();
    }

    /***
     * dip to px
     *
     * @return px
     */
    private int dipToPixels(Context context, float dipValue) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        // Adding 0.5 before truncation rounds to the nearest pixel: 2 dp at density 1.5 gives 3.5,
        // which becomes 3.
        return (int) (dipValue * metrics.density + 0.5f);
    }

    private int getLinearLayoutWidth(LinearLayout linearLayout) {
        linearLayout.measure(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        return linearLayout.getMeasuredWidth();
    }
}
