/*
 * Hero sprite with two 30x26 frames decoded from the shared palette and the hero data into a
 * static array. loadFrames must run before the constructor, because the constructor hands that
 * array to setFrames. getState advances the animation and always reports state 0.
 */
import java.io.IOException;

import javax.microedition.lcdui.Image;

final public class HeroSprite extends AnimatedSprite {
    public static Image[] heroFrames;

    public HeroSprite() { }

    
    public HeroSprite(int xPosition, int yPosition, int zPosition, int moveVelocity, int effect) {
        super(0,1,5,effect,xPosition,yPosition,0,0,12,zPosition,moveVelocity,0);
        setFrames(heroFrames);
    }

    public static void loadFrames() throws IOException {
        byte[] pal = ImageLoader.loadBytes("/Universal.p");
        byte[] img = ImageLoader.loadBytes("/Hero.d");
        heroFrames = new Image[2];
        for (int i = 0; i < 2; ++i) {
             heroFrames[i] = ImageLoader.loadImage(30,26,256,img,pal,0,0,i,0);
        }
    }

    public int getState(){
        advance();
        return 0;
    }
}
