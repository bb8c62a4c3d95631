import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class AnimatedSprite {
    public int x, y;
    public int firstFrame, lastFrame, frameTicks, frame, ticks;
    public Image[] frames;

    public AnimatedSprite() { }

    // of the twelve values the game passes, the frames it runs through, the ticks a frame is
    // shown and the place on the screen are used
    public AnimatedSprite(int firstFrame, int lastFrame, int frameTicks, int effect, int x, int y,
            int speedX, int speedY, int layer, int areaWidth, int areaHeight, int flags) {
        this.firstFrame = firstFrame;
        this.lastFrame = lastFrame;
        this.frameTicks = frameTicks;
        this.x = x;
        this.y = y;
        frame = firstFrame;
    }

    public void setFrames(Image[] images) {
        frames = images;
    }

    public void advance() {
        if (++ticks >= frameTicks) {
            ticks = 0;
            frame = frame < lastFrame ? frame + 1 : firstFrame;
        }
    }

    public int getState() {
        return 0;
    }

    public void draw(Graphics g) {
        if (frames != null) {
            g.drawImage(frames[frame], x, y, Graphics.TOP | Graphics.LEFT);
        }
    }
}
