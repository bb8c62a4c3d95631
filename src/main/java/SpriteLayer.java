/*
 * Holds AnimatedSprite objects in the order added; update calls getState on each one, and draw
 * paints them in turn, so sprites added later cover earlier ones.
 */
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

final public class SpriteLayer {
    public Vector sprites = new Vector();

    public void add(AnimatedSprite sprite) {
        sprites.addElement(sprite);
    }

    public void update() {
        for (int i = 0; i < sprites.size(); i++) {
            ((AnimatedSprite) sprites.elementAt(i)).getState();
        }
    }

    public void draw(Graphics g) {
        for (int i = 0; i < sprites.size(); i++) {
            ((AnimatedSprite) sprites.elementAt(i)).draw(g);
        }
    }
}
