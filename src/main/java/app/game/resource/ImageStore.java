/*
 * Loads numbered PNG images from the app's assets on first request and keeps each in a sparse
 * array, so later requests for the same number return the same drawable.
 */
package app.game.resource;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.util.SparseArray;

import java.io.IOException;
import java.io.InputStream;

/**
 * The images by number, each read once from assets/img/N.png. Its size in pixels is its size in
 * layout units.
 */
public class ImageStore {

    public Context context;
    public SparseArray<BitmapDrawable> drawables = new SparseArray<>();

    public ImageStore(Context context) {
        this.context = context;
    }

    public BitmapDrawable getDrawable(int id) {
        BitmapDrawable drawable = drawables.get(id);
        if (drawable == null) {
            // A number with no such asset surfaces as IllegalArgumentException rather than
            // IOException, so callers need no checked handling.
            try (InputStream in = context.getAssets().open("img/" + id + ".png")) {
                Bitmap bitmap = BitmapFactory.decodeStream(in);
                drawable = new BitmapDrawable(context.getResources(), bitmap);
                // Giving the drawable the bitmap's own density stops it from rescaling for the
                // screen, which keeps one image pixel equal to one layout unit.
                drawable.setTargetDensity(bitmap.getDensity());
            } catch (IOException e) {
                throw new IllegalArgumentException("no image " + id, e);
            }
            // Only a successful load is cached; a number that failed is tried again on the next
            // call.
            drawables.put(id, drawable);
        }
        return drawable;
    }
}
