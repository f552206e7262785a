/*
 * Reveals a row of tappable buttons behind a RecyclerView item swiped left. While the item is
 * being swiped, onChildDraw asks the subclass's initButtons for that row's buttons once per
 * position, caches them and paints them in the space the item leaves. onSwiped then marks the row
 * as selected and makes its cached list the tappable buttons. A touch listener on the RecyclerView
 * sends touches inside the selected row to a GestureDetector, whose single taps go to the buttons'
 * hit tests. A touch above or below the row queues it for a redraw, which closes it.
 * attachToRecyclerView must be called first, since these steps use the stored RecyclerView.
 */
package app.support;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.RectF;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Queue;

public abstract class SwipeButtonHelper extends ItemTouchHelper.SimpleCallback {

    /**
     * Adapter position of the open row. Any negative value means no row is open, and the touch
     * listener then ignores events.
     */
    public int selectedPosition = -1;
    public List<SwipeButton> buttons = new ArrayList<>();
    public GestureDetector gestureDetector;
    public RecyclerView recyclerView;

    /**
     * Button lists per adapter position, filled while drawing. onSwiped clears the map, so other
     * rows build their buttons again through initButtons.
     */
    public Map<Integer, List<SwipeButton>> buttonCache;

    public GestureDetector.SimpleOnGestureListener gestureListener = new GestureDetector.SimpleOnGestureListener() {
        @Override
        public boolean onSingleTapConfirmed(MotionEvent event) {
            // Stops at the first button whose last drawn rectangle holds the tap. The tap is
            // consumed even when no button is hit.
            for (SwipeButton button : buttons) {
                if(button.onTap(event.getX(), event.getY())) break;
            }
            return true;
        }
    };

    public View.OnTouchListener touchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            if (selectedPosition < 0) return false;
            // Raw coordinates are used because they are compared with the row's global visible
            // rectangle below.
            Point p = new Point((int) event.getRawX(), (int) event.getRawY());
            RecyclerView.ViewHolder viewHolder = recyclerView.findViewHolderForAdapterPosition(selectedPosition);
            // A selected row scrolled out of view has no holder, and the touch passes through
            // untouched.
            if (viewHolder == null) return false;
            View selectedItem = viewHolder.itemView;
            Rect rect = new Rect();
            selectedItem.getGlobalVisibleRect(rect);
            if (event.getAction() == MotionEvent.ACTION_DOWN ||
                    event.getAction() == MotionEvent.ACTION_UP ||
                    event.getAction() == MotionEvent.ACTION_MOVE) {
                // Only the vertical band is checked. A touch inside the row's height goes to the
                // gesture detector; one above or below queues the row, clears the selection and
                // redraws it closed.
                if (rect.top < p.y && rect.bottom > p.y)
                    gestureDetector.onTouchEvent(event);
                else {
                    recoverQueue.add(selectedPosition);
                    selectedPosition = -1;
                    recoverQueuedButtons();
                }
            }
            // Always returns false, so the RecyclerView and the ItemTouchHelper still handle every
            // event.
            return false;
        }
    };

    /**
     * Positions waiting for notifyItemChanged, which rebinds each row and draws it back at rest.
     */
    public Queue<Integer> recoverQueue;

    public SwipeButtonHelper(Context context) {
        // no drag directions, swipe to the left only
        super(0, 4);
        gestureDetector = new GestureDetector(context, gestureListener);
        buttonCache = new HashMap<>();
        // add refuses a position already queued, so each row is redrawn once per drain.
        recoverQueue = new LinkedList<Integer>() {
            @Override
            public boolean add(Integer integer) {
                if (contains(integer)) return false;
                return super.add(integer);
            }
        };
    }

    public void attachToRecyclerView(RecyclerView recyclerView) {
        this.recyclerView = recyclerView;
        this.recyclerView.setOnTouchListener(touchListener);
        new ItemTouchHelper(this).attachToRecyclerView(this.recyclerView);
    }

    public final void drawButtons(Canvas canvas, View itemView, List<SwipeButton> list, int pos, float dX) {
        float right = itemView.getRight();
        // Splits the swipe distance evenly among the buttons. For example, dX -300 with 3 buttons
        // gives widths of 100, and the first button in the list sits against the item's right
        // edge.
        dX = -dX / list.size();
        for (SwipeButton button : list) {
            float left = right - dX;
            button.draw(canvas, new RectF(left, itemView.getTop(), right, itemView.getBottom()), pos);
            right = left;
        }
    }

    /**
     * Empties the queue, asking the adapter to rebind each queued row.
     */
    public final synchronized void recoverQueuedButtons() {
        while (!recoverQueue.isEmpty()) {
            int pos = recoverQueue.poll();
            // Skips the -1 queued when onSwiped ran with no row open.
            if(pos > -1){
                recyclerView.getAdapter().notifyItemChanged(pos);
            }
        }
    }

    @Override
    public float getSwipeEscapeVelocity(float defaultValue) {
        // Scales the ItemTouchHelper default escape velocity down to a tenth.
        return defaultValue * 0.1f;
    }

    @Override
    public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder current, RecyclerView.ViewHolder target) {
        // Returns false because items are never reordered by dragging.
        return false;
    }

    @Override
    public float getSwipeVelocityThreshold(float defaultValue) {
        return defaultValue * 5;
    }

    /**
     * Returned by getSwipeThreshold. It starts at 0.5 and is reset in onSwiped from the button
     * count.
     */
    public float swipeFraction = 0.5f;

    @Override
    public void onSwiped(RecyclerView.ViewHolder viewHolder, int actionState) {
        int pos = viewHolder.getAdapterPosition();
        // The row open before is queued for closing only when a different row is swiped.
        if (selectedPosition != pos)
            recoverQueue.add(selectedPosition);
        selectedPosition = pos;
        if (buttonCache.containsKey(selectedPosition))
            buttons = buttonCache.get(selectedPosition);
        else
            buttons.clear();
        // Clearing the cache after taking the selected list means the next swipe on any row calls
        // initButtons again.
        buttonCache.clear();
        // Example: 2 buttons give 2 * 0.5 * 200 = 200, and no buttons give 0.
        swipeFraction = (float) (buttons.size() * 0.5f * 200);
        recoverQueuedButtons();
    }

    @Override
    public float getSwipeThreshold(RecyclerView.ViewHolder viewHolder) {
        return swipeFraction;
    }

    @Override
    public void onChildDraw(Canvas c, RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder,
                            float dX, float dY, int actionState, boolean isCurrentlyActive) {
        int pos = viewHolder.getAdapterPosition();
        View itemView = viewHolder.itemView;
        // An item with no adapter position stores that negative position as the selection, so
        // touches are ignored. super is skipped, so nothing is drawn or moved.
        if (pos < 0) {
            selectedPosition = pos;
            return;
        }
        // swiping
        if (actionState == 1) {
            if (dX < 0) {
                List<SwipeButton> list = new ArrayList<>();
                if (!buttonCache.containsKey(pos)) {
                    initButtons(viewHolder, list);
                    buttonCache.put(pos, list);
                } else {
                    list = buttonCache.get(pos);
                }
                // Rescales the offset so that a full-width swipe would uncover 200 px per button.
                // For example, width 1000, 3 buttons and dX -500 give 3 * -500 * 200 / 1000 =
                // -300, which is 100 px per button.
                dX = (float) (list.size() * dX * 200) / (float) itemView.getWidth();
                drawButtons(c, itemView, list, pos, dX);
            }
        }
        // super moves the item by the rescaled dX, so the item's edge lines up with the buttons
        // just drawn.
        super.onChildDraw(c, recyclerView, viewHolder, dX, dY, actionState, isCurrentlyActive);
    }

    /**
     * Fills the given list with this row's buttons; the first one added is drawn rightmost.
     */
    public abstract void initButtons(RecyclerView.ViewHolder viewHolder, List<SwipeButton> buttons);

    public static class SwipeButton {
        public int backgroundColor;
        public String title;
        public RectF rect;
        public int position;
        public ButtonClickListener listener;

        public SwipeButton(String title, int position, int backgroundColor, ButtonClickListener listener) {
            this.title = title;
            this.backgroundColor = backgroundColor;
            this.listener = listener;
        }

        /**
         * rect stays null until the button is drawn. The position passed on is the adapter
         * position from the last draw.
         */
        public boolean onTap(float x, float y) {
            if (rect != null && rect.contains(x, y)) {
                listener.onButtonClick(position);
                return true;
            }
            return false;
        }

        public void draw(Canvas canvas, RectF bound, int position) {
            Paint paint = new Paint();
            paint.setColor(backgroundColor);
            canvas.drawRect(bound, paint);
            paint.setColor(Color.WHITE);
            // 12 times the system density, so the text is 12 dp tall in pixels whatever the
            // screen.
            paint.setTextSize(12 * Resources.getSystem().getDisplayMetrics().density);
            Rect textBound = new Rect();
            float height = bound.height();
            float width = bound.width();
            paint.setTextAlign(Paint.Align.LEFT);
            paint.getTextBounds(title, 0, title.length(), textBound);
            // getTextBounds measures from the baseline origin, so its left and bottom offsets are
            // subtracted to center the text. For example, width 100, text width 40 and left 2 give
            // textX = 50 - 20 - 2 = 28.
            float textX = (width / 2) - (textBound.width() / 2f) - textBound.left;
            float textY = (height / 2) + (textBound.height() / 2f) - textBound.bottom;
            canvas.drawText(title, bound.left + textX, bound.top + textY, paint);
            // Keeps the drawn area and row position for the next onTap.
            rect = bound;
            this.position = position;
        }
    }

    public interface ButtonClickListener {
        void onButtonClick(int position);
    }
}
