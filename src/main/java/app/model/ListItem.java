package app.model;

import app.base.ColorPaint;

/**
 * A player's record at a table, or a table found on the network. color is the player's colour
 * (-1, white, for the AI).
 */
public class ListItem {
    public int id;
    public String name;
    public int color;
    public ColorPaint paint;
}
