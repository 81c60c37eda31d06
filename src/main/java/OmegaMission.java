/*
 * Runs a Nokia MIDlet game shell. On first start a background thread shows a loading form with a
 * ten-step gauge and builds the game canvas, the menu canvas, the help and about forms, and then
 * the splash canvas, in that order; the splash canvas then takes over the screen. The splash gives
 * way to the menu after four seconds or on a soft key or pointer press. From the menu the player
 * can switch to the game, an alert, help or about, or exit. Screen switches made by this code go
 * through currentDisplayable, the shared field that pauseApp and startApp use to restore the
 * screen after a pause. The best score is kept as one three-byte record in a record store.
 */
import com.nokia.mid.ui.FullCanvas;

import java.io.IOException;
import java.util.Timer;
import java.util.TimerTask;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Gauge;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

public class OmegaMission extends MIDlet implements CommandListener{
    static final boolean REAL_DEVICE = false;
    static final boolean DEBUG = true;
    Display display;
    /**
     * Last screen chosen by this code; startApp shows it again on resume, and the menu, the splash
     * and the back command each set it before calling setCurrent so the two stay in step.
     */
    Displayable currentDisplayable;
    Displayable previousDisplayable;
    Form loadingForm;
    Form helpForm;
    Form aboutForm;
    Form resultForm;
    SplashCanvas splashCanvas;
    MainCanvas mainCanvas;
    OmegaMissionCanvas omegaMissionCanvas;
    
    private Thread thread;
    /**
     * Static so code outside this instance can advance loading progress through
     * OmegaMission.gauge; its range is 0 to 10, as set where it is created.
     */
    static Gauge gauge;
    
    boolean firstTime;
    private Command solveCommand;
    Command exitCommand;
    Command backCommand;
    private byte level = 1;
    
    /**
     * Filled by loadHighScore and shown by the menu's high-score alert; it starts at 0 and keeps
     * its previous value when the store cannot be read.
     */
    public static int highScore = 0;
    /**
     * These strings are read from the MIDlet's descriptor attributes with getAppProperty when the
     * instance is constructed; the two image paths are resource names inside the JAR.
     */
    final String APP_VERSION = "version " + getAppProperty("MIDlet-Version");
    final String APP_NAME = getAppProperty("MIDlet-Name");
    final String APP_SPLASH = "/OmegaMissionSplash.png";
    final String APP_MENU = "/OmegaMenu.png";
    final String MAIN_STR = getAppProperty("MIDlet-Description");
    final String ABOUT_STR = APP_NAME +", version " + getAppProperty("MIDlet-Version") + "\n" +
            "Copyright 2003 Example Soft Co. All rights reserved. Developed by "+
    getAppProperty("MIDlet-Vendor")+ " "+
    getAppProperty("MIDlet-Info-URL")+"\n"+
            "Software is provided \"AS IS\" without warranty of any kind. In no event, shall we be liable for any claim, damages or other liability.";
    
    final String HELP_STR = getAppProperty("MIDlet-Description") + " You are John Striker. You have graduated Magna cum Laude from the military academy. Recently, you have been chosen by the UN special agency to serve as the commander of Omega mission. Following this UN special agency decision your rank was raised to Captain! "+
    "The dangerous aliens, that live on planet Omega, created a new weapon. These aliens plan to use this secret new weapon to destroy Earth's population and use Earth for their needs. " +
    "In 1972, an alien space ship crashed on Earth. That space ship landed on one of the Caribbean islands. This space ship has been repaired by UN special secret agents and using it is the only way to save Earth. " +
    "Use your navigation keys in order to move the ship up/down/left and right. Press the \n'1' - to shoot with your laser,\n"+
    "'2' - to shoot rockets,\n"+
    "'3' - to throw bombs,\n" +
    "'4' - to turn power shield on,\n"+
    "'5' to jump with your ship forward/backward, and\n"+
    "'6' to throw smart bombs.\n" +
    "You can use your power shield only 3 times in one level. You have 5 smart bombs for one level only.";
    public OmegaMission(){
        
    }
    /**
     * Only the back command is handled here; it is the one command added to the help and about
     * forms, and it returns to the menu canvas.
     */
    public void commandAction(Command command, Displayable displayable) {
        if(command == backCommand){
            currentDisplayable = mainCanvas;
            display.setCurrent(currentDisplayable);
        }
    }
    /**
     * On the first call display is still null, so all setup runs on a new thread and startApp
     * returns once that thread is started; on later calls, after a pause, the saved screen is
     * shown again.
     */
    public void startApp() {
        
        //show splash screen
        if (display == null) {
            thread = new Thread(){
                public void run(){
                    try{
                        display=Display.getDisplay(OmegaMission.this);
                        
                        // The loading form is made current first so the gauge is visible while the
                        // slower objects below are built.
                        loadingForm = new Form ("Loading...");
                        currentDisplayable = loadingForm;
                        
                        // Non-interactive gauge with maximum 10; the values set below step it
                        // toward 10 as each object is finished.
                        gauge = new Gauge("Please wait...", false, 10, 0);
                        loadingForm.append(gauge);
                        gauge.setValue(0);
                        
                        display.setCurrent(loadingForm);
                        
                        exitCommand = new Command ("Exit", Command.EXIT, 2);
                        backCommand = new Command ("Back", Command.BACK, 2);
                        firstTime = true;
                        
                        // Reads the saved best score into highScore before any canvas exists.
                        loadHighScore();
                        
                        gauge.setValue(1);
                        
                        
                        omegaMissionCanvas = new OmegaMissionCanvas(OmegaMission.this);
                        
                        // Setting an absolute value replaces whatever value the gauge reached
                        // while the game canvas was being constructed.
                        gauge.setValue(4);
                        
                        omegaMissionCanvas.init(1);
                        
                        gauge.setValue(7);
                        
                        // The menu canvas must exist before the splash canvas, because dismissing
                        // the splash switches to mission.mainCanvas.
                        mainCanvas = new MainCanvas(OmegaMission.this);
                        
                        
                        gauge.setValue(8);
                        aboutForm = new Form ("About");
                        aboutForm.append(ABOUT_STR);
                        aboutForm.addCommand(backCommand);
                        aboutForm.setCommandListener(OmegaMission.this);
                        
                        gauge.setValue(9);
                        
                        helpForm = new Form("Help");
                        helpForm.append(HELP_STR);
                        helpForm.addCommand(backCommand);
                        helpForm.setCommandListener(OmegaMission.this);
                        
                        gauge.setValue(10);
                        
                        // Built last because its constructor makes itself the current screen,
                        // replacing the loading form; currentDisplayable still points at the
                        // loading form until the splash is dismissed.
                        splashCanvas = new SplashCanvas(OmegaMission.this);
                        
                    }catch(Exception ex){
                        // An exception ends setup at the step that threw it and is only printed;
                        // objects meant to be built after that step stay null.
                        ex.printStackTrace();
                    }
                }
            };
            thread.start();
        } else {
            display.setCurrent(currentDisplayable);
        }
    }
    
    public void pauseApp() {
        // When currentDisplayable is the menu it is left as is, so a pause during the high-score
        // alert (which does not update the field) resumes on the menu; otherwise the screen
        // actually showing is captured.
        if(currentDisplayable != mainCanvas)
            currentDisplayable = display.getCurrent();
    }
    public void exit(){
        // Clears the references before telling the platform the MIDlet has ended; the menu calls
        // this to quit.
        destroyApp(true);
        notifyDestroyed();
    }
    public void destroyApp(boolean unconditional) {
        // Drops the references to every screen, both commands, the gauge and the loader thread;
        // the record store is not involved, as loadHighScore already closed it.
        display = null;
        currentDisplayable = null;
        helpForm = null;
        aboutForm = null;
        mainCanvas = null;
        loadingForm = null;
        gauge = null;
        exitCommand = null;
        backCommand = null;
        omegaMissionCanvas = null;
        splashCanvas = null;
        thread = null;
    }
    // Splits the score into three base-100 digits for storage.
    static byte[] calcScore(int score) {
        // Example: 12345 gives {1, 23, 45}, and loadHighScore rebuilds 1*10000 + 23*100 + 45 =
        // 12345. The two low digits are below 100, so they fit a signed byte without turning
        // negative.
        byte s[] = new byte[3];
        
        s[0] = (byte)(score / 10000);
        s[1] = (byte)((score % 10000) / 100);
        s[2] = (byte)(score % 100);
        
        return s;
    }
    /**
     * Reads the best score from the OmegaMScores store, creating the store if it is absent. A
     * valid store holds exactly one three-byte record; any other count is replaced by a single
     * zero record.
     */
    final void loadHighScore() {
        RecordStore r = null;
        
        try {
            r = RecordStore.openRecordStore("OmegaMScores", true);
            if(r.getNumRecords() == 1) {
                // Record id 1 is assumed: in a newly created store the first addRecord gets id 1,
                // which is why the repair path deletes the store rather than only the extra
                // records.
                byte [] rec = r.getRecord(1);
                
                highScore = rec[0] * 10000 + rec[1] * 100 + rec[2];
            }
            else {
                // An empty store is reused as is; a store with two or more records is deleted so
                // the new zero record gets id 1 again.
                if(r.getNumRecords() > 0)
                    deleteScoresDatabase();
                r = RecordStore.openRecordStore("OmegaMScores", true);
                r.addRecord(calcScore(0), 0, 3);
                highScore = 0;
            }
        }
        catch(RecordStoreException e) {
            // On a store error the store is removed so the next load starts from a fresh store;
            // highScore keeps its previous value.
            deleteScoresDatabase();
            e.printStackTrace();
        }
        finally {
            // Closing in finally covers both branches and the error path; errors while closing are
            // ignored.
            try { if (r != null) r.closeRecordStore(); } catch(RecordStoreException e) {}
        }
    }
    private void deleteScoresDatabase() {
        try {
            RecordStore.deleteRecordStore("OmegaMScores");
        } catch (RecordStoreException e) {
            e.printStackTrace();
        }
    }
    /**
     * Menu screen: a full-screen Nokia canvas that highlights one of seven rows and acts on the
     * middle soft key.
     */
    static class MainCanvas extends FullCanvas{
        private final OmegaMission mission;
        private int width;
        private int height;
        private Image menuImage;
        private Image soundOnImage;
        private Image soundOffImage;
        
        /**
         * Top y coordinate of each of the seven menu rows, 25 pixels apart; selected indexes this
         * array (0 to 6), and the 23-pixel highlight bar leaves a 2-pixel gap between rows.
         */
        private int[] points;
        private int selected;
        private boolean quit;
        MainCanvas(OmegaMission m){
            mission = m;
            points = new int[] {18, 43, 68, 93, 118, 143, 168};
            // Starts on row 1, the row that restarts the game at level 1.
            selected = 1;
            quit = false;
            width = getWidth();
            height = getHeight();
            try{
                menuImage = Image.createImage(mission.APP_MENU);
                soundOnImage = Image.createImage("/on.png");
                soundOffImage = Image.createImage("/off.png");
            }
            catch(IOException e){
                e.printStackTrace();
            }
        }
        protected void keyPressed(int keyCode) {
            switch(keyCode){
                // -5 is FullCanvas's middle soft key, used here as select; the action depends on
                // the highlighted row.
                case -5:
                    switch(selected){
                        case 0 : {
                            // Row 0 continues the current game and restarts at level 1 only when
                            // the game canvas reports level 0.
                            if(mission.omegaMissionCanvas.level == 0)
                                mission.omegaMissionCanvas.init(1);
                            mission.currentDisplayable = mission.omegaMissionCanvas;
                            mission.display.setCurrent(mission.currentDisplayable);
                            break;
                        }
                        case 1 : {
                            mission.omegaMissionCanvas.init(1);
                            mission.currentDisplayable = mission.omegaMissionCanvas;
                            mission.display.setCurrent(mission.currentDisplayable);
                            break;
                        }
                        case 2 : {
                            String s = "Best result : " + highScore;
                            Alert a = new Alert("High Scores:", s, null, AlertType.INFO);
                            a.setTimeout(4000);
                            // The alert shows for four seconds and then returns to this canvas;
                            // currentDisplayable stays at the menu.
                            mission.display.setCurrent(a, this);
                            break;
                        }
                        // Row 3 toggles the game canvas's sound flag; paint shows the matching
                        // icon on the next repaint.
                        case 3 : mission.omegaMissionCanvas.sound = !mission.omegaMissionCanvas.sound; break;
                        case 4 : quit = true; break;
                        case 5 : {
                            mission.currentDisplayable = mission.helpForm;
                            mission.display.setCurrent(mission.currentDisplayable);
                            break;
                        }
                        case 6 : {
                            mission.currentDisplayable = mission.aboutForm;
                            mission.display.setCurrent(mission.currentDisplayable);
                            break;
                        }
                    }
                    break;
                // -1 and -2 are FullCanvas's up and down arrow codes; selected is clamped rather
                // than wrapped, so up on row 0 stays on row 0 and down on row 6 stays on row 6.
                case -1 : {
                    selected --;
                    if(selected < 0)
                        selected = 0;
                    break;
                }
                case -2 : {
                    selected ++;
                    if(selected > points.length - 1)
                        selected = points.length - 1;
                    break;
                }
                // -6 and -7 are the left and right soft keys; both quit in the same way as row 4.
                case -6 : 
                case -7 : quit = true; break;
            }
            // quit is never cleared, so once set the MIDlet exits and nothing is repainted;
            // otherwise serviceRepaints redraws the highlight before keyPressed returns.
            if(quit)
                mission.exit();
            else {
                repaint();
                serviceRepaints();
            }
        }
        protected void paint(Graphics g) {
            g.setColor(0xff6600);
            g.fillRect(0, 0, width, height);
            g.setColor(0xffff00);
            // The highlight bar is drawn before the menu image, so the image is painted over it.
            g.fillRect(0, points[selected], width, 23);
            g.drawImage(menuImage, 0, 0, Graphics.LEFT | Graphics.TOP);
            // The sound icon is drawn at the fixed point (103, 90) and picked from the game
            // canvas's sound flag on each repaint.
            if(mission.omegaMissionCanvas.sound)
                g.drawImage(soundOnImage, 103, 90, Graphics.LEFT | Graphics.TOP);
            else
                g.drawImage(soundOffImage, 103, 90, Graphics.LEFT | Graphics.TOP);
        }
    }
    /**
     * Splash screen: shows the splash image centered until a timer or user input moves to the
     * menu.
     */
    static class SplashCanvas extends FullCanvas{
        private final OmegaMission mission;
        
        private Timer timer;
        private Image splashImg;
        private int width;
        private int height;
        private int x;
        private int y;
        private Font bigFont, smallFont;
        
        SplashCanvas(OmegaMission m){
            mission = m;
            
            timer = new Timer();
            
            width = getWidth();
            height = getHeight();
            bigFont = Font.getFont(Font.FACE_SYSTEM,Font.STYLE_BOLD, Font.SIZE_MEDIUM);
            smallFont = Font.getFont(Font.FACE_SYSTEM,Font.STYLE_PLAIN, Font.SIZE_MEDIUM);
            try{
                splashImg = Image.createImage(mission.APP_SPLASH);
            }
            catch(IOException e){
                e.printStackTrace();
            }
            
            x = getWidth()/2;
            y = getHeight()/2;
            
            // Makes itself current from the constructor, so it must be built after display is set
            // and after mission.mainCanvas exists.
            mission.display.setCurrent(this);
        }
        protected void showNotify(){
            // showNotify runs when the canvas becomes visible, so the four-second countdown starts
            // when the splash is shown, not when it is built.
            timer.schedule(new CountDown(this), 4000);
        }
        protected void keyPressed(int keyCode) {
            // Any of the three soft keys ends the splash early; other keys are ignored.
            switch(keyCode){
                case -5 :
                case -7 :
                case -6 : dismiss(); break;
            }
        }
        
        protected void pointerPressed(int x, int y) {
            dismiss();
        }
        
        protected void paint(Graphics g) {
            g.drawImage(splashImg,  x, y, Graphics.HCENTER | Graphics.VCENTER);
        }
        private void dismiss(){
            // Cancelling the timer keeps a pending CountDown from switching screens a second time
            // after a key or pointer press.
            timer.cancel();
            mission.currentDisplayable = mission.mainCanvas;
            mission.display.setCurrent(mission.currentDisplayable);
        }
        
        /**
         * Runs on the Timer's own thread once the delay ends and simply calls dismiss.
         */
        private static class CountDown extends TimerTask {
            private final SplashCanvas canvas;
            private CountDown(SplashCanvas c) {
                canvas = c;
            }
            public void run(){
                canvas.dismiss();
            }
        }
    }
}
