package com.android.tools.pdfconverter212.adapter;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.BaseAdapter;
import android.widget.ListView;

import com.android.tools.pdfconverter212.db.entity.FileModel;

import java.util.ArrayList;
import java.util.Collections;

/**
 * A list whose rows are reordered by dragging: a long press picks a row up, and while the finger
 * moves over another row the two swap places in the list given to setCheeseList, which must be
 * the list the adapter shows. Lifting the finger ends the drag.
 */
public class DynamicListView extends ListView {
    private ArrayList<FileModel> cheeseList;

    /**
     * Position of the row being dragged, or INVALID_POSITION when there is no drag.
     */
    private int dragPosition = INVALID_POSITION;

    public DynamicListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnItemLongClickListener((parent, view, position, id) -> {
            dragPosition = position;
            return true;
        });
    }

    public void setCheeseList(ArrayList<FileModel> cheeseList) {
        this.cheeseList = cheeseList;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (dragPosition == INVALID_POSITION || cheeseList == null) {
            return super.onTouchEvent(event);
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                int position = pointToPosition((int) event.getX(), (int) event.getY());
                if (position != INVALID_POSITION && position != dragPosition) {
                    Collections.swap(cheeseList, dragPosition, position);
                    dragPosition = position;
                    ((BaseAdapter) getAdapter()).notifyDataSetChanged();
                }
                // The list does not scroll while a row is dragged
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                dragPosition = INVALID_POSITION;
                break;
        }
        return super.onTouchEvent(event);
    }
}
