/*
 * Scrolls a grid of tiles through an off-screen buffer. init sizes the grid and allocates the
 * buffer, and it must run before draw. Each draw shows the buffer, covers it with
 * HorseRaceCanvas.bufferImage, draws tiles from tileData starting at dataOffset, shows it again,
 * then calls advance. advance moves scrollOffset by speed each frame. Once the offset passes one
 * frame, it rotates tileData by one row (feeding it through tileBuffer when present) and can mark
 * a looped strip finished.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

final public class ScrollingStrip {
    public int frameWidth, frameHeight, columns, rows,
                dataColumns, dataRows, dataOffset, mode,
                viewWidth = 190, viewHeight = 208;
    public byte[] tileData, tileBuffer;
    public Image[] tiles;
    public Image buffer;
    public Graphics bufferGraphics;
    public byte scrollOffset, layout, cycleCount;
    public boolean loop, finished, ready;
    public int speed;
    
    
    public void init(byte[] stripData, byte[] remainingData, byte velocity, boolean loopEffect, byte orientation, Image[] tileset, int stripMode) {
        mode = stripMode;
        tiles = tileset;
        tileData = stripData;
        tileBuffer = remainingData;
        speed = velocity;
        frameWidth = tiles[0].getWidth();
        frameHeight = tiles[0].getHeight();
        layout = orientation;
        if (layout == 2) {
            // rows gets one spare row beyond the tiles needed to cover the view. For example a
            // view of 190 with frameWidth 40 gives 4 + 1 + 1 = 6 rows.
            columns = viewWidth / frameWidth + ((viewWidth % frameWidth) > 0 ? 1 : 0);
            rows = viewHeight / frameHeight + 1 + ((viewHeight % frameHeight) > 0 ? 1 : 0);
        }
        else {
            columns = viewHeight / frameHeight + ((viewHeight % frameHeight) > 0 ? 1 : 0);
            rows = viewWidth / frameWidth + 1 + ((viewWidth % frameWidth) > 0 ? 1 : 0);
        }
        // The column count from the view size is replaced here: mode 93 uses 5 data columns and
        // every other mode uses 3.
        columns = (mode == 93) ? 5 : 3;
        dataColumns = columns;
        dataRows = tileData.length / columns;
        // dataOffset starts drawing at the last columns*rows bytes. For example 30 bytes, 3
        // columns and 6 rows give an offset of 12.
        dataOffset = tileData.length - columns * rows;
        cycleCount = 0;
        scrollOffset = 0;
        ready = true;
        finished = false;
        loop = loopEffect;
        // Mode 94 gets a 48-pixel band plus one frame in height. Other modes get the full view
        // height plus one frame.
        buffer =  (mode == 94) ? Image.createImage(viewWidth + frameWidth, 48 + frameHeight):
                                                  Image.createImage(viewWidth + frameWidth, viewHeight + frameHeight);
        bufferGraphics = buffer.getGraphics();
    }

    public void draw(Graphics g,boolean fullRedraw) {
        if (layout == 2) { 
            // Until finished, the buffer is shown offset by speed, to the right of or below its
            // resting place.
            g.drawImage(buffer, 0, (finished)?0: speed, Graphics.TOP | Graphics.LEFT);
         }
         else {
              // The horizontal layout is clipped to a band: y 36 with height 100 for mode 93,
              // otherwise y 0 with height 60.
              if(mode == 93) 
                  g.setClip((finished)? 0: -speed, 36, viewWidth + speed, 100);
              else  
                  g.setClip((finished)? 0: -speed, 0, viewWidth + speed, 60);
                  
              g.drawImage(buffer,(finished)? 0: -speed,0,Graphics.TOP | Graphics.LEFT);
        }
        // The background image is drawn over the whole buffer first, so tiles from the previous
        // frame do not remain.
        bufferGraphics.drawImage(HorseRaceCanvas.bufferImage,0,0,Graphics.TOP|Graphics.LEFT);
        int i = dataOffset;
        for (int row = 0; row < rows; row++) {
             for (int col = 0; col < columns; col++) {
                 // A partial redraw repaints only rows 0 and 1.
                 if(!fullRedraw){
                     if(row > 1)
                         continue;
                 }
                 byte tileIndex = tileData[i];
                 int tileX = col * frameWidth;
                 int tileY = (row - 1) * frameHeight + scrollOffset;
                 
                 if (layout == 2) {
                 }
                 else {
                     if(mode == 93){
                         if (layout == 2) {
                         }
                         else {
                             // Rows run right to left across the screen and columns stack
                             // downward. For example with rows 6, frameWidth 40 and scrollOffset
                             // 4, row 0 lands at x 196.
                             tileX = (rows - 1) * frameWidth -  row * frameWidth - scrollOffset;
                             tileY = 36 + col * frameHeight;  
                         }
                     }
                     else {
                         if (layout == 2) {
                         }
                         else {
                             tileX = (rows - 1) * frameWidth -  row * frameWidth - scrollOffset;
                             tileY = 0 + col * frameHeight;
                         }
                     }
                 
                 }
                 bufferGraphics.drawImage(tiles[tileIndex], tileX,tileY,Graphics.TOP | Graphics.LEFT);
                 i++;
             }
        }
        g.drawImage(buffer,0,0,Graphics.TOP|Graphics.LEFT);
       
        advance();
    }

    private void advance() {
        // When the offset passes one frame height, it resets and shifts the data by one row. The
        // last row of the source (tileBuffer if present, else tileData) becomes the new first row.
        if (scrollOffset > frameHeight) {
            scrollOffset = 0;
            cycleCount++;
            byte[] updated = new byte[tileData.length];
            int lastRowIndex = (dataRows - 1) * dataColumns;
            if (tileBuffer == null) {
                System.arraycopy(tileData, lastRowIndex, updated, 0, dataColumns);
            } else {
                 System.arraycopy(tileBuffer, lastRowIndex, updated, 0, dataColumns);
                 // Rotates tileBuffer down one row in place; arraycopy handles the overlapping
                 // ranges as if through a temporary copy. The last row of tileData then enters
                 // tileBuffer's front, so rows cycle through both arrays.
                 System.arraycopy(tileBuffer, 0,tileBuffer,dataColumns,(dataRows - 1) * dataColumns);
                 System.arraycopy(tileData,lastRowIndex,tileBuffer,0,dataColumns);
            }
            System.arraycopy(tileData, 0, updated, dataColumns, (dataRows-1)*dataColumns);
            // A looped strip stops once it has shifted dataRows - rows times.
            if (loop && ready && cycleCount == (dataRows - rows)) {
                finished = true;
            }
            // After dataRows shifts every row has come round, so the cycle count restarts.
            if (cycleCount == dataRows) {
                cycleCount = 0;
                ready = true;
            }
            tileData = updated;
        }
        // A finished strip keeps its offset, and draw then shows the buffer without the speed
        // shift.
        if (!finished) scrollOffset += speed;
    }
}
