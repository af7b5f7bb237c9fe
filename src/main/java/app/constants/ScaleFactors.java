package app.constants;

/**
 * Set by GameBean's view from its size: layout units (1280 x 752) times scaleX and scaleY give
 * pixels.
 */
public class ScaleFactors {
    public static float scaleX = 1;
    public static float scaleY = 1;
    public static int screenWidth = 1280;
    public static int screenHeight = 752;
    public static float cornerRadius = 16;
}
