/*
 * Holds one shared highlight bar that glides toward the rectangle last given to drawCursor. Each
 * draw moves x, y, width and height by at most speed pixels and then fills the bar yellow. After
 * reset, the next draw puts the bar on its target at once, so it does not slide in from an old
 * place.
 */
import javax.microedition.lcdui.Graphics;

final public class MenuPainter {
    public static int targetX, targetY, targetWidth, targetHeight, speed;
    public static int barX, barY, barWidth, barHeight;
    public static boolean placed = false;

    public static void drawCursor(int x, int y, int width, int height, int velocity) {
        targetX = x;
        targetY = y;
        targetWidth = width;
        targetHeight = height;
        speed = velocity;
    }

    // the highlight bar glides toward the chosen item
    public static void draw(Graphics g) {
        if (!placed) {
            barX = targetX;
            barY = targetY;
            barWidth = targetWidth;
            barHeight = targetHeight;
            placed = true;
        }
        barX = glide(barX, targetX);
        barY = glide(barY, targetY);
        barWidth = glide(barWidth, targetWidth);
        barHeight = glide(barHeight, targetHeight);
        g.setColor(255, 255, 0);
        g.fillRect(barX, barY, barWidth, barHeight);
    }

    public static void reset() {
        placed = false;
    }

    /**
     * Steps from toward to without passing it: with speed 10, y goes 38, 48, 58, 68, 78, then
     * stops at 86.
     */
    private static int glide(int from, int to) {
        if (from < to) {
            return from + speed < to ? from + speed : to;
        }
        return from - speed > to ? from - speed : to;
    }
}
