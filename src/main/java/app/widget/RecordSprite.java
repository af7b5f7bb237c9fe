/*
 * Shows a player's record in state 1: fixed headings, four summary figures, and one line per past
 * record with a formatted date and four score columns. setRecord turns a ScoreData into these
 * strings before drawing, reusing a single Date and formatter for every timestamp.
 */
package app.widget;

import android.graphics.Canvas;

import com.game.core.GameBean;

import app.base.CanvasRenderer;
import app.constants.GameLayout;
import app.game.scene.ScoreData;
import app.game.scene.ScoreRecord;

import java.text.SimpleDateFormat;
import java.util.Date;

public class RecordSprite extends CanvasRenderer {
	
	public String wins, total, plays, average;
	
	public SimpleDateFormat dateFormat;
	
	public Date date;
	
	public String []dates;
	
	public String [][]records;
	

	public RecordSprite(GameBean bean) {
		super(bean);
		// The pattern gives month-day and hour:minute, formatted in the default time zone and
		// locale.
		dateFormat = new SimpleDateFormat("MM-dd HH:mm");
		date = new Date();
	}

	public void draw(Canvas canvas) {
		if (state != 1)
			return;
		// Each cardSlots row holds a paint index followed by x and y offsets.
		for (int i = 0;i < GameLayout.standingTexts.length;i++)
			drawText(canvas, GameLayout.standingTexts[i], offsetX+GameLayout.cardSlotsTop[i][1],
					offsetY+GameLayout.cardSlotsTop[i][2], getPaint(GameLayout.cardSlotsTop[i][0]));
		drawText(canvas, plays, offsetX+GameLayout.cardSlotsMid[0][1], offsetY+GameLayout.cardSlotsMid[0][2], getPaint(GameLayout.cardSlotsMid[0][0]));
		drawText(canvas, wins, offsetX+GameLayout.cardSlotsMid[1][1], offsetY+GameLayout.cardSlotsMid[1][2], getPaint(GameLayout.cardSlotsMid[1][0]));
		drawText(canvas, total, offsetX+GameLayout.cardSlotsMid[2][1], offsetY+GameLayout.cardSlotsMid[2][2], getPaint(GameLayout.cardSlotsMid[2][0]));
		drawText(canvas, average, offsetX+GameLayout.cardSlotsMid[3][1], offsetY+GameLayout.cardSlotsMid[3][2], getPaint(GameLayout.cardSlotsMid[3][0]));
		// Rows are spaced 50 units apart; dates and records match in length because setRecord
		// sizes both from the same list.
		for (int i = 0;i < dates.length;i++) {
			drawText(canvas, dates[i], offsetX+GameLayout.cardSlotsBottom[0][1], offsetY+GameLayout.cardSlotsBottom[0][2]+50*i, getPaint(GameLayout.cardSlotsBottom[0][0]));
			drawText(canvas, records[i][0], offsetX+GameLayout.cardSlotsBottom[1][1], offsetY+GameLayout.cardSlotsBottom[1][2]+50*i, getPaint(GameLayout.cardSlotsBottom[1][0]));
			drawText(canvas, records[i][1], offsetX+GameLayout.cardSlotsBottom[2][1], offsetY+GameLayout.cardSlotsBottom[2][2]+50*i, getPaint(GameLayout.cardSlotsBottom[2][0]));
			drawText(canvas, records[i][2], offsetX+GameLayout.cardSlotsBottom[3][1], offsetY+GameLayout.cardSlotsBottom[3][2]+50*i, getPaint(GameLayout.cardSlotsBottom[3][0]));
			drawText(canvas, records[i][3], offsetX+GameLayout.cardSlotsBottom[4][1], offsetY+GameLayout.cardSlotsBottom[4][2]+50*i, getPaint(GameLayout.cardSlotsBottom[4][0]));
		}
	}
	
	public void setRecord(ScoreData data) {
		wins = ""+data.wins;
		plays = ""+data.rounds;
		total = ""+data.total;
		// Guards against zero plays; otherwise the quotient of total and plays is shown.
		average = data.rounds != 0 ? ""+data.total/data.rounds : "0";
		dates = new String[data.records.size()];
		// Four columns per record, so scores may hold at most four values; shorter arrays leave
		// null entries.
		records = new String[data.records.size()][4];
		for (int i = 0;i < data.records.size();i++) {
			ScoreRecord record = data.records.get(i);
			// The shared Date is reset for each record before formatting, so no Date is allocated
			// per row.
			date.setTime(record.timestamp);
			dates[i] = dateFormat.format(date);
			for (int j = 0;j < record.scores.length;j++) {
				records[i][j] = ""+record.scores[j];
			}
		}
	}

}
