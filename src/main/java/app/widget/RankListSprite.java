/*
 * Draws a ranking panel in state 1: a background image, one level image per hand offset, a
 * blinking marker on flagged rows, names, values drawn twice with two paints, and a row of scaled
 * state icons for each slot row. setData must run before draw, because it fills every array that
 * draw reads. toggleBlink moves the marker by switching cursor between 0 and labelBounds[3].
 */
package app.widget;

import android.graphics.Canvas;

import com.game.core.GameBean;

import app.base.CanvasRenderer;
import app.constants.GameLayout;
import app.constants.ScaleFactors;
import app.game.scene.Slots;
import common.tools.helper.BitmapDrawer;

public class RankListSprite extends CanvasRenderer {
	
	public String[] values, names;

	public int[] frames;

	public int[][] slots;

	public int[] levels;

	public boolean[] flags;

	public void draw(Canvas canvas) {
		int []offsets = GameLayout.iconLayout;
		if (state != 1)
			return;
		drawImage(canvas, 133, offsetX, offsetY);
		// The loop runs over handOffsets, so levels needs at least as many entries.
		for (int i = 0;i < GameLayout.handOffsets.length;i++) {
			drawImage(canvas, levels[i], offsetX+GameLayout.handOffsets[i][0], offsetY+GameLayout.handOffsets[i][1]);
		}
		for (int i = 0;i < flags.length;i++) {
			if (flags[i])
				drawImage(canvas, 126, offsetX+GameLayout.labelBounds[0]+cursor, offsetY+GameLayout.labelBounds[1]+GameLayout.labelBounds[2]*i);
		}
		for (int i = 0;i < names.length;i++) {
			drawText(canvas, names[i], offsetX+GameLayout.nameLayout[0], offsetY+GameLayout.nameLayout[1]+GameLayout.nameLayout[2]*i, getPaint(11));
		}
		for (int i = 0;i < values.length;i++) {
			drawText(canvas, values[i], offsetX+GameLayout.valueLayout[0], offsetY+GameLayout.valueLayout[1]+GameLayout.valueLayout[2]*i, getPaint(12));
			drawText(canvas, values[i], offsetX+GameLayout.valueLayout[0], offsetY+GameLayout.valueLayout[1]+GameLayout.valueLayout[2]*i, getPaint(13));
		}
		for (int i = 0;i < slots.length;i++) {
			// spread the row's icons over the available width, capped per step
			int step = 0;
			if (slots[i].length > 1) {
				// If offsets[5] were 300, four icons would get a step of 100 unless offsets[6] is
				// smaller; a single icon keeps step 0, which avoids dividing by zero.
				step = offsets[5]/(slots[i].length-1);
				if (step > offsets[6])
					step = offsets[6];
			}
			for (int j = 0;j < slots[i].length;j++) {
				// Each slot entry indexes frames, which maps it to an image id for bitmapFor.
				BitmapDrawer.drawScaled(canvas,
						StateIconSprite.bitmapFor(frames[slots[i][j]]), offsetX+offsets[0]+step*j,
						offsetY+offsets[1]+offsets[4]*i, (int)(offsets[2]*ScaleFactors.scaleX),
						(int)(offsets[3]*ScaleFactors.scaleY));
			}
		}
		
	}

	public void setData(Slots data) {
		slots = data.rows;
		values = new String[data.values.length];
		for (int i = 0;i < values.length;i++) {
			values[i] = ""+data.values[i];
		}
		flags = data.flags;
		names = data.labels;
		levels = data.codes;
	}

	
	public RankListSprite(GameBean bean) {
		super(bean);
		if (bean.secondFaces)
			frames = GameLayout.stateCodes;
		else
			frames = GameLayout.cardCodes;
	}

	
	public void toggleBlink() {
		if (state != 1)
			return;
		cursor = cursor == GameLayout.labelBounds[3] ? 0 : GameLayout.labelBounds[3];
	}

}
