/*
 * Plays the OmegaMission MIDlet end to end in MicroEmulator's headless runner, sending key events
 * through DisplayAccess and reading each screen as text from the recording Graphics in Screen.
 * Every key press and paint goes through serially, which queues work on the phone's event thread
 * and blocks until it has run, so each step sees the effects of the steps before it. Helpers build
 * on one another: newGame reaches mission 1, completeMission and nextMission step through
 * missions, and frame, frameWith and number read values from the recorded lines. Once fire has
 * stopped the game's own loop, the tests count on each frame call moving the game one step. The
 * fields midlet and display, and the static OmegaMission.highScore, are shared by all the helpers.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.StringItem;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Common;
import org.microemu.app.Headless;
import org.microemu.app.util.FileRecordStoreManager;

/**
 * Plays the real MIDlet in MicroEmulator's headless phone with keys, and reads what
 * its screens show by painting them into a Graphics that writes down what is drawn.
 */
public class OmegaMissionTest {
    /**
     * Key codes as DisplayAccess receives them; digit and # keys come from Canvas constants
     * instead.
     */
    static final int UP = -1, DOWN = -2, LEFT = -3, FIRE = -5, SOFT = -6;

    OmegaMission midlet;
    DisplayAccess display;

    @Before
    public void start() throws Exception {
        // Headless.main is run on its own thread so that start can go on polling for the MIDlet
        // while it launches.
        new Thread() {
            public void run() {
                Headless.main(new String[] {"--appclassloader", "system", "OmegaMission",
                        "--propertiesjad", "OmegaMission.jad"});
            }
        }.start();
        // Polls at most 200 times, 50 ms apart, about 10 seconds in all. It waits for splashCanvas
        // as well as the MIDlet, because the MIDlet object exists before its splash screen is set.
        for (int i = 0; i < 200 && (midlet == null || midlet.splashCanvas == null); i++) {
            Thread.sleep(50);
            if (MIDletBridge.getCurrentMIDlet() instanceof OmegaMission) {
                midlet = (OmegaMission) MIDletBridge.getCurrentMIDlet();
            }
        }
        assertTrue("the MIDlet loads", midlet != null && midlet.splashCanvas != null);
        // Taken only after the loop, once the MIDlet is current, so the DisplayAccess belongs to
        // this MIDlet.
        display = MIDletBridge.getMIDletAccess().getDisplayAccess();
        settle();
    }

    // Leaves the game for the menu, so that the next start replaces a MIDlet at rest.
    @After
    public void stop() throws InterruptedException {
        // Only acts while the game canvas is showing; SOFT there leads to the menu, as
        // pauseKeepsTheBestResultAndContinueResumes checks.
        if (midlet.omegaMissionCanvas != null && current() == midlet.omegaMissionCanvas) {
            key(SOFT);
        }
    }

    // Runs r on the phone's event thread, after the key presses and screen changes before it.
    void serially(final Runnable r) throws InterruptedException {
        // The latch is counted down in finally, so a failing r still releases the waiting test. If
        // r does not finish within 5 seconds, the assertion fails rather than hanging.
        final CountDownLatch done = new CountDownLatch(1);
        display.getDisplay().callSerially(new Runnable() {
            public void run() {
                try {
                    r.run();
                } finally {
                    done.countDown();
                }
            }
        });
        assertTrue(done.await(5, TimeUnit.SECONDS));
    }

    /**
     * Queues two empty runnables one after the other, so that work queued while the first round
     * ran has also run before settle returns.
     */
    void settle() throws InterruptedException {
        Runnable nothing = new Runnable() {
            public void run() {
            }
        };
        serially(nothing);
        serially(nothing);
    }

    /**
     * Press and release count as one tap; to hold a key, as shipMovesAndWeaponsAreCounted does,
     * keyPressed and keyReleased are called apart.
     */
    void key(int code) throws InterruptedException {
        display.keyPressed(code);
        display.keyReleased(code);
        settle();
    }

    // Fire, then stop the game's own loop so that only the test paints the frames.
    void fire() throws InterruptedException {
        key(FIRE);
        // Done after the key, so the game sees FIRE first and only then stops animating.
        midlet.omegaMissionCanvas.stopAnimation();
        settle();
    }

    Displayable current() {
        return display.getCurrent();
    }

    // One frame of the current screen: the strings drawn, and for images and filled
    // rectangles a line "image RRGGBB x,y" or "rect RRGGBB x,y"; "shield" for the circle.
    String frame() throws InterruptedException {
        // A fresh Screen for each paint, so the text holds this frame alone.
        final Screen screen = new Screen();
        // Assumes a Canvas is showing; on a Form or Alert this cast throws ClassCastException.
        final Canvas canvas = (Canvas) current();
        serially(new Runnable() {
            public void run() {
                // Any Canvas that is not the game canvas is treated as the menu; the splash would
                // fail this cast.
                if (canvas instanceof OmegaMissionCanvas) {
                    ((OmegaMissionCanvas) canvas).paint(screen);
                } else {
                    ((OmegaMission.MainCanvas) canvas).paint(screen);
                }
            }
        });
        return screen.drawn.toString();
    }

    /**
     * Paints at most most frames and returns the first whose text contains text; the test fails
     * otherwise.
     */
    String frameWith(String text, int most) throws InterruptedException {
        for (int i = 0; i < most; i++) {
            String f = frame();
            if (f.contains(text)) {
                return f;
            }
        }
        fail("no frame shows " + text);
        return null;
    }

    void frames(int n) throws InterruptedException {
        for (int i = 0; i < n; i++) {
            frame();
        }
    }

    /**
     * Reads the digits directly after the first occurrence of label. For example, with "image
     * 808080 135,200" and that label it stops at the comma and returns 135. If no digit follows,
     * parseInt of the empty string throws NumberFormatException.
     */
    static int number(String frame, String label) {
        int i = frame.indexOf(label) + label.length();
        int j = i;
        while (j < frame.length() && Character.isDigit(frame.charAt(j))) {
            j++;
        }
        return Integer.parseInt(frame.substring(i, j));
    }

    void toMenu() throws InterruptedException {
        key(FIRE);
        assertSame(midlet.mainCanvas, current());
    }

    // From the splash, or the menu on New game: New game, through the news, into mission 1.
    String newGame() throws InterruptedException {
        // On the menu, FIRE takes the highlighted row, which at rest is New game.
        if (current() == midlet.splashCanvas) {
            toMenu();
        }
        key(FIRE);
        assertSame(midlet.omegaMissionCanvas, current());
        // The news screen may take many frames before the prompt appears, hence up to 200.
        frameWith("PRESS THE FIRE KEY TO START", 200);
        fire();
        return frameWith("POWER:", 5);
    }

    // Brings the final target with # and shoots it down with rockets, bombs and the laser.
    String completeMission() throws InterruptedException {
        for (int i = 0; i < 5; i++) {
            key(Canvas.KEY_POUND);
        }
        // At most 300 rounds of keys 1, 2 and 3, painting three frames per round.
        for (int i = 0; i < 300; i++) {
            key(Canvas.KEY_NUM1);
            key(Canvas.KEY_NUM2);
            key(Canvas.KEY_NUM3);
            // Three frames are joined so that a message shown on any one of them is caught.
            String f = frame() + frame() + frame();
            if (f.contains("COMPLETED!")) {
                return f;
            }
        }
        fail("the mission is not completed");
        return null;
    }

    // From the completed mission's screen: fire, the news, and fire into the next mission.
    void nextMission() throws InterruptedException {
        fire();
        frameWith("PRESS THE FIRE KEY TO START", 200);
        fire();
    }

    String text(Form form) {
        assertSame(form, current());
        // Reads the first item of the form, which must be a StringItem.
        return ((StringItem) form.get(0)).getText();
    }

    void back() throws InterruptedException {
        // Sends the Back command directly, as if chosen from the screen's command menu.
        display.commandAction(midlet.backCommand, current());
        settle();
        assertSame(midlet.mainCanvas, current());
    }

    int reloadedHighScore() {
        // Set to -1 first, so a load that leaves it untouched shows as -1 instead of the old
        // value.
        OmegaMission.highScore = -1;
        midlet.loadHighScore();
        return OmegaMission.highScore;
    }

    @Test
    public void startShowsLoadingAndSplashAndAKeyOpensTheMenu() throws Exception {
        assertEquals(10, OmegaMission.gauge.getValue());
        assertEquals("Loading...", midlet.loadingForm.getTitle());
        assertSame(midlet.splashCanvas, current());
        toMenu();
    }

    @Test
    public void menuHighlightMovesAndStopsAtTheEnds() throws Exception {
        toMenu();
        // From the start row at y 43, the first UP reaches 18 and the second changes nothing. The
        // eight DOWNs stop at 168 after six steps, so rows are 25 pixels apart.
        assertTrue(frame().contains("rect ffff00 0,43"));
        key(UP);
        key(UP);
        assertTrue(frame().contains("rect ffff00 0,18"));
        for (int i = 0; i < 8; i++) {
            key(DOWN);
        }
        assertTrue(frame().contains("rect ffff00 0,168"));
    }

    @Test
    public void newGameShowsTheNewsThenFireStartsMissionOne() throws Exception {
        String f = newGame();
        assertEquals(1, midlet.omegaMissionCanvas.level);
        // The HUD strings are drawn in this order, one per line of the recorded frame.
        assertTrue(f, f.contains("POWER:5\nSCORE:0\nR:30\nB:20"));
    }

    @Test
    public void shipMovesAndWeaponsAreCounted() throws Exception {
        // The ship is found by the colour at its image's centre, and number reads its x.
        int x = number(newGame(), "image 808080 ");
        for (int i = 0; i < 3; i++) {
            key(Canvas.KEY_POUND); // lives 50, so that the aliens do not end the game
        }
        // LEFT is held over four frames; the check below expects 20 pixels, that is 5 per frame.
        display.keyPressed(LEFT);
        settle();
        frames(4);
        display.keyReleased(LEFT);
        settle();
        assertEquals(x - 20, number(frame(), "image 808080 "));
        key(Canvas.KEY_NUM2);
        key(Canvas.KEY_NUM2);
        key(Canvas.KEY_NUM3);
        String f = frame();
        assertTrue(f, f.contains("R:29") && f.contains("B:19"));
        // Sixty frames separate the presses; the first three presses show the shield and the
        // fourth does not.
        for (int i = 0; i < 4; i++) {
            key(Canvas.KEY_NUM4);
            assertEquals(i < 3, frame().contains("shield"));
            frames(60);
        }
        for (int i = 0; i < 6; i++) {
            key(Canvas.KEY_NUM6);
            f = frame();
            if (i < 5) { // the smart bomb flies, or has already hit something beside the ship
                assertTrue(f.contains("image ff00ff") || f.contains("image ffff00"));
            } else {
                assertFalse(f.contains("image ff00ff"));
            }
            // An empty body: it only paints, up to 500 frames, until no ff00ff image is drawn.
            for (int j = 0; j < 500 && frame().contains("image ff00ff"); j++) {
            }
        }
    }

    @Test
    public void missionCompletedThenFireGoesOnToMissionTwo() throws Exception {
        newGame();
        String f = completeMission();
        assertTrue(f.contains("MISSION 1 COMPLETED!"));
        // The score from the completion text; mission 2's HUD must show it plus 5000.
        int score = number(f, "Your score is ");
        fire();
        f = frameWith("SCORE:", 600); // the news of mission 2 runs out: no shot on the way
        assertEquals(2, midlet.omegaMissionCanvas.level);
        assertEquals(score + 5000, number(f, "SCORE:"));
    }

    @Test
    public void victoryAfterMissionFourThenFireReturnsToTheMenu() throws Exception {
        newGame();
        for (int mission = 1; mission < 4; mission++) {
            completeMission();
            nextMission();
        }
        assertTrue(completeMission().contains("MISSION 4 COMPLETED!"));
        fire();
        assertTrue(frameWith("PRESS THE FIRE KEY", 200).contains("VICTORY!"));
        key(FIRE);
        assertSame(midlet.mainCanvas, current());
    }

    @Test
    public void gameOverRunsOutOrFireReturnsToTheMenuAndKeepsTheScore() throws Exception {
        // Round 0 waits for the game-over screen to leave by itself, and round 1 leaves it with
        // FIRE.
        for (int round = 0; round < 2; round++) { // the first game over is left to run out
            String f = newGame();
            int score = 0;
            // Plays at most 5000 frames while the HUD is on screen, firing on every fifth frame.
            for (int i = 0; i < 5000 && f.contains("POWER:"); i++) {
                int next = number(f, "SCORE:"); // from 1000 on, a kill can bring a new life and 50 more
                assertTrue("an alien is worth 10 or 20", next - score <= 20 || next > 1000);
                score = next;
                if (i % 5 == 0) {
                    key(Canvas.KEY_NUM1);
                }
                f = frame();
            }
            assertTrue(score > 0);
            frameWith("YOU FAILED. NOW WE CAN'T STOP THE ALIENS.", 40);
            frames(30);
            if (round == 0) {
                // Up to 1000 painted frames for the screen to return to the menu on its own.
                for (int i = 0; i < 1000 && current() != midlet.mainCanvas; i++) {
                    frame();
                }
            } else {
                key(FIRE);
            }
            assertSame(midlet.mainCanvas, current());
            assertTrue(OmegaMission.highScore >= score);
            // The stored record must match the score kept in memory.
            assertEquals(OmegaMission.highScore, reloadedHighScore());
        }
    }

    @Test
    public void pauseKeepsTheBestResultAndContinueResumes() throws Exception {
        String f = newGame();
        // Fires until the score is no longer 0. The six frames after that let any later hit be
        // counted before the score is read.
        for (int i = 0; i < 1000 && number(f, "SCORE:") == 0; i++) {
            key(Canvas.KEY_NUM1);
            f = frame() + frame();
        }
        f = frame() + frame() + frame() + frame() + frame() + frame();
        int score = number(f, "SCORE:");
        assertTrue(score > 0);
        key(SOFT);
        assertSame(midlet.mainCanvas, current());
        assertEquals(score, OmegaMission.highScore);
        // UP from New game reaches the row above it, which resumes mission 1.
        key(UP);
        key(FIRE);
        assertSame(midlet.omegaMissionCanvas, current());
        midlet.omegaMissionCanvas.stopAnimation();
        assertEquals(1, midlet.omegaMissionCanvas.level);
        assertEquals(score, number(frame(), "SCORE:"));
    }

    @Test
    public void highScoreAlertShowsTheStoredScoreAndAFreshStartReadsItBack() throws Exception {
        newGame();
        completeMission();
        nextMission();
        completeMission();
        nextMission();
        key(SOFT);
        int best = OmegaMission.highScore;
        // Two completed missions bring at least two bonuses of 5000, so more than 10000.
        assertTrue(best > 10000);
        key(DOWN);
        key(FIRE);
        // One DOWN from New game reaches the row that opens this Alert.
        assertEquals("Best result : " + best, ((Alert) current()).getString());
        assertEquals(best, reloadedHighScore());
        // on a phone whose storage can't take the store, the load returns and the start goes on
        final File full = new File("target/full-storage");
        full.createNewFile();
        Common phone = (Common) MIDletBridge.getMicroEmulator();
        FileRecordStoreManager disk = new FileRecordStoreManager() {
            protected File getSuiteFolder() {
                return new File(full, "suite");
            }
        };
        disk.init(phone);
        phone.setRecordStoreManager(disk);
        midlet.loadHighScore();
    }

    @Test
    public void soundItemSwitchesTheFlagAndItsIcon() throws Exception {
        toMenu();
        // The sound row's icon at 103,90 changes colour with the flag.
        assertTrue(frame().contains("image 00c000 103,90"));
        key(DOWN);
        key(DOWN);
        key(FIRE);
        assertFalse(midlet.omegaMissionCanvas.sound);
        assertTrue(frame().contains("image e00000 103,90"));
        key(FIRE);
        assertTrue(midlet.omegaMissionCanvas.sound);
        assertTrue(frame().contains("image 00c000 103,90"));
        // a sound that could not be loaded is left silent, and the others still play
        File wav = new File(OmegaMission.class.getResource("/s1.wav").toURI());
        File hidden = new File(wav.getPath() + ".hidden");
        assertTrue(wav.renameTo(hidden));
        Sounds sounds;
        try {
            sounds = new Sounds();
        } finally {
            hidden.renameTo(wav);
        }
        sounds.playfirstSound();
        sounds.playsecondSound();
    }

    @Test
    public void helpAndAboutShowTheirTextsAndBackReturnsToTheMenu() throws Exception {
        toMenu();
        // Four DOWNs from New game reach the help row; one more below it is about.
        for (int i = 0; i < 4; i++) {
            key(DOWN);
        }
        key(FIRE);
        assertTrue(text(midlet.helpForm).startsWith("Fly the captured alien ship over planet Omega"));
        back();
        key(DOWN);
        key(FIRE);
        String about = text(midlet.aboutForm);
        assertTrue(about, about.startsWith("Omega Mission, version 1.0.0\n")
                && about.contains("Developed by Example Soft Co. http://www.example.com/omegamission"));
        back();
    }

    @Test
    public void exitItemAndSoftKeyEndTheMIDlet() throws Exception {
        toMenu();
        for (int i = 0; i < 3; i++) {
            key(DOWN);
        }
        assertEnds(FIRE);
        // The first MIDlet has ended, so start launches a new one for the second half.
        start();
        toMenu();
        assertEnds(SOFT);
    }

    /**
     * Presses without releasing, then polls up to 100 times, 20 ms apart, until the bridge no
     * longer reports this MIDlet.
     */
    void assertEnds(int code) throws InterruptedException {
        display.keyPressed(code);
        for (int i = 0; i < 100 && MIDletBridge.getCurrentMIDlet() == midlet; i++) {
            Thread.sleep(20);
        }
        assertNotSame(midlet, MIDletBridge.getCurrentMIDlet());
        assertTrue(midlet.display == null);
    }

    static class Screen extends Graphics {
        /**
         * Each recorded draw call adds one line to this text.
         */
        final StringBuffer drawn = new StringBuffer();
        int color;

        public void drawString(String s, int x, int y, int anchor) {
            drawn.append(s).append('\n');
        }

        public void drawImage(Image image, int x, int y, int anchor) {
            int[] rgb = new int[1];
            // Samples the one pixel at the image's centre, so images are told apart only by that
            // colour.
            image.getRGB(rgb, 0, 1, image.getWidth() / 2, image.getHeight() / 2, 1, 1);
            drawn.append("image ").append(hex(rgb[0])).append(' ').append(x).append(',').append(y).append('\n');
        }

        public void fillRect(int x, int y, int width, int height) {
            // Uses the last colour set; before any setColor it is 0, written as 000000.
            drawn.append("rect ").append(hex(color)).append(' ').append(x).append(',').append(y).append('\n');
        }

        public void drawRoundRect(int x, int y, int width, int height, int arcWidth, int arcHeight) {
            drawn.append("shield\n");
        }

        public void setColor(int rgb) {
            color = rgb;
        }

        public void setColor(int red, int green, int blue) {
            // For example, 255, 192, 0 gives 0xffc000.
            color = red << 16 | green << 8 | blue;
        }

        public void drawLine(int x1, int y1, int x2, int y2) {
        }

        public void setFont(Font font) {
        }

        static String hex(int rgb) {
            // ORing in 0x1000000 always yields seven hex digits, and dropping the leading 1 keeps
            // six with their zeros, so 0x00c000 gives "00c000". The mask drops any alpha bits.
            return Integer.toHexString(0x1000000 | rgb & 0xffffff).substring(1);
        }
    }
}
