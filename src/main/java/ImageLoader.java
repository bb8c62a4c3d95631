import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

final public class ImageLoader {
    // transform 0 keeps the frame, 1-3 turn it by quarter turns clockwise, 4 mirrors it
    private static final int[] TRANSFORMS = {Sprite.TRANS_NONE, Sprite.TRANS_ROT90,
            Sprite.TRANS_ROT180, Sprite.TRANS_ROT270, Sprite.TRANS_MIRROR};

    public static byte[] loadBytes(String name) throws IOException {
        InputStream in = ImageLoader.class.getResourceAsStream(name);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] chunk = new byte[1024];
        int read;
        while ((read = in.read(chunk)) != -1) {
            out.write(chunk, 0, read);
        }
        in.close();
        return out.toByteArray();
    }

    // data holds one palette index a pixel, frames of width x height one after another;
    // palette holds colours entries of red, green and blue
    public static Image loadImage(int width, int height, int colours, byte[] data, byte[] palette,
            int transparent, int transform, int frame, int offset) {
        int[] rgb = new int[width * height];
        int start = offset + frame * width * height;
        for (int i = 0; i < rgb.length; i++) {
            int index = data[start + i] & 0xFF;
            if (index != transparent) {
                rgb[i] = 0xFF000000 | (palette[index * 3] & 0xFF) << 16
                        | (palette[index * 3 + 1] & 0xFF) << 8 | (palette[index * 3 + 2] & 0xFF);
            }
        }
        return Image.createImage(Image.createRGBImage(rgb, width, height, true), 0, 0, width, height,
                TRANSFORMS[transform]);
    }
}
