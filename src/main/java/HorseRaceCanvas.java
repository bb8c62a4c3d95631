/*
 * Runs a six-horse betting game on a 176x220 offscreen image: paint draws the screen chosen by the
 * integer screen into bufferImage and copies it to the display in one call. A java.util.Timer tick
 * every 83 ms advances the shared counters and per-screen animation, completes pending screen
 * changes and repaints. Key callbacks dispatch on screen to the menu, bet, info and race handlers.
 * A screen change runs showDialog, then the dialog animation, then switchScreen from the timer,
 * whose thread performs any server request or waits before enterScreen builds the target and sets
 * screen. Most state is static and is read and written by the timer thread, the key event thread
 * and the request thread without locking.
 */
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.StringItem;
import javax.microedition.lcdui.TextField;

public final class HorseRaceCanvas extends Canvas {
    /**
     * Created when the login entry of the mode list is chosen; every online request and reply poll
     * goes through it.
     */
    public ServerConnection serverConnection;
    public MainMidlet midlet;
    /**
     * Created in enterScreen(11); profile.save is called after each coin change (new round,
     * payout, new local player, account edit).
     */
    public PlayerProfile profile;
    public Timer timer;
    /**
     * Palette bytes read once from /Universal.p in enterScreen(11) and passed to most ImageLoader
     * calls there.
     */
    public byte[] palette;
    /**
     * Highlighted row 0..4 of the bet-screen overlay menu; wraps at both ends.
     */
    public byte menuIndex;
    /**
     * 0 while the bet grid takes cursor and stake keys, 1 while the overlay (menu or a prompt) is
     * open.
     */
    public byte menuState;
    /**
     * Highlighted entry of whichever list is showing on screen 12; the main list and the mode list
     * share it.
     */
    public byte selectedItem;
    /**
     * Slot 0..6 being edited during offline name entry.
     */
    public byte letterIndex;
    /**
     * Ticks since the last reset; screens reset it on entry and treat values below 8 as a
     * full-redraw phase, and the race uses 30 as its start and 90 as the end of the gate drawing.
     */
    public static int frameCounter;
    /**
     * Runs even while paused, so the loading animation keeps moving when frameCounter is frozen.
     */
    public static int animCounter;
    /**
     * Slide position 0..176 of the bet overlay panels, changed by 16 per frame in drawBetScreen.
     */
    public static int slideOffset;
    /**
     * Pixel offset of the help text, 0 or negative, changed in steps of 120 (eight 15 px lines).
     */
    public static int scrollOffset;
    public static int scrollLimit;
    /**
     * Cursor cell on the bet grid, row and column 0..4; the matching betMap entry is one row and
     * one column further in because of the header row and column.
     */
    public static int cursorRow;
    public static int cursorCol;
    /**
     * Local player 0..2 whose coins and stakes the bet keys change; online it stays 0.
     */
    public static int currentPlayer;
    /**
     * Passed to startGame when the bet screen is entered: 0 and 1 build a new round, 2 keeps the
     * round already built; 1 together with serverAction 4 also makes switchScreen refetch the
     * online race data.
     */
    public static int pendingState = 0;
    /**
     * Payout multiplier of the winning pair, set by pickRaceHorses offline or by the 1002 reply
     * online.
     */
    public static int odds;
    public static int leaderStep = 0;
    /**
     * leaderIndex is the horse furthest right on screen in the last frame, leaderPosition its
     * screen x and leaderStep its last step; they drive scrolling, distance signs and the finish
     * checks.
     */
    public static int leaderPosition;
    public static int leaderIndex = 0;
    /**
     * Screen x the leader must pass before the ground starts scrolling; 96 at the start, then -40
     * so scrolling stays on.
     */
    public static int scrollThreshold;
    /**
     * Race clock, one second per tick after the start, rolled into raceMinutes at 60.
     */
    public static int raceSeconds;
    public static int raceMinutes;
    public static int weather = 0;
    /**
     * Number of 100 m sections passed, printed with 00M on the distance sign.
     */
    public static int distanceMarker;
    /**
     * Distance units per 100 m of track; nextMarker is the distance at which the next sign is
     * raised.
     */
    public static int sectionLength = 0;
    public static int nextMarker = 0;
    /**
     * Track length in metres (800, 1200 or 1600), shown on the info screen and used to scale
     * synthetic times.
     */
    public static int trackDistance;
    /**
     * Online only: balance before betting, turned into the round's gain by prepareRace and counted
     * down on the result screen.
     */
    public static int winnings = 0;
    /**
     * Screen x shared by the distance sign and the winning post; 201 means off the right edge.
     */
    public static int signX;
    /**
     * How far the start gates have scrolled left; they stop being drawn at 88.
     */
    public static int gateOffset;
    /**
     * Distance a horse must cover, in the units of horseDistance; computeHorseStep paces the last
     * 2000 units of it.
     */
    public static int finishDistance;
    /**
     * Ticks spent on the connection message screen; at 32 the timer leaves it automatically.
     */
    public static int errorTimer = 0;
    /**
     * Sum over race frames of the horses past x 116; it equals 1 only on the first frame with
     * exactly one arrival.
     */
    public static int finishedHorses = 0;
    /**
     * Bob offset of the number tag that rides on each horse, set per gallop frame.
     */
    public static int spriteOffsetX = 0;
    public static int spriteOffsetY = 0;
    /**
     * All painting goes into this buffer's Graphics; paint copies the buffer once per frame.
     */
    public static Graphics bufferGraphics;
    /**
     * Graphics of boardImage, a 176x145 image holding the static bet board drawn by drawBetBoard
     * once per round.
     */
    public static Graphics boardGraphics;
    public static Image bufferImage;
    public static Image boardImage;
    public static Image mainLogo;
    public static Image titleImage;
    public static Image infoImage;
    public static Image infoIconImage;
    public static Image statusImage;
    public static Image horseBarImage;
    public static Image horseIconImage;
    public static Image gate1Image;
    public static Image gate2Image;
    public static Image signBoardImage;
    public static Image doorImage;
    public static Image winBoardImage;
    public static Image netImage;
    public static Image whiteNetImage;
    public static Image trophyImage;
    public static Image userTableImage;
    public static Image recordImage;
    public static Image largeFontImage;
    public static Image betTileImage;
    public static Image numberImage;
    public static Image[] arrowImages;
    public static Image[] subMenuImages;
    public static Image[] folderImages;
    public static Image[] buttonImages;
    public static Image[] smallTitleImages;
    public static Image[] grassImages;
    public static Image[] skyImages;
    public static Image[][] horseImages;
    public static boolean inputLocked;
    /**
     * Set on entering the race so the scrolling strips repaint completely on the first frame.
     */
    public static boolean fullRedraw;
    /**
     * Raised when the leader reaches finishDistance: the ground stops and remaining horses run off
     * at 12.
     */
    public static boolean raceFinished;
    public static boolean showSign = false;
    /**
     * False while a dialog animates or the overlay slides; keyPressed ignores every key then.
     */
    public static boolean inputEnabled = true;
    /**
     * Raised by drawRaceScreen when five horses have arrived; the timer consumes it and opens the
     * result dialog.
     */
    public static boolean raceOver = false;
    /**
     * Forces the next frame of the bet, result, info or help screen to redraw its static parts.
     */
    public static boolean needsRedraw = false;
    /**
     * Forces the cached board, labels, odds and stakes to be copied again on the next bet-screen
     * frame.
     */
    public static boolean boardDirty = false;
    /**
     * True after a successful 101 reply; selects online stakes, the online balance and the
     * server-driven outcome.
     */
    public static boolean onlineMode = false;
    /**
     * betConfirmShown marks the start confirmation, skipPromptShown its second stage;
     * skipAnimation makes the online bet submission resolve the race without showing it.
     */
    public static boolean betConfirmShown = false;
    public static boolean skipPromptShown = false;
    public static boolean skipAnimation = false;
    /**
     * Set when a race is skipped from the race screen so the per-frame time update no longer
     * overwrites the synthetic times.
     */
    public static boolean timesFixed = false;
    public static boolean noBetsPlaced = true;
    /**
     * Set by enterScreen(11) and cleared by every key press; while set, enterScreen does not
     * restart the dialog.
     */
    public static boolean loadingStarted = false;
    /**
     * Static, so the first-launch hint on the bet screen appears once per run.
     */
    public static boolean firstLaunch = true;
    /**
     * Holds the bet cursor sprite; the timer steps it on screen 90.
     */
    public static SpriteLayer spriteLayer;
    public String[] helpLines;
    public String[] mainMenuItems;
    public String[] onlineMenuItems;
    public String[] playerNames;
    /**
     * Letters joined into a local player name; six default letters on the menu, seven slots once
     * name entry opens.
     */
    public String[] nameLetters;
    public String[] horseNames;
    /**
     * Last parsed server reply: [0] the request code, [1] the status, then fields that depend on
     * the code.
     */
    public String[] response;
    public String[] topNames;
    public Random random = new Random();
    /**
     * Coins of the three local players, copied from and saved to the profile.
     */
    public int[] playerCoins;
    /**
     * horseRanking[h] is the rank of horse h, 0 the strongest; it sets stats, the odds table and
     * the outcome weights. Rolled offline, taken from the 1001 reply online.
     */
    public int[] horseRanking;
    /**
     * finishOrder[k] is the index of the horse finishing in place k + 1.
     */
    public int[] finishOrder = new int[6];
    /**
     * horseSpeeds holds each horse's last step, horseScreenX its x relative to the scrolling
     * ground and horseDistance its absolute progress.
     */
    public int[] horseSpeeds;
    public int[] horseScreenX;
    public int[] horseDistance;
    /**
     * Index of the last history row per horse, 0..5, so each horse has 1 to 6 past races.
     */
    public int[] historyCount;
    public int[] topScores = {0, 0, 0, 0, 0};
    /**
     * Mini-map progress per horse; stops updating once a horse is past x 146 on screen.
     */
    public int[] miniMapDistance;
    public int[] finishMinutes;
    public int[] finishSeconds;
    /**
     * Per local player, the payout of the last race; counted down on the result screen.
     */
    public int[] playerWinnings;
    /**
     * Per-entry slide offsets for the menu, staggered by 10 so the entries arrive one after
     * another; entries are drawn at x -40 + offset.
     */
    public int[] menuSlide = {0, -10, -20, -30, -40, -50};
    /**
     * Highlight colour per horse index on the info screen, split into red, green and blue arrays.
     */
    public int[] colorR = {33, 255, 240, 255, 67, 97};
    public int[] colorG = {213, 255, 66, 43, 185, 97};
    public int[] colorB = {255, 0, 173, 43, 0, 255};
    public String accountName = "";
    public String playerName = "";
    public String playerPassword = "";
    public String newName = "";
    public String newPassword = "";
    public String confirmPassword = "";
    /**
     * Label of the music entry, switched between two texts by the music toggles and shared by the
     * main menu and the bet overlay.
     */
    public static String musicLabel = "\u97f3\u4e50 (\u5173)";
    public static String gameId = "";
    public static String savedAccountName = "";
    public static String platform = "";
    public static String sessionToken = "";
    /**
     * 6x6 layout of the bet board built by createBetMap.
     */
    public static int[][] betMap;
    /**
     * oddsTable[r][c] is the payout of the stake cell at cursor (r, c), which pairs horse r + 1
     * with horse 6 - c; cells outside the triangle stay 0.
     */
    public static int[][] oddsTable = new int[5][5];
    /**
     * Four stats per horse derived from rank; stats 0 and 3 set the opening speed.
     */
    public static int[][] horseStats = new int[6][4];
    /**
     * Stakes per cell: one grid online, and one grid per local player offline in
     * localBets[player][row][col].
     */
    public static int[][] onlineBets = new int[5][5];
    /**
     * Up to six past results per horse: place, distance, minutes and seconds, shown on the info
     * screen.
     */
    public static int[][] historyPlaces;
    public static int[][] historyDistances;
    public static int[][] historyMinutes;
    public static int[][] historySeconds;
    public static int[][][] localBets = new int[3][5][5];
    public boolean paused;
    public boolean overlayOpening;
    public boolean onlineMenu = false;
    public boolean enteringName = false;
    public boolean confirmNewAccount = false;
    public boolean editingBet;
    /**
     * Current screen id, which selects the painter and key handler: 11 title, 12 menus, 20 exit,
     * 30 a gap during switchScreen, 31 and 74 loading, 41, 42 and 60 scrolling text, 50 and 73
     * hall of fame, 75 connection message, 90 bet board, 91 race, 92 horse info, 93 results.
     */
    public int screen;
    /**
     * Horse 0..5 shown on the info screen.
     */
    public int infoHorse;
    /**
     * Request that switchScreen's thread runs for target 73: 1 login, 2 account edit, 3 hall of
     * fame, 5 submit stakes; 4 asks for a race-data refetch when the bet screen is entered after a
     * result.
     */
    public int serverAction = 0;
    /**
     * Slide offset of the title image on the menu; the timer lowers it from 44 in steps of 5.
     */
    public int titleOffset = 44;
    public HeroSprite cursor;
    public static ScrollingStrip grassStrip;
    public static ScrollingStrip skyStrip;
    /**
     * requestFailed is set by any failed request or bad reply, invalidData by a reply whose horse
     * list is not a permutation of 0..5.
     */
    public boolean requestFailed;
    public boolean invalidData;
    public int playerRank = 0;
    public int playerLevel = 0;
    public int onlineCoins = 0;
    /**
     * Message shown on the connection screen, set from server errors, local failures or the edit
     * confirmation.
     */
    public static String statusMessage = "";
    /**
     * Transition overlay; when it reaches state 1 the timer reads its result to decide what
     * happens next.
     */
    public DialogBox dialog = new DialogBox();
    /**
     * One player per tune or sound effect, created in the constructor.
     */
    public static MidiPlayer introMusic;
    public static MidiPlayer backgroundMusic;
    public static MidiPlayer finishMusic;
    public static MidiPlayer enterMusic;
    public static MidiPlayer selectMusic;
    public static MidiPlayer startMusic;
    public static MidiPlayer cancelMusic;

    /**
     * Creates the offscreen buffer if no instance has yet, starts the tick timer and loads the
     * seven MIDI players at volume 255.
     */
    public HorseRaceCanvas(MainMidlet midlet) {
        this.midlet = midlet;
        if (bufferGraphics == null) {
            bufferImage = Image.createImage(176, 220);
            bufferGraphics = bufferImage.getGraphics();
        }
        if (timer == null) {
            timer = new Timer();
            // Ticks start immediately and repeat every 83 ms, about 12 per second; all tick-based
            // quantities in this class (race clock, slides, delays) count these ticks.
            timer.schedule(new TimerTask() {
                public final void run() {
                    // Screen 30 is set while switchScreen works and paused by hideNotify or the
                    // bet overlay; in either case only animCounter moves, so everything tied to
                    // frameCounter holds still.
                    if (!paused && screen != 30) {
                        // Both counters wrap from 9999 to 49 rather than 0, so a long session does
                        // not fall back into the under-8 redraw phase or the under-30 race start.
                        if (++frameCounter == 9999) {
                            frameCounter = 49;
                        }
                        if (++animCounter == 9999) {
                            animCounter = 49;
                        }
                        // Forces a collection every 100 ticks, roughly every 8 seconds.
                        if (frameCounter % 100 == 0) {
                            System.gc();
                        }
                        // Menu intro: titleOffset goes 44, 39 ... 4, -1 and stops, moving the
                        // title down 45 px over 9 ticks; each menuSlide entry gains 5 until it
                        // reaches 50, so entry 0 arrives after 10 ticks and entry 5 after 20, and
                        // handleMenuKey ignores navigation until entry 5 is in.
                        if (screen == 12) {
                            if (titleOffset > 0) {
                                titleOffset -= 5;
                            }
                            for (int k = 0; k < 6; k++) {
                                if (menuSlide[k] < 50) {
                                    menuSlide[k] += 5;
                                }
                            }
                        }
                        // The connection message stays 32 ticks, about 2.7 s, then leaves by
                        // itself using the same response-code mapping as the right soft key in
                        // handleGameKey.
                        if (screen == 75) {
                            if (errorTimer < 32) {
                                errorTimer++;
                            } else {
                                errorTimer = 0;
                                frameCounter = 0;
                                needsRedraw = true;
                                try {
                                    // Replies to login (101) or race setup (1001) lead to the main
                                    // menu; race results (1002) and hall of fame (1003) lead to
                                    // the bet screen; other codes, or an exception such as
                                    // response still being null, lead to the main menu.
                                    if (!response[0].equals("101") && !response[0].equals("1001")) {
                                        if (!response[0].equals("1002") && !response[0].equals("1003")) {
                                            if (response[0].equals("1004")) {
                                                // After an account edit (1004), a non-empty password
                                                // that differs from its confirmation clears all
                                                // three fields and reopens the edit form; otherwise
                                                // pendingState 2 returns to the existing round.
                                                if (!newPassword.equals(confirmPassword) && !newPassword.equals("")) {
                                                    newName = "";
                                                    newPassword = "";
                                                    confirmPassword = "";
                                                    createEditForm();
                                                    midlet.display.setCurrent(midlet.editForm);
                                                    showDialog(72);
                                                } else {
                                                    pendingState = 2;
                                                    showDialog(90);
                                                }
                                            } else {
                                                showDialog(12);
                                            }
                                        } else {
                                            showDialog(90);
                                        }
                                    } else {
                                        showDialog(12);
                                    }
                                } catch (Exception e) {
                                    showDialog(12);
                                }
                            }
                        }
                        // On the bet screen only the sprite layer holding the cursor is stepped
                        // here; drawing happens in paint.
                        if (screen == 90) {
                            spriteLayer.update();
                        } else if (screen == 91 && !paused) {
                            // Tick 30 is the start: computeHorseStep returns 0 before it and the
                            // gate doors are drawn shut until then, so the tune starts with the
                            // horses.
                            if (frameCounter == 30) {
                                backgroundMusic.play(50);
                            }
                            // finishedHorses equals 1 only on the first frame with exactly one
                            // arrival, so the finish tune starts at most once per race.
                            if (raceFinished && finishedHorses == 1) {
                                backgroundMusic.stop();
                                finishMusic.play(1);
                            }
                            // The sky drifts 1 px per tick while the ground moves faster than 1.
                            skyStrip.speed = grassStrip.speed > 1 ? 1 : 0;
                            // After the start the clock gains one second per tick, about 12 clock
                            // seconds per real second, and the gates scroll left with the ground
                            // until gateOffset reaches 88.
                            if (frameCounter > 30) {
                                raceSeconds++;
                                if (raceSeconds >= 60) {
                                    raceSeconds = 0;
                                    raceMinutes++;
                                }
                                if (gateOffset < 88) {
                                    gateOffset += grassStrip.speed;
                                }
                                // When the leader passes nextMarker a sign is raised and the next
                                // marker moves one section on; with sectionLength 458 signs
                                // trigger at 458, 916, 1374 and so on.
                                if (horseDistance[leaderIndex] >= nextMarker) {
                                    showSign = true;
                                    distanceMarker++;
                                    nextMarker += sectionLength;
                                }
                            }
                            // raceOver is cleared here so the result dialog opens once; resetting
                            // the counter and needsRedraw makes the next screen start with full
                            // redraws.
                            if (raceOver) {
                                raceOver = false;
                                frameCounter = 0;
                                needsRedraw = true;
                                showDialog(93);
                            }
                        } else if (screen != 31 && screen != 74) {
                            if (screen == 60 && scrollOffset > scrollLimit) {
                                scrollOffset -= 2;
                            } else if (screen == 20 && frameCounter++ > 60) {
                                midlet.destroyApp(false);
                                midlet.notifyDestroyed();
                            }
                        } else if (midlet.splash != null) {
                            midlet.splash.repaint();
                        }
                    } else {
                        // Only animCounter advances while paused or between screens, which keeps
                        // the loading animation running.
                        if (++animCounter == 9999) {
                            animCounter = 49;
                        }
                        if (screen != 90 && (screen == 74 || screen == 31) && midlet.splash != null) {
                            midlet.splash.repaint();
                        }
                    }
                    // A dialog reaching state 1 completes the transition: a zero result just
                    // unlocks keys, any other result is passed to switchScreen as the next screen.
                    // On the loading screens switchScreen's thread is already on its way to the
                    // target, so the result is not acted on.
                    if (dialog.getState() == 1) {
                        if (dialog.result == 0) {
                            frameCounter = 0;
                            inputEnabled = true;
                        } else if (screen != 31 && screen != 74) {
                            switchScreen(dialog.result);
                        }
                    }
                    // Each tick ends with repaint and serviceRepaints, so paint runs about 12
                    // times per second on the timer's schedule.
                    repaint();
                    serviceRepaints();
                }
            }, 0L, 83L);
        }
        introMusic = new MidiPlayer("/Introduction.mid", "audio/midi");
        introMusic.setVolume(255);
        backgroundMusic = new MidiPlayer("/Background.mid", "audio/midi");
        backgroundMusic.setVolume(255);
        finishMusic = new MidiPlayer("/Finish.mid", "audio/midi");
        finishMusic.setVolume(255);
        enterMusic = new MidiPlayer("/Enter.mid", "audio/midi");
        enterMusic.setVolume(255);
        selectMusic = new MidiPlayer("/Select.mid", "audio/midi");
        selectMusic.setVolume(255);
        startMusic = new MidiPlayer("/Start.mid", "audio/midi");
        startMusic.setVolume(255);
        cancelMusic = new MidiPlayer("/Cancel.mid", "audio/midi");
        cancelMusic.setVolume(255);
        // Full-screen mode gives the canvas the whole display for the 176x220 buffer.
        setFullScreenMode(true);
    }

    /**
     * Draws into bufferGraphics and copies the finished frame with one drawImage, so a half-drawn
     * frame never reaches the display. Several painters also change state (counters, slides, horse
     * positions, count-downs), so paint is part of the game loop.
     */
    public final void paint(Graphics g) {
        bufferGraphics.setClip(0, 0, 176, 220);
        if (screen == 90) {
            drawBetScreen();
        } else if (screen == 75) {
            drawConnectionScreen();
        } else if (screen == 91) {
            // A paused race keeps its last frame in the buffer and only stamps the label over it:
            // four black copies one pixel off in each direction, then a red copy in the middle,
            // give an outlined label, plus the resume button.
            if (!paused) {
                drawRaceScreen();
            } else {
                bufferGraphics.drawString("\u6682\u505c", 89, 110, 17);
                bufferGraphics.drawString("\u6682\u505c", 87, 110, 17);
                bufferGraphics.drawString("\u6682\u505c", 88, 111, 17);
                bufferGraphics.drawString("\u6682\u505c", 88, 109, 17);
                bufferGraphics.setColor(255, 0, 0);
                bufferGraphics.drawString("\u6682\u505c", 88, 110, 17);
                bufferGraphics.setColor(0, 0, 0);
                drawButton(3, 202, 2, "\u7ee7\u7eed");
            }
        } else if (screen == 93) {
            drawResultScreen();
        } else if (screen == 92) {
            drawHorseInfoScreen();
        } else if (screen != 70) {
            if (screen == 11 || screen == 12) {
                drawMenuScreen();
            } else if (screen == 31 || screen == 74) {
                drawLoadingScreen();
            } else if (screen == 42 || screen == 41 || screen == 60) {
                drawHelpScreen();
            } else if (screen == 73) {
                if (serverAction == 3) {
                    drawHallOfFameScreen();
                }
            } else if (screen == 50) {
                drawHallOfFameScreen();
            } else if (screen == 20) {
                drawExitScreen();
            }
        }
        // The dialog overlay is drawn over every screen except the two loading screens.
        if (screen != 31 && screen != 74) {
            dialog.draw(bufferGraphics, folderImages, 12, 1, 201, 201, 201);
        }
        // The painters leave their own clips behind, so the clip is reset before the one-pixel
        // black border is drawn around the 176x220 area.
        bufferGraphics.setClip(0, 0, 176, 220);
        bufferGraphics.setColor(0, 0, 0);
        bufferGraphics.drawRect(0, 0, 175, 219);
        g.drawImage(bufferImage, 0, 0, 0);
    }

    /**
     * Back in the foreground, a race stays paused until the left soft key resumes it; on other
     * screens the pause, overlay and prompts are dropped so the plain screen returns.
     */
    public final void showNotify() {
        if (screen == 91) {
            inputEnabled = true;
        } else {
            inputEnabled = true;
            paused = false;
            overlayOpening = false;
            confirmNewAccount = false;
            enteringName = false;
            betConfirmShown = false;
            menuState = 0;
        }
        repaint();
    }

    /**
     * Freezes the timer logic while the canvas is hidden; on the race the background tune stops,
     * and handleGameKey restarts it on resume.
     */
    public final void hideNotify() {
        paused = true;
        overlayOpening = true;
        if (screen == 91) {
            backgroundMusic.stop();
        }
        repaint();
    }

    public final void keyPressed(int keyCode) {
        // Keys are ignored while inputEnabled is false, which covers dialog animations and overlay
        // slides.
        if (inputEnabled) {
            if (screen == 90) {
                handleBetKey(keyCode);
            } else if (screen == 11 || screen == 12) {
                handleMenuKey(keyCode);
            } else if (screen == 50) {
                // The right soft key (-7) on the hall of fame returns to the bet screen keeping
                // the round (pendingState 2).
                if (keyCode == -7) {
                    pendingState = 2;
                    showDialog(90);
                }
            } else if (screen == 74) {
                if (keyCode == -7) {
                    // On the connecting screen the right soft key cancels the request in progress.
                    serverConnection.cancel();
                }
            } else if (screen == 42 || screen == 41 || screen == 75 || screen == 60 || screen == 92
                    || screen == 93 || screen == 91) {
                handleGameKey(keyCode);
            }
        }
        // Cleared after the handler ran, so the enterScreen(12) triggered by the title key still
        // skips the dialog, while later screen entries play it.
        loadingStarted = false;
    }

    public final void keyRepeated(int keyCode) {
        if (screen == 90) {
            handleKeyRepeat(keyCode);
        }
    }

    public final void keyReleased(int keyCode) {
        if (screen == 90) {
            handleKeyRelease(keyCode);
        }
    }

    /**
     * Prepares the bet screen each time screen 90 is entered; mode is pendingState. Modes 0 and 1
     * start a new round: stakes cleared, profile saved, new horses, bet map, odds table and cursor
     * sprite. Mode 2 keeps the round already built, so stakes and horses survive horse info, hall
     * of fame or an account edit; it needs an earlier call with mode below 2, since cursor and
     * betMap are only created there. Every mode redraws the board, clears transient prompts and
     * puts the cursor back on cell (0, 0).
     */
    private void startGame(int mode) {
        selectedItem = 0;
        showSign = false;
        onlineMenu = false;
        menuState = 0;
        cursorRow = 0;
        cursorCol = 0;
        if (mode < 2) {
            clearBets();
            profile.save(playerNames, playerCoins, 0, accountName, playerName, playerPassword);
            initRaceHorses();
            betMap = createBetMap();
            oddsTable = createOddsTable();
            currentPlayer = 0;
            spriteLayer = new SpriteLayer();
            // (27, 54) places the cursor over cell (0, 0): that tile starts at x 28 and at y 31 +
            // 24 = 55, since the board image is drawn 31 px down and row 0 of betMap is the
            // header.
            cursor = new HeroSprite(27, 54, 176, 220, 2);
            spriteLayer.add(cursor);
            if (onlineMode) {
                playerName = profile.playerName;
            }
        }
        // The board image is redrawn from betMap on every entry, including mode 2.
        drawBetBoard();
        introMusic.stop();
        System.gc();
        paused = false;
        overlayOpening = false;
        frameCounter = 0;
        finishedHorses = 0;
        MenuPainter.reset();
        needsRedraw = true;
        boardDirty = true;
        cursor.x = 27;
        cursor.y = 54;
        // Snapshot of the online balance before any stake is placed; prepareRace turns it into the
        // gain of the round.
        winnings = onlineCoins;
        enteringName = false;
        confirmNewAccount = false;
        betConfirmShown = false;
        skipPromptShown = false;
        skipAnimation = false;
        timesFixed = false;
        // the very first offline visit opens the overlay with the usage hint
        if (firstLaunch && !onlineMode) {
            editingBet = false;
            slideOffset = 0;
            overlayOpening = true;
            menuIndex = 0;
            menuState = 1;
            paused = true;
        }
    }

    /**
     * Fills helpLines for screens 42, 60 and 41 with 14, 9 and 24 lines; any other value leaves
     * the previous lines in place. drawHelpScreen lays out a line that follows an empty string
     * differently from the others.
     */
    private void loadHelpText(int screen) {
        if (screen == 42) {
            helpLines = new String[14];
            helpLines[0] = "";
            helpLines[1] = "";
            helpLines[2] = "\u7248\u672c: V1.0";
            helpLines[3] = "\u8fd0\u884c\u5546:";
            helpLines[4] = "\u793a\u4f8b\u8fd0\u8425\u5546";
            helpLines[5] = "\u7248\u6743";
            helpLines[6] = "Example Games";
            helpLines[7] = "";
            helpLines[8] = "\u5ba2\u670d\u4fe1\u606f:";
            helpLines[9] = "\u7535\u8bdd:";
            helpLines[10] = "555-0100";
            helpLines[11] = "\u90ae\u7bb1:";
            helpLines[12] = "support@";
            helpLines[13] = "publisher.example";
        } else if (screen == 60) {
            helpLines = new String[9];
            helpLines[0] = "\u7528\u6309\u952e\u6570\u5b572, 4,";
            helpLines[1] = "6\u548c8\u79fb\u52a8.\u6309\u952e1";
            helpLines[2] = "\u9009\u62e9\u73a9\u5bb6,\u6309\u952e5";
            helpLines[3] = "\u9009\u62e9\u4f60\u5e0c\u671b\u6295";
            helpLines[4] = "\u6ce8\u7684\u76d2\u5b50.\u5f53\u9009";
            helpLines[5] = "\u5b9a\u76d2\u5b50, \u6309\u952e\u4e0a/";
            helpLines[6] = "\u4e0b\u589e\u52a0\u6216\u51cf\u5c11";
            helpLines[7] = "\u8d4c\u6ce8.\u6bcf\u4e2a\u76d2\u5b50";
            helpLines[8] = "\u7684\u4e0a\u7ebf\u8d4c\u6ce8\u4e3a20.";
        } else if (screen == 41) {
            helpLines = new String[24];
            helpLines[0] = "\u73a9\u5bb6\u57281\u52306\u53f7\u9a6c";
            helpLines[1] = "\u4e4b\u95f4\u6311\u9009\u4e24\u5339";
            helpLines[2] = "\u9a6c\uff0c\u5982\u679c\u9009\u4e2d\u7684";
            helpLines[3] = "\u9a6c\u8dd1\u4e86\u7b2c\u4e00\u540d";
            helpLines[4] = "\u548c\u7b2c\u4e8c\u540d\uff0c\u73a9\u5bb6";
            helpLines[5] = "\u5c06\u83b7\u5f97\u5956\u52b1.";
            helpLines[6] = " ";
            helpLines[7] = "\u7528\u6309\u952e\u6570\u5b572, 4,";
            helpLines[8] = "6\u548c8\u79fb\u52a8.\u6309\u952e1";
            helpLines[9] = "\u9009\u62e9\u73a9\u5bb6,\u6309\u952e5";
            helpLines[10] = "\u9009\u62e9\u4f60\u5e0c\u671b\u6295";
            helpLines[11] = "\u6ce8\u7684\u76d2\u5b50.\u5f53\u9009";
            helpLines[12] = "\u5b9a\u76d2\u5b50, \u6309\u952e\u4e0a/";
            helpLines[13] = "\u4e0b\u589e\u52a0\u6216\u51cf\u5c11";
            helpLines[14] = "\u8d4c\u6ce8.\u6bcf\u4e2a\u76d2\u5b50";
            helpLines[15] = "\u7684\u4e0a\u7ebf\u8d4c\u6ce8\u4e3a20.";
            helpLines[16] = "";
            helpLines[17] = "\u6309\u952e\u914d\u7f6e";
            helpLines[18] = "\u6309\u952e1-\u9009\u62e9\u73a9\u5bb6";
            helpLines[19] = "\u6309\u952e2-\u589e\u52a0\u8d4c\u6ce8";
            helpLines[20] = "\u6309\u952e8-\u51cf\u5c11\u8d4c\u6ce8";
            helpLines[21] = "\u6309\u952e4-\u5de6";
            helpLines[22] = "\u6309\u952e6-\u53f3";
            helpLines[23] = "\u6309\u952e5-\u6311\u9009";
        }
    }

    /**
     * Builds the 6x6 layout behind the bet board. Row 0 and column 0 are headers, 99 marks a stake
     * cell and 0 an empty corner, giving a triangle in which cursor row r reaches columns 0 to 4 -
     * r: fifteen cells, one per pair of horses. drawBetBoard chooses the tile by value and
     * handleBetKey only moves onto cells worth 99 or more.
     */
    private static int[][] createBetMap() {
        return new int[][]{{7, 6, 5, 4, 3, 2},
            {1, 99, 99, 99, 99, 99}, {2, 99, 99, 99, 99, 0},
            {3, 99, 99, 99, 0, 0}, {4, 99, 99, 0, 0, 0}, {5, 99, 0, 0, 0,
                    0}};
    }

    /**
     * Returns a new copy of the sequence that prepareRace hands to the grass strip together with
     * the ten grass images.
     */
    private static byte[] grassFrames() {
        return new byte[]{0, 1, 2, 8, 9, 5, 6, 7, 3, 9, 5, 1, 2, 3, 4, 0, 1,
                    7, 8, 9, 5, 6, 2, 3, 9, 5, 6, 7, 8, 4, 0, 1, 7, 8, 9, 5, 6, 7,
                    8, 9, 5, 6, 2, 8, 4, 0, 1, 2, 8, 9, 5, 6, 7, 3, 9, 5, 1, 2, 3,
                    4, 0, 1, 7, 8, 9, 5, 6, 2, 3, 9, 5, 6, 7, 8, 4, 0, 1, 7, 8, 9,
                    5, 6, 7, 8, 9, 5, 6, 2, 8, 4, 0, 1, 2, 8, 9, 5, 6, 7, 3, 9, 5,
                    1, 2, 3, 4, 0, 1, 7, 8, 9, 5, 6, 2, 3, 9, 5, 6, 7, 8, 4, 0, 1,
                    7, 8, 9, 5, 6, 7, 8, 9, 5, 6, 2, 8, 4};
    }

    /**
     * Returns a new copy of the sequence that prepareRace hands to the sky strip together with the
     * six sky images.
     */
    private static byte[] skyFrames() {
        return new byte[]{3, 4, 5, 0, 1, 2, 0, 4, 2, 0, 1, 5, 0, 1, 5, 0,
                    4, 5, 3, 4, 5, 3, 1, 2, 0, 1, 2, 3, 4, 5, 0, 1, 2, 0, 4, 2, 0,
                    1, 5, 0, 1, 5, 0, 4, 5, 3, 4, 5, 3, 1, 2, 0, 1, 2, 3, 4, 5, 0,
                    1, 2, 0, 4, 2, 0, 1, 5, 0, 1, 5, 0, 4, 5, 3, 4, 5, 3, 1, 2, 0,
                    1, 2};
    }

    /**
     * Gives each of the fifteen horse pairs a payout by rank: pairs are visited in the order ranks
     * (0, 1), (0, 2), (1, 2), (0, 3), (1, 3), (2, 3), (0, 4) ... (4, 5), so the two strongest
     * horses pay 3, ranks 0 and 2 pay 4, and ranks 4 and 5 pay 1000. horseRanking must hold each
     * rank 0..5 once for every pair to be found.
     */
    private int[][] createOddsTable() {
        int[] payouts = {3, 4, 5, 8, 10, 20, 30, 40, 60, 80, 100, 125, 250,
            500, 1000};
        int[][] table = new int[5][5];
        int lower = 0;
        int upper = 1;
        int lowerIndex = 0;
        int upperIndex = 0;
        for (int k = 0; k < 15; k++) {
            // Finds the horses that hold the two ranks of the current pair.
            for (int h = 0; h < 6; h++) {
                if (horseRanking[h] == lower) {
                    lowerIndex = h;
                }
                if (horseRanking[h] == upper) {
                    upperIndex = h;
                }
            }
            // Row is the lower horse index and column 5 minus the higher one, matching the bet
            // grid; e.g. horses 2 and 5 (indices 1 and 4) land in table[1][1], the cell for cursor
            // (1, 1).
            if (lowerIndex < upperIndex) {
                table[lowerIndex][5 - upperIndex] = payouts[k];
            } else {
                table[upperIndex][5 - lowerIndex] = payouts[k];
            }
            // Next pair: lower runs from 0 to upper - 1, then upper grows, so (0, 1) is followed
            // by (0, 2), (1, 2), (0, 3).
            if (lower == upper - 1) {
                lower = 0;
                upper++;
            } else {
                lower++;
            }
        }
        return table;
    }

    /**
     * Joins the slots in order; a slot set to a space by key 0 stays in the name as a space.
     */
    private String joinNameLetters() {
        StringBuffer buffer = new StringBuffer();
        for (int k = 0; k < nameLetters.length; k++) {
            buffer.append(nameLetters[k]);
        }
        return buffer.toString();
    }

    /**
     * Mode 0 runs every race frame and copies the clock into each horse that has not yet reached
     * finishDistance, so a horse keeps the clock value of its last frame before crossing. Any
     * other mode writes synthetic times by finishing place, for races that skip the animation.
     */
    public final void updateFinishTimes(int mode) {
        if (mode == 0) {
            for (int h = 0; h < 6; h++) {
                // The check on frameCounter keeps the gate wait from being recorded as race time.
                if (frameCounter > 30 && horseDistance[h] <= finishDistance) {
                    finishSeconds[h] = raceSeconds;
                    finishMinutes[h] = raceMinutes;
                    if (finishSeconds[h] >= 60) {
                        finishSeconds[h] -= 60;
                        finishMinutes[h]++;
                    }
                }
            }
        } else {
            // Place h gets 6 minutes plus trackDistance / 400 * 20 + 4h + 0..2 seconds, carried
            // into minutes; e.g. track 1200, place 2, random 1: 60 + 8 + 1 = 69 s, shown as 07:09.
            // adjustFinishTimes then smooths any overlap.
            for (int h = 0; h < 6; h++) {
                finishMinutes[finishOrder[h]] = 6;
                finishSeconds[finishOrder[h]] = trackDistance / 400 * 20 + h * 4
                        + Math.abs(random.nextInt() % 3);
                while (finishSeconds[finishOrder[h]] >= 60) {
                    finishSeconds[finishOrder[h]] -= 60;
                    finishMinutes[finishOrder[h]]++;
                }
            }
        }
    }

    /**
     * Zeroes only the active mode's stakes: the online grid, or all three local grids. Coins
     * already taken for those stakes are not given back here.
     */
    private static void clearBets() {
        if (onlineMode) {
            for (int r = 0; r < 5; r++) {
                for (int c = 0; c < 5; c++) {
                    onlineBets[r][c] = 0;
                }
            }
        } else {
            for (int p = 0; p < 3; p++) {
                for (int r = 0; r < 5; r++) {
                    for (int c = 0; c < 5; c++) {
                        localBets[p][r][c] = 0;
                    }
                }
            }
        }
    }

    // keeps finish times consistent with the decided finishing order
    public final void adjustFinishTimes() {
        // Second place must show a strictly earlier time than third: in a later minute, or in the
        // same minute but not earlier, it becomes third's time minus one second. E.g. 07:15
        // against a third of 07:12 becomes 07:11; against 07:00 it becomes 07:-1, which the borrow
        // below turns into 06:59.
        if (finishMinutes[finishOrder[1]] != finishMinutes[finishOrder[2]]
                || finishSeconds[finishOrder[1]] < finishSeconds[finishOrder[2]]) {
            if (finishMinutes[finishOrder[1]] > finishMinutes[finishOrder[2]]) {
                finishMinutes[finishOrder[1]] = finishMinutes[finishOrder[2]];
                finishSeconds[finishOrder[1]] = finishSeconds[finishOrder[2]] - 1;
            }
        } else {
            finishSeconds[finishOrder[1]] = finishSeconds[finishOrder[2]] - 1;
        }
        if (finishSeconds[finishOrder[1]] < 0) {
            finishMinutes[finishOrder[1]]--;
            finishSeconds[finishOrder[1]] = 59;
        }
        // Places three to six are each compared with the next place only: a later time is lowered
        // to equal the next one, so ties can appear here. First place is never changed by this
        // method.
        for (int k = 2; k < 5; k++) {
            if (finishMinutes[finishOrder[k]] != finishMinutes[finishOrder[k + 1]]
                    || finishSeconds[finishOrder[k]] <= finishSeconds[finishOrder[k + 1]]) {
                if (finishMinutes[finishOrder[k]] <= finishMinutes[finishOrder[k + 1]]) {
                    continue;
                }
                finishMinutes[finishOrder[k]] = finishMinutes[finishOrder[k + 1]];
            }
            finishSeconds[finishOrder[k]] = finishSeconds[finishOrder[k + 1]];
        }
    }

    /**
     * Settles an offline race before it is shown: draws the winning pair with weights that favour
     * strong horses, credits each local player's stake on that pair, orders the other four horses
     * and saves the profile. prepareRace calls it only when onlineMode is false.
     */
    private void pickRaceHorses() {
        // the picks below name ranks: read them as the horse that holds each rank
        int[] horseRanking = new int[6];
        // Inverts the field: this.horseRanking {2, 0, 1, 5, 3, 4} gives the local array {1, 2, 0,
        // 4, 5, 3}, so horseRanking[0] is the horse holding rank 0.
        for (int h = 0; h < 6; h++) {
            horseRanking[this.horseRanking[h]] = h;
        }
        int next = 2;
        int payout;
        // roll falls in 0..2234 and the fifteen bands have widths 3, 4, 5, 8, 10, 20, 30, 40, 60,
        // 80, 100, 125, 250, 500 and 1000, summing to 2235: each width is the payout of the mirror
        // band, so the pair paying 1000 comes up in 3 rolls of 2235 and the two strongest horses,
        // paying 3, in 1000 of 2235. In every band the stronger horse of the pair wins.
        int roll = Math.abs(random.nextInt() % 2235);
        if (roll < 3) {
            finishOrder[0] = horseRanking[4];
            finishOrder[1] = horseRanking[5];
            payout = 1000;
        } else if (roll < 7) {
            finishOrder[0] = horseRanking[3];
            finishOrder[1] = horseRanking[5];
            payout = 500;
        } else if (roll < 12) {
            finishOrder[0] = horseRanking[2];
            finishOrder[1] = horseRanking[5];
            payout = 250;
        } else if (roll < 20) {
            finishOrder[0] = horseRanking[1];
            finishOrder[1] = horseRanking[5];
            payout = 125;
        } else if (roll < 30) {
            finishOrder[0] = horseRanking[0];
            finishOrder[1] = horseRanking[5];
            payout = 100;
        } else if (roll < 50) {
            finishOrder[0] = horseRanking[3];
            finishOrder[1] = horseRanking[4];
            payout = 80;
        } else if (roll < 80) {
            finishOrder[0] = horseRanking[2];
            finishOrder[1] = horseRanking[4];
            payout = 60;
        } else if (roll < 120) {
            finishOrder[0] = horseRanking[1];
            finishOrder[1] = horseRanking[4];
            payout = 40;
        } else if (roll < 180) {
            finishOrder[0] = horseRanking[0];
            finishOrder[1] = horseRanking[4];
            payout = 30;
        } else if (roll < 260) {
            finishOrder[0] = horseRanking[2];
            finishOrder[1] = horseRanking[3];
            payout = 20;
        } else if (roll < 360) {
            finishOrder[0] = horseRanking[1];
            finishOrder[1] = horseRanking[3];
            payout = 10;
        } else if (roll < 485) {
            finishOrder[0] = horseRanking[0];
            finishOrder[1] = horseRanking[3];
            payout = 8;
        } else if (roll < 735) {
            finishOrder[0] = horseRanking[1];
            finishOrder[1] = horseRanking[2];
            payout = 5;
        } else if (roll < 1235) {
            finishOrder[0] = horseRanking[0];
            finishOrder[1] = horseRanking[2];
            payout = 4;
        } else {
            finishOrder[0] = horseRanking[0];
            finishOrder[1] = horseRanking[1];
            payout = 3;
        }
        // Each pair has its own payout, so exactly one cell of oddsTable matches odds; each
        // player's stake there returns stake times odds on top of the coins already spent, e.g. 5
        // coins at odds 8 add 40.
        odds = payout;
        playerWinnings = new int[3];
        for (int r = 0; r < 5; r++) {
            for (int c = 0; c < 5; c++) {
                if (odds == oddsTable[r][c]) {
                    for (int p = 0; p < 3; p++) {
                        if (localBets[p][r][c] > 0) {
                            playerCoins[p] += localBets[p][r][c] * odds;
                            playerWinnings[p] = localBets[p][r][c] * odds;
                        }
                    }
                }
            }
        }
        // The four other horses are appended in rank order after the winning pair.
        for (int h = 0; h < 6; h++) {
            if (horseRanking[h] != finishOrder[0] && horseRanking[h] != finishOrder[1]) {
                finishOrder[next] = horseRanking[h];
                next++;
            }
        }
        // Four random swaps within places three to six, so those places do not follow the ranking.
        for (int k = 2; k < 6; k++) {
            int other = 2 + Math.abs(random.nextInt() % 4);
            int swap = finishOrder[k];
            finishOrder[k] = finishOrder[other];
            finishOrder[other] = swap;
        }
        // Coins, including this race's payout, are saved before the race is shown.
        profile.save(playerNames, playerCoins, 0, accountName, playerName, playerPassword);
    }

    /**
     * Rolls a new field for the round: weather, track length, finish distance, six distinct names
     * out of 20, a rank per horse (online the server's ranks are kept), four stats per horse
     * derived from rank, and 1 to 6 past results per horse for the info screen.
     */
    private void initRaceHorses() {
        historyCount = new int[6];
        String[] names = {"\u65cb\u98ce", "\u957f\u817f", "\u718a\u732b", "\u5c0f\u4e11",
            "\u8774\u8776", "\u98d8\u98d8", "\u98ce\u5934", "\u5927\u529b\u58eb", "\u5929\u4f7f",
            "\u515c\u513f", "\u957f\u773c", "\u5b64\u5bc2", "\u8001\u5934", "\u795e\u8bdd",
            "\u5e7d\u7075", "\u552f\u4e00", "\u5e0c\u671b", "\u5584\u5fc3", "\u8f9b\u8fd0",
            "\u9a91\u58eb"};
        horseNames = new String[6];
        if (!onlineMode) {
            horseRanking = new int[6];
        }
        // weather is 0 or 1 and trackDistance 800, 1200 or 1600; finishDistance is trackDistance +
        // 4200 plus 0 to 200 in steps of 50, e.g. 1200 + 4200 + 100 = 5500.
        weather = Math.abs(random.nextInt() % 2);
        trackDistance = 100 * (8 + 4 * Math.abs(random.nextInt() % 3));
        finishDistance = trackDistance + 4200 + Math.abs(random.nextInt() % 5) * 50;
        for (int h = 0; h < 6; h++) {
            int pick;
            boolean taken;
            // Redraws until the name is not used by an earlier horse.
            do {
                taken = false;
                pick = Math.abs(random.nextInt() % 20);
                for (int k = 0; k < h; k++) {
                    if (names[pick].equals(horseNames[k])) {
                        taken = true;
                        break;
                    }
                }
            } while (taken);
            horseNames[h] = names[pick];
            // The same rejection loop draws distinct ranks 0..5. Online the draws still happen but
            // the server's ranks are kept; the loop always ends because an earlier horse can block
            // at most h of the six values.
            do {
                taken = false;
                pick = Math.abs(random.nextInt() % 6);
                for (int k = 0; k < h; k++) {
                    if (pick == horseRanking[k]) {
                        taken = true;
                        break;
                    }
                }
            } while (taken);
            if (!onlineMode) {
                horseRanking[h] = pick;
            }
            // Stat 1 is 1 plus 0..rank, so weaker horses score higher on it; the other three are
            // 0..2 plus 5 - rank, giving 5 to 7 for rank 0 and 0 to 2 for rank 5.
            for (int s = 0; s < 4; s++) {
                if (s == 1) {
                    horseStats[h][s] = 1 + Math.abs(random.nextInt() % (horseRanking[h] + 1));
                } else {
                    horseStats[h][s] = Math.abs(random.nextInt() % 3) + (5 - horseRanking[h]);
                }
            }
            historyCount[h] = Math.abs(random.nextInt() % 6);
        }
        historyPlaces = new int[6][6];
        historyDistances = new int[6][6];
        historyMinutes = new int[6][6];
        historySeconds = new int[6][6];
        // Each past time is 6 minutes plus place * 10 + 0..9 + distance / 400 * 20 seconds; e.g.
        // third place over 1200 m with 4 gives 30 + 4 + 60 = 94 s, shown as 07:34.
        for (int h = 0; h < 6; h++) {
            for (int r = 0; r <= historyCount[h]; r++) {
                int place = Math.abs(random.nextInt() % 6) + 1;
                int distance = 800 + 400 * Math.abs(random.nextInt() % 3);
                int minutes = 6;
                int seconds = place * 10 + Math.abs(random.nextInt() % 10) + distance / 400 * 20;
                while (seconds >= 60) {
                    seconds -= 60;
                    minutes++;
                }
                historyPlaces[h][r] = place;
                historyDistances[h][r] = distance;
                historyMinutes[h][r] = minutes;
                historySeconds[h][r] = seconds;
            }
        }
    }

    /**
     * Returns how far a horse moves this frame; drawRaceScreen adds it to both horseDistance and
     * horseScreenX. Nothing moves before tick 30. The first two sections use stats 0 and 3, the
     * middle accelerates to 12, and the last 2000 units are paced so the horses arrive in
     * finishOrder.
     */
    private int computeHorseStep(int horse) {
        int step = 0;
        int rank = 0;
        int jitter = Math.abs(random.nextInt() % 3);
        if (frameCounter > 30) {
            int next;
            // Opening sections: 9 plus a quarter of the stat plus 0..2, e.g. a stat of 6 gives 10
            // to 12; the second section uses stat 3 the same way.
            if (horseDistance[horse] < sectionLength) {
                next = jitter + horseStats[horse][0] / 4 + 9;
            } else if (horseDistance[horse] < sectionLength * 2) {
                next = jitter + horseStats[horse][3] / 4 + 9;
            } else if (horseDistance[horse] < finishDistance - 2000) {
                // Middle stretch: one more than the last step, capped at 12.
                next = horseSpeeds[horse] < 12 ? horseSpeeds[horse] + 1 : 12;
            } else if (horseDistance[horse] < finishDistance) {
                // Finds this horse's place k in finishOrder; k stays 0 if the horse is not in it.
                for (int k = 0; k < 6; k++) {
                    if (finishOrder[k] == horse) {
                        rank = k;
                        break;
                    }
                }
                // spread the remaining distance so horses arrive in the decided order
                int stepCount = (finishDistance + 40 * rank - horseDistance[horse]) / 12;
                // The quotient is rounded up when the remainder exceeds 5, except within the last
                // 50 units.
                next = (finishDistance - horseDistance[horse]) % stepCount > 5 && horseDistance[horse] < finishDistance - 50
                        ? (finishDistance - horseDistance[horse]) / stepCount + 1
                        : (finishDistance - horseDistance[horse]) / stepCount;
            } else {
                // Past the finish a horse keeps its last step.
                next = horseSpeeds[horse];
            }
            step = next;
        }
        // Once the leader has finished, every horse still at screen x 191 or less runs at 12 so
        // the field clears the screen while the ground stands still.
        if (raceFinished && horseScreenX[horse] <= 191) {
            step = 12;
        }
        return step;
    }

    /**
     * Encodes the online stakes of the fifteen cells row by row, row r giving its 5 - r cells,
     * each followed by a bar; a board with 3 coins on the first cell only yields 3| followed by
     * fourteen 0|. It is the last field of the 1002 request.
     */
    public static String serializeBets() {
        int count = 5;
        String s = "";
        for (int r = 0; r < 5; r++) {
            for (int c = 0; c < count; c++) {
                s = s + onlineBets[r][c] + "|";
            }
            count--;
        }
        return s;
    }

    /**
     * True when the active mode has no stake anywhere; it selects the text of the start
     * confirmation.
     */
    private static boolean allBetsEmpty() {
        boolean empty = true;
        if (onlineMode) {
            for (int r = 0; r < 5; r++) {
                for (int c = 0; c < 5; c++) {
                    if (onlineBets[r][c] != 0) {
                        empty = false;
                    }
                }
            }
        } else {
            for (int p = 0; p < 3; p++) {
                for (int r = 0; r < 5; r++) {
                    for (int c = 0; c < 5; c++) {
                        if (localBets[p][r][c] != 0) {
                            empty = false;
                        }
                    }
                }
            }
        }
        return empty;
    }

    /**
     * Resets per-race state before a race is shown (mode 0) or resolved at once (mode 1, used by
     * the skip paths, which then call updateFinishTimes(1) and adjustFinishTimes). Only mode 0
     * builds the grass and sky strips and plays the start sound. Offline the outcome is drawn here
     * by pickRaceHorses; online finishOrder, odds and onlineCoins already come from the 1002
     * reply.
     */
    public final void prepareRace(int mode) {
        menuState = 0;
        if (mode == 0) {
            startMusic.play(1);
            grassStrip = new ScrollingStrip();
            grassStrip.init(grassFrames(), null, (byte) 0, false, (byte) 1, grassImages, 93);
            grassStrip.mode = 93;
            skyStrip = new ScrollingStrip();
            skyStrip.init(skyFrames(), null, (byte) 0, false, (byte) 1, skyImages, 94);
            skyStrip.mode = 94;
        }
        if (onlineMode) {
            // winnings held the balance from before betting and becomes the gain, e.g. 150 before
            // betting and 200 after the reply gives 50; it is 0 when the balance did not grow.
            if (winnings < onlineCoins) {
                winnings = onlineCoins - winnings;
            } else {
                winnings = 0;
            }
        } else {
            pickRaceHorses();
        }
        System.gc();
        horseSpeeds = new int[6];
        horseScreenX = new int[6];
        horseDistance = new int[6];
        finishSeconds = new int[6];
        finishMinutes = new int[6];
        errorTimer = 0;
        paused = false;
        overlayOpening = false;
        raceFinished = false;
        raceOver = false;
        // The ground starts scrolling only when the leader passes x 96.
        scrollThreshold = 96;
        frameCounter = 0;
        raceSeconds = 0;
        raceMinutes = 0;
        distanceMarker = 0;
        miniMapDistance = new int[6];
        // One section per 100 m of track: 5500 over a 1200 m track gives 12 sections of 458 units
        // after integer division.
        sectionLength = finishDistance / (trackDistance / 100);
        nextMarker = sectionLength;
        betConfirmShown = false;
        skipPromptShown = false;
        // 201 is past the right edge of the 176 px screen, so the first sign scrolls in from
        // outside.
        signX = 201;
        gateOffset = 0;
    }

    /**
     * Moves to target in two stages: the calling thread parks the game on screen 30 and, when
     * needed, enters a loading or connecting screen; a new thread then runs any server request or
     * a fixed wait and calls enterScreen with the screen to show. The timer calls it when a dialog
     * completes, the bet handlers call it directly for server actions.
     */
    public final void switchScreen(final int target) {
        paused = true;
        screen = 30;
        paused = false;
        // Targets 90, 91 and 11 show the loading screen (31), target 73 the connecting screen
        // (74); any other target switches without one.
        if (target != 91 && target != 90 && target != 11) {
            if (target == 73) {
                enterScreen(74);
            }
        } else {
            enterScreen(31);
        }
        new Thread() {
            // Kept in a field so a request outcome can redirect, e.g. to the connection message 75
            // on failure.
            public int nextScreen = target;

            public final void run() {
                try {
                    // Every request carries its code, then account, game id, player name,
                    // password, platform and session token separated by bars.
                    if (nextScreen == 73 && serverAction != 0) {
                        // Submit stakes (1002): success shows the race (91) or, if the player
                        // chose to skip, resolves it at once and goes to the results (93); failure
                        // goes to the connection message, after handleServerResponse has refunded
                        // the stakes.
                        if (serverAction == 5) {
                            serverConnection.sendRequest("q=1002|" + accountName + "|" + gameId + "|"
                                    + playerName + "|" + playerPassword + "|" + platform + "|"
                                    + sessionToken + "|" + playerLevel + "|" + serializeBets());
                            handleServerResponse(1002);
                            if (!requestFailed) {
                                if (skipAnimation) {
                                    prepareRace(1);
                                    updateFinishTimes(1);
                                    adjustFinishTimes();
                                    nextScreen = 93;
                                } else {
                                    nextScreen = 91;
                                }
                            } else {
                                nextScreen = 75;
                            }
                        }
                        // Login: 101 must succeed before 1001 fetches the race setup, and both
                        // must succeed to reach the bet screen.
                        if (serverAction == 1) {
                            serverConnection.sendRequest("q=101|" + accountName + "|" + gameId + "|"
                                    + playerName + "|" + playerPassword + "|" + platform + "|"
                                    + sessionToken + "|");
                            handleServerResponse(101);
                            if (!requestFailed) {
                                serverConnection.sendRequest("q=1001|" + accountName + "|" + gameId + "|"
                                        + playerName + "|" + playerPassword + "|" + platform + "|"
                                        + sessionToken + "|");
                                handleServerResponse(1001);
                                if (!requestFailed) {
                                    nextScreen = 90;
                                } else {
                                    nextScreen = 75;
                                }
                            } else {
                                nextScreen = 75;
                            }
                        } else if (serverAction == 2) {
                            // An account edit (1004) always ends on the connection message, which
                            // reports the outcome and then routes onward.
                            serverConnection.sendRequest("q=1004|" + accountName + "|" + gameId + "|"
                                    + playerName + "|" + playerPassword + "|" + platform + "|"
                                    + sessionToken + "|" + newName + "|" + newPassword + "|");
                            handleServerResponse(1004);
                            nextScreen = 75;
                        } else if (serverAction == 3) {
                            serverConnection.sendRequest("q=1003|" + accountName + "|" + gameId + "|"
                                    + playerName + "|" + playerPassword + "|" + platform + "|"
                                    + sessionToken + "|");
                            handleServerResponse(1003);
                            if (!requestFailed) {
                                nextScreen = 50;
                            } else {
                                nextScreen = 75;
                            }
                        }
                    } else if (nextScreen == 90 || nextScreen == 91) {
                        // Entering the bet screen after a result with serverAction 4 refetches the
                        // online race setup, clearing serverAction first; every other bet or race
                        // entry shows the loading screen for a fixed 3 s.
                        if (pendingState == 1 && serverAction == 4 && onlineMode) {
                            serverAction = 0;
                            serverConnection.sendRequest("q=1001|" + accountName + "|" + gameId + "|"
                                    + playerName + "|" + playerPassword + "|" + platform + "|"
                                    + sessionToken + "|");
                            handleServerResponse(1001);
                        } else {
                            Thread.sleep(3000L);
                        }
                    }
                } catch (Exception e) {
                    // Any exception leads to the connection message; the generic text is only used
                    // when no request failure has been recorded.
                    inputEnabled = true;
                    if (!requestFailed) {
                        statusMessage = "Connection Error. Please Try Again";
                    }
                    nextScreen = 75;
                }
                // enterScreen runs on this thread, not on the timer or key event thread.
                enterScreen(nextScreen);
            }
        }.start();
    }

    /**
     * Locks keys and starts the dialog with target; when the dialog reaches state 1 the timer
     * treats a nonzero result as the next screen for switchScreen, and a zero result only unlocks
     * keys. Most screen changes go through here.
     */
    public final void showDialog(int target) {
        inputEnabled = false;
        dialog.show(0, -10, 176, 240, target, 0, 1, 20);
    }

    /**
     * Sets up target and only then assigns screen, so paint sees the new screen once it is ready.
     * 90 starts the round, 11 loads assets and the profile, 12 builds the menus, 91 prepares an
     * animated race, and the scrolling screens reset their offset. Unless loadingStarted is set,
     * the dialog is restarted with result 0 so its animation ends by unlocking keys.
     */
    public final void enterScreen(int target) {
        if (target == 90) {
            startGame(pendingState);
        } else if (target == 11) {
            loadingStarted = true;
            try {
                // The folder bars and palette load first; drawFrame skips the bars until
                // folderImages exists, and a load failure is only printed.
                folderImages = new Image[2];
                palette = ImageLoader.loadBytes("/Universal.p");
                folderImages[0] = ImageLoader.loadImage(176, 12, 256,
                        ImageLoader.loadBytes("/Folder.d"), palette, 0, 0, 0, 0);
                folderImages[1] = ImageLoader.loadImage(176, 12, 256,
                        ImageLoader.loadBytes("/Folder.d"), palette, 0, 2, 0, 0);
                netImage = Image.createImage("/Net.i");
            } catch (Exception e) {
                System.out.println("Image not found 1\n" + e);
            }
            // Puts this canvas on the display before the slower loads below; the timer keeps
            // animating the loading screen meanwhile.
            midlet.display.setCurrent(midlet.game);
            try {
                Thread.sleep(30L);
            } catch (Exception e) {
            }
            try {
                // gid comes from the application descriptor and platform from the system property;
                // if any step throws, a profile keyed with an empty account name is used.
                gameId = midlet.getAppProperty("gid");
                savedAccountName = accountName;
                platform = System.getProperty("microedition.platform");
                profile = new PlayerProfile(gameId, savedAccountName);
            } catch (Exception e) {
                profile = new PlayerProfile(gameId, "");
            }
            try {
                Thread.sleep(30L);
            } catch (Exception e) {
            }
            // Menu, bet and result images; a failing resource ends this block early and is only
            // printed, so images after it stay null.
            try {
                mainLogo = Image.createImage("/MainLogo.i");
                whiteNetImage = Image.createImage("/WhiteNet.i");
                titleImage = Image.createImage("/Title.i");
                statusImage = Image.createImage("/Status.i");
                buttonImages = new Image[3];
                buttonImages[0] = ImageLoader.loadImage(13, 15, 256,
                        ImageLoader.loadBytes("/Button.d"), palette, -1, 0, 0, 0);
                buttonImages[1] = ImageLoader.loadImage(13, 15, 256,
                        ImageLoader.loadBytes("/Button.d"), palette, -1, 0, 1, 0);
                buttonImages[2] = ImageLoader.loadImage(13, 15, 256,
                        ImageLoader.loadBytes("/Button.d"), palette, -1, 4, 0, 0);
                smallTitleImages = new Image[7];
                for (int k = 0; k < 7; k++) {
                    smallTitleImages[k] = ImageLoader.loadImage(48, 9, 256,
                            ImageLoader.loadBytes("/SmallTitle.d"), palette, 0, 0, k, 0);
                }
                arrowImages = new Image[4];
                byte[] arrowData = ImageLoader.loadBytes("/LRUD.d");
                arrowImages[0] = ImageLoader.loadImage(7, 7, 256, arrowData, palette, 0, 1, 0, 0);
                arrowImages[1] = ImageLoader.loadImage(7, 7, 256, arrowData, palette, 0, 3, 0, 0);
                arrowImages[2] = ImageLoader.loadImage(7, 7, 256, arrowData, palette, 0, 1, 1, 0);
                arrowImages[3] = ImageLoader.loadImage(7, 7, 256, arrowData, palette, 0, 3, 1, 0);
                subMenuImages = new Image[2];
                subMenuImages[0] = ImageLoader.loadImage(176, 62, 256,
                        ImageLoader.loadBytes("/SubMenu.d"), ImageLoader.loadBytes("/Universal.p"), 0, 0, 0, 0);
                subMenuImages[1] = ImageLoader.loadImage(176, 62, 256,
                        ImageLoader.loadBytes("/SubMenu.d"), ImageLoader.loadBytes("/Universal.p"), 0, 2, 0, 0);
                // The board image is created once and reused by drawBetBoard every round.
                if (boardGraphics == null) {
                    boardImage = Image.createImage(176, 145);
                    boardGraphics = boardImage.getGraphics();
                }
                recordImage = Image.createImage("/Record.i");
                userTableImage = Image.createImage("/UserTable.i");
                infoImage = Image.createImage("/Info.i");
                infoIconImage = Image.createImage("/InfoIcon.i");
                trophyImage = Image.createImage("/Trophy.i");
                largeFontImage = Image.createImage("/LargeFont.i");
                betTileImage = Image.createImage("/BetTile.i");
                HeroSprite.loadFrames();
            } catch (Exception e) {
                System.out.println("Image not found\n" + e);
            }
            try {
                // Race images: the sky palette follows weather at load time, and each horse h uses
                // the shared horse frames with its own palette /Horse<h>.p. Failures in this block
                // are ignored.
                grassImages = new Image[10];
                skyImages = new Image[6];
                for (int k = 0; k <= 5; k++) {
                    if (weather == 0) {
                        skyImages[k] = ImageLoader.loadImage(20, 12, 8,
                                ImageLoader.loadBytes("/Sky.d"),
                                ImageLoader.loadBytes("/Cold.p"), -1, 4, k, 0);
                    } else {
                        skyImages[k] = ImageLoader.loadImage(20, 12, 8,
                                ImageLoader.loadBytes("/Sky.d"),
                                ImageLoader.loadBytes("/Hot.p"), -1, 4, k, 0);
                    }
                }
                horseImages = new Image[6][4];
                for (int h = 0; h < 6; h++) {
                    for (int f = 0; f < 4; f++) {
                        horseImages[h][f] = ImageLoader.loadImage(67, 33, 21,
                                ImageLoader.loadBytes("/Horse.d"),
                                ImageLoader.loadBytes("/Horse" + h + ".p"), 0, 0, f, 0);
                    }
                }
                numberImage = Image.createImage("/Number.i");
                for (int k = 0; k < 10; k++) {
                    grassImages[k] = ImageLoader.loadImage(20, 20, 256,
                            ImageLoader.loadBytes("/Grass.d"),
                            ImageLoader.loadBytes("/Universal.p"), 0, 0, k, 0);
                }
                horseBarImage = Image.createImage("/Horse_Bar.i");
                horseIconImage = Image.createImage("/Horse_Icon.i");
                signBoardImage = Image.createImage("/SignBoard.i");
                winBoardImage = Image.createImage("/WinBoard.i");
                gate1Image = Image.createImage("/Gate1.i");
                gate2Image = Image.createImage("/Gate2.i");
                doorImage = Image.createImage("/Door.i");
            } catch (Exception e) {
            }
            try {
                Thread.sleep(30L);
            } catch (Exception e) {
            }
            introMusic.play(1);
            frameCounter = 0;
            // Dropping the splash reference stops the timer from repainting it.
            midlet.splash.logoImage = null;
            midlet.splash = null;
        } else if (target == 12) {
            // Copies the three local names and coin counts and the account fields from the
            // profile; an empty player name falls back to the account name, and the profile is
            // saved straight back.
            playerNames = new String[3];
            playerCoins = new int[3];
            for (int k = 0; k < 3; k++) {
                playerNames[k] = profile.names[k];
                playerCoins[k] = profile.coins[k];
            }
            sessionToken = profile.sessionToken;
            accountName = profile.accountName;
            playerName = profile.playerName;
            playerPassword = profile.playerPassword;
            if (playerName.equals("")) {
                playerName = accountName;
            }
            profile.save(playerNames, playerCoins, 0, accountName, playerName, playerPassword);
            // mainMenuItems is null only on the first visit, when screen 11 has already started
            // the intro tune; on later returns the tune is restarted here.
            if (mainMenuItems != null) {
                introMusic.play(1);
            }
            // The music entry takes musicLabel, so the toggled label survives rebuilding the menu.
            mainMenuItems = new String[] {"\u5f00\u59cb\u6e38\u620f", "\u5e2e\u52a9",
                musicLabel, "\u5173\u4e8e", "\u9000\u51fa"};
            onlineMenuItems = new String[] {
                "\u5355\u4eba\u6e38\u620f", "\u7f51\u4e0a\u6e38\u620f", "\u8fd4\u56de"
            };
            nameLetters = new String[] {"P", "L", "A", "Y", "E", "R"};
            frameCounter = 0;
            // Moves the highlight to the remembered entry before the first menu frame.
            MenuPainter.drawCursor(10, 38 + selectedItem * 16, BitmapFont.textWidth(
                    (onlineMenu ? onlineMenuItems : mainMenuItems)[selectedItem], 2), 14, 4);
            // Each return to the menu leaves online mode; a successful 101 reply sets it again.
            onlineMode = false;
        } else if (target != 42 && target != 41 && target != 60 && target != 50 && target != 70) {
            if (target == 20) {
                frameCounter = 0;
            } else if (target == 91) {
                prepareRace(0);
                fullRedraw = true;
            }
        } else {
            // Screens 41, 42 and 60 get their text; 50 and 70 only share the scroll and logo
            // reset.
            if (target != 50 && target != 70) {
                loadHelpText(target);
            }
            menuIndex = 0;
            scrollOffset = 0;
            try {
                mainLogo = Image.createImage("/MainLogo.i");
            } catch (Exception e) {
            }
            frameCounter = 0;
        }
        // Restarts the dialog with result 0, so when its animation ends the timer just unlocks
        // keys.
        if (target != 11 && !loadingStarted) {
            dialog.show(0, -10, 176, 240, 0, 1, 1, 20);
        }
        screen = target;
        repaint();
        serviceRepaints();
        System.gc();
    }

    /**
     * Paints the bet board and, above it, the sliding overlay with its menu or prompt. Frame and
     * title are redrawn on request or in the first 8 frames, the cached board with labels, odds
     * and stakes when boardDirty is set, and the cursor or arrows every frame. The overlay slide
     * advances here, so its speed follows the paint rate.
     */
    private void drawBetScreen() {
        bufferGraphics.setClip(0, 0, 176, 220);
        if (needsRedraw || frameCounter < 8) {
            bufferGraphics.setClip(0, 0, 176, 220);
            bufferGraphics.setColor(0, 0, 0);
            bufferGraphics.fillRect(0, 0, 176, 220);
            drawFrame();
            bufferGraphics.setColor(255, 255, 255);
            bufferGraphics.drawString("\u8d4c\u6ce8\u8868", 10, 13, 20);
            needsRedraw = false;
        }
        // frameCounter % 6 == 3 also refreshes the board every sixth tick; frameCounter stands
        // still while paused, so the overlay code sets boardDirty instead.
        if (boardDirty || frameCounter < 8 || frameCounter % 6 == 3) {
            bufferGraphics.drawImage(boardImage, 0, 31, 20);
            BitmapFont.drawText("-", 14, 37, 2, 1);
            // Column headers for horses 6 down to 2 at x 42 to 154 and row headers 1 to 5 down the
            // left label the pair each cell stands for.
            for (int k = 6; k > 1; k--) {
                BitmapFont.drawText("" + k, 0 + 28 * (7 - k) + 14, 37, 2, 1);
            }
            for (int k = 1; k < 6; k++) {
                BitmapFont.drawText("" + k, 14, 31 + 24 * k + 6, 2, 1);
            }
            // Online the panel shows the account name and balance, offline the current local
            // player.
            drawBetAmounts();
            if (onlineMode) {
                drawUserTable(97, 136, playerName, onlineCoins, 0);
            } else {
                drawUserTable(97, 136, playerNames[currentPlayer], playerCoins[currentPlayer], 0);
            }
            boardDirty = false;
        }
        // While a stake is edited the cursor sprite gives way to up and down arrows around the
        // selected cell, switching images every 3 ticks.
        if (editingBet) {
            bufferGraphics.drawImage(arrowImages[frameCounter % 6 < 3 ? 2 : 0],
                    14 + (cursorCol + 1) * 28, 31 + (cursorRow + 1) * 24, 33);
            bufferGraphics.drawImage(arrowImages[frameCounter % 6 < 3 ? 3 : 1],
                    14 + (cursorCol + 1) * 28, 31 + (cursorRow + 1) * 24 + 12, 17);
        } else {
            spriteLayer.draw(bufferGraphics);
            bufferGraphics.setClip(0, 0, 176, 220);
        }
        // The panels slide 16 px per frame: opening takes 11 frames to reach 176, closing runs
        // back to 0 and then unpauses; keys stay blocked until a slide completes.
        if (paused) {
            if (overlayOpening && slideOffset < 176) {
                inputEnabled = false;
                slideOffset += 16;
                if (slideOffset >= 176) {
                    inputEnabled = true;
                }
            } else if (!overlayOpening && slideOffset > 0) {
                inputEnabled = false;
                slideOffset -= 16;
                if (slideOffset <= 0) {
                    paused = false;
                    inputEnabled = true;
                }
            }
            bufferGraphics.setColor(0, 0, 0);
            // The upper panel enters from the left, anchored by its right edge, and the lower one
            // from the right; both are fully in place at 176.
            bufferGraphics.drawImage(subMenuImages[0], 0 + slideOffset, 34, 24);
            bufferGraphics.drawImage(subMenuImages[1], 176 - slideOffset, 96, 20);
            boardDirty = true;
        }
        // Overlay content appears only once it is fully open, in priority order: first-launch
        // text, start confirmation (skip prompt, no-stake text or plain confirmation), new-account
        // warning, name entry, and otherwise the five-item menu with its highlight 18 px per item
        // from y 52.
        if (menuState == 1 && slideOffset >= 176) {
            if (firstLaunch && !onlineMode) {
                bufferGraphics.drawString("\u6309\u952e1\u5207\u6362\u73a9\u5bb6,", 88, 70, 17);
                bufferGraphics.drawString("\u6700\u5927\u73a9\u5bb6\u9009\u62e9", 88, 85, 17);
                bufferGraphics.drawString("\u6570\u4e3a3\u4eba", 88, 100, 17);
            } else if (betConfirmShown) {
                if (skipPromptShown) {
                    bufferGraphics.drawString("\u8df3\u8fc7\u52a8\u753b?", 88, 76, 17);
                } else if (noBetsPlaced) {
                    bufferGraphics.drawString("\u4f60\u8fd8\u6ca1\u6709\u4e0b\u6ce8,", 88, 76, 17);
                    bufferGraphics.drawString("\u5f00\u59cb\u6bd4\u8d5b?", 88, 91, 17);
                } else {
                    bufferGraphics.drawString("\u5f00\u59cb\u6bd4\u8d5b?", 88, 91, 17);
                }
            } else if (confirmNewAccount) {
                bufferGraphics.drawString("\u521b\u5efa\u65b0\u7684\u5e10\u53f7", 88, 73, 17);
                bufferGraphics.drawString("\u4ee5\u524d\u7684\u6570\u636e\u5c06", 88, 91, 17);
                bufferGraphics.drawString("\u4f1a\u4e22\u5931,\u4f60\u786e\u5b9a?", 88, 109, 17);
            } else if (enteringName) {
                bufferGraphics.drawString("\u65b0\u5e10\u53f7", 88, 55, 17);
                bufferGraphics.drawString("\u8bf7\u8f93\u5165\u540d\u79f0", 88, 73, 17);
                bufferGraphics.setClip(0, 0, 176, 220);
                bufferGraphics.setColor(255, 255, 0);
                // Yellow box behind the slot at letterIndex, 15 px per slot.
                bufferGraphics.fillRect(34 + letterIndex * 15, 113, 14, 17);
                for (int k = 0; k < nameLetters.length; k++) {
                    BitmapFont.drawText(nameLetters[k], 36 + k * 15, 116, 2, 0);
                }
            } else {
                if (onlineMode) {
                    drawButton(49, 52 + menuIndex * 18, 4, "");
                } else {
                    drawButton(56, 52 + menuIndex * 18, 3, "");
                }
                bufferGraphics.setColor(0, 0, 0);
                bufferGraphics.drawString("\u8d5b\u9a6c\u4fe1\u606f", 88, 51, 17);
                bufferGraphics.drawString("\u7f16\u8f91\u7528\u6237", 88, 69, 17);
                bufferGraphics.drawString(onlineMode ? "\u540d\u4eba\u5927\u5385" : "\u4e3b\u83dc\u5355", 88, 87, 17);
                bufferGraphics.drawString(musicLabel, 88, 105, 17);
                bufferGraphics.drawString(onlineMode ? "\u6ce8\u9500" : "\u9000\u51fa", 88, 123, 17);
            }
        }
        // Soft-key labels follow the state: one pair while betting, changing when the overlay is
        // open, none during the first offline hint, one pair for the skip prompt and another for
        // the other prompts.
        if (!enteringName && !confirmNewAccount && !betConfirmShown) {
            if (!onlineMode && firstLaunch) {
                return;
            }
            drawButton(3, 202, 2, menuState == 1 ? "\u53d6\u6d88" : "\u83dc\u5355");
            drawButton(121, 202, 2, menuState == 1 ? "\u786e\u8ba4" : "\u5f00\u8d5b");
        } else if (skipPromptShown) {
            drawButton(3, 202, 2, "\u5426");
            drawButton(121, 202, 2, "\u662f");
        } else {
            drawButton(3, 202, 2, "\u786e\u8ba4");
            drawButton(121, 202, 2, "\u53d6\u6d88");
        }
    }

    /**
     * Waits for the reply to request code and applies its fields, blocking the calling thread:
     * first until the connection reports ready, polling every 2 s with no limit, then for the
     * reply, polling every 2 s. Any failure sets requestFailed, puts an explanation in
     * statusMessage and shows the connection message dialog (75); a failed stake submission also
     * refunds the stakes.
     */
    public final void handleServerResponse(int code) {
        requestFailed = false;
        invalidData = false;
        int retries = 0;
        while (!serverConnection.ready) {
            try {
                Thread.sleep(2000L);
            } catch (Exception e) {
            }
            System.gc();
        }
        // -1 from checkResponse means the server reported an error; other values of 0 or below
        // mean not yet, and the loop sleeps 2 s and asks again.
        while (serverConnection.checkResponse(code) <= 0) {
            if (serverConnection.checkResponse(code) == -1) {
                statusMessage = serverConnection.getErrorMessage();
                requestFailed = true;
                break;
            }
            if (code == -1) {
                statusMessage = "No response from server...";
                requestFailed = true;
                break;
            }
            try {
                Thread.sleep(2000L);
            } catch (Exception e) {
            }
            // Eleven unanswered polls, about 22 s, end the wait.
            if (++retries > 10) {
                statusMessage = "No response from server...";
                requestFailed = true;
                break;
            }
        }
        // The labelled block lets a parsed reply jump past the failure handling below; a failed
        // request or a parsing exception falls through to it.
        handled: {
            if (!requestFailed) {
                try {
                    response = ServerConnection.sendAction(code);
                    // response[0] echoes the request code and response[1] is the status; only 200
                    // applies the fields.
                    if (Integer.parseInt(response[1]) == 200) {
                        if (response[0].equals("101")) {
                            onlineMode = true;
                        } else if (response[0].equals("102")) {
                            onlineMode = false;
                        } else if (response[0].equals("1001")) {
                            // Race setup: [2] level, [3..8] ranks of horses 0 to 5, [9] balance,
                            // [10] display name. A rank out of 0..5 or repeated sets invalidData;
                            // the inner break ends only the duplicate search.
                            horseRanking = new int[6];
                            playerLevel = Integer.parseInt(response[2]);
                            onlineCoins = Integer.parseInt(response[9]);
                            playerName = response[10];
                            for (int k = 0; k < 6; k++) {
                                horseRanking[k] = Integer.parseInt(response[k + 3]);
                                if (horseRanking[k] >= 6 || horseRanking[k] < 0) {
                                    invalidData = true;
                                    break;
                                }
                                for (int m = 0; m < k; m++) {
                                    if (horseRanking[m] == horseRanking[k]) {
                                        invalidData = true;
                                        break;
                                    }
                                }
                            }
                        } else if (response[0].equals("1002")) {
                            // Race result: [2..7] horse indices in finishing order, [8] balance
                            // after payout, [9] odds; finishOrder is checked the same way as the
                            // ranks.
                            onlineCoins = Integer.parseInt(response[8]);
                            odds = Integer.parseInt(response[9]);
                            for (int k = 0; k < 6; k++) {
                                finishOrder[k] = Integer.parseInt(response[k + 2]);
                                if (finishOrder[k] >= 6 || finishOrder[k] < 0) {
                                    invalidData = true;
                                    break;
                                }
                                for (int m = 0; m < k; m++) {
                                    if (finishOrder[m] == finishOrder[k]) {
                                        invalidData = true;
                                        break;
                                    }
                                }
                            }
                        } else if (response[0].equals("1003")) {
                            // Hall of fame: [2] the player's rank, then five name and score pairs
                            // at 3 + 2k and 4 + 2k; a pair that is absent or not numeric shows as
                            // - and 0.
                            topNames = new String[5];
                            topScores = new int[5];
                            playerRank = Integer.parseInt(response[2]);
                            for (int k = 0; k < 5; k++) {
                                try {
                                    topNames[k] = response[k * 2 + 3];
                                    topScores[k] = Integer.parseInt(response[k * 2 + 4]);
                                } catch (Exception e) {
                                    topNames[k] = "-";
                                    topScores[k] = 0;
                                }
                            }
                        } else if (response[0].equals("1004")) {
                            // The edit was accepted, so the values typed into the edit form become
                            // the stored name and password.
                            playerName = newName;
                            playerPassword = newPassword;
                            statusMessage = "You have successfully change password and name!";
                            profile.save(playerNames, playerCoins, 0, accountName, playerName, playerPassword);
                        }
                    } else {
                        // Any status other than 200 carries its message in response[2].
                        requestFailed = true;
                        statusMessage = response[2];
                        showDialog(75);
                        midlet.display.setCurrent(this);
                    }
                    if (invalidData) {
                        requestFailed = true;
                        statusMessage = "Invalid Data. Please Try Again";
                        showDialog(75);
                        midlet.display.setCurrent(this);
                    }
                    // A reply that was parsed skips the failure handling below.
                    break handled;
                } catch (Exception e) {
                    requestFailed = true;
                    statusMessage = "Connection Error. Please Try Again";
                }
            }
            showDialog(75);
            midlet.display.setCurrent(this);
        }
        // a failed race request returns the placed bets
        if (code == 1002 && requestFailed) {
            // Each positive stake goes back to onlineCoins and its cell is cleared; e.g. stakes of
            // 3 and 5 on a balance of 92 restore 100.
            for (int r = 0; r < 5; r++) {
                for (int c = 0; c < 5; c++) {
                    if (onlineBets[r][c] > 0) {
                        onlineCoins += onlineBets[r][c];
                        onlineBets[r][c] = 0;
                    }
                }
            }
        }
    }

    /**
     * Draws one race frame and advances the race: each horse moves by computeHorseStep, the leader
     * is updated, the ground follows the leader once far enough right, arrivals are counted, and
     * raceFinished and raceOver are raised. Screen x is relative to the moving ground, while
     * horseDistance is absolute and drives pacing, signs and the mini-map.
     */
    private void drawRaceScreen() {
        bufferGraphics.setClip(0, 0, 176, 220);
        bufferGraphics.setColor(0, 0, 0);
        // Only the lower panel (mini-map, bars, times) is cleared each frame; the strips repaint
        // the upper part.
        bufferGraphics.fillRect(0, 136, 176, 84);
        skyStrip.draw(bufferGraphics, fullRedraw);
        // The distance sign moves left at ground speed; its label appears once x drops below 196,
        // and the sign is retired after leaving the left edge. No sign is raised once nextMarker
        // reaches finishDistance.
        if (showSign && nextMarker < finishDistance) {
            signX -= grassStrip.speed;
            bufferGraphics.drawImage(signBoardImage, signX, 40, 40);
            if (signX < 196) {
                BitmapFont.drawText(distanceMarker + "00M", signX - 20, 22, 1, 1);
            }
            if (signX < 0) {
                signX = 201;
                showSign = false;
            }
        }
        grassStrip.draw(bufferGraphics, fullRedraw);
        // Within 100 units of the finish the winning post slides in and stops at x 88; the clip
        // shows one of two frames of winBoardImage on alternate ticks.
        if (horseDistance[leaderIndex] >= finishDistance - 100) {
            if (signX > 88) {
                signX -= grassStrip.speed;
            }
            bufferGraphics.setClip(signX, 15, 35, 39);
            bufferGraphics.drawImage(winBoardImage, signX, frameCounter % 2 == 0 ? 15 : -24, 20);
            bufferGraphics.setClip(0, 0, 176, 220);
            bufferGraphics.setColor(255, 255, 255);
            bufferGraphics.drawImage(whiteNetImage, signX + 10, 54, 20);
        }
        fullRedraw = false;
        bufferGraphics.setClip(0, 0, 176, 220);
        // The leader search starts from horse 0's old x, and <= lets a later horse take a tie.
        leaderPosition = horseScreenX[0];
        for (int h = 0; h < 6; h++) {
            horseSpeeds[h] = computeHorseStep(h);
            horseScreenX[h] += horseSpeeds[h];
            if (leaderPosition <= horseScreenX[h]) {
                leaderPosition = horseScreenX[h];
                leaderStep = horseSpeeds[h];
                leaderIndex = h;
            }
            horseDistance[h] += horseSpeeds[h];
            // The mini-map stops following a horse once it is past x 146 on screen.
            if (horseScreenX[h] <= 146) {
                miniMapDistance[h] = horseDistance[h];
            }
        }
        // The first time the leader passes scrollThreshold the ground speed follows its step; the
        // threshold then drops to -40 so this stays true, and after raceFinished the ground stops.
        if (leaderPosition > scrollThreshold) {
            grassStrip.speed = raceFinished ? 0 : leaderStep;
            scrollThreshold = -40;
        }
        // Per-frame times are recorded until a skip from the race screen has written synthetic
        // ones.
        if (!timesFixed) {
            updateFinishTimes(0);
        }
        for (int h = 0; h < 6; h++) {
            // Shifting every horse back by the ground speed keeps the leader roughly in place once
            // the ground follows it.
            horseScreenX[h] -= grassStrip.speed;
            // Start gates are drawn during the first 90 ticks while gateOffset is under 88,
            // sliding left with the ground; before tick 30 the doors cover the stalls, afterwards
            // a different part of the door image is drawn.
            if (frameCounter < 90 && gateOffset < 88) {
                if (h <= 0 && frameCounter > 30) {
                    bufferGraphics.setClip(64 - gateOffset, 25, 11, 10);
                    bufferGraphics.drawImage(doorImage, 64 - gateOffset, 25, 20);
                }
                bufferGraphics.setClip(0, 0, 176, 220);
                bufferGraphics.drawImage(gate2Image, 61 - h * 6 - gateOffset, 14 + h * 12, 20);
                if (frameCounter < 30) {
                    bufferGraphics.setClip(58 - h * 6 - gateOffset, 23 + h * 12 + 10, 11, 24);
                    bufferGraphics.drawImage(doorImage, 58 - h * 6 - gateOffset, 23 + h * 12, 20);
                }
                bufferGraphics.setClip(0, 0, 176, 220);
                if (h < 2) {
                    bufferGraphics.drawImage(gate2Image, 6 - h * 6 - gateOffset, 14 + h * 12, 20);
                }
            }
            // Frame 1 while waiting in the gate, then the frames cycle with frameCounter % 4; each
            // horse's row is 6 px further left and 12 px lower than the one before.
            bufferGraphics.drawImage(horseImages[h][frameCounter < 30 ? 1 : frameCounter % 4],
                    5 + horseScreenX[h] - h * 6, 59 + h * 12, 36);
            // The number tag bobs with the gallop: offsets (1, -1), (2, -3) and (1, 0) on frames 1
            // to 3 of each cycle, none on frame 0 or before the start.
            if (frameCounter >= 30 && frameCounter % 4 != 0) {
                if (frameCounter % 4 == 1) {
                    spriteOffsetX = 1;
                    spriteOffsetY = -1;
                } else if (frameCounter % 4 == 2) {
                    spriteOffsetX = 2;
                    spriteOffsetY = -3;
                } else if (frameCounter % 4 == 3) {
                    spriteOffsetX = 1;
                    spriteOffsetY = 0;
                }
            } else {
                spriteOffsetX = 0;
                spriteOffsetY = 0;
            }
            // An 8 px window shows row h of numberImage, so each horse carries its own tag.
            bufferGraphics.setClip(5 + horseScreenX[h] - h * 6 + 27 + spriteOffsetX,
                    59 + h * 12 - 16 + spriteOffsetY - 8, 6, 8);
            bufferGraphics.drawImage(numberImage, 5 + horseScreenX[h] - h * 6 + 27 + spriteOffsetX,
                    59 + h * 12 - 16 + spriteOffsetY - (h + 1) * 8, 20);
            bufferGraphics.setClip(0, 0, 176, 220);
            if (frameCounter < 90 && gateOffset < 88) {
                if (frameCounter > 30) {
                    bufferGraphics.setClip(58 - h * 6 - gateOffset, 23 + h * 12 + 14, 11, 10);
                    bufferGraphics.drawImage(doorImage, 58 - h * 6 - gateOffset, 23 + h * 12 + 14, 20);
                }
                bufferGraphics.setClip(0, 0, 176, 220);
                if (h == 5) {
                    bufferGraphics.drawImage(gate2Image, 56 - h * 6 - gateOffset, 24 + h * 12, 20);
                }
                bufferGraphics.drawImage(gate1Image, 0 - h * 6 - gateOffset, 10 + h * 12, 20);
            }
            // Bars stack upward from the bottom, so loop index h labels horse 5 - h and horse 0
            // ends on top, level with its mini-map icon at y 135.
            bufferGraphics.drawImage(horseBarImage, 0, 220 - h * 14, 36);
            BitmapFont.drawText("0" + finishMinutes[5 - h] + (finishSeconds[5 - h] < 10 ? ":0" : ":")
                    + finishSeconds[5 - h], 164, 209 - h * 14, 1, 2);
        }
        // arrived counts horses at x 116 or beyond this frame; finishedHorses keeps adding these
        // counts, which the timer uses to start the finish tune.
        int arrived = 0;
        for (int h = 0; h < 6; h++) {
            if (horseScreenX[h] >= 116) {
                finishedHorses++;
                arrived++;
            }
            // Mini-map x is 2 + distance / (finishDistance / 105), putting the finish near x 107;
            // with finishDistance 5500 the divisor is 52 and 2600 units plot at x 52. The clip
            // window picks row h of horseIconImage.
            bufferGraphics.setClip(2 + miniMapDistance[h] / (finishDistance / 105), 135 + h * 14, 17, 11);
            bufferGraphics.drawImage(horseIconImage, 2 + miniMapDistance[h] / (finishDistance / 105),
                    135 + h * 14 - h * 11, 20);
            bufferGraphics.setClip(0, 0, 176, 220);
        }
        // With three or more arrivals the winning pair blinks in the middle, smaller horse index
        // first: each glyph is the 20 px row of largeFontImage given by the horse index, with row
        // 6 between them.
        if (arrived > 2 && frameCounter % 6 > 2) {
            bufferGraphics.setClip(63, 70, 15, 20);
            bufferGraphics.drawImage(largeFontImage, 63,
                    70 - finishOrder[finishOrder[0] < finishOrder[1] ? 0 : 1] * 20, 20);
            bufferGraphics.setClip(81, 70, 15, 20);
            bufferGraphics.drawImage(largeFontImage, 81, -50, 20);
            bufferGraphics.setClip(99, 70, 15, 20);
            bufferGraphics.drawImage(largeFontImage, 99,
                    70 - finishOrder[finishOrder[0] < finishOrder[1] ? 1 : 0] * 20, 20);
        } else if (arrived >= 5) {
            adjustFinishTimes();
            raceOver = true;
        }
        if (horseDistance[leaderIndex] >= finishDistance) {
            raceFinished = true;
        }
        if (paused) {
            BitmapFont.drawText("Pause", 88, 110, 2, 1);
            BitmapFont.drawText("Resume", 3, 210, 1, 0);
        }
    }

    /**
     * Shows the finishing table, the winning pair, odds and payout, with balances counting up as
     * the remaining winnings count down. Each frame with winnings left forces a full redraw; after
     * that the screen redraws only in its first 8 frames.
     */
    private void drawResultScreen() {
        bufferGraphics.setClip(0, 0, 176, 220);
        // count the displayed winnings down to zero
        if (onlineMode) {
            // Steps shrink with the amount: 263 above 1000, 28 above 100, 4 above 50, else 1; e.g.
            // 120 becomes 92, then drops by 4 to 48 and by 1 to 0.
            if (winnings > 0) {
                needsRedraw = true;
                if (winnings > 1000) {
                    winnings -= 263;
                } else if (winnings > 100) {
                    winnings -= 28;
                } else if (winnings > 50) {
                    winnings -= 4;
                } else {
                    winnings--;
                }
            }
        } else {
            for (int p = 0; p < 3; p++) {
                if (playerWinnings[p] > 0) {
                    needsRedraw = true;
                    if (playerWinnings[p] > 1000) {
                        playerWinnings[p] -= 263;
                    } else if (playerWinnings[p] > 100) {
                        playerWinnings[p] -= 28;
                    } else if (playerWinnings[p] > 50) {
                        playerWinnings[p] -= 4;
                    } else {
                        playerWinnings[p] -= 1;
                    }
                }
            }
        }
        if (needsRedraw || frameCounter < 8) {
            bufferGraphics.setClip(0, 0, 176, 220);
            bufferGraphics.setColor(0, 0, 0);
            bufferGraphics.fillRect(0, 0, 176, 220);
            drawFrame();
            bufferGraphics.setColor(255, 100, 0);
            bufferGraphics.drawString("\u6210\u7ee9", 15, 13, 20);
            int offset = 0;
            // Online one account row is shown and the table moves 15 px down; offline each local
            // player gets a row. The balance shown is the balance minus what is left to count, so
            // it rises to the real value.
            if (onlineMode) {
                offset = 15;
                drawUserTable(18, 150, playerName, winnings > 0 ? onlineCoins - winnings : onlineCoins, 1);
            } else {
                for (int p = 0; p < 3; p++) {
                    drawUserTable(18, 113 + p * 26, playerNames[p],
                            playerWinnings[p] > 0 ? playerCoins[p] - playerWinnings[p] : playerCoins[p], 1);
                }
            }
            bufferGraphics.setClip(7, 13 + offset, 102, 13);
            bufferGraphics.drawImage(recordImage, 7, 13 + offset, 20);
            bufferGraphics.setClip(0, 0, 176, 220);
            bufferGraphics.drawImage(smallTitleImages[6], 27, 15 + offset, 20);
            // Table rows in finishOrder: place (trophy for the first two), horse number and time.
            for (int k = 0; k < 6; k++) {
                bufferGraphics.setClip(7, 25 + k * 13 + offset, 102, 13);
                bufferGraphics.drawImage(recordImage, 7, 25 + k * 13 - 13 + offset, 20);
                bufferGraphics.setClip(0, 0, 176, 220);
                // First place shows the lower 10 px half of trophyImage, second place the upper
                // half.
                if (k < 2) {
                    bufferGraphics.setClip(9, 26 + k * 13 + offset, 11, 10);
                    bufferGraphics.drawImage(trophyImage, 9,
                            (k == 0 ? 26 + k * 13 - 10 : 26 + k * 13) + offset, 20);
                } else {
                    BitmapFont.drawText("" + (k + 1), 15, 27 + k * 13 + offset, 1, 1);
                }
                bufferGraphics.setClip(0, 0, 176, 220);
                BitmapFont.drawText("" + (finishOrder[k] + 1), 30, 27 + k * 13 + offset, 1, 1);
                BitmapFont.drawText("0" + finishMinutes[finishOrder[k]]
                        + (finishSeconds[finishOrder[k]] < 10 ? ":0" : ":")
                        + finishSeconds[finishOrder[k]], 80, 27 + k * 13 + offset, 1, 1);
            }
            // The same pair glyphs as on the race screen, smaller index first, row 6 between.
            bufferGraphics.setClip(114, 30 + offset, 15, 20);
            bufferGraphics.drawImage(largeFontImage, 114,
                    30 - finishOrder[finishOrder[0] < finishOrder[1] ? 0 : 1] * 20 + offset, 20);
            bufferGraphics.setClip(132, 30 + offset, 15, 20);
            bufferGraphics.drawImage(largeFontImage, 132, -90 + offset, 20);
            bufferGraphics.setClip(150, 30 + offset, 15, 20);
            bufferGraphics.drawImage(largeFontImage, 150,
                    30 - finishOrder[finishOrder[0] < finishOrder[1] ? 1 : 0] * 20 + offset, 20);
            bufferGraphics.setClip(0, 0, 176, 220);
            bufferGraphics.setColor(255, 128, 64);
            bufferGraphics.drawString("\u8d54\u7387", 140, 53 + offset, 17);
            BitmapFont.drawText("" + odds, 140, 65 + offset, 2, 1);
            bufferGraphics.drawString("\u8d54\u507f", 140, 80 + offset, 17);
            // The payout figure is the count-down value, the sum of the three players' values
            // offline, so it falls to 0 as the balances rise.
            if (onlineMode) {
                BitmapFont.drawText("" + winnings, 140, 92 + offset, 2, 1);
            } else {
                BitmapFont.drawText("" + (playerWinnings[0] + playerWinnings[1] + playerWinnings[2]),
                        140, 92 + offset, 2, 1);
            }
            drawButton(121, 202, 2, "\u8fd4\u56de");
            needsRedraw = false;
        }
    }

    /**
     * Shows the six horses with infoHorse highlighted in its colour, its four stat bars, past
     * results, the track length, the weather icon and a gallop animation. The static part is
     * redrawn on request or in the first 8 frames; the blinking highlight, icon and animation
     * every frame.
     */
    private void drawHorseInfoScreen() {
        bufferGraphics.setClip(0, 0, 176, 220);
        if (needsRedraw || frameCounter < 8) {
            bufferGraphics.setClip(0, 0, 176, 220);
            bufferGraphics.setColor(0, 0, 0);
            bufferGraphics.fillRect(0, 0, 176, 220);
            drawFrame();
            bufferGraphics.setColor(255, 100, 0);
            bufferGraphics.drawString("\u8d5b\u9a6c\u4fe1\u606f", 5, 10, 20);
            bufferGraphics.setColor(0, 0, 0);
            bufferGraphics.fillRect(0, 0, 176, 99);
            bufferGraphics.setColor(159, 159, 159);
            bufferGraphics.fillRect(2, 1, 174, 97);
            for (int k = 0; k < 6; k++) {
                bufferGraphics.setColor(198, 197, 197);
                bufferGraphics.fillRect(2, 2 + 16 * k, 10, 15);
                bufferGraphics.fillRect(13, 2 + 16 * k, 60, 15);
                bufferGraphics.setColor(241, 241, 241);
                bufferGraphics.fillRect(3, 3 + 16 * k, 8, 13);
                bufferGraphics.fillRect(14, 3 + 16 * k, 58, 13);
            }
            bufferGraphics.setColor(colorR[infoHorse], colorG[infoHorse], colorB[infoHorse]);
            bufferGraphics.fillRect(3, 3 + 16 * infoHorse, 8, 13);
            bufferGraphics.setClip(77, 2, 97, 95);
            bufferGraphics.fillRect(77, 2, 97, 95);
            for (int r = 0; r < 5; r++) {
                for (int c = 0; c < 5; c++) {
                    bufferGraphics.drawImage(netImage, 77 + c * 20, 2 + r * 20, 20);
                }
            }
            bufferGraphics.setClip(0, 0, 176, 220);
            bufferGraphics.setColor(0, 0, 0);
            bufferGraphics.fillRect(74, 2, 2, 96);
            bufferGraphics.fillRect(88, 5, 75, 47);
            bufferGraphics.setColor(255, 255, 255);
            bufferGraphics.fillRect(89, 6, 73, 45);
            for (int s = 0; s < 4; s++) {
                bufferGraphics.drawImage(statusImage, 170, 55 + 10 * s, 24);
                bufferGraphics.drawImage(smallTitleImages[s + 2], 80, 55 + 10 * s, 20);
                bufferGraphics.setColor(255, 255, 0);
                // A stat of s draws s + 1 bars, 3 px wide at a 4 px pitch from x 136; e.g. 6 gives
                // 7 bars ending at x 163.
                for (int b = 0; b <= horseStats[infoHorse][s]; b++) {
                    bufferGraphics.fillRect(136 + b * 4, 57 + 10 * s, 3, 5);
                }
            }
            bufferGraphics.setClip(74, 105, 102, 13);
            bufferGraphics.drawImage(recordImage, 176, 105, 24);
            bufferGraphics.setClip(0, 0, 176, 220);
            bufferGraphics.drawImage(smallTitleImages[0], 78, 107, 20);
            bufferGraphics.drawImage(smallTitleImages[1], 95, 107, 20);
            for (int k = 0; k < 6; k++) {
                BitmapFont.drawText("" + (k + 1), 4, 5 + k * 16, 1, 0);
                bufferGraphics.setColor(0, 0, 0);
                bufferGraphics.drawString("" + horseNames[k], 15, k * 16, 20);
                bufferGraphics.setClip(74, 117 + k * 13, 102, 13);
                bufferGraphics.drawImage(recordImage, 176, 117 + k * 13 - 26, 24);
                bufferGraphics.setClip(0, 0, 176, 220);
                // History rows 0..historyCount: race number, place (trophy halves for first and
                // second), distance and time.
                for (int r = 0; r <= historyCount[infoHorse]; r++) {
                    BitmapFont.drawText("" + (r + 1), 80, 119 + r * 13, 1, 1);
                    if (historyPlaces[infoHorse][r] <= 2) {
                        bufferGraphics.setClip(86, 118 + r * 13, 11, 10);
                        bufferGraphics.drawImage(trophyImage, 86,
                                historyPlaces[infoHorse][r] == 1 ? 118 + r * 13 - 10 : 118 + r * 13, 20);
                    } else {
                        BitmapFont.drawText("" + historyPlaces[infoHorse][r], 92, 119 + r * 13, 1, 1);
                    }
                    bufferGraphics.setClip(0, 0, 176, 220);
                    BitmapFont.drawText(historyDistances[infoHorse][r] + "M", 119, 119 + r * 13, 1, 1);
                    BitmapFont.drawText("0" + historyMinutes[infoHorse][r]
                            + (historySeconds[infoHorse][r] < 10 ? ":0" : ":")
                            + historySeconds[infoHorse][r], 171, 119 + r * 13, 1, 2);
                }
            }
            drawButton(121, 202, 2, "\u8fd4\u56de");
            needsRedraw = false;
        }
        bufferGraphics.drawImage(infoImage, 10, 120, 20);
        // The clip around the weather icon alternates every 5 ticks, with a different window for
        // each weather value.
        if (weather == 0) {
            bufferGraphics.setClip(18, 158, frameCounter % 10 < 5 ? 18 : 40, 17);
        } else {
            bufferGraphics.setClip(frameCounter % 10 < 5 ? 18 : 40, 158, 40, 17);
        }
        bufferGraphics.drawImage(infoIconImage, 18, 158, 20);
        bufferGraphics.drawImage(infoIconImage, 40, 141, 20);
        BitmapFont.drawText(trackDistance + "M", 37, 123, 1, 1);
        // The name bar alternates between the horse colour and light grey every 5 ticks.
        if (frameCounter % 10 < 5) {
            bufferGraphics.setColor(colorR[infoHorse], colorG[infoHorse], colorB[infoHorse]);
        } else {
            bufferGraphics.setColor(241, 241, 241);
        }
        bufferGraphics.setClip(0, 0, 176, 220);
        bufferGraphics.fillRect(13, 2 + 16 * infoHorse, 60, 15);
        BitmapFont.drawText("" + (infoHorse + 1), 4, 5 + infoHorse * 16, 1, 0);
        bufferGraphics.setColor(0, 0, 0);
        bufferGraphics.drawString("" + horseNames[infoHorse], 15, 2 + infoHorse * 16, 20);
        bufferGraphics.setColor(106, 212, 69);
        bufferGraphics.fillRect(90, 7, 71, 43);
        // The gallop shows frame 1 for the first 8 frames and then cycles.
        bufferGraphics.drawImage(horseImages[infoHorse][frameCounter > 8 ? frameCounter % 4 : 1], 125, 15, 17);
    }

    /**
     * Grey bars with the folder images at top and bottom; skipped until folderImages has been
     * loaded.
     */
    private static void drawFrame() {
        if (folderImages != null) {
            bufferGraphics.setColor(201, 201, 201);
            bufferGraphics.fillRect(0, 0, 176, folderImages[1].getHeight() - 4);
            bufferGraphics.fillRect(0, 220 - folderImages[1].getHeight() + 4, 176, folderImages[1].getHeight());
            bufferGraphics.drawImage(folderImages[1], 0, 0 + folderImages[1].getHeight() - 4, 20);
            bufferGraphics.drawImage(folderImages[0], 0, 220 - folderImages[0].getHeight() + 4, 36);
        }
    }

    /**
     * Screen 11 shows the logo and a prompt blinking every 5 ticks. Screen 12 draws the showing
     * list with a one-pixel shadow at x -40 + menuSlide, so entries slide in from the left, and
     * adds the highlight once the last entry is in place; the title image moves with titleOffset.
     */
    private void drawMenuScreen() {
        bufferGraphics.drawImage(mainLogo, 88, 0, 17);
        if (screen == 11) {
            bufferGraphics.setColor(255, 255, 255);
            if (frameCounter % 10 < 5) {
                bufferGraphics.drawString("\u4efb\u610f\u952e", 88, 170, 17);
            }
        } else {
            bufferGraphics.setClip(0, 0, 176, 220);
            for (int k = 0; k < (onlineMenu ? onlineMenuItems : mainMenuItems).length; k++) {
                bufferGraphics.setColor(0, 0, 0);
                bufferGraphics.drawString((onlineMenu ? onlineMenuItems : mainMenuItems)[k],
                        -40 + menuSlide[k] + 1, 40 + k * 16 - 2, 20);
                bufferGraphics.setColor(255, 128, 64);
                bufferGraphics.drawString((onlineMenu ? onlineMenuItems : mainMenuItems)[k],
                        -40 + menuSlide[k], 40 + k * 16 - 2, 20);
            }
            // Same condition that handleMenuKey waits for before accepting navigation.
            if (menuSlide[5] >= 50) {
                MenuPainter.draw(bufferGraphics);
                bufferGraphics.setColor(0, 0, 0);
                bufferGraphics.drawString((onlineMenu ? onlineMenuItems : mainMenuItems)[selectedItem],
                        -40 + menuSlide[selectedItem], 40 + selectedItem * 16 - 2, 20);
            }
        }
        bufferGraphics.drawImage(titleImage, 88, 205 - titleOffset, 33);
    }

    /**
     * Builds the login form with the stored account as phone-number input and the stored password,
     * 12 characters at most each; its commands go to the MIDlet as the form's CommandListener.
     */
    private void createLoginForm() {
        midlet.loginForm = new Form("Login Form");
        midlet.userField = new TextField("Phone No:", accountName, 12, TextField.PHONENUMBER);
        midlet.passwordField = new TextField("Password:", playerPassword, 12, TextField.PASSWORD);
        midlet.statusItem = new StringItem("", "For more information please visit www.games.example");
        midlet.loginForm.append(midlet.userField);
        midlet.loginForm.append(midlet.passwordField);
        midlet.loginForm.append(midlet.statusItem);
        midlet.loginForm.addCommand(midlet.okCommand);
        midlet.loginForm.addCommand(midlet.cancelCommand);
        midlet.loginForm.setCommandListener(midlet);
    }

    /**
     * Builds the account edit form prefilled with newName, newPassword and confirmPassword, 12
     * characters at most each; the 1004 handling reopens it with empty fields when the passwords
     * do not match.
     */
    public final void createEditForm() {
        midlet.editForm = new Form("Edit Form");
        midlet.nameField = new TextField("New Name:", newName, 12, TextField.ANY);
        midlet.passwordField = new TextField("New Password:", newPassword, 12, TextField.PASSWORD);
        midlet.confirmPasswordField = new TextField("Confirm Password:", confirmPassword, 12, TextField.PASSWORD);
        midlet.statusItem = new StringItem("", "For more information please visit www.games.example");
        midlet.editForm.append(midlet.nameField);
        midlet.editForm.append(midlet.passwordField);
        midlet.editForm.append(midlet.confirmPasswordField);
        midlet.editForm.append(midlet.statusItem);
        midlet.editForm.addCommand(midlet.confirmCommand);
        midlet.editForm.addCommand(midlet.backCommand);
        midlet.editForm.setCommandListener(midlet);
    }

    /**
     * Shows statusMessage on screen 75, below an error heading when requestFailed is set, or 20 px
     * higher when it is not.
     */
    private void drawConnectionScreen() {
        int lineOffset = 0;
        bufferGraphics.setClip(0, 0, 176, 220);
        bufferGraphics.setColor(0, 0, 0);
        bufferGraphics.fillRect(0, 0, 176, 220);
        drawFrame();
        BitmapFont.drawText("Connection", 5, 13, 2, 0);
        if (requestFailed) {
            BitmapFont.drawText("error occur: ", 88, 90, 2, 1);
        } else {
            lineOffset = -20;
        }
        try {
            int length = statusMessage.length();
            int lineHeight = BitmapFont.smallCharHeight + 3;
            int start = 0;
            // wrap the message at spaces, about 23 characters per line; a longer word is cut at 23
            while (start < length) {
                // E.g. No response from server... (26 characters) breaks at the space at index 16,
                // giving No response from, then server... on the next line.
                if (start + 23 >= length) {
                    BitmapFont.drawText(statusMessage.substring(start), 87, 116 + lineOffset, 1, 1);
                    start = length;
                } else {
                    int space = statusMessage.lastIndexOf(' ', start + 23);
                    int end = space > start ? space : start + 23;
                    BitmapFont.drawText(statusMessage.substring(start, end), 87, 116 + lineOffset, 1, 1);
                    // A break at a space skips that space; a forced cut at 23 characters keeps the
                    // next one.
                    start = end == space ? end + 1 : end;
                    lineOffset += lineHeight;
                }
            }
        } catch (Exception e) {
        }
        drawButton(121, 202, 2, "\u8fd4\u56de");
    }

    /**
     * Lists the five names and scores from the last 1003 reply and the player's rank; topNames is
     * only created by that reply.
     */
    private void drawHallOfFameScreen() {
        bufferGraphics.setClip(0, 0, 176, 220);
        bufferGraphics.setColor(0, 0, 0);
        bufferGraphics.fillRect(0, 0, 176, 220);
        drawFrame();
        bufferGraphics.setColor(255, 255, 255);
        bufferGraphics.drawString("\u540d\u4eba\u5927\u5385", 5, 13, 20);
        for (int k = 0; k < 5; k++) {
            BitmapFont.drawText("" + topNames[k], 10, 50 + k * 15, 1, 0);
            BitmapFont.drawText("" + topScores[k], 108, 50 + k * 15, 1, 0);
        }
        bufferGraphics.drawString("\u4f60\u7684\u7b49\u7ea7: ", 88, 140, 17);
        BitmapFont.drawText("" + playerRank, 88, 155, 1, 1);
        drawButton(121, 202, 2, "\u8fd4\u56de");
    }

    private void drawHelpScreen() {
        if (needsRedraw || frameCounter < 8) {
            bufferGraphics.drawImage(mainLogo, 88, 0, 17);
            drawFrame();
            if (screen == 60) {
                bufferGraphics.setColor(0, 0, 0);
                bufferGraphics.drawString("\u4ecb\u7ecd", 6, 13, 17);
                bufferGraphics.setColor(255, 255, 0);
                bufferGraphics.drawString("\u4ecb\u7ecd", 5, 13, 17);
            } else if (screen == 42) {
                bufferGraphics.setColor(0, 0, 0);
                bufferGraphics.drawString("\u5173\u4e8e", 26, 13, 20);
                bufferGraphics.setColor(255, 255, 0);
                bufferGraphics.drawString("\u5173\u4e8e", 25, 13, 20);
            } else {
                bufferGraphics.setColor(0, 0, 0);
                bufferGraphics.drawString("\u8bf4\u660e\u4e66", 6, 13, 20);
                bufferGraphics.setColor(255, 255, 0);
                bufferGraphics.drawString("\u8bf4\u660e\u4e66", 5, 13, 20);
            }
            needsRedraw = false;
        }
        int last = -scrollOffset / 15 + 9;
        if (last > helpLines.length) {
            last = helpLines.length;
        }
        if (screen == 42) {
            for (int k = -scrollOffset / 15; k < last; k++) {
                // A line after an empty string is drawn 5 px further left and 8 px higher than the
                // normal layout.
                if (k != 0 && helpLines[k - 1].equals("")) {
                    bufferGraphics.setColor(0, 0, 0);
                    bufferGraphics.drawString(helpLines[k], 13, 36 + 15 * k + scrollOffset - 1, 20);
                    bufferGraphics.setColor(255, 255, 0);
                    bufferGraphics.drawString(helpLines[k], 12, 36 + 15 * k + scrollOffset - 1, 20);
                } else {
                    bufferGraphics.setColor(0, 0, 0);
                    bufferGraphics.drawString(helpLines[k], 18, 43 + 15 * k + scrollOffset, 20);
                    bufferGraphics.setColor(255, 255, 0);
                    bufferGraphics.drawString(helpLines[k], 17, 43 + 15 * k + scrollOffset, 20);
                }
            }
        } else if (screen == 41) {
            for (int k = -scrollOffset / 15; k < last; k++) {
                if (k != 0 && helpLines[k - 1].equals("")) {
                    bufferGraphics.setColor(0, 0, 0);
                    bufferGraphics.drawString(helpLines[k], 13, 38 + 15 * k + scrollOffset - 1, 20);
                    bufferGraphics.setColor(255, 255, 0);
                    bufferGraphics.drawString(helpLines[k], 12, 38 + 15 * k + scrollOffset - 1, 20);
                } else {
                    bufferGraphics.setColor(0, 0, 0);
                    bufferGraphics.drawString(helpLines[k], 18, 45 + 15 * k + scrollOffset, 20);
                    bufferGraphics.setColor(255, 255, 0);
                    bufferGraphics.drawString(helpLines[k], 17, 45 + 15 * k + scrollOffset, 20);
                }
            }
        }
        // Up arrow while scrolled down; down arrow while lines remain below the window.
        if (scrollOffset < 0) {
            bufferGraphics.drawImage(arrowImages[frameCounter % 6 < 3 ? 2 : 0], 84, 210, 20);
        }
        if (8 - scrollOffset / 15 < helpLines.length - 1) {
            bufferGraphics.drawImage(arrowImages[frameCounter % 6 < 3 ? 3 : 1], 84, 210, 20);
        }
        drawButton(121, 202, 2, "\u8fd4\u56de");
    }

    /**
     * Shared by the loading (31) and connecting (74) screens; only 74 shows the button for the
     * cancel key handled in keyPressed.
     */
    private void drawLoadingScreen() {
        bufferGraphics.setClip(0, 0, 176, 220);
        bufferGraphics.setColor(0, 0, 0);
        bufferGraphics.fillRect(0, 0, 176, 220);
        drawFrame();
        // The galloping horse appears once the horse frames have been loaded.
        if (horseImages != null && horseImages[5][animCounter % 4] != null) {
            bufferGraphics.drawImage(horseImages[5][animCounter % 4], 88, 105, 33);
        }
        String waitText = "\u8bf7\u7a0d\u7b49 ...";
        bufferGraphics.drawString(screen == 74 ? "\u8fde\u63a5" : "\u8f7d\u5165\u4e2d", 88, 105, 17);
        // The trailing three dots are cut off and 0 to 3 put back, one more every 3 ticks of
        // animCounter.
        bufferGraphics.drawString(waitText.substring(0, waitText.length() - 3 + animCounter % 12 / 3), 58, 120, 20);
        if (screen == 74) {
            drawButton(121, 202, 2, "\u53d6\u6d88");
        }
    }

    /**
     * The exit text is drawn twice, first in black one pixel right as a shadow, then in orange;
     * the intro and background players get a resume call each frame.
     */
    private void drawExitScreen() {
        bufferGraphics.drawImage(mainLogo, 88, 0, 17);
        drawFrame();
        introMusic.resume();
        backgroundMusic.resume();
        bufferGraphics.setColor(0, 0, 0);
        bufferGraphics.drawString("\u611f\u8c22\u4f7f\u7528", 89, 65, 17);
        bufferGraphics.drawString("Publisher", 89, 80, 17);
        bufferGraphics.drawString("\u4ea7\u54c1,\u8bf7\u8bbf\u95ee", 89, 95, 17);
        bufferGraphics.drawString("www.publisher.example,", 89, 110, 17);
        bufferGraphics.drawString("www.portal.example,", 89, 125, 17);
        bufferGraphics.drawString("\u83b7\u5f97\u66f4\u591a\u5a31\u4e50.", 89, 140, 17);
        bufferGraphics.setColor(255, 128, 64);
        bufferGraphics.drawString("\u611f\u8c22\u4f7f\u7528", 88, 65, 17);
        bufferGraphics.drawString("Publisher", 88, 80, 17);
        bufferGraphics.drawString("\u4ea7\u54c1,\u8bf7\u8bbf\u95ee", 88, 95, 17);
        bufferGraphics.drawString("www.publisher.example,", 88, 110, 17);
        bufferGraphics.drawString("www.portal.example,", 88, 125, 17);
        bufferGraphics.drawString("\u83b7\u5f97\u66f4\u591a\u5a31\u4e50.", 88, 140, 17);
    }

    /**
     * Renders the static board into boardImage once per round: a net pattern of 9 by 8 tiles, then
     * a 28 by 24 tile for each non-zero betMap cell, headers using the lower half of betTileImage
     * and stake cells the upper half.
     */
    private static void drawBetBoard() {
        boardGraphics.setClip(0, 0, 176, 220);
        boardGraphics.setColor(0, 0, 0);
        boardGraphics.fillRect(0, 0, 176, 220);
        for (int r = 0; r < 8; r++) {
            for (int c = 0; c < 9; c++) {
                boardGraphics.drawImage(netImage, c * 20 - 1, r * 20 - 2, 0);
            }
        }
        for (int r = 0; r < 6; r++) {
            for (int c = 0; c < 6; c++) {
                if (betMap[r][c] > 0) {
                    boardGraphics.setClip(c * 28, r * 24, 28, 24);
                    boardGraphics.drawImage(betTileImage, c * 28, betMap[r][c] <= 7 ? r * 24 - 24 : r * 24, 0);
                }
            }
        }
    }

    /**
     * Builds a button from a left cap, middleCount middle pieces and a right cap, 13 px each, and
     * centres the label: (121, 202, 2) is 52 px wide with its label at x 147.
     */
    private static void drawButton(int x, int y, int middleCount, String label) {
        bufferGraphics.drawImage(buttonImages[0], x, y, 20);
        for (int k = 1; k <= middleCount; k++) {
            bufferGraphics.drawImage(buttonImages[1], x + k * 13, y, 20);
        }
        bufferGraphics.drawImage(buttonImages[2], x + (middleCount + 1) * 13, y, 20);
        bufferGraphics.setColor(0, 0, 0);
        bufferGraphics.drawString(label, x + (middleCount + 2) * 13 / 2, y, 17);
    }

    /**
     * Shows a name and coin count in a panel cut from strips of userTableImage: layout 0 stacks
     * them in a 70 px column, layout 1 places them side by side across 140 px.
     */
    private static void drawUserTable(int x, int y, String name, int coins, int layout) {
        if (layout == 0) {
            bufferGraphics.setClip(x, y, 70, 13);
            bufferGraphics.drawImage(userTableImage, x, y, 20);
            bufferGraphics.setClip(x, y + 13, 70, 13);
            bufferGraphics.drawImage(userTableImage, x, y - 13, 20);
            bufferGraphics.setClip(x, y + 26, 70, 26);
            bufferGraphics.drawImage(userTableImage, x, y + 13, 20);
            BitmapFont.drawText(name, x + 5, y + 13, 1, 0);
            BitmapFont.drawText("" + coins, x + 5, y + 39, 1, 0);
        } else {
            bufferGraphics.setClip(x, y, 70, 13);
            bufferGraphics.drawImage(userTableImage, x, y, 20);
            bufferGraphics.setClip(x, y + 13, 70, 13);
            bufferGraphics.drawImage(userTableImage, x, y - 13, 20);
            bufferGraphics.setClip(x + 70, y, 70, 26);
            bufferGraphics.drawImage(userTableImage, x + 70, y - 13, 20);
            BitmapFont.drawText(name, x + 5, y + 13, 1, 0);
            BitmapFont.drawText("" + coins, x + 75, y + 13, 1, 0);
        }
    }

    /**
     * For each stake cell prints its odds on the lower line and its stake on the upper; offline
     * the stake is the sum over the three players.
     */
    private static void drawBetAmounts() {
        for (int r = 1; r < 6; r++) {
            for (int c = 1; c < 6; c++) {
                if (betMap[r][c] > 6) {
                    int amount = onlineMode ? onlineBets[r - 1][c - 1]
                            : localBets[0][r - 1][c - 1] + localBets[1][r - 1][c - 1] + localBets[2][r - 1][c - 1];
                    BitmapFont.drawText("" + oddsTable[r - 1][c - 1], 14 + c * 28, 44 + r * 24, 1, 1);
                    BitmapFont.drawText("" + amount, 14 + c * 28, 33 + r * 24, 1, 1);
                }
            }
        }
    }

    /**
     * Keys for the title (11) and the menus (12). Any key on the title opens the menu. Navigation
     * waits for the slide-in; up or left (or 2, 4) and down or right (or 6, 8) move with
     * wrap-around, and fire, key 5 or the left soft key activate the entry. The main list and the
     * mode list share selectedItem, reset when switching lists.
     */
    private void handleMenuKey(int keyCode) {
        int action = 0;
        // Soft keys are matched by raw code and not passed to getGameAction.
        if (keyCode != -6 && keyCode != -7) {
            action = getGameAction(keyCode);
        }
        if (screen == 11) {
            enterScreen(12);
        } else if (menuSlide[5] >= 50) {
            if (action != FIRE && keyCode != KEY_NUM5 && keyCode != -6) {
                if (action != LEFT && keyCode != KEY_NUM4 && action != UP && keyCode != KEY_NUM2) {
                    if (action == RIGHT || keyCode == KEY_NUM6 || action == DOWN || keyCode == KEY_NUM8) {
                        selectedItem++;
                        // Wraps at the end of whichever list is showing: 3 entries in the mode
                        // list, 5 in the main list.
                        if (onlineMenu && selectedItem > onlineMenuItems.length - 1
                                || selectedItem > mainMenuItems.length - 1) {
                            selectedItem = 0;
                        }
                    }
                } else {
                    selectedItem--;
                    if (selectedItem < 0) {
                        if (onlineMenu) {
                            selectedItem = (byte) (onlineMenuItems.length - 1);
                        } else {
                            selectedItem = (byte) (mainMenuItems.length - 1);
                        }
                    }
                }
            } else if (selectedItem == 0) {
                enterMusic.play(1);
                pendingState = 0;
                onlineMode = false;
                if (onlineMenu) {
                    showDialog(90);
                }
                onlineMenu = true;
                selectedItem = 0;
            } else if (selectedItem == 1) {
                enterMusic.play(1);
                if (onlineMenu) {
                    serverConnection = new ServerConnection();
                    showDialog(71);
                    createLoginForm();
                    midlet.display.setCurrent(midlet.loginForm);
                } else {
                    showDialog(41);
                }
            } else if (selectedItem == 2) {
                if (onlineMenu) {
                    enterMusic.play(1);
                    selectedItem = 0;
                    onlineMenu = false;
                } else {
                    try {
                        // The label is chosen from introMusic.enabled as read before the resume
                        // calls; musicLabel keeps it for rebuilt menus and the bet overlay.
                        if (introMusic.enabled) {
                            mainMenuItems[2] = "\u97f3\u4e50 (\u5f00)";
                            musicLabel = "\u97f3\u4e50 (\u5f00)";
                        } else {
                            mainMenuItems[2] = "\u97f3\u4e50 (\u5173)";
                            musicLabel = "\u97f3\u4e50 (\u5173)";
                            introMusic.play(1);
                        }
                        enterMusic.resume();
                        backgroundMusic.resume();
                        introMusic.resume();
                        finishMusic.resume();
                        selectMusic.resume();
                        startMusic.resume();
                        cancelMusic.resume();
                    } catch (Exception e) {
                    }
                }
            } else if (selectedItem == 3) {
                enterMusic.play(1);
                showDialog(42);
            } else {
                enterMusic.play(1);
                showDialog(20);
            }
            // The highlight follows the selection after every key.
            MenuPainter.drawCursor(10, 38 + selectedItem * 16, BitmapFont.textWidth(
                    (onlineMenu ? onlineMenuItems : mainMenuItems)[selectedItem], 2), 14, 4);
        }
        repaint();
        serviceRepaints();
    }

    /**
     * Keys for the race (91), results (93), horse info (92), connection message (75) and text
     * screens (41, 42, 60). The right soft key leaves the screen, the left soft key resumes a
     * paused race, and up or down scroll text or change the shown horse.
     */
    private void handleGameKey(int keyCode) {
        // Resuming also restarts the background tune that hideNotify stopped.
        if (keyCode == -6 && screen == 91 && paused) {
            overlayOpening = false;
            paused = false;
            backgroundMusic.play(50);
            return;
        }
        if (keyCode == -7) {
            // Skipping the animated race: timesFixed stops the per-frame times, synthetic times
            // are written and made consistent, and the result dialog opens. The outcome itself was
            // settled before the race started.
            if (screen == 91) {
                timesFixed = true;
                showDialog(93);
                backgroundMusic.stop();
                finishMusic.play(1);
                updateFinishTimes(1);
                adjustFinishTimes();
            } else if (screen == 75) {
                try {
                    if (!response[0].equals("101") && !response[0].equals("1001")) {
                        if (response[0].equals("1002") || response[0].equals("1003")) {
                            showDialog(90);
                        } else if (response[0].equals("1004")) {
                            if (!newPassword.equals(confirmPassword) && !newPassword.equals("")) {
                                newName = "";
                                newPassword = "";
                                confirmPassword = "";
                                createEditForm();
                                midlet.display.setCurrent(midlet.editForm);
                                showDialog(72);
                            } else {
                                pendingState = 2;
                                showDialog(90);
                            }
                        } else {
                            showDialog(12);
                        }
                    } else {
                        showDialog(12);
                    }
                    errorTimer = 0;
                } catch (Exception e) {
                    errorTimer = 0;
                    showDialog(12);
                }
            } else if (screen == 92 || screen == 93) {
                // From the results a new round is built (pendingState 1) and, online, new race
                // data is fetched (serverAction 4); from horse info the current round continues
                // (pendingState 2).
                if (screen == 93) {
                    pendingState = 1;
                    serverAction = 4;
                } else {
                    pendingState = 2;
                }
                enterMusic.play(1);
                showDialog(90);
            } else if (screen != 91) {
                showDialog(12);
            }
        } else {
            // The left soft key on text screen 60 goes to the bet screen.
            if (keyCode == -6 && screen == 60) {
                enterMusic.play(1);
                showDialog(90);
                return;
            }
            // Up and down: on the text screens they scroll eight lines while more remain; on horse
            // info they cycle infoHorse through 0..5 with wrap-around.
            if (screen != 60 && screen != 41 && screen != 42) {
                if (screen != 92) {
                    return;
                }
                selectMusic.play(1);
                int action = getGameAction(keyCode);
                if (action == DOWN || keyCode == KEY_NUM8) {
                    needsRedraw = true;
                    if (infoHorse == 5) {
                        infoHorse = 0;
                    } else {
                        infoHorse++;
                    }
                } else if (action == UP || keyCode == KEY_NUM2) {
                    needsRedraw = true;
                    if (infoHorse == 0) {
                        infoHorse = 5;
                    } else {
                        infoHorse--;
                    }
                }
            } else {
                int action = getGameAction(keyCode);
                if (action == DOWN || keyCode == KEY_NUM8) {
                    needsRedraw = true;
                    if (9 - scrollOffset / 15 < helpLines.length) {
                        scrollOffset -= 120;
                    }
                } else if (action == UP || keyCode == KEY_NUM2) {
                    needsRedraw = true;
                    if (scrollOffset < 0) {
                        scrollOffset += 120;
                    }
                }
            }
        }
        repaint();
        serviceRepaints();
    }

    /**
     * All keys of the bet screen, in priority order: dismissing the first offline hint, the
     * overlay and its prompts (menu, new-account warning, name entry), the board keys while the
     * overlay is closed, and finally the start confirmation and skip prompt. boardDirty is set on
     * every key so the next frame shows the change.
     */
    private void handleBetKey(int keyCode) {
        int action = 0;
        if (keyCode != -6 && keyCode != -7) {
            action = getGameAction(keyCode);
        }
        boardDirty = true;
        // Any key clears the first-launch hint and closes the overlay; firstLaunch is static, so
        // the hint appears once per run.
        if (firstLaunch && !onlineMode) {
            confirmNewAccount = false;
            enteringName = false;
            overlayOpening = false;
            menuState = 0;
            firstLaunch = false;
        } else if (!betConfirmShown) {
            // The left soft key toggles the overlay: opening resets its highlight and starts the
            // slide, closing lets drawBetScreen slide it out and unpause.
            if (keyCode == -6) {
                if (menuState == 0) {
                    enterMusic.play(1);
                    editingBet = false;
                    slideOffset = 0;
                    overlayOpening = true;
                    menuIndex = 0;
                    menuState = 1;
                    paused = true;
                } else if (menuState > 0) {
                    enterMusic.play(1);
                    confirmNewAccount = false;
                    enteringName = false;
                    overlayOpening = false;
                    menuState = 0;
                }
            } else if (keyCode == -7 && menuState == 0) {
                noBetsPlaced = allBetsEmpty();
                betConfirmShown = true;
                editingBet = false;
                slideOffset = 0;
                overlayOpening = true;
                menuIndex = 0;
                menuState = 1;
                paused = true;
                enterMusic.play(1);
            } else if (menuState > 0) {
                // New-account warning: the right soft key accepts and opens name entry with the
                // default name and player number, e.g. PLAYER2 for currentPlayer 1.
                if (confirmNewAccount) {
                    if (keyCode == -7) {
                        enterMusic.play(1);
                        confirmNewAccount = false;
                        enteringName = true;
                        letterIndex = 0;
                        nameLetters = new String[] {"P", "L", "A", "Y", "E", "R", "" + (currentPlayer + 1)};
                    }
                } else if (enteringName && !onlineMode) {
                    if (keyCode == -7) {
                        enterMusic.play(1);
                        // A name made only of empty or space slots is replaced by the default.
                        boolean blank = true;
                        for (int k = 0; k < nameLetters.length; k++) {
                            if (!nameLetters[k].equals("") && !nameLetters[k].equals(" ")) {
                                blank = false;
                                break;
                            }
                        }
                        if (blank) {
                            nameLetters = new String[] {"P", "L", "A", "Y", "E", "R", "" + (currentPlayer + 1)};
                        }
                        // The new player starts with 200 coins and is saved at once; all local
                        // stakes are cleared.
                        playerNames[currentPlayer] = joinNameLetters();
                        playerCoins[currentPlayer] = 200;
                        profile.save(playerNames, playerCoins, 0, accountName, playerName, playerPassword);
                        clearBets();
                        enteringName = false;
                        overlayOpening = false;
                        menuState = 0;
                    } else if (keyCode == KEY_NUM0) {
                        nameLetters[letterIndex] = " ";
                    } else if (keyCode == KEY_NUM2) {
                        // Each digit cycles its own group and any other letter jumps to the
                        // group's first: key 2 gives A, B, C, A and so on; keys 7 and 9 have four
                        // letters each.
                        if (nameLetters[letterIndex].equals("A")) {
                            nameLetters[letterIndex] = "B";
                        } else if (nameLetters[letterIndex].equals("B")) {
                            nameLetters[letterIndex] = "C";
                        } else {
                            nameLetters[letterIndex] = "A";
                        }
                    } else if (keyCode == KEY_NUM3) {
                        if (nameLetters[letterIndex].equals("D")) {
                            nameLetters[letterIndex] = "E";
                        } else if (nameLetters[letterIndex].equals("E")) {
                            nameLetters[letterIndex] = "F";
                        } else {
                            nameLetters[letterIndex] = "D";
                        }
                    } else if (keyCode == KEY_NUM4) {
                        if (nameLetters[letterIndex].equals("G")) {
                            nameLetters[letterIndex] = "H";
                        } else if (nameLetters[letterIndex].equals("H")) {
                            nameLetters[letterIndex] = "I";
                        } else {
                            nameLetters[letterIndex] = "G";
                        }
                    } else if (keyCode == KEY_NUM5) {
                        if (nameLetters[letterIndex].equals("J")) {
                            nameLetters[letterIndex] = "K";
                        } else if (nameLetters[letterIndex].equals("K")) {
                            nameLetters[letterIndex] = "L";
                        } else {
                            nameLetters[letterIndex] = "J";
                        }
                    } else if (keyCode == KEY_NUM6) {
                        if (nameLetters[letterIndex].equals("M")) {
                            nameLetters[letterIndex] = "N";
                        } else if (nameLetters[letterIndex].equals("N")) {
                            nameLetters[letterIndex] = "O";
                        } else {
                            nameLetters[letterIndex] = "M";
                        }
                    } else if (keyCode == KEY_NUM7) {
                        if (nameLetters[letterIndex].equals("P")) {
                            nameLetters[letterIndex] = "Q";
                        } else if (nameLetters[letterIndex].equals("Q")) {
                            nameLetters[letterIndex] = "R";
                        } else if (nameLetters[letterIndex].equals("R")) {
                            nameLetters[letterIndex] = "S";
                        } else {
                            nameLetters[letterIndex] = "P";
                        }
                    } else if (keyCode == KEY_NUM8) {
                        if (nameLetters[letterIndex].equals("T")) {
                            nameLetters[letterIndex] = "U";
                        } else if (nameLetters[letterIndex].equals("U")) {
                            nameLetters[letterIndex] = "V";
                        } else {
                            nameLetters[letterIndex] = "T";
                        }
                    } else if (keyCode == KEY_NUM9) {
                        if (nameLetters[letterIndex].equals("W")) {
                            nameLetters[letterIndex] = "X";
                        } else if (nameLetters[letterIndex].equals("X")) {
                            nameLetters[letterIndex] = "Y";
                        } else if (nameLetters[letterIndex].equals("Y")) {
                            nameLetters[letterIndex] = "Z";
                        } else {
                            nameLetters[letterIndex] = "W";
                        }
                    } else if (action == LEFT) {
                        if (letterIndex > 0) {
                            letterIndex--;
                        }
                    } else if (action == RIGHT && letterIndex < 6) {
                        letterIndex++;
                    }
                } else if (action != UP && keyCode != KEY_NUM2) {
                    if (action != DOWN && keyCode != KEY_NUM8) {
                        if (action == FIRE || keyCode == KEY_NUM5 || keyCode == -7) {
                            // Item 0 opens horse info (92).
                            if (menuIndex == 0) {
                                enterMusic.play(1);
                                needsRedraw = true;
                                frameCounter = 0;
                                showDialog(92);
                            } else if (menuIndex == 1) {
                                // Item 1 edits the player: online the account edit form with empty
                                // fields; offline a player with coins must first confirm losing
                                // them, a player with 0 coins goes straight to name entry.
                                enterMusic.play(1);
                                if (onlineMode) {
                                    newName = "";
                                    newPassword = "";
                                    confirmPassword = "";
                                    createEditForm();
                                    midlet.display.setCurrent(midlet.editForm);
                                    showDialog(72);
                                } else if (playerCoins[currentPlayer] != 0) {
                                    confirmNewAccount = true;
                                } else {
                                    enteringName = true;
                                    letterIndex = 0;
                                    nameLetters = new String[] {"P", "L", "A", "Y", "E", "R", "" + (currentPlayer + 1)};
                                }
                            } else if (menuIndex == 2) {
                                // Item 2 online fetches the hall of fame through switchScreen
                                // directly; offline it returns to the main menu.
                                if (onlineMode) {
                                    serverAction = 3;
                                    switchScreen(73);
                                    enterMusic.play(1);
                                } else {
                                    showDialog(12);
                                }
                            } else if (menuIndex == 3) {
                                // Item 3 toggles music the same way as the main menu, keyed on
                                // enterMusic.enabled.
                                try {
                                    if (enterMusic.enabled) {
                                        mainMenuItems[2] = "\u97f3\u4e50 (\u5f00)";
                                        musicLabel = "\u97f3\u4e50 (\u5f00)";
                                    } else {
                                        mainMenuItems[2] = "\u97f3\u4e50 (\u5173)";
                                        musicLabel = "\u97f3\u4e50 (\u5173)";
                                        enterMusic.play(1);
                                    }
                                    enterMusic.resume();
                                    backgroundMusic.resume();
                                    introMusic.resume();
                                    finishMusic.resume();
                                    selectMusic.resume();
                                    startMusic.resume();
                                    cancelMusic.resume();
                                } catch (Exception e) {
                                }
                            } else if (onlineMode) {
                                showDialog(12);
                                serverConnection.sendRequest("q=102|" + accountName + "|" + gameId + "|"
                                        + playerName + "|" + playerPassword + "|" + platform + "|"
                                        + sessionToken + "|");
                                try {
                                    Thread.sleep(2000L);
                                } catch (Exception e) {
                                }
                                serverConnection.close();
                            } else {
                                enterMusic.play(1);
                                showDialog(20);
                            }
                        }
                    } else {
                        menuIndex++;
                        if (menuIndex > 4) {
                            menuIndex = 0;
                        }
                    }
                } else {
                    menuIndex--;
                    if (menuIndex < 0) {
                        menuIndex = 4;
                    }
                }
            } else if (!inputLocked && menuState == 0) {
                if (keyCode == KEY_NUM1 && !editingBet && !onlineMode) {
                    enterMusic.play(1);
                    if (currentPlayer == 2) {
                        currentPlayer = 0;
                    } else {
                        currentPlayer++;
                    }
                } else if ((action == LEFT || keyCode == KEY_NUM4) && !editingBet) {
                    // betMap is indexed one higher than the cursor, and the target cell must be a
                    // stake cell; e.g. at cursor row 1, column 3, down checks betMap[3][4], which
                    // is 0, so the move is refused.
                    if (cursorCol != 0 && betMap[cursorRow + 1][cursorCol + 1 - 1] >= 99) {
                        selectMusic.play(1);
                        cursorCol--;
                        cursor.x -= 28;
                    }
                } else if ((action == RIGHT || keyCode == KEY_NUM6) && !editingBet) {
                    if (cursorCol != 4 && betMap[cursorRow + 1][cursorCol + 1 + 1] >= 99) {
                        selectMusic.play(1);
                        cursorCol++;
                        cursor.x += 28;
                    }
                } else if (action != UP && keyCode != KEY_NUM2) {
                    if (action != DOWN && keyCode != KEY_NUM8) {
                        if (action == FIRE) {
                            enterMusic.play(1);
                            editingBet = !editingBet;
                        }
                    } else if (!editingBet) {
                        if (cursorRow != 4 && betMap[cursorRow + 1 + 1][cursorCol + 1] >= 99) {
                            selectMusic.play(1);
                            cursorRow++;
                            cursor.y += 24;
                        }
                    } else if (onlineMode) {
                        // Down while editing removes one coin from the cell and refunds it;
                        // offline only the current player's own stake can be lowered.
                        if (onlineBets[cursorRow][cursorCol] > 0) {
                            selectMusic.play(1);
                            onlineBets[cursorRow][cursorCol]--;
                            onlineCoins++;
                        } else {
                            cancelMusic.play(1);
                        }
                    } else if (localBets[0][cursorRow][cursorCol] + localBets[1][cursorRow][cursorCol]
                            + localBets[2][cursorRow][cursorCol] > 0
                            && localBets[currentPlayer][cursorRow][cursorCol] > 0) {
                        selectMusic.play(1);
                        localBets[currentPlayer][cursorRow][cursorCol]--;
                        playerCoins[currentPlayer]++;
                    } else {
                        cancelMusic.play(1);
                    }
                } else if (!editingBet) {
                    if (cursorRow != 0 && betMap[cursorRow + 1 - 1][cursorCol + 1] >= 99) {
                        selectMusic.play(1);
                        cursorRow--;
                        cursor.y -= 24;
                    }
                } else if (onlineMode) {
                    // Up while editing stakes one coin if the cell holds fewer than 20 in total
                    // (all three players offline) and the player still has coins, so each cell
                    // takes at most 20.
                    if (onlineBets[cursorRow][cursorCol] < 20 && onlineCoins != 0) {
                        selectMusic.play(1);
                        onlineBets[cursorRow][cursorCol]++;
                        onlineCoins--;
                    } else {
                        cancelMusic.play(1);
                    }
                } else if (localBets[0][cursorRow][cursorCol] + localBets[1][cursorRow][cursorCol]
                        + localBets[2][cursorRow][cursorCol] < 20 && playerCoins[currentPlayer] != 0) {
                    selectMusic.play(1);
                    localBets[currentPlayer][cursorRow][cursorCol]++;
                    playerCoins[currentPlayer]--;
                } else {
                    cancelMusic.play(1);
                }
            }
        } else if (betConfirmShown) {
            // Start confirmation, left soft key: first switches to the skip prompt, then starts
            // the animated race, offline through dialog 91 and online by submitting the stakes
            // with serverAction 5.
            if (keyCode == -6) {
                if (!skipPromptShown) {
                    skipPromptShown = true;
                } else if (!onlineMode) {
                    showDialog(91);
                } else {
                    serverAction = 5;
                    switchScreen(73);
                }
                enterMusic.play(1);
            } else if (keyCode == -7) {
                // Right soft key: cancels the confirmation, or on the skip prompt resolves the
                // race at once, offline right here followed by the result dialog, online by
                // submitting with skipAnimation set.
                if (!skipPromptShown) {
                    enterMusic.play(1);
                    confirmNewAccount = false;
                    enteringName = false;
                    overlayOpening = false;
                    menuState = 0;
                    betConfirmShown = false;
                    skipPromptShown = false;
                } else {
                    // Counter and redraw flag are reset so the following screen starts with full
                    // redraws.
                    frameCounter = 0;
                    needsRedraw = true;
                    if (onlineMode) {
                        serverAction = 5;
                        skipAnimation = true;
                        switchScreen(73);
                    } else {
                        prepareRace(1);
                        updateFinishTimes(1);
                        adjustFinishTimes();
                        showDialog(93);
                    }
                    enterMusic.play(1);
                }
            }
        }
        repaint();
        serviceRepaints();
    }

    private void handleKeyRepeat(int keyCode) {
        if (!inputLocked && menuState == 0 && frameCounter > 60) {
            getGameAction(keyCode);
        }
    }

    private void handleKeyRelease(int keyCode) {
        getGameAction(keyCode);
    }
}
