/*
 * Draws a vertical list of items from a SparseArray in clipped, fixed-height rows, and turns touch
 * events into scrolling and selection. layout must run first, because it sets the geometry, the
 * paints, the empty item map and the clip bounds; updateMaxScroll should follow whenever items
 * change. During a drag the live scroll is scrollOffset plus the finger travel, clamped by
 * currentScroll. A release commits that scroll and returns the pressed item, unless the drag
 * cancelled it.
 */
package app.widget;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.Log;
import android.util.SparseArray;
import android.view.MotionEvent;

import com.game.core.GameBean;

import app.base.CanvasRenderer;
import app.base.ColorPaint;
import app.model.ListItem;

public class ScrollListSprite extends CanvasRenderer {
	
	public SparseArray<ListItem> items;
	
	public int touchStart, lastTouch, scrollOffset;
	
	public int itemHeight, selectedIndex = -1;
	
	public int maxScroll;
	
	public int viewWidth, viewHeight;
	
	public ScrollListSprite(GameBean bean) {
		super(bean);
	}
	
	public int centerX, centerY;
	
	public int halfWidth, halfHeight;
	
	public ColorPaint strokePaint, backgroundPaint, titlePaint;

	public ColorPaint selectedPaint, markerPaint;

	public void layout(int []rect, int h) {
		offsetX = rect[0];
		offsetY = rect[1];
		viewWidth = rect[2];
		viewHeight = rect[3];
		itemHeight = h;
		halfWidth = viewWidth/2;
		halfHeight = viewHeight/2;
		centerX = offsetX + halfWidth;
		centerY = offsetY + halfHeight;
		backgroundPaint = new ColorPaint(255, 255, 255, 255);
		backgroundPaint.alignMode = 1;
		selectedPaint = new ColorPaint(255, 0, 0, 0, 0);
		selectedPaint.alignMode = 1;
		markerPaint = new ColorPaint(255, 0, 0, 0, 0);
		markerPaint.alignMode = 1;
		items = new SparseArray<ListItem>();
		setClipBounds(new int[] { 0, 0, viewWidth, viewHeight });
		titlePaint = new ColorPaint(255, 0, 0, 0, h-30);
		titlePaint.setTextAlign(Paint.Align.CENTER);
		strokePaint = new ColorPaint(255, 0, 0, 0, h-30);
		strokePaint.setTextAlign(Paint.Align.CENTER);
		strokePaint.setARGB(255, 255, 255, 255);
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setStrokeWidth(15);
	}
	
	public void draw(Canvas canvas) {
		if (state != 1)
			return;
		int y;
		// This is drawn before clipping with half sizes 5 larger, so it stays visible as a frame
		// around the clipped area.
		drawRect(canvas, centerX, centerY, halfWidth+5, halfHeight+5, selectedPaint);
		clipRect(canvas, offsetX, offsetY, viewWidth, viewHeight);
		drawRect(canvas, centerX, centerY, halfWidth, halfHeight, backgroundPaint);
		for (int i = 0;i < items.size();i++) {
			ListItem item = items.valueAt(i);
			String name = item.name;
			// Item paints are created on the first draw from item.color and kept on the item.
			if (item.paint == null) {
				item.paint = new ColorPaint(item.color);
				item.paint.alignMode = 1;
			}
			ColorPaint itemPaint = item.paint;
			int x = centerX;
			// Row i is centred here; for example, with itemHeight 60 and scroll 0, row 2 sits at
			// offsetY + 150.
			y = offsetY + itemHeight*i + itemHeight/2 - currentScroll();
			itemPaint.setAlpha(selectedIndex == i ? 125 : 255);
			drawRect(canvas, x, y, halfWidth, itemHeight/2, itemPaint);
			drawText(canvas, name, x, y, strokePaint);
			drawText(canvas, name, x, y, titlePaint);
			drawRect(canvas, x, y+itemHeight/2, halfWidth, 1, markerPaint);
		}
		canvas.restore();
	}

	public ListItem onTouch(int x, int y, int what) {
		int i;
		switch (what) {
		case MotionEvent.ACTION_MOVE:
			// touchStart is 0 when no press began inside the list, so moves without such a press
			// are ignored.
			if (touchStart > 0) {
				// a drag cancels the pending selection
				if (currentScroll() != scrollOffset || Math.abs(touchStart-lastTouch) > itemHeight/2)
					selectedIndex = -1;
				lastTouch = y;
			}
			break;
		case MotionEvent.ACTION_UP:
			if (touchStart > 0) {
				lastTouch = y;
				scrollOffset = currentScroll();
				// Resetting both to 0 removes the finger travel from currentScroll, leaving the
				// committed scrollOffset alone to hold the position.
				touchStart = lastTouch = 0;
			}
			// the release ends the selection, so a later press elsewhere returns nothing
			i = selectedIndex;
			selectedIndex = -1;
			if (i != -1)
				try {
					return items.valueAt(i);
				} catch (ClassCastException e) {
					Log.v("TEST", "PlayerListSprite e:"+e.toString());
					return null;
				}
			break;
		case MotionEvent.ACTION_DOWN:
			if (hitTest(x, y)) {
				touchStart = lastTouch = y;
				// The touch is converted to content coordinates, and the first row whose bottom
				// lies below it is selected. For example, itemHeight 60, offsetY 100, y 230 and
				// scroll 0 give 130, which selects row 2; a touch below the last row selects
				// nothing.
				int actual = y-offsetY+scrollOffset;
				selectedIndex = -1;
				for (i = 0;i < items.size();i++) {
					if (actual < (i+1)*itemHeight) {
						selectedIndex = i;
						break;
					}
				}
			}
			break;
		}
		return null;
	}
	
	public int currentScroll() {
		// Moving the finger up (lastTouch smaller than touchStart) increases the scroll, and the
		// result is clamped to 0..maxScroll.
		int current = (scrollOffset+(touchStart-lastTouch));
		if (current > maxScroll)
			current = maxScroll;
		else if (current < 0) {
			current = 0;
		}
		return current;
	}
	
	public final void updateMaxScroll() {
		int h = itemHeight*items.size();
		// For example, 10 rows of 60 in a 400-high view give maxScroll 200; a list that fits gives
		// 0.
		maxScroll = viewHeight < h ? h - viewHeight: 0;
	}
	
	/**
	 * Returns the key of the first item whose id matches, not its position, or -1 if none matches.
	 */
	public final int indexOfItem(int id) {
		for (int i = 0;i < items.size();i++) {
			if (items.valueAt(i).id == id)
				return items.keyAt(i);
		}
		return -1;
	}


}
