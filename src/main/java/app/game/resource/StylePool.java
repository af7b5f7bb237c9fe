package app.game.resource;

import android.graphics.Paint;

import app.base.ColorPaint;

/**
 * The paints the sprites ask for by index. They are made on the first call, once the view's size
 * has set the scale that their text sizes need.
 */
public class StylePool {

    public ColorPaint[] paints;

    public ColorPaint getPaint(int index) {
        if (paints == null) {
            paints = new ColorPaint[33];
            // dialogs: box, text
            paints[3] = centred(new ColorPaint(240, 250, 250, 245));
            paints[4] = centred(new ColorPaint(255, 30, 30, 30, 34));
            paints[5] = centred(new ColorPaint(240, 255, 236, 179));
            paints[6] = centred(new ColorPaint(255, 30, 30, 30, 34));
            paints[7] = new ColorPaint(150, 0, 0, 0);
            // counters: open cards, face-down cards (outlined)
            paints[8] = centred(new ColorPaint(255, 20, 40, 80, 48));
            paints[9] = stroke(centred(new ColorPaint(255, 0, 0, 0, 48)));
            paints[10] = centred(new ColorPaint(255, 255, 255, 255, 48));
            // tally: names, totals (outlined)
            paints[11] = new ColorPaint(255, 30, 30, 30, 28);
            paints[12] = stroke(new ColorPaint(255, 255, 255, 255, 40));
            paints[13] = new ColorPaint(255, 150, 20, 20, 40);
            // seats: box, label, box on turn
            paints[14] = new ColorPaint(255, 240, 240, 240);
            paints[15] = centred(new ColorPaint(255, 30, 30, 30, 30));
            paints[16] = new ColorPaint(255, 255, 212, 59);
            // record: headings, figures, rows
            paints[17] = new ColorPaint(255, 200, 210, 230, 28);
            paints[18] = new ColorPaint(255, 255, 212, 59, 36);
            paints[19] = new ColorPaint(255, 255, 255, 255, 26);
            // plain text, right-aligned (the version)
            paints[20] = new ColorPaint(255, 255, 255, 255, 26);
            paints[20].setTextAlign(Paint.Align.RIGHT);
            // the fade
            paints[24] = new ColorPaint(255, 0, 0, 0);
            // the waiting dots
            int[] dots = {0xffe03131, 0xfff08c00, 0xfffab005, 0xff37b24d, 0xff1098ad, 0xff1c7ed6, 0xff7048e8, 0xffd6336c};
            for (int i = 0; i < dots.length; i++) {
                paints[25 + i] = new ColorPaint(dots[i]);
            }
        }
        return paints[index];
    }

    public static ColorPaint centred(ColorPaint paint) {
        paint.alignMode = 1;
        paint.setTextAlign(Paint.Align.CENTER);
        return paint;
    }

    public static ColorPaint stroke(ColorPaint paint) {
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(6);
        return paint;
    }
}
