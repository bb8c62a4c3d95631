/*
 * MIDlet entry point: the constructor builds the display, four commands and the splash canvas, and
 * startApp starts the splash thread that later creates the game canvas. commandAction serves the
 * login and registration forms. It copies field text into the game, sets game.serverAction and
 * switches the game screen, then shows the game canvas. destroyApp sends a quit request when
 * online, closes the connection and cancels the game timer.
 */
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.StringItem;
import javax.microedition.lcdui.TextField;
import javax.microedition.midlet.MIDlet;
import javax.microedition.midlet.MIDletStateChangeException;

public class MainMidlet extends MIDlet
implements CommandListener {
    
    public Display  display;
    public HorseRaceCanvas game;
    public SplashCanvas  splash;
    public Command okCommand, cancelCommand, confirmCommand, backCommand;
    public Form  loginForm, editForm;
    public TextField userField, nameField, passwordField, confirmPasswordField;
    public StringItem statusItem;
    public boolean notStarted = true;
    
    public MainMidlet() {
        display = Display.getDisplay(this);
        okCommand = new Command("确认", Command.SCREEN, 1);
        cancelCommand  = new Command("取消",Command.CANCEL,1);
        confirmCommand = new Command("确认",Command.SCREEN,1);
        backCommand  = new Command("取消",Command.CANCEL,1);
        splash   = new SplashCanvas(this);
    }
    
    public void startApp() throws MIDletStateChangeException {
        // startApp can be called again after the MIDlet resumes, so this flag keeps a second
        // splash thread from starting.
        if (notStarted) {
            notStarted = false;    
            splash.worker = new Thread(splash);  
            splash.worker.start();                
            display.setCurrent(splash);
        } 
    }
    public void pauseApp() {
    }
    
    public void destroyApp(boolean unconditional) {
        if(HorseRaceCanvas.onlineMode) {
            // Sends request code 102 with the account, game id, player, password, platform and
            // session token, joined by '|'.
            game.serverConnection.sendRequest("q=102|"+game.accountName+"|"+HorseRaceCanvas.gameId+"|"+game.playerName+"|"+game.playerPassword+"|"+HorseRaceCanvas.platform+"|"+HorseRaceCanvas.sessionToken+"|");
            try{
                // Waits two seconds before closing the connection. An interrupted sleep is
                // ignored.
                Thread.sleep(2000);
            }
            catch(Exception e){
            }
            game.serverConnection.close();
        }
        // game is null until the splash thread creates it, so an exit during the splash ends up in
        // the empty catch here.
        try{
            game.timer.cancel();            
        }
        catch(Exception e){
        }
        System.gc();                    
    }
    
    public void commandAction(Command c, Displayable s) {
        if (c == okCommand) {
            // Sets up the connection with '|' as the separator and the "url" application property,
            // then saves the profile. serverAction 1 with screen 73 then starts the login request.
            game.serverConnection.configure('|',0,5,game.midlet.getAppProperty("url"),10);
            game.accountName = userField.getString();
            game.playerPassword = passwordField.getString();
            game.profile.save(game.playerNames,game.playerCoins,0,game.accountName,game.playerName,game.playerPassword);
            game.serverAction = 1;
            game.switchScreen(73);
        } else if (c == cancelCommand) {
            game.showDialog(12);
        } else if (c == confirmCommand) {
            game.newName = nameField.getString();
            game.newPassword = passwordField.getString();
            game.confirmPassword = confirmPasswordField.getString();
            // Registration goes ahead only when both passwords match and are non-empty.
            if(game.newPassword.equals(game.confirmPassword)&& !game.newPassword.equals("")){
                game.serverAction = 2;
                game.switchScreen(73);
            }
            else{
                // A failed check fakes response "1004" and shows screen 75 with the message,
                // without any server request.
                game.serverAction = 0;
                game.response[0] = "1004";
                game.requestFailed = false;
                HorseRaceCanvas.statusMessage = "Invalid confirm Password! Please type again!";
                game.switchScreen(75);
            }
        } else if (c == backCommand) {
            HorseRaceCanvas.pendingState = 2;
            game.switchScreen(90);
        } else {
            // Unrecognised commands leave the current screen as it is.
            return;
        }
        // Every handled command returns the display to the game canvas.
        display.setCurrent(game);
    }
}
