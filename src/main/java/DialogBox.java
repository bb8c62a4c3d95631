import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

final public class DialogBox {
    public int result;
    public int x, y, width, height, direction, step, offset;
    public boolean active;

    // direction 0 closes two panels over the screen, 1 opens them; they move step pixels a tick.
    // A transition that runs is not started again.
    public void show(int x, int y, int width, int height, int result, int direction, int style, int step) {
        if (active) {
            return;
        }
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
        this.result = result;
        this.direction = direction;
        this.step = step;
        offset = 0;
        active = true;
    }

    // moves the transition on; 1 on the tick it ends, else 0
    public int getState() {
        if (!active) {
            return 0;
        }
        offset += step;
        if (offset < height / 2) {
            return 0;
        }
        offset = height / 2;
        active = false;
        return 1;
    }

    public void draw(Graphics g, Image[] edges, int edgeHeight, int style, int red, int green, int blue) {
        if (!active) {
            return;
        }
        int covered = direction == 0 ? offset : height / 2 - offset;
        g.setClip(x, y, width, height);
        g.setColor(red, green, blue);
        g.fillRect(x, y, width, covered);
        g.fillRect(x, y + height - covered, width, covered);
        if (edges != null) {
            g.drawImage(edges[1], x, y + covered, Graphics.TOP | Graphics.LEFT);
            g.drawImage(edges[0], x, y + height - covered, Graphics.BOTTOM | Graphics.LEFT);
        }
    }
}
