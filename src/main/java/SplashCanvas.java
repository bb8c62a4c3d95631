/*
 * Full-screen splash canvas that shows three logo images in turn. The constructor loads the first
 * one. run executes on the worker thread started by MainMidlet.startApp. It swaps the logo after
 * each one-second pause, then builds the game canvas and switches it to screen 11.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

final public class SplashCanvas extends Canvas implements Runnable{
    public Image  logoImage;
    public MainMidlet midlet;
    public Thread worker;
    public  SplashCanvas(MainMidlet midlet) {
        this.midlet = midlet;
        try{
            logoImage = Image.createImage("/CompanyLogo1.i");
        }
        catch(Exception e){
            System.out.println("logo image not found\n"+e);
        }
        setFullScreenMode(true);
    }

    public void paint(Graphics g) {
        g.setColor(255,255,255);
        g.fillRect(0,0,176,220);
        
        // Centres the logo on the 176x220 screen by anchoring its bottom at 110 plus half its
        // height.
        if (logoImage != null) g.drawImage(logoImage, 88, 110+logoImage.getHeight()/2, Graphics.HCENTER | Graphics.BOTTOM);
    }
    
    public void run(){
        try{
            Thread.sleep(1000);
            logoImage = Image.createImage("/CompanyLogo2.i");
        }
        catch(Exception e){
        }
        repaint();
        // Forces the new logo to paint before the next sleep.
        serviceRepaints();
        
        try{
            Thread.sleep(1000);
            logoImage = Image.createImage("/CompanyLogo.i");
        }
        catch(Exception e){
        }
        repaint();
        serviceRepaints();        
        
        // midlet.game stays null until this point, so the game canvas is created on the splash
        // thread.
        midlet.game = new HorseRaceCanvas(midlet);
        midlet.game.switchScreen(11);
        System.gc();        
    }
}
