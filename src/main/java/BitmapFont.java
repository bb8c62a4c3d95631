/*
 * Draws strings from three bitmap font sheets by clipping the shared buffer graphics to one glyph
 * cell, then drawing the whole sheet shifted so that the wanted glyph falls inside the clip.
 * Glyphs sit ten to a sheet row: charIndex picks the cell and charWidth gives the proportional
 * advance for each size. textWidth sums the advances, and drawText measures the string first to
 * place it, then draws it glyph by glyph. The sheets load once in the static initializer, and any
 * load failure is swallowed.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

final public class BitmapFont {
    public static Image smallFont,mediumFont, largeFont;
    public static int smallCharWidth = 7, smallCharHeight = 9, 
                      mediumCharWidth = 11, mediumCharHeight = 11,
                      largeCharWidth = 17, largeCharHeight = 13;
    
    
    static {
        try {
            smallFont = Image.createImage("/SmallChars.i");
            mediumFont = Image.createImage("/MediumChars.i");
            largeFont = Image.createImage("/LargeChars.i");
        }
        catch (Exception e) {
        }
    }    
    
    /**
     * Adds the per-character advance for the given size. For example "Hi" at size 1 is 6 for 'H'
     * (default) plus 5 for 'i', giving 11. Sizes outside 1 to 3 add 0 per character.
     */
    public static int textWidth(String s, int size) {
        int result = 0;
        for (int i = 0; i < s.length(); ++i) {
             result += charWidth(s.charAt(i),size);
        }
        return result;
    }    
    
    // pos: 0 left-aligned, 1 centred, anything else right-aligned
    public static void drawText(String s, int x, int y, int size, int pos) {
        // Only pos 2 gets this one-pixel shift left. Other right-aligned values of pos do not.
        if(pos == 2){
            x-=1;
        }
        int posx = x;
        // After this loop, x minus posx is the string's total advance width.
        for(int i=0;i<s.length();i++){
            x += charWidth(s.charAt(i),size);
        }
        if(pos == 1){
            // Centred text starts half the width to the left. For example x 88 and width 40 give a
            // start of 68.
            posx = posx-(x-posx)/2;
        }
        else if(pos != 0){
            // Right-aligned text ends at the given x.
            posx = posx-(x-posx);
        }
        for(int i=0;i<s.length();i++){
            int no = charIndex(s.charAt(i));
            int width = charWidth(s.charAt(i),size);
            int line = 0;
            // line is the sheet row and no - line*10 is the column. For example 'M' is index 12,
            // so row 1 and column 2. At size 1 the sheet is drawn at posx-14, y-9, which places
            // that cell exactly under the 7x9 clip.
            if(size == 1){
                line = no / 10;
                HorseRaceCanvas.bufferGraphics.setClip(posx,y,smallCharWidth,smallCharHeight);
                // The clip is the full cell width, while posx advances only by the proportional
                // width from charWidth.
                HorseRaceCanvas.bufferGraphics.drawImage(smallFont, posx-(no - line*10)*smallCharWidth, y-line*smallCharHeight, Graphics.TOP | Graphics.LEFT);
            }
            else if(size == 2){
                line = no / 10;
                HorseRaceCanvas.bufferGraphics.setClip(posx,y,mediumCharWidth,mediumCharHeight);
                HorseRaceCanvas.bufferGraphics.drawImage(mediumFont, posx-(no - line*10)*mediumCharWidth, y-line*mediumCharHeight, Graphics.TOP | Graphics.LEFT);
            }
            else{
                line = no / 10;
                HorseRaceCanvas.bufferGraphics.setClip(posx,y,largeCharWidth,largeCharHeight);
                HorseRaceCanvas.bufferGraphics.drawImage(largeFont, posx-(no - line*10)*largeCharWidth, y-line*largeCharHeight, Graphics.TOP | Graphics.LEFT);
            }
            posx+=width;
        }
        // Restores a full 176x220 clip so that later drawing on the buffer is not confined to the
        // last glyph cell.
        HorseRaceCanvas.bufferGraphics.setClip(0,0,176,220);
    }    
    
    /**
     * Returns the advance width in pixels for each size. Characters not listed get the size's
     * default width. A size outside 1 to 3 falls through to 0.
     */
    private static int charWidth(char c,int size) {
        if (size == 1){
            switch (c) {
                case 'M': case 'm': case 'W': case 'w':
                case '/': case 'T': case 't': case '*':
                case '#': case '&': case '@':
                    return 7;
                case ':': case '.': case  '!': case '"':
                case '\'':
                    return 3;
                case 'I': case 'i': case 'J': case 'j':
                case '1':
                    return 5;  
                case '(': case ')': case ',': case ' ':
                    return 4;
                default:
                    return 6;
            }
        }
        else if (size == 2) {
            switch (c) {
                case '-':  case '.':case ',':case ' ':
                    return 5;
                case 'I': case 'i': case '1': case ';':
                case '!' :
                    return 6;
                case '[': case ']':
                    return 7;
                case 'J': case 'j': case '?':
                    return 8;
                case 'L': case 'l': case '2': case '5':
                case '6': case 'T':case 't':
                    return 9;
                case 'C': case 'c': case 'F': case 'f':
                case 'S': case 's': case 'U': case 'u':
                case 'V': case 'v': case '3':case '9':
                case '0':case '*':
                    return 10;
                default:
                    return 11;
            }
        }  
        
        else if(size == 3) {
            switch (c) {
                case 'W': case 'w':
                    return 17;
                case 'M': case 'm':
                    return 15;
                case 'G': case 'g': case 'H': case 'h':
                case 'N': case 'n': case 'O': case 'o':
                case 'R': case 'r': case 'U': case 'u':
                    return 12;
                case 'B': case 'b': case 'C': case 'c':
                case 'D': case 'd': case 'T': case 't':
                case '4': case '#':
                    return 11;
                case 'E': case 'e': case 'J': case 'j':
                case 'P': case 'p': case 'S': case 's':
                case 'Z': case 'z': case '?':
                    return 10;
                case 'F': case 'f': case 'L': case 'l': 
                case '2': case '3': case '5': case '6':
                case '7': case '8': case '9': case '0':
                    return 9;
                case '1': case '*': case ' ':
                    return 8;
                case '-':case '[':case ']':
                    return 7;
                case '/':
                    return 6;
                case 'I': case 'i': 
                case ':': case '.': case '\'': case  '!':
                case ',':
                    return 5;
                default:
                    return 13;
            }
        }     
        
        return 0;        
    }    
    
    /**
     * Maps a character to its glyph cell. Letters are case-insensitive at 0 to 25, and digits come
     * next.
     */
    private static int charIndex(char c) {
        if (c >= 'A' && c <= 'Z') return (c - 'A');
        if (c >= 'a' && c <= 'z') return (c - 'a');
        // 49 is the code of '1', so '1' to '9' map to 26 to 34. For example '5' gives 30, which is
        // row 3, column 0.
        if (c >= '1' && c <= '9') return (c - 49 + 26);
        if (c == '0') return 35;
        if (c == ':') return 36;
        if (c == '-') return 37;
        if (c == '(') return 38;
        if (c == ')') return 39;
        if (c == '.') return 40;
        if (c == '/') return 41;
        if (c == '&') return 42;
        // Both quote characters share cell 43.
        if (c == '"' || c =='\'') return 43;
        if (c == '@') return 44;
        if (c == '!') return 45;
        if (c == ',') return 46;  
        if (c == '?') return 47;  
        if (c == '*') return 48;   
        if (c == '#') return 49;         
        // Space and every unlisted character use cell 50, which is row 5, column 0.
        return 50;
    }    
}
