/*
 * A vertically scrolling view that packs text items into rows from left to right until the next
 * item won't fit. setAdapter clears the rows and calls layoutItems. layoutItems measures each
 * item's text plus its horizontal padding and 4dp, fills the current row, and closes it when it is
 * full or at the last item. closeRow splits the row's unused width among its children and hands
 * each share, with the last-row flag, to a global layout listener registered on that child.
 */
package com.jalbemex.alive.tools;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.jalbemex.alive.R;

public class StaggeredTextGridView extends ScrollView {

    private final Context context;
    /**
     * Sole child of the ScrollView; each row is added to it as a horizontal LinearLayout.
     */
    private LinearLayout rowContainer;
    private LinearLayout currentRow;
    float density;
    private BaseAdapter adapter;

    private int contentWidth;
    /**
     * Sum of the measured widths in currentRow; reset to 0 whenever a row is closed.
     */
    private int rowUsedWidth;

    public StaggeredTextGridView(Context context) {
        super(context);
        this.context = context;
        buildLayout();
    }

    @SuppressLint("NewApi")
    public StaggeredTextGridView(Context context, AttributeSet attrs, int defStyle, int defStyleRes) {
        super(context, attrs, defStyle, defStyleRes);
        this.context = context;
        buildLayout();
    }

    @SuppressLint("NewApi")
    public StaggeredTextGridView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        buildLayout();
    }

    public StaggeredTextGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        buildLayout();
    }

    private void buildLayout() {
        density = getResources().getDisplayMetrics().density;
        rowContainer = new LinearLayout(context);
        rowContainer.setOrientation(LinearLayout.VERTICAL);
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        rowContainer.setLayoutParams(layoutParams);
        addView(rowContainer);
    }

    public void setAdapter(BaseAdapter adapter) {
        this.adapter = adapter;
        rowContainer.removeAllViews();
        layoutItems();
    }

    private void layoutItems() {

        // getWidth() is 0 before this view is laid out, so contentWidth is then at most 0 and each
        // item after the first starts its own row.
        contentWidth = getWidth() - getPaddingLeft() - getPaddingRight();
        // With no items the loop is skipped and the container stays empty.
        for (int i = 0; i < adapter.getCount(); i++) {
            // The adapter must return TextViews and its items must be Strings, or the casts throw
            // ClassCastException.
            TextView child = (TextView) adapter.getView(i, null, this);
            int childWidthGap = Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP ?
                    child.getPaddingEnd() + child.getPaddingStart() :
                    child.getPaddingLeft() + child.getPaddingRight();
            String text = (String) adapter.getItem(i);
            float textWidth = child.getPaint().measureText(text);
            // The 4dp is added on top of the text and padding, and the cast drops the fraction.
            int childWidth = (int) (textWidth + (float) childWidthGap + (4 * density));

            if (i == 0) {
                currentRow = newRow();
                addToRow(child, childWidth);
                // a lone item is also the last row
                if (adapter.getCount() == 1) {
                    closeRow(true);
                    rowContainer.addView(currentRow);
                }
            } else {
                // With contentWidth 300 and widths 120, 100 and 150, the first two share a row
                // (220). Adding 150 would make 370, so that row is closed and 150 starts the next
                // one.
                if (rowUsedWidth + childWidth <= contentWidth) {
                    addToRow(child, childWidth);
                } else {
                    closeRow(false);
                    rowContainer.addView(currentRow);
                    currentRow = newRow();
                    addToRow(child, childWidth);
                }
                // The last item closes and adds whichever row it ended in, with last set to true.
                if (i == adapter.getCount() - 1) {
                    closeRow(true);
                    rowContainer.addView(currentRow);
                }
            }
        }
    }

    private void closeRow(boolean last) {
        // A row is closed only after addToRow, so it has at least one child and the divisions are
        // safe. In the example above the first row's 80 is split into 40 each; a remainder of 81
        // would give 40 and 41, with the last child taking the leftover. A lone child wider than
        // the row makes remainder negative, and its share is then negative too.
        int remainder = contentWidth - rowUsedWidth;
        int subExtraWidth = remainder / currentRow.getChildCount();
        int subExtraWidthRemainder = remainder % currentRow.getChildCount();
        for (int i = 0; i < currentRow.getChildCount(); i++) {
            int subSubExtra = 0;
            if (subExtraWidthRemainder > 0 && i == currentRow.getChildCount() - 1) {
                subSubExtra += subExtraWidthRemainder;
            }
            scheduleWidthAnimation(currentRow.getChildAt(i), subExtraWidth + subSubExtra, last);
        }
        // Without this reset, the next row's fit test would also count the closed row's width.
        rowUsedWidth = 0;
    }

    private void scheduleWidthAnimation(View child, int localExtraWidth, boolean last) {
        child.getViewTreeObserver().addOnGlobalLayoutListener(new StaggeredLayoutListener(this, child, last, localExtraWidth));
    }

    private void addToRow(View child, int w) {
        currentRow.addView(child);
        addRowWeight(w);
    }

    private void addRowWeight(int w) {
        LinearLayout.LayoutParams lparams = ((LinearLayout.LayoutParams) currentRow.getLayoutParams());
        rowUsedWidth += w;
        // The row's weight tracks its child count after each add. The cast holds because newRow
        // gives every row LinearLayout.LayoutParams.
        lparams.weight = currentRow.getChildCount();
        currentRow.setLayoutParams(lparams);
    }

    @SuppressLint("InflateParams")
    private LinearLayout newRow() {
        // Inflated without a parent, so the layout params are set here by hand.
        LinearLayout row = (LinearLayout) LayoutInflater.from(getContext()).inflate(R.layout.row_item_spanneble, null);
        row.setLayoutParams(new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        row.setOrientation(LinearLayout.HORIZONTAL);
        return row;
    }
}
