/*
 * Runs a backgammon game, player against player or against the computer, on a MIDP GameCanvas. One
 * thread started by start() loops in run(), loading one resource per pass and then repainting and
 * sleeping at a rate set by the current phase, while the platform's event thread calls keyPressed
 * and paint; both threads share every field, and drawGame itself advances several phases. nState
 * picks the screen and nGameState the game phase, each normally set through a helper that also
 * updates the soft-key labels. Moves, the computer's search and drawing all work on 28-byte
 * boards, and saveRMS and loadRMS copy the game and coins to and from Score's static fields.
 */
import java.io.DataInputStream;
import java.io.InputStream;
import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;

/**
 * Serves as its own Runnable for the game loop and as the PlayerListener of each sound player, so
 * a clip that reaches its end is released through playerUpdate.
 */
public class Main extends GameCanvas implements Runnable, PlayerListener {
	//Colors (RGB)
	protected static final int COLOR_RED = 0xff0000;
	protected static final int COLOR_BLUE = 0xff;
	protected static final int COLOR_GREEN= 0x6600;
	protected static final int COLOR_WHITE = 0xffffff;
	protected static final int COLOR_BLACK = 0x0;
	protected static final int COLOR_LIGHT_GRAY = 0xc0c0c0;
	protected static final int COLOR_DARK_GRAY = 0x404040;
	protected static final int COLOR_LIGHT_BROWN = 0xd6a56b;
	protected static final int COLOR_DARK_GREEN_BLUE = 0x3b41;
	protected static final int COLOR_LIGHT_GREEN_BLUE = 0x7580;
	//Align
	protected static final int LT = Graphics.LEFT | Graphics.TOP;
	protected static final int LC = Graphics.LEFT | Graphics.VCENTER;
	protected static final int CT = Graphics.HCENTER | Graphics.TOP;
	protected static final int CC = Graphics.HCENTER | Graphics.VCENTER;
	
	//Common
	protected final int SCREEN_WIDTH = 176;
	/**
	 * Layout is fixed to a 176 by 204 screen: the literal coordinates throughout, such as 88 for
	 * the horizontal centre and 146 for the lower message box, assume these sizes rather than
	 * asking the canvas.
	 */
	protected final int SCREEN_HEIGHT = 204;

	//Fonts
	protected final Font FONT_LARGE = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_LARGE);
	protected final Font FONT_MEDIUM = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_MEDIUM);
	protected final Font FONT_MEDIUM_BOLD = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_MEDIUM);
	protected final Font FONT_SMALL = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
	protected final Font FONT_SMALL_BOLD = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL);
	
	public Display display;
	/**
	 * Only index SOUND is used. It holds ON (0) or OFF (1), so a fresh zeroed array means sound
	 * on, and drawSettings adds the value to IDB_SOUND_ON, so OFF selects IDB_SOUND_OFF.
	 */
	protected static byte[] bySettings = new byte[4];
	private Thread thread;
	private Midlet midlet;
	/**
	 * Next resource for waitForID and the fill of the loading bar: 0 to 58 are image slots, 59 to
	 * 67 call loadSound, and reaching 68 ends loading.
	 */
	private int nCurrentIndex;

	/**
	 * Screen states kept in nState. run() repaints every value from STATE_TITLE to
	 * STATE_OPTIONS_PLAY the same way, and paint() draws the soft-key bar for values above
	 * STATE_GAME and below STATE_RANKING_GETRANK, so a new menu screen must keep to those ranges.
	 */
	protected static final int STATE_NOKIA = 0x00;
	protected static final int STATE_COM2US = 0x01;
	protected static final int STATE_LOAD = 0x02;
	protected static final int STATE_GAME = 0x03;
	protected static final int STATE_TITLE = 0x04;
	protected static final int STATE_GAMEOVER = 0x05;
	protected static final int STATE_GAMEOVER_2 = 0x06;
	protected static final int STATE_SCORE = 0x07;
	protected static final int STATE_INSTRUCTIONS = 0x08;
	protected static final int STATE_ABOUT = 0x09;
	protected static final int STATE_SETTINGS = 0x0a;
	protected static final int STATE_OPTIONS = 0x0b;
	protected static final int STATE_OPTIONS_PLAY = 0x0c;//player vs player & player vs computer

	protected static final int STATE_RANKING_GETRANK = 0x15;
	protected static final int STATE_RANKING_MENUSCORE = 0x16;
	protected static final int STATE_RANKING_UPDATE = 0x17;
	protected static final int STATE_RANKING_LASTUPDATE = 0x18;
	
	/**
	 * Phases of a running game kept in nGameState. setCurrentGameState stores the old phase in
	 * nPrevGameState and runs entry actions for the throw and result phases; saveRMS and loadRMS
	 * store the raw number, so renumbering changes what a saved game resumes into.
	 */
	protected static final int GAME_STATE_CHOOSE_CHARACTER = 0x00;
	protected static final int GAME_STATE_SET_FIRSTTURN = 0x01;
	protected static final int GAME_STATE_FIRSTTURN_ANI = 0x02;
	protected static final int GAME_STATE_FIRSTTURN_RESULT = 0x03;
	protected static final int GAME_STATE_DICE_READY = 0x04;
	protected static final int GAME_STATE_DICE_ANI = 0x05;
	protected static final int GAME_STATE_DICE_RESULT = 0x06;
	protected static final int GAME_STATE_FOCUS = 0x07;
	protected static final int GAME_STATE_MOVE_CHECKER = 0x08;
	protected static final int GAME_STATE_PLAY_VIEW = 0x09;
	protected static final int GAME_STATE_PLAY_VIEW2 = 0x0a;
	protected static final int GAME_STATE_COM_PLAY = 0x0b;
	protected static final int GAME_STATE_GAME_RESULT = 0x0c;
	protected static final int GAME_STATE_GAME_RESULT2 = 0x0d;
	protected static final int GAME_STATE_BET_ANI = 0x0e;
	protected static final int GAME_STATE_USER_REPLY_DOUBLE = 0x0f;
	protected static final int GAME_STATE_CALL_DOUBLE = 0x10;
	protected static final int GAME_STATE_COM_REPLY_DOUBLE = 0x11;
	protected static final int GAME_STATE_COM_REPLY_DOUBLE2 = 0x12;
	protected static final int GAME_STATE_BACKGAMMON_ANI = 0x13;
	protected static final int GAME_STATE_ASK_RESET = 0x14;

	protected int nState;
	protected int nGameState;
	protected int nPrevGameState;

	/**
	 * Labels of the left and right soft keys as COMMAND_ values; keyPressed hands the matching one
	 * to DO_commandAction, and drawCurrentCommands prints STR_COMMAND at that index, with
	 * COMMAND_NULL leaving a side blank.
	 */
	protected int commandCurrent1;
	protected int commandCurrent2;
	/**
	 * Each value is an index into STR_COMMAND, so the strings there must stay in this order;
	 * COMMAND_NULL maps to a single space.
	 */
	protected int COMMAND_NULL = 0;
	protected int COMMAND_OPTIONS = 1;
	protected int COMMAND_CHANGE = 2;
	protected int COMMAND_PLAY = 3;
	protected int COMMAND_UNDO = 4;
	protected int COMMAND_NO = 5;
	protected int COMMAND_YES = 6;
	protected int COMMAND_CONTINUE = 7;
	protected int COMMAND_MENU = 8;
	protected int COMMAND_SELECT = 9;
	protected int COMMAND_BACK = 10;
	protected int COMMAND_EXIT = 11;
	protected int COMMAND_OK = 12;
	protected int COMMAND_RETRY = 13;
	/**
	 * Height above the soft-key bar: 204 minus one medium-font line minus one pixel. Instance
	 * fields initialise in text order, so FONT_MEDIUM above is already set when this runs.
	 */
	protected int VIEW_HEIGHT = SCREEN_HEIGHT - FONT_MEDIUM.getHeight() - 1;
	protected String[] STR_COMMAND = 
		{" ", "Options", "Change", "Play", "Undo", "No", "Yes",
			"Continue", "Menu", "Select", "Back", "Exit", "OK", "Retry"};
	protected static final int KEY_OFF = 0;
	protected static final int KEY_PRESSED = 1;
	protected static final int KEY_RELEASED = 2;
	protected static final int KEY_REPEATED = 3;
	/**
	 * Raw key codes tested in keyPressed before any game-action mapping, so the soft keys run
	 * their command on every screen.
	 */
	protected static final int KEY_SOFTKEY1 = 21;
	protected static final int KEY_SOFTKEY2 = 22;

	protected int nKeyCode;
	protected int nKeyState;
	
	//Game
	protected static final int CHARACTER_COUNT = 4;
	/**
	 * Each flag is set once that side has made its opening roll; against the computer the second
	 * starts true. With both true the opening is over, and drawing, saving and the bet animation
	 * use this to tell the opening from normal play.
	 */
	protected boolean blnRollDicePlayer1 = false;
	protected boolean blnRollDicePlayer2 = false;
	protected int nCurrentRollPlayer;
	/**
	 * Set when the rolled dice give the current player no move; the next key in GAME_STATE_FOCUS
	 * then passes the turn with sound 7, and drawFocus hides the cursor.
	 */
	protected boolean blnCanNotMove;
	protected boolean blnPlayComputer;
	int nCurrentMoveCheckerIndex = 0;
	
	//Sprites
	protected static final int IDB_NOKIA = 0;
	protected static final int IDB_COM2US = 1;
	protected static final int IDB_ABOUT = 2;
	protected static final int IDB_ICON = 3;
	protected static final int IDB_COPYRIGHT = 4;
	protected static final int IDB_TITLE = 5;
	protected static final int IDB_BG = 6;
	/**
	 * drawChecker, drawBottomInfo and drawPlayComChecker pick a side's checker with IDB_CHECKER_1
	 * + player, so PLAYER2's image must follow directly.
	 */
	protected static final int IDB_CHECKER_1 = 7;
	protected static final int IDB_CHECKER_2 = 8;
	protected static final int IDB_FOCUS = 9;
	/**
	 * IDB_MARK_UP + MARK_WHITE is 10 + 19 = 29, IDB_MARK_UP_WHITE, and IDB_MARK_DOWN + MARK_WHITE
	 * is 30, IDB_MARK_DOWN_WHITE; drawAvailPositionMark blinks by adding 0 or 19 to these slots.
	 */
	protected static final int IDB_MARK_UP = 10;
	protected static final int IDB_MARK_DOWN = 11;
	protected static final int IDB_OK = 12;
	/**
	 * Sprite strips cut with drawClipImage: the big dice are 24 by 26 per face and the small dice
	 * 14 by 14, face n starting at (n - 1) times the width.
	 */
	protected static final int IDB_BIG_DICE = 13;
	protected static final int IDB_SMALL_DICE = 14;
	/**
	 * Throw frames: the opening roll shows IDB_BIG_DICE_ANI_1 + frame % 4 and the main roll
	 * IDB_SMALL_DICE_ANI_1 + frame % 8, so these runs must stay contiguous.
	 */
	protected static final int IDB_BIG_DICE_ANI_1 = 15;
	protected static final int IDB_BIG_DICE_ANI_2 = 16;
	protected static final int IDB_BIG_DICE_ANI_3 = 17;
	protected static final int IDB_BIG_DICE_ANI_4 = 18;
	protected static final int IDB_SMALL_DICE_ANI_1 = 19;
	protected static final int IDB_SMALL_DICE_ANI_2 = 20;
	protected static final int IDB_SMALL_DICE_ANI_3 = 21;
	protected static final int IDB_SMALL_DICE_ANI_4 = 22;
	protected static final int IDB_SMALL_DICE_ANI_5 = 23;
	protected static final int IDB_SMALL_DICE_ANI_6 = 24;
	protected static final int IDB_SMALL_DICE_ANI_7 = 25;
	protected static final int IDB_SMALL_DICE_ANI_8 = 26;
	protected static final int IDB_MARK_OUT = 27;
	protected static final int IDB_BETTING_BG_LOGO = 28;
	protected static final int IDB_MARK_UP_WHITE = 29;
	protected static final int IDB_MARK_DOWN_WHITE = 30;
	protected static final int IDB_CHARACTER = 31;
	/**
	 * drawGolds picks IDB_GOLD_1 + i + (5 - digits) for digit i of an amount, so the five coin
	 * images from IDB_GOLD_1 to IDB_COPPER_1 run from the ten-thousands place down to the units.
	 */
	protected static final int IDB_GOLD_1 = 32;
	protected static final int IDB_GOLD_2 = 33;
	protected static final int IDB_GOLD_3 = 34;
	protected static final int IDB_SILVER_1 = 35;
	protected static final int IDB_COPPER_1 = 36;
	protected static final int IDB_BET_BOARD_UP = 37;
	protected static final int IDB_BET_BOARD_RIGHT = 38;
	protected static final int IDB_BET_BOARD_DOWN = 39;
	protected static final int IDB_BET_BOARD_LEFT = 40;
	/**
	 * A strip of digit glyphs 4 pixels wide each, read by drawGoldsToNumber at x = digit * 4.
	 */
	protected static final int IDB_NUMBER = 41;
	protected static final int IDB_SANDGLASS = 42;
	protected static final int IDB_GAME_RESULT_TEXT = 43;
	protected static final int IDB_CHARACTER_BG = 44;
	protected static final int IDB_SET_FIRSTTURN_BG = 45;
	protected static final int IDB_SET_TURN_PLAYER1 = 46;
	protected static final int IDB_SET_TURN_PLAYER2 = 47;
	protected static final int IDB_SET_TURN_COM = 48;
	protected static final int IDB_SET_TURN_ARROW_L = 49;
	protected static final int IDB_SET_TURN_ARROW_R = 50;
	protected static final int IDB_MESSAGE_BOX_RIGHT = 51;
	protected static final int IDB_MESSAGE_BOX_LEFT = 52;
	protected static final int IDB_MESSAGE_BOX_UP = 53;
	protected static final int IDB_MESSAGE_BOX_DOWN = 54;
	protected static final int IDB_OUT_CHECKER_1 = 55;
	protected static final int IDB_OUT_CHECKER_2 = 56;
	protected static final int IDB_SOUND_ON = 57;
	protected static final int IDB_SOUND_OFF = 58;
	protected static final int IDB_COUNT = 59;

	//String No.
	protected static final int IDS_TITLE = 0x00;
	protected static final int IDS_SELECT = 0x01;
	protected static final int IDS_MOVE_CHECKER = 0x02;
	protected static final int IDS_ROLL_DICE = 0x03;
	protected static final int IDS_WIN = 0x04;
	protected static final int IDS_LOSE = 0x05;
	protected static final int IDS_DOUBLE = 0x06;
	protected static final int IDS_NOT_MOVE = 0x07;
	protected static final int IDS_BET_GOLD = 0x08;
	protected static final int IDS_COUNT = 0x09;

	//Offsets of the dice images packed in Img_Dice_Comp.png
	protected static final short[] IMG_DICE_START = {
		0x00, 0x01d7, 0x02e8, 0x04af, 0x0656, 0x07ea, 0x099d, 0x0adb,
		0x0c18, 0x0d3e, 0x0e6a, 0x0fa4, 0x10e8, 0x121c,
	};

	/**
	 * Slice k is image IDB_BIG_DICE + k. Each start is the previous start plus its size, for
	 * example 0x01d7 + 0x0111 = 0x02e8, so the slices lie back to back and the last start plus the
	 * last size is the whole length waitForID reads.
	 */
	protected static final short[] IMG_DICE_SIZE = {
		0x01d7, 0x0111, 0x01c7, 0x01a7, 0x0194, 0x01b3, 0x013e, 0x013d,
		0x0126, 0x012c, 0x013a, 0x0144, 0x0134, 0x012d,
	};

	/**
	 * Holds the packed dice file only while loading: waitForID fills it with slot 0 and sets it to
	 * null once every resource has been loaded.
	 */
	protected byte[] IMG_BUFFER = null;

	protected Image[] image = new Image[IDB_COUNT];
	protected InputStream is = null;
	/**
	 * Side indices. They select the sign of board counts (PLAYER1 positive), the BAR + player and
	 * OUT + player cells, checker images and two-element arrays; PLAYER1 is also index 0, the
	 * user, in Score's arrays.
	 */
	public static final int PLAYER1 = 0x00;
	public static final int PLAYER2 = 0x01;

	protected Random rndRandom = new Random();
	/**
	 * Dice of the current turn. After setRandomDice, [0] and [1] hold the roll in ascending order,
	 * or all four slots hold equal values for doubles, with -1 in unused slots; setRandomDiceArray
	 * marks used dice -1 and packs the rest to the front. During the opening, [0] and [1] instead
	 * hold each side's single die.
	 */
	protected int[] nRandDice = new int[4];
	/**
	 * True while the game on screen can be resumed from the menu; Continue then just returns to
	 * STATE_GAME, otherwise it rebuilds the cursor through initGame(false, false).
	 */
	protected boolean blnContinue = false;

	/**
	 * drawGame redraws board and checkers in full only when this is set, then clears it;
	 * overlay-only phases rely on the previous frame staying on screen, so any change that
	 * uncovers the board must set it.
	 */
	protected boolean blnAllScreenRepaint = false;
	
	protected int nCurrentPlayer;
	protected int nPlayer1CharacterID = 0;
	/**
	 * Opponent ID, 1 to CHARACTER_COUNT, kept in range by chooseCharacter; it indexes Score's
	 * money, win and loss arrays and the portrait strip.
	 */
	protected int nPlayer2CharacterID = 1;

	/**
	 * Throw animation per die, index 0 and 1: frame counters, current, start and aim positions,
	 * and pixels moved per frame. During the opening the same arrays are indexed by side instead.
	 */
	protected int[] nDiceAnimation = new int[2];
	protected int[] nRollDiceWidthState = new int[2];
	protected int[] nRollDiceHeightState = new int[2];
	protected int[] nRollDiceX = new int[2];
	protected int[] nRollDiceY = new int[2];
	protected int[] nRollDiceFirstX = new int[2];
	protected int[] nRollDiceFirstY = new int[2];
	protected int[] nRollDiceGap = new int[2];
	protected int[] nRollDiceAimX = new int[2];
	protected int[] nRollDiceAimY = new int[2];
	
	/**
	 * Sentinels for nVerifiedCheckerPosition and move targets. NOT_AVAIL_POSITION is negative, so
	 * every test for >= 0 skips it, while OUT_READY_POSITION and DUMMY_POSITION lie above the 0 to
	 * 27 board indices and are checked for by value.
	 */
	protected static final int NOT_AVAIL_POSITION = -90;
	protected static final int OUT_READY_POSITION = 100;
	protected static final int OUT_DONE_POSITION = 105;
	protected static final int DUMMY_POSITION = 110;

	/**
	 * Copy of the roll kept for drawing: nRandDice is consumed as checkers move, while this keeps
	 * all faces for the throw animation and the computer's turn.
	 */
	protected int[] arrDice = new int[4];
	protected int[] nPlayComFrom = new int[4];
	protected int[] nPlayComTo = new int[4];
	/**
	 * Precomputed screen path of each of up to four computer moves, frame by frame. A move gets
	 * distance / 7 frames, so the 28 slots hold paths shorter than 196 pixels.
	 */
	protected int[][] nPlayComCheckerX = new int[4][28];
	protected int[][] nPlayComCheckerY = new int[4][28];
	/**
	 * Animation cursor of the computer's turn: nPlayComChecker is the move being shown,
	 * nPlayComCheckerMax the last move index or -1 for no move, nPlayComCheckerIndex the frame
	 * within the move, and nFrame the last frame of each move.
	 */
	protected int nPlayComChecker;
	protected int nPlayComCheckerMax;
	protected int nPlayComCheckerIndex;
	protected int[] nFrame = new int[4];
	
	protected static final byte POSITION = 0;
	protected static final byte DICE = 1;

	//0-23 points, 24-25 bar, 26-27 borne off
	protected static final byte BOARD_SIZE = 28; 
	/**
	 * BAR + player and OUT + player give each side's bar and borne-off cells, 24/25 and 26/27;
	 * these hold plain counts for either side, unlike the signed points 0 to 23.
	 */
	protected static final byte BAR = 24;
	protected static final byte OUT = 26;

	/**
	 * Opening position, 15 checkers each. PLAYER1, positive, holds 2 on 0, 5 on 11, 3 on 16 and 5
	 * on 18 and moves toward higher points with home 18 to 23; PLAYER2, negative, mirrors it from
	 * 23 downward with home 0 to 5.
	 */
	protected static final byte[] initialBoard = new byte[] {
		 2,  0,  0,  0,  0, -5,
		 0, -3,  0,  0,  0,  5,
		-5,  0,  0,  0,  3,  0,
		 5,  0,  0,  0,  0, -2
	};
	
	/**
	 * The live board: signed counts on points 0 to 23, positive for PLAYER1 and negative for
	 * PLAYER2.
	 */
	protected byte []m_byBoard;
	/**
	 * Shared scratch board. setNextPosition, controlCheckers and changePlayer copy m_byBoard into
	 * it, the throw animation and drawFocus draw it, getMovedPositionPoint overwrites it while
	 * scoring, and verifyDouble counts pips from it, so its contents depend on whichever of these
	 * ran last.
	 */
	protected byte []m_byTmpBoard;
	/**
	 * Board shown during the computer's turn: runComputerAI copies m_byBoard here before applying
	 * the chosen moves to m_byBoard, and the animation moves checkers on this copy one at a time.
	 */
	protected byte [] m_byTmpBoard2;
	/**
	 * Stake each side puts in when a game against the computer starts.
	 */
	protected static final int DEFAULT_BET = 1;
	/**
	 * Coin totals shown on the bet board until both opening rolls are made; afterwards
	 * drawBottomInfo and drawBetAnimation read Score directly.
	 */
	protected int nOtherMoney;
	protected int nUserMoney;
	/**
	 * The pot. It starts at 0 and grows only in the bet and gammon animations.
	 */
	protected int nCurrentBetMoney = 0;
	/**
	 * Amount moving in the current coin animation: each side's stake for the opening or a double,
	 * or the extra paid for a gammon.
	 */
	protected int nCurrentDoubleBetMoney = 0;
	/**
	 * Which side may offer the next double: 2, set by initGame, lets either side; doDouble gives
	 * the right to the side that accepted.
	 */
	protected int nCurrentDoubleAuthority;
	/**
	 * Result multiplier from getBackgammon: 1 single, 2 gammon, 3 backgammon; setGameResultMoney
	 * sets it to 1 between two players.
	 */
	protected int nBackgammon;
	/**
	 * Frame counter of the bet, payout and gammon animations; each jumps from 9 to 200 after the
	 * coin slide and then counts on as a hold before the next phase.
	 */
	protected int nBetAniFrame;
	
	//Options
	protected static final int OPTIONS_TITLE = 0x00;
	protected static final int OPTIONS_CONTINUE = 0x01;
	protected static final int OPTIONS_GAME = 0x02;
	protected static final int OPTIONS_PLAY = 0x03;

	/**
	 * callBack acts on these exact strings, so changing an entry here needs the same change there.
	 */
	protected static final String[] TITLE_OPTIONS_GAME = {
		"Instructions",
		"Record",
		"Settings",
		"About",
		"Quit",
	};

	protected static final String[] TITLE_OPTIONS_CONTINUE = {
		"Continue",
		"Play",
		"Instructions",
		"Record",
		"Settings",
		"About",
		"Exit"
	};
	protected static final String[] TITLE_OPTIONS = {
		"Play",
		"Instructions",
		"Record",
		"Settings",
		"About",
		"Exit"
	};
	
	//Instructions
	protected String[] arrInstructionsText;
	/**
	 * Wrapped line count plus one, the end of the scroll range used by keyPressed and
	 * drawScrollBar.
	 */
	protected int nInstructionsLength;
	protected int nInstructionsIndex;
	
	//Sound
	protected static final int SOUND = 0x00;
	/**
	 * ON is 0, so a zeroed settings array means sound is on.
	 */
	protected static final byte OFF = 0x01;
	protected static final byte ON = 0x00;
	protected static Player currentSound = null;
	/**
	 * Index of the clip playing, or -1; stopSound does nothing while it is -1.
	 */
	protected int nCurrentSoundIndex = -1;

	//Stop Watch
	protected long lStopWatchStartTime;

	//Animation
	private int nAniSeq;
	protected int nAniTemp;
	protected int nMotoAniX = 0;

	//Checker
	protected static final int CHECKER_GAP = 12;
	/**
	 * Checkers are 13 by 14 pixels but points and stack heights are CHECKER_GAP, 12, apart, so
	 * neighbouring checkers overlap by a pixel or two.
	 */
	protected static final int CHECKER_WIDTH = 13;
	protected static final int CHECKER_HEIGHT = 14;

	/**
	 * Delay of the throw phases. setCurrentGameState starts it at 80 ms, setFirstTurn resets it to
	 * 100, and the main throw adds 20 ms every fourth frame to slow the dice.
	 */
	protected int nSleepTime = 100;
	/**
	 * Point of the selected checker, 0 to 23, or the start point of a bar entry: -1 for PLAYER1
	 * and 24 for PLAYER2, so that start plus or minus a die gives the entry point, e.g. PLAYER2
	 * with a 3 enters on 21.
	 */
	protected int nFocus;
	protected int nMarkColor;
	/**
	 * Added to IDB_MARK_UP or IDB_MARK_DOWN to reach the white copies, 10 + 19 = 29 and 11 + 19 =
	 * 30.
	 */
	protected static final int MARK_WHITE = 0x13;
	protected static final int MARK_YELLOW = 0x00;
	
	/**
	 * Toggled on each frame by drawMoveChecker, so the checker at its target blinks.
	 */
	protected boolean blnDrawMoveChecker = true;

	/**
	 * Targets of the focused checker from setNextPosition: a board point, OUT_READY_POSITION or
	 * NOT_AVAIL_POSITION. For doubles slot i uses i + 1 dice; otherwise slots 0, 1 and 2 use die
	 * 0, die 1 and both.
	 */
	int[] nVerifiedCheckerPosition = new int[4];
	/**
	 * Best move sequence found by the computer search: m_nMoveCount moves, each {from point, die},
	 * with 24 as PLAYER2's bar start.
	 */
	int m_nMoveCount;
	byte[][] m_byMoves = new byte[4][2];
	protected int nMoveIndex = -1;
	/**
	 * Best score so far in the search; runComputerAI sets it to -10000, so a sequence is kept only
	 * if it scores above that.
	 */
	protected int nPoint = -50000;
	protected int nPointTemp = 0;
	/**
	 * Set when a double is declined, so getBackgammon scores the game as a single win.
	 */
	protected boolean blnForfeitLose;
	protected boolean blnDouble = false;
	protected int nTurn = 0;

	//play 2player & player vs com
	protected int nPlayOptionsIndex;
	protected static final String[] TITLE_OPTIONS_PLAY = {
		"Player1 Vs Computer",
		"Player1 Vs Player2",
	};
	/**
	 * Each menu keeps its own cursor, so returning to a list shows its last choice.
	 */
	protected int nTitleOptionsIndex;
	protected int nContinueOptionsIndex;
	protected int nGameOptionsIndex;

	InputStream soundInputStream = null;
	
	
	/**
	 * super(false) leaves key events going to keyPressed and keyReleased, on which all input
	 * handling here relies.
	 */
	public Main(Midlet midlet){
		super(false);
		setFullScreenMode(true);
	
		this.midlet = midlet;
		display = Display.getDisplay(midlet);
	}

	/**
	 * When the canvas is hidden during a game, stops sound and opens the menu, from which Continue
	 * resumes.
	 */
	public void hideNotify() {
		if (nState == this.STATE_GAME) {
			doPause();
		}
	}

	public void doPause() {
		stopSound();
		showOptions();
	}

	/**
	 * Starts the loop thread only once; later calls just show the canvas again.
	 */
	protected void start() {
		display.setCurrent(this);
		if (thread == null) {
			thread = new Thread(this);
			thread.start();
		}
	}

	/**
	 * Never returns. Loads the first two images for the splash screens, then each pass either
	 * loads one more resource or repaints and sleeps for the current state; board changes happen
	 * in the key and paint callbacks, not here.
	 */
	public void run() {
		String TEXT_INSTRUCTION =
			"In COM2US Backgammon, choose an opponent from four different " +
			"characters, and then roll one die to decide who will go first. " +
			"The player with the highest roll starts the game. Each player " +
			"takes alternate turns and moves the checkers in accordance " +
			"with the number on the dice. If you feel you have an " +
			"advantage over your opponent during the game, you can " +
			"propose to double the bet before you roll by pressing 1. The " +
			"stake will then be doubled. If your opponent accepts the " +
			"double, the right to redouble will go to your opponent. " +
			"Should one of the players decline to double (to decline, " +
			"press 2), the game is forfeited by that player. Make all " +
			"four of your opponents go bankrupt to win the entire game.&" +
			"1. Use the D-pad to move a checker up, down, left or right.&" +
			"2. Click the Centre key or press 5 to select and place a " +
			"checker, and also to roll the dice.&3. To double the bet, " +
			"press 1.&4. To accept a doubling of the bet, press 1.&5. To " +
			"decline, press 2.  You will forfeit the game.&6. Press the " +
			"right soft key to pause the game.";
		
		// Wrapped to 164 pixels so the text clears the 8-pixel scroll bar at the right edge; each
		// '&' in the text forces a line break.
		arrInstructionsText = getStringArray(
				FONT_SMALL, TEXT_INSTRUCTION, 164);
		// One more than the line count, the end of the scroll range.
		nInstructionsLength = arrInstructionsText.length + 1;
		
		// The two calls load image slots 0 and 1, which the splash screens draw, before any splash
		// is shown; the first call also reads the packed dice file. The loop then starts at the
		// second splash state.
		nCurrentIndex = 0;
		this.waitForID(nCurrentIndex);
		this.waitForID(nCurrentIndex);
		nState = STATE_COM2US;
		this.resetStopWatch();
		while (true) {
			// A game repaints on every pass and then sleeps; the sleep sets the frame rate of the
			// phase, since drawGame moves its animations one step per paint. keyReset clears a
			// press left over from the previous pass.
			if (nState == this.STATE_GAME) {
				this.repaint();
				keyReset();
				switch(nGameState) {
					case GAME_STATE_CHOOSE_CHARACTER:
						this.sleep(200);
						break;
					case GAME_STATE_SET_FIRSTTURN:
						this.sleep(200);
						break;
					case GAME_STATE_FIRSTTURN_ANI:
						this.sleep(nSleepTime);
						break;
					case GAME_STATE_FIRSTTURN_RESULT:
						this.sleep(200);
						break;
					case GAME_STATE_DICE_READY:
						this.sleep(200);
						break;
					case GAME_STATE_DICE_ANI:
						this.sleep(nSleepTime);
						break;
					case GAME_STATE_DICE_RESULT:
						this.sleep(100);
						break;
					case GAME_STATE_FOCUS:
						this.sleep(200);
						break;
					case GAME_STATE_MOVE_CHECKER:
						this.sleep(200);
						break;
					case GAME_STATE_PLAY_VIEW:
					case GAME_STATE_PLAY_VIEW2:
						this.sleep(300);
						break;
					case GAME_STATE_COM_PLAY:
						this.sleep(80);
						break;
					case GAME_STATE_GAME_RESULT:
						this.sleep(100);
						break;
					case GAME_STATE_GAME_RESULT2:
						this.sleep(100);
						break;
					case GAME_STATE_BET_ANI:
						this.sleep(100);
						break;
					case GAME_STATE_USER_REPLY_DOUBLE:
					case GAME_STATE_CALL_DOUBLE:
					case GAME_STATE_COM_REPLY_DOUBLE:
					case GAME_STATE_COM_REPLY_DOUBLE2:
						this.sleep(1000);
						break;
					case GAME_STATE_BACKGAMMON_ANI:
						this.sleep(100);
						break;
					case GAME_STATE_ASK_RESET:
						this.sleep(200);
						break;
				}
			} else if ((nState >= this.STATE_TITLE) && (nState <= this.STATE_OPTIONS_PLAY)) {
				// Menus repaint every 200 ms; their changes come from key events.
				this.repaint();
				this.sleep(200);
			} else if (nState == this.STATE_NOKIA) {
				this.repaint();
				this.waitForID(nCurrentIndex);
				if (this.getStopWatchTime() >= 3000) {
					nState = this.STATE_COM2US;
				}
			} else if (nState == this.STATE_COM2US) {
				this.repaint();
				// Each pass here loads one resource with no sleep, and 3 s after the stopwatch
				// reset the loading screen takes over; a key press skips ahead at once.
				this.waitForID(nCurrentIndex);
				if (this.getStopWatchTime() >= 3000) {
					nState = this.STATE_LOAD;
				}
			} else if (nState == this.STATE_LOAD) {
				// Keeps loading one resource per pass; when waitForID reports all done, the boards
				// are allocated before loadRMS copies the saved game into them, and then the title
				// shows.
				if (true == this.waitForID(nCurrentIndex)) {
					this.initialize();
					this.loadRMS();
					this.initTitle();
				}
				else{
					this.repaint();
				}
			} else {
				// States with no branch above only sleep; their screens are painted by the repaint
				// calls made when they are entered.
				this.sleep(100);
			}
		}
	}
	
	/**
	 * Draws only what the current nState needs; it runs on the event thread and, through drawGame,
	 * can change the game phase.
	 */
	public void paint(Graphics g) {
		if (nState == STATE_GAME) {
			this.drawGame(g);
		} else if (nState == STATE_GAMEOVER) {
			this.drawGameOver(g);
		} else if (nState == STATE_OPTIONS) {
			this.drawOptions(g);
		} else if (nState == STATE_OPTIONS_PLAY) {
			this.drawPlayOptions(g);
		} else if (nState == STATE_TITLE) {
			this.drawTitle(g);
		} else if (nState == STATE_INSTRUCTIONS) {
			this.drawInstructions(g);
		} else if (nState == STATE_SCORE) {
			this.drawScore(g);
		} else if (nState == STATE_SETTINGS) {
			this.drawSettings(g);
		} else if (nState == STATE_ABOUT) {
			this.drawAbout(g);
		} else if (nState == STATE_NOKIA) {
			if (null != image[IDB_NOKIA]) {
				this.clearScreen(g, COLOR_BLACK);
				g.drawImage(image[IDB_NOKIA], SCREEN_WIDTH / 2, SCREEN_HEIGHT / 2, CC);
			}
		} else if (nState == STATE_COM2US) {
			if (null != image[IDB_COM2US]) {
				this.clearScreen(g, COLOR_WHITE);
				g.drawImage(image[IDB_COM2US], SCREEN_WIDTH / 2, SCREEN_HEIGHT / 2, CC);
				this.drawLoading(g);
			}
		} else if (nState == STATE_LOAD) {
			this.drawLoading(g);
		}
		
		// The soft-key bar covers menus and the game-over screens, and during a game only the
		// reset prompt; other game phases draw their own bottom strip.
		if (((nState > STATE_GAME) && (nState < STATE_RANKING_GETRANK)) || 
				(nGameState == this.GAME_STATE_ASK_RESET)) {
			this.drawCurrentCommands(g, COLOR_LIGHT_GREEN_BLUE);
		}
	}

	/**
	 * Acts on a menu label; null opens the options menu. Labels must match the menu arrays
	 * exactly.
	 */
	protected void callBack(String strName) {
		if (strName == null) {
			this.showOptions();
		} else if (strName.equals("Back")) {
			// Back from the options menu resumes the game with a full redraw; from a submenu it
			// returns to the options menu.
			if (nState == STATE_OPTIONS) {
				blnAllScreenRepaint = true;
				this.updateGameCommands(nGameState);
				nState = STATE_GAME;
				this.repaint();
			} else {
				this.showOptions();
			}

		} else if (strName.equals("Continue")) {
			blnAllScreenRepaint = true;
			
			// A game still in memory resumes as it was. Otherwise the game restored by loadRMS is
			// entered with initGame(false, false), which keeps its board and only recomputes the
			// cursor.
			if (blnContinue) {
				Score.nContinueFlag = 0x02;
				this.updateGameCommands(nGameState);
				nState = STATE_GAME;
				this.repaint();
				
			} else {
				this.updateGameCommands(nGameState);
				this.initGame(false, false);
				this.repaint();
			}
		} else if (strName.equals("Play")) {
			this.GO_Options_Play();
		} else if (strName.equals("Player1 Vs Computer")) {
			this.initGame(true, true);
			this.repaint();

		} else if (strName.equals("Player1 Vs Player2")) {
			this.initGame(true, false);
			this.repaint();

		} else if (strName.equals("Instructions")) {
			nInstructionsIndex = 0;
			this.setCurrentState(STATE_INSTRUCTIONS);
			this.repaint();
		} else if (strName.equals("Record")) {
			this.setCurrentState(STATE_SCORE);
			this.repaint();
		} else if (strName.equals("Settings")) {
			this.setCurrentState(STATE_SETTINGS);
			this.repaint();
		} else if (strName.equals("About")) {
			this.setCurrentState(STATE_ABOUT);
			this.repaint();
		} else if (strName.equals("Quit")) {
			// Leaving a game marks it resumable (flag 1) unless it was still in the opening
			// phases, where flag 0 hides Continue.
			this.initTitle();
			switch(nGameState) {
				case GAME_STATE_CHOOSE_CHARACTER:
				case GAME_STATE_SET_FIRSTTURN:
				case GAME_STATE_FIRSTTURN_ANI:
				case GAME_STATE_FIRSTTURN_RESULT:
					Score.nContinueFlag = 0x00;
					break;
				default:
					Score.nContinueFlag = 0x01;
			}
		} else if (strName.equals("Exit")) {
			// destroyApp saves the game before ending the MIDlet.
			this.destroyApp(true);
		}
	}

	private void showOptions() {
		GO_Options();
	}

	/**
	 * Fills the bar from VIEW_HEIGHT to the bottom and draws the left label at x 2 and the right
	 * label ending at x 174, both bottom-aligned.
	 */
	private void drawCurrentCommands(Graphics g, int nColor) {
		g.setClip(0, 0, SCREEN_WIDTH, SCREEN_HEIGHT);
		g.setColor(nColor);
		g.fillRect(0, VIEW_HEIGHT, SCREEN_WIDTH, SCREEN_HEIGHT
			-VIEW_HEIGHT);
		g.setColor(COLOR_WHITE);
		g.setFont(FONT_MEDIUM_BOLD);
		if (commandCurrent1 != this.COMMAND_NULL) {
			g.drawString(STR_COMMAND[commandCurrent1], 2, SCREEN_HEIGHT, Graphics.LEFT | Graphics.BOTTOM);
		}
		if (commandCurrent2 != this.COMMAND_NULL) {
			g.drawString(STR_COMMAND[commandCurrent2], 174, SCREEN_HEIGHT, Graphics.RIGHT | Graphics.BOTTOM);
		}
	}

	public void DO_commandAction(int nCommand) {
		// Options, Menu and No all open the menu.
		if (nCommand == COMMAND_OPTIONS || nCommand == COMMAND_MENU || nCommand == COMMAND_NO) {
			this.callBack(null);
		} else if (nCommand == COMMAND_BACK) {
			// In the options menu with no game in progress (flag 0 or 1) Back goes to the title;
			// otherwise callBack("Back") resumes the game or leaves a submenu.
			if ((nState == STATE_OPTIONS) && 
					(Score.nContinueFlag == 0x00 || Score.nContinueFlag == 0x01)) {
				this.initTitle();
			} else {
				this.callBack("Back");
			}
		} else if (nCommand == COMMAND_SELECT) {
			// Select feeds key 5 to whichever menu list is showing; only the two option screens
			// show this command.
			if (nState == STATE_OPTIONS) {
				this.keyPressed_Options(Canvas.KEY_NUM5);
			} else {
				this.keyPressed_Options_Play(Canvas.KEY_NUM5);
			}
		} else if (nCommand == COMMAND_PLAY) {
			this.GO_Options_Play();
		} else if (nCommand == COMMAND_UNDO) {
			this.unDo();
		}else if (nCommand == COMMAND_CONTINUE){
			// Replays against the same opponent. chooseCharacter(FIRE) takes the stakes at once,
			// or returns early and leaves character choice on screen when that opponent has too
			// few coins. The reset prompt from initStage takes no stakes.
			if(blnPlayComputer){
				this.setCurrentGameState(GAME_STATE_BET_ANI);
			}else {
				this.setCurrentGameState(GAME_STATE_SET_FIRSTTURN);
			}
			this.initGame(true, true);
			if (nGameState != GAME_STATE_ASK_RESET) this.chooseCharacter(Canvas.FIRE);
		} else if (nCommand == COMMAND_CHANGE){
			// Toggles between ON and OFF and calls saveRMS, which copies the game fields to Score
			// and calls Score.save.
			bySettings[SOUND] = bySettings[SOUND] == ON ? OFF : ON;
			this.saveRMS();
			this.repaint();
		} else if (nCommand == COMMAND_OK){
			// Reset after bankruptcy: the user and all four opponents get 10000 coins and empty
			// records, and flag 0 makes the menu show the title list.
			for (int i = 0; i < CHARACTER_COUNT + 1; i++) {
				Score.nTotalMoney[i] = 10000;
				Score.nTotalWin[i] = 0;
				Score.nTotalLose[i] = 0;
			}
			Score.nContinueFlag = 0;
			this.callBack(null);
		} else if (nCommand == COMMAND_RETRY) {
			this.setCurrentGameState(GAME_STATE_BET_ANI);
			this.initGame(true, true);
			if (nGameState != GAME_STATE_ASK_RESET) this.chooseCharacter(Canvas.FIRE);
		}
	}

	public void setCurrentState(int nState) {
		this.nState = nState;
		this.updateCommands(nState);
	}

	/**
	 * Besides entry actions it relabels the soft keys through updateGameCommands, so direct writes
	 * to nGameState skip both.
	 */
	public void setCurrentGameState(int nState) {
		this.nPrevGameState = this.nGameState;
		this.nGameState = nState;
		switch (nState) {
		case GAME_STATE_FIRSTTURN_ANI:
			// Throw phases start at 80 ms per frame with sound 3.
			nSleepTime = 80;
			this.playSound(3);
			break;
		case GAME_STATE_DICE_ANI:
			nSleepTime = 80;
			this.playSound(3);
			break;
		case GAME_STATE_FOCUS:
			nMarkColor = this.MARK_WHITE;
			break;
		case GAME_STATE_GAME_RESULT:
			// nCurrentPlayer is the winner here on every path: the side that bore off its last
			// checker, or the side whose double was declined. Records change only against the
			// computer.
			if (nCurrentPlayer == this.PLAYER1) {
				this.playSound(4);
				if(blnPlayComputer){
					Score.nTotalWin[0]++;
					Score.nTotalLose[nPlayer2CharacterID]++;
				}
			} else {
				this.playSound(5);
				if(blnPlayComputer){
					Score.nTotalWin[nPlayer2CharacterID]++;
					Score.nTotalLose[0]++;
				}
			}
			// Clears resume and pays out before any result animation runs.
			Score.nContinueFlag = 0;
			nBetAniFrame = 0;
			blnContinue = false;
			this.setGameResultMoney();
			// A gammon or backgammon goes straight to GAME_STATE_BACKGAMMON_ANI by writing the
			// field, so no entry action runs; the soft keys still follow the phase that was
			// requested.
			if(nBackgammon != 1){
				this.nGameState = GAME_STATE_BACKGAMMON_ANI;
			}
			break;
		case GAME_STATE_GAME_RESULT2:
			nBetAniFrame = 0;
			break;
		}	
		this.updateGameCommands(nState);
	}

	public void updateCommands(int num) {
		switch (num) {
			case STATE_TITLE:
				this.addCommands(COMMAND_OPTIONS, COMMAND_PLAY);
				break;
			case STATE_GAMEOVER:
				this.addCommands(COMMAND_CONTINUE, COMMAND_MENU);
				
				break;
			case STATE_GAMEOVER_2:
				this.addCommands(COMMAND_RETRY, COMMAND_MENU);
				break;
			case STATE_SCORE:
			case STATE_INSTRUCTIONS:
			case STATE_ABOUT:
				this.addCommands(COMMAND_NULL, COMMAND_BACK);
				
				break;
			case STATE_SETTINGS:
				this.addCommands(this.COMMAND_CHANGE, COMMAND_BACK);
				break;
			case STATE_OPTIONS:
			case STATE_OPTIONS_PLAY:
				this.addCommands(this.COMMAND_SELECT, COMMAND_BACK);
				
				break;
			default:
		}
			
	}

	/**
	 * Undo appears only while a target is being chosen and OK only on the reset prompt; every
	 * other phase offers Options.
	 */
	public void updateGameCommands(int num) {
		if(num == this.GAME_STATE_MOVE_CHECKER){
			this.addCommands(this.COMMAND_UNDO, COMMAND_OPTIONS);
			
		}else if( num == GAME_STATE_ASK_RESET){
			this.addCommands(this.COMMAND_OK, COMMAND_NULL);
		} else {
			this.addCommands(COMMAND_NULL, COMMAND_OPTIONS);
		}
	}

	public void addCommands(int Command1, int Command2) { 
		commandCurrent1 = Command1;
		commandCurrent2 = Command2;
	}
	
	/**
	 * Runs on the event thread. Soft keys go straight to their commands; in a game other keys
	 * become game actions stored in nKeyCode, and the raw code is still passed on where number
	 * keys matter.
	 */
	protected void keyPressed(int nKeyCode) {
		if (nKeyCode == KEY_SOFTKEY1) {
			this.DO_commandAction(commandCurrent1);
			return;
		} else if (nKeyCode == KEY_SOFTKEY2) {
			this.DO_commandAction(commandCurrent2);
			return;
		}
		
		if (nState == this.STATE_GAME) {
			this.nKeyCode = this.getGameAction(nKeyCode);
			this.nKeyState = this.KEY_PRESSED;
			switch (nGameState) {
				case GAME_STATE_CHOOSE_CHARACTER:
					this.chooseCharacter(this.nKeyCode);
					break;
				case GAME_STATE_SET_FIRSTTURN:
					setFirstTurn();
					break;
				case GAME_STATE_BET_ANI:
					// A key after frame 205, once the coins have settled, skips the hold; the
					// branches mirror drawGame's exit after frame 225.
					if(nBetAniFrame>205){
						nBetAniFrame = 210;
						if (blnRollDicePlayer1 && blnRollDicePlayer2) {
							if (blnPlayComputer && (nCurrentPlayer == this.PLAYER2)) {
								nCurrentPlayer = PLAYER1;
								this.changePlayer();
							}
							else this.setCurrentGameState(this.GAME_STATE_DICE_READY);
						} else {
							this.setCurrentGameState(this.GAME_STATE_SET_FIRSTTURN);
						}
					}
					break;
				case GAME_STATE_USER_REPLY_DOUBLE:
					// Uses the raw key code because keys 1 and 2 have no game action.
					this.replyDouble(nKeyCode);
					break;
				case GAME_STATE_GAME_RESULT:
				case GAME_STATE_GAME_RESULT2:
					// Against the computer the result leads to the record screen with Continue and
					// Menu; between two players it goes to the menu with nothing to resume.
					if(blnPlayComputer){
						setCurrentState(STATE_GAMEOVER);
						repaint();
					}else {
						Score.nContinueFlag = 0;
						blnContinue = false;
						this.callBack(null);
						return;
					}
					break;
				default:
					// Keys are ignored during the computer's turn.
					if (!blnPlayComputer || nCurrentPlayer == PLAYER1) {
						this.controlCheckers(nKeyCode);
					}
			}
		} else if (nState == this.STATE_TITLE) {
			this.showOptions();
		} else if (nState == this.STATE_OPTIONS) {
			this.keyPressed_Options(nKeyCode);
		} else if (nState == this.STATE_OPTIONS_PLAY) {
			this.keyPressed_Options_Play(nKeyCode);
		} else if (nState == this.STATE_INSTRUCTIONS) {
			// Scroll limits: nLineCount lines fit in 156 pixels, so with a 13-pixel font 12 lines
			// show and the index stops at nInstructionsLength - 12.
			this.nKeyCode = this.getGameAction(nKeyCode);
			nKeyState = this.KEY_PRESSED;
			int nScrollBarHeight = 156;
			int nLineCount = nScrollBarHeight / FONT_SMALL.getHeight();
			
			if (this.nKeyCode == Canvas.UP && nInstructionsIndex > 0) {
				nInstructionsIndex--;
			} else if (this.nKeyCode == Canvas.DOWN 
				&& nInstructionsIndex < (nInstructionsLength - nLineCount)) {
				nInstructionsIndex++;
			}
			
			if (this.nKeyCode == Canvas.FIRE){
				this.callBack(null);
				return;
			}
			
			this.repaint();
		} else if (nState == this.STATE_SCORE || nState == this.STATE_ABOUT
				|| nState == this.STATE_SETTINGS) {
			this.nKeyCode = this.getGameAction(nKeyCode);
			nKeyState = this.KEY_PRESSED;
			if (this.nKeyCode == Canvas.FIRE){
				this.callBack(null);
			}
			
		} else if (nState == this.STATE_NOKIA) {
			// Any other key skips the splash screens.
			nState = this.STATE_COM2US;
		} else if (nState == this.STATE_COM2US) {
			nState = this.STATE_LOAD;
		}
	}

	protected void keyRepeated(int nKeyCode) {
	}

	/**
	 * A release after a press only clears the state and keeps nKeyCode; any other release also
	 * clears the code.
	 */
	protected void keyReleased(int nKeyCode) {
		if (nKeyState == this.KEY_PRESSED) {
			nKeyState = this.KEY_OFF;
		} else {
			nKeyState = this.KEY_OFF;
			this.nKeyCode = 0;
		}
	}

	/**
	 * Called by run() on each game pass, so a press counts as handled by the next pass.
	 */
	protected void keyReset() {
		if (nKeyState == this.KEY_PRESSED) {
			nKeyState = this.KEY_OFF;
		} else if (nKeyState == this.KEY_RELEASED) {
			nKeyState = this.KEY_OFF;
			nKeyCode = 0;
		}
	}

	/**
	 * Shows the user's record, ID 0, as wins, losses and coins; it also serves as the game-over
	 * screen, which only changes the heading.
	 */
	protected void drawScore(Graphics g) {
		this.drawMenuBG(g);
		this.drawMessageBox(g, 0);
		this.drawTextInMessageBox(g, (nState == STATE_GAMEOVER) ? "Game Over" : "Record", 0, true);

		this.drawCharacterBG(g, 10, 35);
		this.drawUserCharacter(g, 11, 35, LT, 0);
		int x = SCREEN_WIDTH / 2 + 25;
		int y = 35+13;
		g.setColor(COLOR_BLACK);
		g.setFont(FONT_SMALL_BOLD);
		g.drawString("Won:"+Score.nTotalWin[PLAYER1]+"", x, y, CT);
		g.drawString("Lost:"+Score.nTotalLose[PLAYER1]+"", x, y + 20, CT);
		
		g.drawString("Coin(s):", 30, 140, LT);
		
		this.drawGolds(g, Score.nTotalMoney[PLAYER1], 150, 139, false);
		g.drawString(Score.nTotalMoney[PLAYER1]+"", x+20, 150, CT);
	}

	/**
	 * A 52 by 59 black frame around a 50 by 57 brown fill, matching the 59-pixel-tall portraits.
	 */
	protected void drawCharacterBG(Graphics g, int x, int y) {
		g.setColor(COLOR_BLACK);
		g.fillRect(x, y, 52, 59);
		g.setColor(COLOR_LIGHT_BROWN);
		g.fillRect(x+1, y+1, 50, 57);
	}

	/**
	 * LEFT and RIGHT step the opponent within 1 to CHARACTER_COUNT without wrapping. FIRE does
	 * nothing for an opponent with fewer than DEFAULT_BET coins; against the computer it takes the
	 * stake from both sides at once, e.g. 10000 becomes 9999, and starts the bet animation.
	 */
	protected void chooseCharacter(int nDirection) {
		switch (nDirection) {
			case Canvas.LEFT:
				nPlayer2CharacterID--;
				if (nPlayer2CharacterID < 1) nPlayer2CharacterID = 1;
				nMotoAniX = 0;
				break;
			case Canvas.FIRE:
				if(Score.nTotalMoney[nPlayer2CharacterID] < DEFAULT_BET)
					return;
				
				if(blnPlayComputer){
					setCurrentGameState(this.GAME_STATE_BET_ANI);
					playSound(8);
					// These snapshots are what the bet board shows until both opening rolls are
					// made.
					nOtherMoney = Score.nTotalMoney[nPlayer2CharacterID]-(DEFAULT_BET);
					nUserMoney = Score.nTotalMoney[0]-(DEFAULT_BET);
					Score.nTotalMoney[nPlayer2CharacterID] = nOtherMoney;
					Score.nTotalMoney[0] = nUserMoney;
				}
				else {
					setCurrentGameState(GAME_STATE_SET_FIRSTTURN);
				}
				nBetAniFrame = 0;
				break;
			case Canvas.RIGHT:
				nPlayer2CharacterID++;
				if (nPlayer2CharacterID > CHARACTER_COUNT) nPlayer2CharacterID = CHARACTER_COUNT;
				nMotoAniX = 0;
		}
		this.repaint();
	}	
	
	/**
	 * Opening roll. Against the computer FIRE rolls both dice together, the user's in [0] and the
	 * computer's in [1]. Between players LEFT rolls PLAYER1 and RIGHT rolls PLAYER2, each rerolled
	 * until it differs from the other slot.
	 */
	protected void setFirstTurn () {
		if (blnPlayComputer) {//Player vs Com
			if ((blnRollDicePlayer1 != true) &&(nKeyCode == Canvas.FIRE)){
				// blnRollDicePlayer2 is true against the computer, so this loop runs until the two
				// dice differ.
				while(blnRollDicePlayer2) {
					nRandDice[0] = getRandomDiceOne();
					nRandDice[1] = getRandomDiceOne();
					if (nRandDice[0] != nRandDice[1]) {
						break;
					}
				}
			nCurrentRollPlayer = PLAYER1;
			blnRollDicePlayer1 = true;
			setCurrentGameState(GAME_STATE_FIRSTTURN_ANI);
			}
		} else {//Player vs Player
			if ((blnRollDicePlayer1 != true) &&(nKeyCode == Canvas.LEFT)){
				do {
				nRandDice[0] = getRandomDiceNumber();
				} while (nRandDice[0] == nRandDice[1]);
				nCurrentRollPlayer = PLAYER1;
				blnRollDicePlayer1 = true;
				setCurrentGameState(GAME_STATE_FIRSTTURN_ANI);
			} else if ((blnRollDicePlayer2 != true) &&(nKeyCode == Canvas.RIGHT)){
				do {
				nRandDice[1] = getRandomDiceNumber();
				} while (nRandDice[0] == nRandDice[1]);
				nCurrentRollPlayer = PLAYER2;
				blnRollDicePlayer2 = true;
				setCurrentGameState(GAME_STATE_FIRSTTURN_ANI);
			}
		}
		
		// The rerolls rule out a tie, so the higher die decides who starts.
		if (blnRollDicePlayer1 && blnRollDicePlayer2) {
			nCurrentPlayer = nRandDice[0] > nRandDice[1] ? PLAYER1 : PLAYER2;
		}
		// Runs after setCurrentGameState has set 80 ms, so the opening animation ticks at 100 ms.
		nSleepTime = 100;
	}
	
	/**
	 * Moves the cursor to the next checker with a legal target in the pressed direction;
	 * searchChecker sets nFocus and the targets on success, and a failed search leaves nFocus
	 * unchanged.
	 */
	protected void controlFocus(){
		/* a checker on the bar must be entered first */
		if (m_byBoard[this.BAR + nCurrentPlayer] > 0) {
			// Arrow keys are ignored here; the cursor stays on the bar start until the bar is
			// empty.
			nFocus = nCurrentPlayer == PLAYER1 ? -1 : this.BAR;
			return;
		} else {
			switch (nKeyCode) {
			// Top-row points 0 to 11 run right to left and bottom-row points 12 to 23 left to
			// right, so point p sits above 23 - p. From the bottom row UP searches outward from
			// the point above, e.g. from 15 it tries 8, 7, 9, 6 and so on.
			case Canvas.UP :
				if (nFocus >= 12) {
					int i = 23 - nFocus;
					int j = 23 - nFocus - 1;
					for (; i <= 11 || j >= 0; i++, j--) {
						if (i <= 11 && searchChecker(i)) {
							return;
						}
						if (j >= 0 && searchChecker(j)) {
							return;
						}
					}
				}
				break;
			// LEFT moves toward higher points on the top row and on into the bottom row from 12;
			// on the bottom row it moves toward lower points and on into the top row from 11.
			case Canvas.LEFT:
				if (nFocus <= 11) {
					for (int k = nFocus + 1; k < 24; k++) {
						if (searchChecker(k)) {
							return;
						}
					}
				} else if (nFocus <= 23) {
					for (int k = nFocus - 1; k >= 0; k--) {
						if (searchChecker(k)) {
							return;
						}
					}
				}
				break;
			// RIGHT runs the other way: along the top row to 0 and then the bottom row from 23, or
			// along the bottom row to 23 and then the top row from 0.
			case Canvas.RIGHT:
				if (nFocus <= 11) {
					for (int k = nFocus - 1; k >= 0; k--) {
						if (searchChecker(k)) {
							return;
						}
					}
					for (int k = 23; k >= 12; k--) {
						if (searchChecker(k)) {
							return;
						}
					}
				} else if (nFocus <= 23) {
					for (int k = nFocus + 1; k <= 23; k++) {
						if (searchChecker(k)) {
							return;
						}
					}
					for (int k = 0; k <= 11; k++) {
						if (searchChecker(k)) {
							return;
						}
					}
				}
				break;
			// DOWN from the top row starts at the point below, 23 - p, and spreads outward; the
			// first step tests that point twice.
			case Canvas.DOWN:
				if (nFocus <= 11) {
					int i = 23 - nFocus;
					int j = 23 - nFocus;
					for (; i <= 23 || j >= 12; i++, j--) {
						if (i <= 23 && searchChecker(i)) {
							return;
						}
						if (j >= 12 && searchChecker(j)) {
							return;
						}
					}
				}
				break;
			}
		}
	}

	/**
	 * Acts only while a press is pending. The parameter nKeyCode is the raw code, while
	 * this.nKeyCode holds its game action.
	 */
	protected void controlCheckers(int nKeyCode) {
		if (nKeyState != this.KEY_OFF) {
			switch (this.nGameState) {
			case GAME_STATE_DICE_READY:
				// Rolls, keeps a copy for drawing, snapshots the board for the throw animation,
				// and works out before the animation whether any move exists, so GAME_STATE_FOCUS
				// knows at once whether to pass.
				if(this.nKeyCode == Canvas.FIRE){
					this.setRandomDice();
					System.arraycopy(nRandDice, 0, arrDice, 0, nRandDice.length);
										
					for (int i = 0; i < BOARD_SIZE; i++) {
						m_byTmpBoard[i] = m_byBoard[i];
					}

					if (m_byBoard[this.BAR + nCurrentPlayer] > 0) {
						nFocus = nCurrentPlayer == PLAYER1 ? -1 : this.BAR;
						setNextPosition(nFocus);
						blnCanNotMove = false;
						if (isMovingAvailable() == false) {
							blnCanNotMove = true;
						}
					} else {
						setNextPosition(nFocus);
						// searchFocus puts the cursor on the lowest point that can move.
						blnCanNotMove = searchFocus() == false;
					}
					this.setRollDiceXY(false);
					this.setCurrentGameState(GAME_STATE_DICE_ANI);
				} else if (nKeyCode == Canvas.KEY_NUM1) {
					//Call a double
					if(!blnPlayComputer){
						return;
					}
					
					// Doubling needs play against the computer, a right not held by the computer,
					// a pot under 128, and the user able to pay half the pot, e.g. 4 coins when
					// the pot is 8.
					if(nCurrentPlayer == PLAYER1 && nCurrentDoubleAuthority==PLAYER2||
							nCurrentPlayer == PLAYER2 && nCurrentDoubleAuthority==PLAYER1)
						break;
					if(nCurrentBetMoney>=128)
						return;
					if(Score.nTotalMoney[PLAYER1]<nCurrentBetMoney/2){
						//not enough money
						return;
					}
					this.playSound(6);
					this.setCurrentGameState(GAME_STATE_CALL_DOUBLE);
					blnAllScreenRepaint = true;
					// Decided now, while nCurrentPlayer is still PLAYER1, so verifyDouble gives
					// the computer's reply, shown later in GAME_STATE_COM_REPLY_DOUBLE.
					blnDouble = this.verifyDouble();
				}
				break;
			case GAME_STATE_FOCUS:
				// With no move, any key passes the turn; FIRE picks the first valid target, and
				// other keys move the cursor and recompute its targets.
				if (blnCanNotMove) {
					this.playSound(7);
					this.changePlayer();
					blnCanNotMove = false;
				} else if (this.nKeyCode == Canvas.FIRE) {
					this.playSound(1);
					this.setMoveCheckerIndex();
					this.setCurrentGameState(GAME_STATE_MOVE_CHECKER);
				} else {
					this.controlFocus();
					this.setNextPosition(nFocus);
				}
				break;
			case GAME_STATE_MOVE_CHECKER:
				this.moveChecker();
				break;
			case GAME_STATE_PLAY_VIEW:
				this.changePlayer();
				break;
			}
			this.repaint();
		}
	}
	
	/**
	 * Arrow keys step the chosen target; FIRE applies it to m_byBoard, consumes the dice, and then
	 * ends the game, passes the turn or sets up the next checker.
	 */
	protected void moveChecker() {
		switch (nKeyCode) {
			case Canvas.DOWN:
			case Canvas.RIGHT:
			case Canvas.UP:
			case Canvas.LEFT:
				this.nCurrentMoveCheckerIndex = this.getNextCheckerIndex(nKeyCode, this.nCurrentMoveCheckerIndex);
				break;
			case Canvas.FIRE:
				// An nFocus of -1 or 24 moves a bar checker, which makeMoveChecker takes from the
				// bar cell.
				if (this.makeMoveChecker(nCurrentPlayer, m_byBoard, (byte)nFocus, (byte)nVerifiedCheckerPosition[nCurrentMoveCheckerIndex]) == true) {
					this.playSound(2);
					this.setRandomDiceArray();
					if (this.isGameOver() == true) {
						setCurrentGameState(GAME_STATE_GAME_RESULT);
						return;
					}
					
					if (this.isTurnOver() == true) {
						this.changePlayer();
					} else {
						// Another bar checker must enter next, so the cursor stays on the bar; if
						// it cannot enter, the turn passes.
						if (m_byBoard[this.BAR + nCurrentPlayer] > 0) {
							nFocus = nCurrentPlayer == PLAYER1 ? -1 : this.BAR;
							this.setNextPosition(nFocus);
							if (this.isMovingAvailable() == false) {
								this.changePlayer();
								return;
							}
						} else {
							// Otherwise the cursor follows the moved checker to its new point so
							// it can keep moving; after a bear-off the target is 100, outside 0 to
							// 23, and the whole board is searched.
							nFocus = nVerifiedCheckerPosition[nCurrentMoveCheckerIndex];
							if (nFocus < 0 || nFocus > 23) {
								if (searchFocus() == false) {
									this.changePlayer();
									return;
								}
							} else {
								this.setNextPosition(nFocus);
								if ((this.isMovingAvailable() == false) && (searchFocus() == false)) {
									this.changePlayer();
									return;
								}
							}
						}

						this.setCurrentGameState(GAME_STATE_FOCUS);
					}
				}
				break;
		}
	}

	/**
	 * True when the current player has no checker left on points 0 to 23; the bar cells are not
	 * read.
	 */
	protected boolean isGameOver() {
		if (nCurrentPlayer == PLAYER1) {
			for (int i = 0; i < this.BAR; i++) {
				if (m_byBoard[i] > 0) {
					return false;
				}
			}
		} else {
			for (int i = 0; i < this.BAR; i++) {
				if (m_byBoard[i] < 0) {
					return false;
				}
			}
		}
		return true;
	}

	//1: normal win, 2: gammon, 3: backgammon
	protected int getBackgammon(int player){
		// player is the loser. If they have borne off nothing the win is a gammon, or a backgammon
		// when they still have a checker on the bar or any non-zero point from offset to offset +
		// 5, the winner's home (0 to 5 when PLAYER1 lost, 18 to 23 when PLAYER2 lost).
		int offset;
		if(blnForfeitLose){
			return 1;
		}
		else if(m_byBoard[this.OUT + player] < 1){
			offset = (player == PLAYER1 ? 0 : 18);
			if(m_byBoard[this.BAR + player] > 0){
				return 3;
			}
			else{
				for(int i = offset ; i<(offset+6); i++){
					if(m_byBoard[i] != 0){
						return 3;
					}
				}
			}
			return 2;
		}
		return 1;
	}

	/**
	 * Stakes were taken when play began, so only the gammon extra is charged here: the loser pays
	 * half the pot times (nBackgammon - 1), clamped at 0, and the winner receives the pot plus
	 * that extra. Example: pot 4 and a gammon give 4 / 2 * 1 = 2, so the loser pays 2 and the
	 * winner gets 6.
	 */
	protected void setGameResultMoney() {
		if(!blnPlayComputer){
			nBackgammon = 1;
			return;
		}
		
		int winner;
		if (nCurrentPlayer == PLAYER1) {
			nBackgammon = this.getBackgammon(PLAYER2);
			winner = PLAYER1;
			Score.nTotalMoney[nPlayer2CharacterID] -= (nCurrentBetMoney/2 * (nBackgammon-1));
			if (Score.nTotalMoney[nPlayer2CharacterID] < 0) {
				Score.nTotalMoney[nPlayer2CharacterID] = 0;
			}
		} else {
			nBackgammon = this.getBackgammon(PLAYER1);
			winner = nPlayer2CharacterID;
			Score.nTotalMoney[0] -= (nCurrentBetMoney/2 * (nBackgammon-1));
			if (Score.nTotalMoney[0] < 0) {
				Score.nTotalMoney[0] = 0;
			}
		}
		// The snapshots are taken before the winner is paid, so the payout animation starts from
		// the old totals.
		nUserMoney = Score.nTotalMoney[0];
		nOtherMoney = Score.nTotalMoney[nPlayer2CharacterID];
		nCurrentDoubleBetMoney = nCurrentBetMoney/2*(nBackgammon - 1);

		Score.nTotalMoney[winner] += (nCurrentBetMoney + nCurrentDoubleBetMoney);
	}
	
	/**
	 * Scans points 0 to 23 and stops at the first movable checker, leaving nFocus and its targets
	 * set; on failure the targets are those of the last own point tried.
	 */
	protected boolean searchFocus() {
		for (int i = 0; i < 24; i++) {
			if (searchChecker(i)) {
				return true;
			}
		}
		return false;
	}
	
	/**
	 * The turn ends when every die slot is used, that is -1.
	 */
	protected boolean isTurnOver() {
		for (int i = 0; i < 4; i++) {
			if (nRandDice[i] > 0) {
				return false;
			}
		}
		return true;
	}
	
	//Marks the used dice and shifts the remaining ones to the front
	protected void setRandomDiceArray() {
		// Example: dice [2, 5, -1, -1] with slot 1 (the 5) used become [2, -1, -1, -1], and slot 2
		// uses both. Doubles [3, 3, 3, 3] with slot 1 used (two dice) mark slots 0 and 1, and
		// packing gives [3, 3, -1, -1].
		if (nCurrentMoveCheckerIndex < 2 && nRandDice[0] != nRandDice[1]) {
			nRandDice[nCurrentMoveCheckerIndex] = -1;
		} else {
			for (int i = 0; i <= nCurrentMoveCheckerIndex; i++) {
				nRandDice[i] = -1;
			}
		}
		for (int i = 0; i < 3; i++) {
			if (nRandDice[i] < 0) {
				for (int j = i + 1; j < 4; j++) {
					if (nRandDice[j] > 0) {
						nRandDice[i] = nRandDice[j];
						nRandDice[j] = -1;
						break;
					}
				}
			}
		}
	}

	/**
	 * Moves are applied only on FIRE, so undo just returns to choosing and recomputes the targets
	 * of the same checker.
	 */
	protected void unDo(){
		this.setCurrentGameState(GAME_STATE_FOCUS);
		this.setNextPosition(nFocus);
		this.repaint();
	}
	
	/**
	 * Steps the chosen target by screen direction. Higher slots move farther, which is leftward
	 * when the targets lie on PLAYER1's top row or PLAYER2's bottom row, hence the mirrored LEFT
	 * and RIGHT. Returns nIndex when no slot lies that way; the catch covers an out-of-range
	 * index.
	 */
	protected int getNextCheckerIndex(int nKeyCode, int nIndex) {
		int[] arrVerifiedPos = new int[4];
		System.arraycopy(nVerifiedCheckerPosition, 0, arrVerifiedPos, 0, nVerifiedCheckerPosition.length);		
		try {
			switch (nKeyCode) {
				case Canvas.UP:
					if (arrVerifiedPos[nIndex] >= 12) {
						for (int i = 0; i < 4; i++) {
							if ((arrVerifiedPos[i] <= 11) && (arrVerifiedPos[i] != NOT_AVAIL_POSITION)) {
								return i;
							}
						}
					}
					break;
				case Canvas.LEFT:
					if (nCurrentPlayer == PLAYER1 && arrVerifiedPos[nIndex] <= 11 ||
						nCurrentPlayer == PLAYER2 && arrVerifiedPos[nIndex] >= 12) {
						for (int i = nIndex + 1; i < 4; i++) {
							if (arrVerifiedPos[i] >= 0) {
								return i;
							}
						}
					} else {
						for (int i = nIndex - 1; i >= 0; i--) {
							if (arrVerifiedPos[i] >= 0) {
								return i;
							}
						}
					}
					break;
				case Canvas.RIGHT:
					if (nCurrentPlayer == PLAYER1 && arrVerifiedPos[nIndex] <= 11 ||
						nCurrentPlayer == PLAYER2 && arrVerifiedPos[nIndex] >= 12) {
						for (int i = nIndex - 1; i >= 0; i--) {
							if (arrVerifiedPos[i] >= 0) {
								return i;
							}
						}
					} else {
						for (int i = nIndex + 1; i < 4; i++) {
							if (arrVerifiedPos[i] >= 0) {
								return i;
							}
						}
					}
					break;
				case Canvas.DOWN:
					if (arrVerifiedPos[nIndex] <= 11) {
						for (int i = 0; i < 4; i++) {
							if (arrVerifiedPos[i] >= 12) {
								return i;
							}
						}
					}
					break;
			}
		} catch (Exception e) {
		}
		return nIndex;
	}

	protected void resetStopWatch() {
		lStopWatchStartTime = System.currentTimeMillis();
	}
	
	protected long getStopWatchTime() {
		return System.currentTimeMillis() - lStopWatchStartTime;
	}

	/**
	 * Interruptions are ignored, so the loop just resumes early.
	 */
	protected void sleep(int nSleepTime) {
		try{
			Thread.sleep(nSleepTime);
	    } catch (Exception e) {
	    }
	}
	/**
	 * Key 5 counts as FIRE in the menus regardless of getGameAction; other keys use their game
	 * action.
	 */
	private int getKeyDirection(int key){
		if(key == Canvas.KEY_NUM5) return Canvas.FIRE;
		return getGameAction(key);
	}

	/**
	 * Resets the clip to the full screen before filling.
	 */
	protected void clearScreen(Graphics g, int nColor) {
		g.setClip(0, 0, this.SCREEN_WIDTH, this.SCREEN_HEIGHT);
		g.setColor(nColor);
		g.fillRect(0, 0, this.SCREEN_WIDTH, this.SCREEN_HEIGHT);
	}

	/**
	 * Draws one cell of a sprite sheet: the clip is set to the destination cell and the sheet is
	 * shifted so the source point (nSrcX, nSrcY) lands at (x, y), which holds for a top-left
	 * anchor. The clip returns to the full screen afterwards.
	 */
	private void drawClipImage(Graphics g, int x, int y, Image image,
			int nSrcX, int nSrcY, int nWidth, int nHeight, int nAlign) {
		g.setClip(x, y, nWidth, nHeight);
		g.drawImage(image, x - nSrcX, y - nSrcY, nAlign);
		g.setClip(0, 0, this.SCREEN_WIDTH, this.SCREEN_HEIGHT);
	}

	/**
	 * Draws an alert box whose bottom edge is at the given y.
	 */
	private void drawAlert(Graphics g, int bottom, int height, String text, int c1, int c2, int c3, int c4, int cText, Font font) {
		g.setClip(0, 0, SCREEN_WIDTH, SCREEN_HEIGHT);
		g.setColor(c1);
		g.fillRect(0, bottom - height, SCREEN_WIDTH, height);
		g.setColor(c2);
		// Outer fill, offset shadow and inner fill in turn give a bevelled frame around the text.
		g.fillRect(4, bottom - height + 4, SCREEN_WIDTH - 5, height - 5);
		g.setColor(c3);
		g.fillRect(2, bottom - height + 2, SCREEN_WIDTH - 5, height - 5);
		g.setColor(c4);
		g.fillRect(3, bottom - height + 3, SCREEN_WIDTH - 7, height - 7);
		g.setColor(cText);
		g.setFont(font);
		g.drawString(text, 10, bottom - height + 9, Graphics.LEFT
				| Graphics.TOP);
	}

	/**
	 * Shows the title, restarts the stopwatch and plays sound 0.
	 */
	protected void initTitle() {
		this.setCurrentState(STATE_TITLE);
		this.resetStopWatch();
		this.repaint();
		this.playSound(0);
	}

	private void drawTitle(Graphics g) {
		this.clearScreen(g, COLOR_WHITE);
		g.drawImage(image[IDB_TITLE], this.SCREEN_WIDTH / 2, 87, CC);	}

	private void drawLoading(Graphics g) {
		
		// Progress over the 67 steps before loading ends, scaled to the 146-pixel bar, e.g. step
		// 34 fills 34 * 146 / 67 = 74 pixels.
		int width = nCurrentIndex * 146 / 67;
		if (width > 146) width = 146;

		this.drawAlert(g, this.SCREEN_HEIGHT, 45, "Loading...", COLOR_WHITE, COLOR_LIGHT_GRAY, COLOR_BLACK, COLOR_WHITE, COLOR_DARK_GRAY, FONT_MEDIUM);
		g.setColor(COLOR_DARK_GRAY);
		g.fillRect(14, 186, 148, 11);
		g.setColor(COLOR_WHITE);
		g.fillRect(15, 187, 146, 9);
		g.setColor(COLOR_LIGHT_GRAY);
		g.fillRect(15, 187, width, 9);
	}

	//Loads one resource per call: images first, then sounds; returns true when all are done
	private boolean waitForID(int id) {
		try {
			// Image slot id comes from /image/(id + 100).png, e.g. slot 6 from 106.png, except the
			// dice slots, which are cut from IMG_BUFFER at IMG_DICE_START[id - IDB_BIG_DICE]. Any
			// failure is caught and the index still advances, so a missing file leaves an empty
			// slot instead of stopping the load.
			if (id < IDB_COUNT) {
				if (id == IDB_NOKIA) {
					is = this.getClass().getResourceAsStream("/image/Img_Dice_Comp.png");
					// Read as bytes: the file ends where its last image does.
					IMG_BUFFER = new byte[IMG_DICE_START[13] + IMG_DICE_SIZE[13]];
					// readFully needs the stream to hold at least that many bytes.
					new DataInputStream(is).readFully(IMG_BUFFER);
					is.close();
					is = null;

				}
				if (id >= IDB_BIG_DICE && id <= IDB_SMALL_DICE_ANI_8) {
					image[id] = Image.createImage(IMG_BUFFER, IMG_DICE_START[id - IDB_BIG_DICE], IMG_DICE_SIZE[id - IDB_BIG_DICE]);
				} else {
					image[id] = Image.createImage("/image/" + (id + 100) + ".png");
				}
			} else if (id < 68) {
				// Indices 59 to 67 map to loadSound(0) through loadSound(8).
				this.loadSound(id - IDB_COUNT);
			} else {
				// Past the last resource: frees the packed dice data and reports completion
				// without advancing.
				IMG_BUFFER = null;
				return true;
			}
		} catch (Exception e) {
		} finally {
			try {
				if (is != null) {
					is.close();
				}
			} catch (Exception e) {
			}
		}
		nCurrentIndex++;
		return false;
	}

	/**
	 * blnStartGame starts a fresh game and blnVsComputer chooses play against the computer. The
	 * computer never rolls by key, so its first-roll flag starts true. Pot 0 with nCurrentDoubleBetMoney 1
	 * becomes a pot of 2 after the opening bet animation.
	 */
	protected void initGame(boolean blnStartGame, boolean blnVsComputer) {
		// Always enters STATE_GAME and marks the game resumable. Without blnStartGame it keeps the
		// loaded board and only recomputes the cursor for the player to move, or blnCanNotMove
		// when nothing can move.
		nState = STATE_GAME;
		
		blnContinue = true;
		Score.nContinueFlag = 0x02;
		
		blnAllScreenRepaint = true;
		
		if (blnStartGame) {
			
			if(blnVsComputer){//player vs com
				nCurrentBetMoney = 0;
				// 2 means neither side holds the doubling right yet, so either may double.
				nCurrentDoubleAuthority = 2;
				nCurrentDoubleBetMoney = DEFAULT_BET;
				blnPlayComputer = true;
				blnRollDicePlayer1 = false;
				blnRollDicePlayer2 = true;
			} else {//player vs player
				blnPlayComputer = false;
				blnRollDicePlayer1 = false;
				blnRollDicePlayer2 = false;
			}
			
			this.initStage();
			// Gives the opening screen dice faces to draw before anyone rolls.
			this.setRandomDice();
		} else if (m_byBoard[this.BAR + nCurrentPlayer] > 0) {
			nFocus = nCurrentPlayer == PLAYER1 ? -1 : this.BAR;
			this.setNextPosition(nFocus);
		} else {
			blnCanNotMove = searchFocus() == false;
		}
	}

	/**
	 * Allocates the three boards and resets the menu cursors; must run before loadRMS copies into
	 * m_byBoard.
	 */
	protected void initialize() {
		m_byBoard = new byte[BOARD_SIZE];
		m_byTmpBoard = new byte[BOARD_SIZE];
		m_byTmpBoard2 = new byte[BOARD_SIZE];
		nTitleOptionsIndex = 0;
		nContinueOptionsIndex = 0;
		nGameOptionsIndex = 0;
		nPlayOptionsIndex = 0;
		
	}

	/**
	 * Sets up a new board. Against the computer a broke user, or every opponent below DEFAULT_BET,
	 * leads to the reset prompt and returns before the rest; otherwise the opponent is chosen
	 * next, and between players the opening roll starts.
	 */
	protected void initStage() {
		this.initializeBoard();
		if (blnPlayComputer) {
			if(Score.nTotalMoney[PLAYER1] < DEFAULT_BET){
				blnContinue = false;
				Score.nContinueFlag = 0x00;
				setCurrentGameState(GAME_STATE_ASK_RESET);
				return;
			}
			if(Score.nTotalMoney[1]<DEFAULT_BET&&Score.nTotalMoney[2]<DEFAULT_BET&&
					Score.nTotalMoney[3]<DEFAULT_BET&&Score.nTotalMoney[4]<DEFAULT_BET){
					//all opponents are bankrupt
					setCurrentGameState(GAME_STATE_ASK_RESET);
					return;
			}
			this.setCurrentGameState(GAME_STATE_CHOOSE_CHARACTER);
			nMotoAniX = 0;
		} else {
			this.setCurrentGameState(GAME_STATE_SET_FIRSTTURN);
		}
		this.setRollDiceXY(true);
		blnForfeitLose = false;
	}

	/**
	 * Returns 1 to 6: nextInt() % 6 lies in -5 to 5 and its absolute value in 0 to 5. One value is
	 * drawn and discarded first.
	 */
	protected int getRandomDiceOne() {
		int nMax = 5;
		int nMin = 0;
		
		this.rndRandom.nextInt();
		return 1 + (Math.abs(rndRandom.nextInt() % (nMax - nMin + 1)) + nMin);
	}
	
	/**
	 * Shuffles the faces 1 to 6 with ten swaps of slot i % 6 with a random slot, then returns a
	 * random slot, so the result is also 1 to 6.
	 */
	protected int getRandomDiceNumber() {
		int nMax = 5;

		int[] nDiceArray = new int[nMax + 1];
		for(int i = 0; i<nDiceArray.length; i++) {
			nDiceArray[i] = i + 1;
		}
		
		//shuffle
		for (int i = 0; i < 10; i++) {
			int nSwap = getRandomDiceOne() - 1;
			int nTemp = nDiceArray[i % (nMax + 1)];
			nDiceArray[i % (nMax + 1)] = nDiceArray[nSwap];
			nDiceArray[nSwap] = nTemp;
		}
		
		return nDiceArray[getRandomDiceOne() - 1];
	}
	
	/**
	 * Doubles fill all four slots; otherwise the lower die goes first and slots 2 and 3 are -1,
	 * e.g. a roll of 5 and 2 gives [2, 5, -1, -1].
	 */
	protected void setRandomDice() {
		nRandDice[0] = getRandomDiceNumber();
		nRandDice[1] = getRandomDiceNumber();
		
		if (nRandDice[0] == nRandDice[1]) {
			nRandDice[2] = nRandDice[0];
			nRandDice[3] = nRandDice[0];
		} else {
			if (nRandDice[0] > nRandDice[1]) {
				int nTemp = nRandDice[0];
				nRandDice[0] = nRandDice[1];
				nRandDice[1] = nTemp;
			}
			nRandDice[2] = -1;
			nRandDice[3] = -1;
		}
	}

	/**
	 * Runs on each paint. Besides drawing, several phases advance here: animation counters move
	 * one step per call, and some cases call setCurrentGameState, changePlayer or the computer
	 * search.
	 */
	protected void drawGame(Graphics g) {
		if(blnAllScreenRepaint){
			this.drawBoard(g);
			this.drawCheckerAll(g, m_byBoard);
			blnAllScreenRepaint = false;
		}
		
		switch (nGameState) {
			case GAME_STATE_CHOOSE_CHARACTER:
				this.drawChooseCharacter(g);
				drawMessageBox(g, 0);
				drawTextInMessageBox(g, "Select opponent", 0, true);
				drawChooseCharacterArrows(g);
				drawChooseCharacterDetail(g, nPlayer2CharacterID);
				break;
			case GAME_STATE_SET_FIRSTTURN:
				this.drawBoard(g);
				this.drawCheckerAll(g, m_byBoard);
				this.drawSetFirstTurn(g);
				this.drawSetFirstTurnBigDices(g);
				nDiceAnimation[0] = nDiceAnimation[1] = 0;
				
				break;
			case GAME_STATE_FIRSTTURN_ANI:
				this.drawSetFirstTurn(g);
				
				// Frames 0 to 9 tumble and from 10 the faces show. With both sides rolled the
				// result follows at frame 15; between players, after only one roll the other
				// side's roll is awaited.
				if (nDiceAnimation[nCurrentRollPlayer] >= 10) {
					this.drawSetFirstTurnBigDices(g);
					if (blnRollDicePlayer1 && blnRollDicePlayer2) {
						if (nDiceAnimation[nCurrentRollPlayer] >= 15) {
							this.setCurrentGameState(GAME_STATE_FIRSTTURN_RESULT);
						}
					} else {
						this.setCurrentGameState(GAME_STATE_SET_FIRSTTURN);
					}
				} else {
					this.drawFirstTurnRollDiceAnimation(g, nCurrentRollPlayer);
				}
				nDiceAnimation[nCurrentRollPlayer]++;
				break;
			case GAME_STATE_FIRSTTURN_RESULT:
				// If the computer won the opening, changePlayer is called as though PLAYER1 had
				// just played, which starts the computer's turn.
				if ((nCurrentPlayer == PLAYER2) && (blnPlayComputer)) {
					nCurrentPlayer = PLAYER1;
					changePlayer();
				} else {
					this.setCurrentGameState(GAME_STATE_DICE_READY);
				}
				break;
			case GAME_STATE_DICE_READY:
				this.drawBoard(g);
				this.drawCheckerAll(g, m_byBoard);
				this.drawMessageBox(g, 1);
				if (blnPlayComputer) {
					this.drawCurrentPlayerCharacter(g);
					if(nCurrentPlayer == PLAYER2){//computer
						this.drawTextInMessageBox(g, "My turn", 1, false);
					}
					else {//user
						// Offers the double under the same conditions controlCheckers checks for
						// key 1.
						if(nCurrentDoubleAuthority != PLAYER2
								 && nCurrentBetMoney<128
								 && Score.nTotalMoney[PLAYER1]>=nCurrentBetMoney/2)
							this.drawTextInMessageBox(g, "OK:Roll   1:Double", 1, false);
						else 
							this.drawTextInMessageBox(g, "OK:Roll", 1, false);
					}
				} else {
					this.drawTextInMessageBox(g, "OK:Roll", 1, false);
				}
				nDiceAnimation[PLAYER1] = nDiceAnimation[PLAYER2] = 0;
				break;
			case GAME_STATE_DICE_ANI:
				this.drawBoard(g);
				this.drawCheckerAll(g, m_byTmpBoard);

				// The throw lasts 17 frames of nDiceAnimation[PLAYER2]; both counters advance
				// together.
				if (nDiceAnimation[PLAYER2] >= 17) {
					if(blnPlayComputer && nCurrentPlayer == PLAYER2 && arrDice[0] == arrDice[1]){
						g.drawImage(image[this.IDB_SANDGLASS], this.SCREEN_WIDTH / 2, 86, CC);
					}
					this.setCurrentGameState(GAME_STATE_DICE_RESULT);
				} else {
					this.drawRollDiceAnimation(g, nRollDiceX, nRollDiceY, nRollDiceFirstX,
							nRollDiceFirstY, nRollDiceAimX, nRollDiceAimY,
							nDiceAnimation, nRollDiceGap);
					nDiceAnimation[PLAYER1]++;
					nDiceAnimation[PLAYER2]++;
					// Adds 20 ms on every fourth frame, so 80 ms becomes 160 ms by the end of the
					// throw.
					nSleepTime = nDiceAnimation[0] % 4 == 0 ? nSleepTime + 20 : nSleepTime;
				}
				break;
			case GAME_STATE_DICE_RESULT:
				// On the computer's turn the search runs at once; it applies the chosen moves to
				// m_byBoard, and the following phases animate them on m_byTmpBoard2.
				if(blnPlayComputer && nCurrentPlayer == PLAYER2){
					this.setCurrentGameState(GAME_STATE_PLAY_VIEW);
					this.runComputerAI();
				}
				else{
					this.setCurrentGameState(GAME_STATE_FOCUS);
				}
				blnAllScreenRepaint = true;
				break;
			case GAME_STATE_FOCUS:
				this.drawSmallDices(g, this.nRandDice);
				this.drawFocus(g);
				//blink the target marks
				nMarkColor = (0 == nMarkColor) ? this.MARK_WHITE : 0;
				
				this.drawAvailPositionMark(g, nMarkColor);
				blnAllScreenRepaint = true;
				break;
			case GAME_STATE_MOVE_CHECKER:
				nMarkColor = (0 == nMarkColor) ? this.MARK_WHITE : 0;
				this.drawAvailPositionMark(g, nMarkColor);
				this.drawSmallDices(g, this.nRandDice);
				this.drawMoveChecker(g);
				this.drawUndoCommand(g);
				blnAllScreenRepaint = true;
				break;
			case GAME_STATE_PLAY_VIEW:
				this.drawBoard(g);
				this.drawCheckerAll(g, m_byTmpBoard2);
				this.drawSmallDices(g, arrDice);
				// The sandglass marks doubles, for which the computer's search tries up to four
				// moves.
				if(arrDice[0] == arrDice[1]){
					g.drawImage(image[this.IDB_SANDGLASS], this.SCREEN_WIDTH / 2, 86, CC);
				}
				this.nPlayComCheckerIndex = 0;
				this.nPlayComChecker = 0;
				this.setCurrentGameState(GAME_STATE_COM_PLAY);
				break;
			case GAME_STATE_PLAY_VIEW2:
				this.drawBoard(g);
				this.drawCheckerAll(g, m_byBoard);
				this.drawSmallDices(g, arrDice);
				this.sleep(300);this.setCurrentGameState(GAME_STATE_DICE_READY);
				break;
			case GAME_STATE_COM_PLAY:
				this.drawBoard(g);
				this.drawCheckerAll(g, m_byTmpBoard2);
				this.drawSmallDices(g, arrDice);

				// One frame per paint: at frame 0 the checker is lifted off m_byTmpBoard2 with
				// DUMMY_POSITION, it is drawn along its path, and after its last frame it is
				// placed on the target. With nPlayComCheckerMax at -1 nothing is shown and sound 7
				// plays before the turn passes.
				if((nPlayComChecker<=nPlayComCheckerMax)){
					if(nPlayComCheckerIndex < nFrame[nPlayComChecker]){
						if(nPlayComCheckerIndex ==0){
							this.makeMoveChecker(PLAYER2, m_byTmpBoard2, (byte)nPlayComFrom[nPlayComChecker], (byte)DUMMY_POSITION);
						}
					this.drawPlayComChecker(g, nPlayComChecker, nPlayComCheckerIndex);
					nPlayComCheckerIndex++;
					}else {
						this.makeMoveChecker(PLAYER2, m_byTmpBoard2, (byte)DUMMY_POSITION, (byte)nPlayComTo[nPlayComChecker]);
						this.playSound(2);
						nPlayComCheckerIndex = 0;
						nPlayComChecker++;
					}
				}
				else {
					if(this.isGameOver()){
						this.setCurrentGameState(this.GAME_STATE_GAME_RESULT);
						return;
					}
					if(this.nPlayComCheckerMax ==-1)
						this.playSound(7);
					this.changePlayer();
				}
				break;
			case GAME_STATE_GAME_RESULT:
			case GAME_STATE_GAME_RESULT2:
				if (blnPlayComputer) {
					this.drawGetGoldsAnimation(g);
				}
				this.drawGameResult(g);
				nBetAniFrame++;
				// Frames 1 to 8 slide the pot; at 9 the snapshots refresh and the counter jumps to
				// 200, and after 225 it is held at 250.
				if(nBetAniFrame > 225){
					nBetAniFrame = 250;
				}
				else if(nBetAniFrame == 9){
					nUserMoney = Score.nTotalMoney[PLAYER1];
					nOtherMoney = Score.nTotalMoney[nPlayer2CharacterID];
					nBetAniFrame = 200;
				} else
					blnAllScreenRepaint = true;
				break;
			case GAME_STATE_BET_ANI:
				this.drawBoard(g);
				this.drawCheckerAll(g, m_byBoard);
				this.drawBetAnimation(g);
				
				nBetAniFrame++;
				// After the hold the game goes on as in keyPressed: the opening roll if it has not
				// been made, otherwise the next turn, or the computer's turn through changePlayer.
				if(nBetAniFrame > 225){
					if (blnRollDicePlayer1 && blnRollDicePlayer2) {
						if (blnPlayComputer && (nCurrentPlayer == this.PLAYER2)) {
							nCurrentPlayer = PLAYER1;
							this.changePlayer();
						}
						else this.setCurrentGameState(this.GAME_STATE_DICE_READY);
					} else {
						this.setCurrentGameState(this.GAME_STATE_SET_FIRSTTURN);
					}
				} else if(nBetAniFrame==9){
					// Both sides' contributions join the pot: the opening adds 2 * 1 to an empty
					// pot, and a double of pot 4 adds 2 * 2 to make 8.
					nCurrentBetMoney+=nCurrentDoubleBetMoney*2;
					nBetAniFrame = 200;
				} else {
					blnAllScreenRepaint = true;
				}
				break;
			case GAME_STATE_USER_REPLY_DOUBLE:
				this.drawMessageBox(g, 1);
				this.drawTextInMessageBox(g, "1.Accept  2.Forfeit", 1, false);
				// nCurrentPlayer is swapped only to draw the user's portrait, then set back to the
				// computer, which called the double.
				nCurrentPlayer = PLAYER1;
				this.drawCurrentPlayerCharacter(g);
				nCurrentPlayer = PLAYER2;
				break;				
			case GAME_STATE_CALL_DOUBLE:
				this.drawMessageBox(g, 1);
				this.drawTextInMessageBox(g, "Double~!", 1, false);
				this.drawCurrentPlayerCharacter(g);
				if(nCurrentPlayer == PLAYER1){
					this.setCurrentGameState(GAME_STATE_COM_REPLY_DOUBLE);}
				else {
					this.setCurrentGameState(GAME_STATE_USER_REPLY_DOUBLE);}
				blnAllScreenRepaint = true;
				break;
			case GAME_STATE_COM_REPLY_DOUBLE:
				// Sleeps on the painting thread for a second before showing the computer's answer,
				// which was fixed when the user called the double.
				this.sleep(1000);
				this.drawMessageBox(g, 1);
				this.drawTextInMessageBox(g, blnDouble?"Accept~!!":"Forfeit~", 1, false);
				nCurrentPlayer = PLAYER2;
				this.drawCurrentPlayerCharacter(g);
				nCurrentPlayer = PLAYER1;
				this.setCurrentGameState(GAME_STATE_COM_REPLY_DOUBLE2);
				break;			
			case GAME_STATE_COM_REPLY_DOUBLE2:
				if(blnDouble)
					this.doDouble();
				else {
					blnForfeitLose = true;
					this.setCurrentGameState(GAME_STATE_GAME_RESULT);
				}
				blnDouble = false;
				break;
			case GAME_STATE_BACKGAMMON_ANI:
				if(blnPlayComputer){
					this.drawBackgammonAnimation(g);
				}
				this.drawGameResult(g);
				nBetAniFrame ++;
				// Frame 9 adds the extra from setGameResultMoney to the shown pot; at 202 the
				// phase moves on to GAME_STATE_GAME_RESULT2, which has no payout of its own.
				if(nBetAniFrame>=202){
					this.setCurrentGameState(GAME_STATE_GAME_RESULT2);
				} else if(nBetAniFrame == 9){
					nBetAniFrame = 200;
					nCurrentBetMoney += (nCurrentDoubleBetMoney);
				} else
					blnAllScreenRepaint = true;
				break;
			case GAME_STATE_ASK_RESET:
				this.drawReset(g);
				break;
		}
	}

	protected void drawBoard(Graphics g) {
		g.drawImage(image[IDB_BG], this.SCREEN_WIDTH / 2, 102, CC);
	}

	/**
	 * Against the computer shows both checkers and coin counts, opponent left and user right,
	 * using the snapshots until the opening is decided; drawGolds with 30000 draws one decorative
	 * stack of 3 coins. Between players it shows whose turn it is once the opening is over.
	 */
	protected void drawBottomInfo(Graphics g, byte[] arrBoard) {
		if (blnPlayComputer) {
			int nOther = (blnRollDicePlayer1 && blnRollDicePlayer2) ? Score.nTotalMoney[nPlayer2CharacterID] : nOtherMoney;
			int nUser = (blnRollDicePlayer1 && blnRollDicePlayer2) ? Score.nTotalMoney[0] : nUserMoney;
			g.drawImage(image[IDB_CHECKER_1], 155, 187, LT);
			g.drawImage(image[IDB_CHECKER_2], 10, 187, LT);
			drawGolds(g, 30000, 95, 192, false);
			g.setColor(COLOR_WHITE);
			g.setFont(FONT_SMALL_BOLD);
			g.drawString(nOther+"          "+nUser, 88, 183, CT);
		}
		else if(blnRollDicePlayer1 && blnRollDicePlayer2){
			g.drawImage(image[IDB_CHECKER_1 + nCurrentPlayer], 55, 187, LT);
			g.setColor(COLOR_WHITE);
			g.setFont(FONT_SMALL_BOLD);
			g.drawString(nCurrentPlayer == PLAYER1 ? "Player1" : "Player2", 100, 183, CT);
		}
	}

	protected void drawUndoCommand(Graphics g) {
		int n = FONT_SMALL_BOLD.stringWidth("Undo");
		g.setColor(COLOR_DARK_GREEN_BLUE);
		g.fillRect(0, 179, SCREEN_WIDTH, 25);
		g.setColor(COLOR_LIGHT_GREEN_BLUE);
		g.fillRect(1, 180, SCREEN_WIDTH-2, 23);
		g.setColor(COLOR_WHITE);
		g.setFont(FONT_SMALL_BOLD);
		g.drawString("Undo", n/2+10, 184, CT);
	}

	/**
	 * n 0 places the box at the top and anything else at y 146 above the bottom strip;
	 * drawTextInMessageBox follows the same rule.
	 */
	protected void drawMessageBox(Graphics g, int n) {
		int x = -1;
		int y = n == 0? 0 : 146;
		g.setColor(COLOR_DARK_GREEN_BLUE);
		g.fillRect(x, 0+y, SCREEN_WIDTH, 27);
		g.setColor(COLOR_LIGHT_GREEN_BLUE);
		g.fillRect(5+x, y+5, SCREEN_WIDTH, 17);
		g.drawImage(image[IDB_MESSAGE_BOX_LEFT], x, 0+y, LT);	
		g.drawImage(image[IDB_MESSAGE_BOX_RIGHT], 172+1+x, 0+y, LT);	
		g.drawImage(image[IDB_MESSAGE_BOX_UP], SCREEN_WIDTH / 2, 0+y, CT);	
		g.drawImage(image[IDB_MESSAGE_BOX_DOWN], SCREEN_WIDTH / 2, 22+y+1, CT);	
	}
	
	protected void drawTextInMessageBox(Graphics g, String text, int n, boolean blnHCent) {
		int y = n == 0? 8 : 146+8;
		g.setColor(COLOR_WHITE);
		g.setFont(FONT_SMALL_BOLD);
		if(blnHCent)
			g.drawString(text, 88, y-4, CT);
		else {
			g.drawString(text, 7, y-4, LT);			
		}
	}

	/**
	 * The portrait strip holds the four opponents from x 0 (widths 50, 49, 47 and 44, ending at
	 * 190), then the user at 190, or at 237 for a non-zero state, 47 wide and 59 tall.
	 */
	protected void drawUserCharacter(Graphics g, int x, int y, int align, int state) {
		int nx, nw;
		nx = 190;
		nw = 47;
		if(state!=0){
			nx = nx+47;
		}
		drawClipImage(g, x, y, image[IDB_CHARACTER], nx, 0, nw, 59, align);
	}
	
	protected void drawOtherCharacter(Graphics g, int nID, int x, int y, int align) {
		int nx, nw;
		
		switch (nID) {
		case 1:			
			nx = 0;
			nw = 50;

			break;
		case 2:
			nx = 50;
			nw = 49;

			break;
		case 3:
			nx = 99;
			nw = 47;

			break;
		case 4:
			nx = 146;
			nw = 44;
			break;
		default:
			nx = 500;
			nw = 500;
		}
		drawClipImage(g, x, y, image[IDB_CHARACTER], nx, 0, nw, 59, align);
	}

	protected void drawChooseCharacterDetail(Graphics g, int nCharacterID) {
		String strName;
		int upGap = 25;
		String strTitle;
		String data1st;
		String data2nd;
		String data3rd;

		switch (nCharacterID) {
			case 1:
				strName = "Roberto";
				strTitle = "Sailor";
				data1st = "None but the brave";
				data2nd = "deserve the fair.";
				data3rd = "";
				break;
			case 2:
				strName = "Emile";
				strTitle = "Diplomat";
				data1st = "Nothing new to";
				data2nd = "discover under the sun.";
				data3rd = "";
				break;
			case 3:
				strName = "Alain";
				strTitle = "Writer";
				data1st = "All or nothing.";
				data2nd = "";
				data3rd = "";
				break;
			case 4:
				strName = "Diane";
				strTitle = "Governess";
				data1st = "Look before you leap!";
				data2nd = "";
				data3rd = "";
				break;
			default:
				strName = "";
				strTitle = "";
				data1st = "";
				data2nd = "";
				data3rd = "";
		}
		int x = SCREEN_WIDTH / 2 + 25;
		int y = 35+10;
		g.setColor(COLOR_BLACK);
		g.setFont(FONT_SMALL_BOLD);
		g.drawString(strName, x, y, CT);
		g.drawString(strTitle+"", x, y + upGap, CT);
		g.drawString("Won:"+Score.nTotalWin[nPlayer2CharacterID]+"", x - 70, y + 25 + 10 + upGap, CT);
		g.drawString("Lost:"+Score.nTotalLose[nPlayer2CharacterID]+"", x - 70, y + 42 + 10 + upGap, CT);
		this.drawGolds(g, Score.nTotalMoney[this.nPlayer2CharacterID], 155, 115, false);
		g.drawString(Score.nTotalMoney[this.nPlayer2CharacterID]+"", x+25, 126, CT);
		// An opponent with no coins gets a banner across the portrait area; chooseCharacter
		// refuses to start against them.
		if(Score.nTotalMoney[this.nPlayer2CharacterID] < 1){
			g.setColor(COLOR_BLACK);
			g.drawLine(0, 92, SCREEN_WIDTH, 92);
			g.drawLine(0, 112, SCREEN_WIDTH, 112);
			g.setColor(COLOR_WHITE);
			g.fillRect(0, 93, SCREEN_WIDTH, 19);
			g.setColor(COLOR_RED);
			g.drawString("Bankrupt!!", 88, 92+5, CT);
		}		

		int textY = 145;

		g.setColor(COLOR_BLACK);
		// These == tests compare references; they match because every value assigned above is a
		// string literal and equal literals share one instance, so a computed empty string would
		// fall through.
		if (data2nd == "" && data3rd == "") {
			g.drawString(data1st, SCREEN_WIDTH / 2, textY + 10, CT);
		} else if(data3rd == "") {
			g.drawString(data1st, 5, textY, Graphics.LEFT | Graphics.TOP);
			g.drawString(data2nd, 5 , textY + 15, Graphics.LEFT | Graphics.TOP);
		} else {
			g.drawString(data1st, 5 , textY, Graphics.LEFT | Graphics.TOP);
			g.drawString(data2nd, 5 , textY + 15, Graphics.LEFT | Graphics.TOP);
			g.drawString(data3rd, 5 , textY + 30, Graphics.LEFT | Graphics.TOP);
		}
	}

	protected void drawChooseCharacter(Graphics g) {
		this.drawMenuBG(g);
		this.drawCharacterBG( g, 10, 35 );
		this.drawOtherCharacter(g, nPlayer2CharacterID, 11, 35, LT);
	}
	
	protected void drawCurrentPlayerCharacter(Graphics g) {				
		if(nCurrentPlayer == PLAYER1)
		this.drawUserCharacter(g, 129, 88, LT, 1);
		else {
			this.drawOtherCharacter(g, nPlayer2CharacterID, 0, 88, LT);
		}			
	}	
	
	/**
	 * Top row: points 0 to 5 at x 144 down to 84 and 6 to 11 at 63 down to 3, leaving a gap for
	 * the centre bar; the bottom row mirrors it from 12 at x 3 to 23 at 144. A PLAYER2 bar checker
	 * sits at 88 plus 6 per checker on its bar, and cases with no rule return 1000, off screen.
	 */
	protected int getDrawCheckerPositionX(int nPos) {
		int x;
		if (nPos <= 11) {
			if (nPos <= 5) {
				x = 132 - (nPos) * CHECKER_GAP + CHECKER_GAP;
			} else {
				x = 132 - (nPos) * CHECKER_GAP + 3;
			}
		} else if (nPos <= 23) {
			if (nPos <= 17) {
				x = (nPos - 12) * CHECKER_GAP + 3;
			} else {
				x = (nPos - 12) * CHECKER_GAP + CHECKER_GAP;
			}
		} else if (nPos == OUT_READY_POSITION) {
			if ((nCurrentPlayer == PLAYER2) && (blnPlayComputer)) {
				return SCREEN_WIDTH-20;
			} else {
				return SCREEN_WIDTH-46;
			}
		} else if (nPos == BAR && nCurrentPlayer == PLAYER2) {
			x = 88 +  6 * m_byTmpBoard[this.BAR + PLAYER2];
		} else {
			return 1000;
		}
		return x;
	}

	/**
	 * Off-board spots have fixed y. On points, heights 0 to 4 step 12 pixels, 5 to 8 sit half a
	 * checker between them, then 9 to 11 and 12 upward; the top row hangs from y 5 and the bottom
	 * row grows up from y 158, e.g. height 0 at the bottom.
	 */
	protected int getDrawCheckerPositionY(int nPos, int nHeight) {
		int y;

		if (nPos == OUT_READY_POSITION) {
			return 79;
		}else if(( nCurrentPlayer == PLAYER2)&&(nPos == this.BAR)){
			return 114;
		}else {
			//checkers stack in rows of 5, 4, 3, ... shifted by half a checker
			if (nHeight < 5) {
				y = nHeight * CHECKER_GAP;
			} else if (nHeight < 9) {
				y = (nHeight - 5) * CHECKER_GAP + CHECKER_WIDTH / 2;
			} else if (nHeight < 12) {
				y = (nHeight - 8) * CHECKER_GAP;
			} else {
				y = (nHeight - 11) * CHECKER_GAP + CHECKER_WIDTH / 2;
			}
			
			if (nPos <= 11) {
				return y + 5;
			} else {
				return SCREEN_HEIGHT - 37
					- y
					- CHECKER_WIDTH + 4;
			}
		}
	}

	protected void drawChecker(Graphics g, int nPos, int nHeight,
		int nPlayer) {
			int x = this.getDrawCheckerPositionX(nPos);
			int y = this.getDrawCheckerPositionY(nPos, nHeight);
			g.drawImage(image[this.IDB_CHECKER_1 + nPlayer], x, y, LT);
	}
	
	//Draws the bottom-row stacks from the back so the front checkers overlap correctly
	protected void drawCheckerBottom(Graphics g, int nPos, int nCount, 
		int player){
		// Each tier is drawn in full or as the last partial tier: 5, 4, 3, 2 and then one more, so
		// a full stack of 15 ends at height 14.
		if (nCount > 4) {
			for (int i = 4; i >= 0; i--) {
				this.drawChecker(g, nPos, i, player);
			}
			if (nCount > 8) {
				for (int i = 8; i >= 5; i--) {
					this.drawChecker(g, nPos, i, player);
				}
				if (nCount > 11) {
					for (int i = 11; i >= 9; i--) {
						this.drawChecker(g, nPos, i, player);
					}
					if(nCount>13){
						for (int i = 13; i >= 12; i--) {
							this.drawChecker(g, nPos, i, player);
						}
					this.drawChecker(g, nPos, 14, player);
					}else {
						for (int i = nCount-1; i >= 12; i--) {
							this.drawChecker(g, nPos, i, player);
						}
					}
				}else {
					for (int i = nCount-1; i >= 9; i--) {
						this.drawChecker(g, nPos, i, player);
					}
					}
			} else {
				for (int i = nCount - 1; i >=5; i--){
					this.drawChecker(g, nPos, i, player);
				}
				}
		} else {
			for (int i = nCount - 1; i >= 0; i--) {
				this.drawChecker(g, nPos, i, player);}

		}
	}
	
	/**
	 * Top-row stacks draw from height 0 upward and bottom-row stacks go through drawCheckerBottom;
	 * the sign of each point picks the side, so empty points draw nothing.
	 */
	protected void drawCheckerAll(Graphics g, byte[] board) {
		for (int i = 0; i < 24; i++) {	

				int player = board[i] > 0 ? this.PLAYER1 
					: this.PLAYER2;
				int nCount = Math.abs(board[i]);

				if (i < 12) {
					for (int x = 0; x < nCount; x++) {
						this.drawChecker(g, i, x, player);
					}
				} else {
					this.drawCheckerBottom(g, i, nCount, player);
				}
		}
			this.drawCaughtChecker(g, board);
			this.drawOutChecker(g, board);
			this.drawBottomInfo(g, board);
	}

	/**
	 * Bar checkers line up 6 pixels apart from x 78, PLAYER1 at y 76 and PLAYER2 at y 100;
	 * drawFocus marks the last of these.
	 */
	protected void drawCaughtChecker(Graphics g, byte[] board) {
		byte byPLAYER1Caught = board[this.BAR + PLAYER1];
		byte byPLAYER2Caught = board[this.BAR + PLAYER2];
		for (int i = 0; i < byPLAYER1Caught; i++) {
			g.drawImage(image[this.IDB_CHECKER_1], 
						 88 + 6*i - 10, 76, CC);
		}
		for (int i = 0; i < byPLAYER2Caught; i++) {
			g.drawImage(image[this.IDB_CHECKER_2], 
						 88 + 6*i - 10, 100, CC);
		}
	}
	
	
	/**
	 * Borne-off checkers stack 5 pixels apart at the right edge, PLAYER1 upward from y 166 and
	 * PLAYER2 downward from y 4, so 15 each take 70 pixels.
	 */
	protected void drawOutChecker(Graphics g, byte[] board) {
		int x = SCREEN_WIDTH - 15;
		
		byte byPLAYER1OutCount = board[this.OUT];
		for (int i = 0; i < byPLAYER1OutCount; i++) {
			g.drawImage(image[this.IDB_OUT_CHECKER_1], x, 166 - 5*i, LT);
		}
		byte byPLAYER2OutCount = board[this.OUT + PLAYER2];
		for (int i = 0; i < byPLAYER2OutCount; i++) {
			g.drawImage(image[this.IDB_OUT_CHECKER_2], x, i*5+4, LT);
		}
	}
	
	/**
	 * Only dice above 0 are drawn, so used ones vanish. Centres start at (88 - 14 * count) / 2 +
	 * 8: two dice at 38 and 54 with gap 16, four at 24, 36, 48 and 60 with gap 12.
	 */
	protected void drawSmallDices(Graphics g, int[] nArray) {
		int nCount = 0;
		for (int i = 0; i < 4; i++) {
			if (nArray[i] > 0) {
				nCount++;
			}
		}
		int gap = (nCount == 4) ? 12 : 16;
		
		final int nStartX =  ((88 - (nCount * 14)) / 2) + 8;

		int j = 0;
		for (int i = 0; i < 4; i++) {
			if (nArray[i] > 0) {
				this.drawSmallDice(g, nArray[i], nStartX + gap*j, 82, LT);
				j++;
			}
		}
	}

	/**
	 * (x, y) is the die's centre; the face is cut from the strip at (nSEQ - 1) * 14.
	 */
	protected void drawSmallDice(Graphics g, int nSEQ, int x, int y, int nAlign) {
		final int nWh = 14;
		this.drawClipImage(g, x - (nWh / 2), y - (nWh / 2), image[this.IDB_SMALL_DICE], (nSEQ - 1) * nWh, 0, nWh, nWh, nAlign);
	}

	protected void drawBigDices(Graphics g, int value1, int value2) {
		if (value1 > 0) {
			this.drawClipImage(g, 61, 89, image[this.IDB_BIG_DICE], (value1-1)*24, 0, 24, 26, LT);
		}
		if (value2 > 0)
			this.drawClipImage(g, 91, 89, image[this.IDB_BIG_DICE], (value2-1)*24, 0, 24, 26, LT);
	}
	
	/**
	 * x is the centre and y the top of the 24 by 26 face.
	 */
	protected void drawBigDice(Graphics g, int nSeq, int x, int y) {
		final int nSize = 24;
		final int height = 26;
		this.drawClipImage(g, x-nSize/2, y, image[this.IDB_BIG_DICE], (nSeq - 1) * nSize, 0, nSize, height, LT);
	}
	
	protected void drawSetFirstTurn(Graphics g) {
		int nAlign = CC;
		g.drawImage(image[this.IDB_SET_FIRSTTURN_BG], 88, 102, nAlign);
		g.drawImage(image[this.IDB_SET_TURN_PLAYER1], 55, 75, nAlign);
		g.drawImage(image[(blnPlayComputer ? this.IDB_SET_TURN_COM: this.IDB_SET_TURN_PLAYER2)]
		          , 120, 75, nAlign);

		// Between players an arrow stays under each side until it has rolled, matching LEFT and
		// RIGHT in setFirstTurn; against the computer an OK sign asks for FIRE.
		if (!blnPlayComputer) {
			if (blnRollDicePlayer1 == false) {
				g.drawImage(image[this.IDB_SET_TURN_ARROW_L], 63, 134, nAlign);
			}
			if (blnRollDicePlayer2 == false) {
				g.drawImage(image[this.IDB_SET_TURN_ARROW_R], 113, 134, nAlign);
			}
		} else {
			g.drawImage(image[this.IDB_OK], 88, 134, nAlign);
		}
	}

	protected void drawSetFirstTurnBigDices(Graphics g) {
		drawBigDice(g, nRandDice[0],/*PLAYER1*/ 53, 94);
		drawBigDice(g, nRandDice[1],/*PLAYER2*/ 123, 94);
	}

	/**
	 * The rolling side's die tumbles at its own position; against the computer the other die
	 * tumbles too, keyed to PLAYER1's frame count, while between players the other side's settled
	 * die stays drawn.
	 */
	protected void drawFirstTurnRollDiceAnimation(Graphics g, int nCurrentRollPlayer) {
		g.drawImage(image[this.IDB_BIG_DICE_ANI_1 + nDiceAnimation[nCurrentRollPlayer] % 4], 
			nRollDiceX[nCurrentRollPlayer], nRollDiceY[nCurrentRollPlayer], CC);
		
		if(blnPlayComputer)
			g.drawImage(image[this.IDB_BIG_DICE_ANI_1 + nDiceAnimation[0] % 4], nRollDiceX[1], nRollDiceY[1], CC);
		
		if (nCurrentRollPlayer == this.PLAYER1) {
			if (blnPlayComputer == false) {
				this.drawBigDice(g, this.nRandDice[PLAYER2], 123, 94);
			}
		} else {
			this.drawBigDice(g, this.nRandDice[PLAYER1], 53, 94);
		}
	}

	protected void drawChooseCharacterArrows(Graphics g) {
		if(nPlayer2CharacterID != 1)
			g.drawImage(image[this.IDB_SET_TURN_ARROW_L], 0, 190, LT);
		if(nPlayer2CharacterID != CHARACTER_COUNT)
			g.drawImage(image[this.IDB_SET_TURN_ARROW_R], 160, 190, LT);
		if(Score.nTotalMoney[this.nPlayer2CharacterID] >= 1)
			g.drawImage(image[this.IDB_OK], 88, 189, CT);
	}

	/**
	 * Until frame 10 each die moves nGap pixels a frame, leftward when PLAYER1 throws, with y
	 * taken from the line between start and aim; after that the faces in arrDice are drawn where
	 * the dice stopped. The nudge below repeats on every frame the dice stay within 22 pixels,
	 * pushing the aims 15 pixels further apart each time and slowing both to 4.
	 */
	protected void drawRollDiceAnimation(Graphics g, int[] nCurrentX, int[] nCurrentY,
			int[] nStartX, int[] nStartY, int[] nAimX, int[] nAimY, int[] nFrameCurrent, int[] nGap) {
		//keep the two dice from overlapping
		if (nFrameCurrent[PLAYER1] > 2 && Math.abs(nCurrentY[PLAYER1] - nCurrentY[PLAYER2]) < 22) {
			nAimY[PLAYER1] -= 15;
			nAimY[PLAYER2] += 15;
			nGap[PLAYER1] = nGap[PLAYER2] = 4;
			
		}
		for (int i = 0; i < 2; i++) {
			if (nFrameCurrent[PLAYER2] <= 10) {
				if (nCurrentPlayer == PLAYER1) {
					nCurrentX[i] -= nGap[i];
				} else {
					nCurrentX[i] += nGap[i];
				}
				nCurrentY[i] = this.getY(nStartX[i], nStartY[i], 
					nAimX[i], nAimY[i], nCurrentX[i]);
			}
				
			if (nFrameCurrent[PLAYER2] > 10) {
				this.drawSmallDice(g, arrDice[i], nCurrentX[i]  + CHECKER_HEIGHT/2, 
					nCurrentY[i] + CHECKER_HEIGHT/2, LT); 
			} else {
				g.drawImage(image[this.IDB_SMALL_DICE_ANI_1 + nFrameCurrent[i] % 8], 
					nCurrentX[i], nCurrentY[i], LT);
			}
		}
	}
	
	protected void setRollDiceAimXY() {
		Random rnd = new Random();
		// Dice aim at the side away from the thrower, x 0 or 137, at a random height of 0 to 153.
		nRollDiceAimX[PLAYER1] = nCurrentPlayer == PLAYER1 ? 0 : 137;
		nRollDiceAimY[PLAYER1] = Math.abs(rnd.nextInt() % 154);
		nRollDiceAimX[PLAYER2] = nCurrentPlayer == PLAYER1 ? 0 : 137;
		nRollDiceAimY[PLAYER2] = Math.abs(rnd.nextInt() % 154);
	}

	/**
	 * 0 to 2 extra pixels per frame, added to the base speed in setRollDiceXY.
	 */
	protected int getRollDicePower() {
		Random rnd = new Random();
		return Math.abs(rnd.nextInt() % 3);
	}

	protected void drawGameOver(Graphics g) {
		this.drawScore(g);
	}
	
	/**
	 * Banner rows are 35 pixels tall: rows 0 and 1 against the computer and 2 and 3 between
	 * players, offset by the winner in nCurrentPlayer.
	 */
	protected void drawGameResult(Graphics g) {
		int y = 69;
		int n = blnPlayComputer ? 0 : 2;
		
		drawClipImage(g, -1, y, image[this.IDB_GAME_RESULT_TEXT], 0, (
					nCurrentPlayer+n)*35, 176, 35, LT);
	}
	
	/**
	 * Hidden when nothing can move. A bar checker is marked on the last one in the bar row;
	 * otherwise the top checker of the focused point, read from m_byTmpBoard, which
	 * setNextPosition has just copied from m_byBoard.
	 */
	protected void drawFocus(Graphics g) {
		if(blnCanNotMove) return;
		int x, y, count;
		
		if (m_byBoard[this.BAR + nCurrentPlayer] > 0) {
			count = m_byBoard[this.BAR + nCurrentPlayer] - 1;
			x = 88 + 6 * count - 10;
			y = nCurrentPlayer == PLAYER1 ? 76 : 100;
			g.drawImage(image[this.IDB_FOCUS], x, y, CC);
		} else if (nFocus >= 0 && nFocus <= 23) {
			g.drawImage(image[this.IDB_FOCUS], getDrawCheckerPositionX(nFocus), 
			getDrawCheckerPositionY(nFocus, Math.abs(m_byTmpBoard[nFocus]) - 1), LT);
		}
	}
	
	/**
	 * Marks sit at y 0 over top-row targets and y 171 under bottom-row ones, shifted toward the
	 * checker centre; a bear-off target shows IDB_MARK_OUT beside the tray. color is 0 or
	 * MARK_WHITE, so the marks blink.
	 */
	protected void drawAvailPositionMark(Graphics g, int color) {
		int y;
		
		for (int i = 0; i < 4; i++) {
			if (nVerifiedCheckerPosition[i] >= 0) {
				y = nVerifiedCheckerPosition[i] <= 11 ? 0 : 171;//top/bottom

				int nPos = nVerifiedCheckerPosition[i];
				if(nPos<=5){
					g.drawImage(image[this.IDB_MARK_UP + color], 132 - nPos*CHECKER_GAP + 15, y, LT);
				}
				else if(nPos<=11){
					g.drawImage(image[this.IDB_MARK_UP + color], 132 - nPos*CHECKER_GAP + 6, y, LT);
				}
				else if(nPos<=17){
					g.drawImage(image[this.IDB_MARK_DOWN + color], (nPos-12)*CHECKER_GAP + 6, y, LT);
				}
				else if(nPos<=23){
					g.drawImage(image[this.IDB_MARK_DOWN + color], (nPos-12)*CHECKER_GAP + 15, y, LT);
				}
				else if(nPos==OUT_READY_POSITION){
					g.drawImage(image[this.IDB_MARK_OUT], 145, 86, LC);
				}
			 }
		}
	}
	
	//Blinks the checker at its target position
	protected void drawMoveChecker(Graphics g) {
		// Landing on a single opposing checker draws at height 0, where the hit checker stands;
		// otherwise at the next free height. A NOT_AVAIL_POSITION target makes the array read
		// throw, which is caught so that frame draws nothing.
		int nDirection = nCurrentPlayer == PLAYER1 ? 1: -1;
		
		try {
			int count;
			
			if(nVerifiedCheckerPosition[nCurrentMoveCheckerIndex] == OUT_READY_POSITION){
				count = 0;
			}else {
				count = m_byBoard[nVerifiedCheckerPosition[nCurrentMoveCheckerIndex]] == (-1 * nDirection) ?
					0 : Math.abs(m_byBoard[nVerifiedCheckerPosition[nCurrentMoveCheckerIndex]]);
			}
			if (blnDrawMoveChecker) {
				this.drawChecker(g, nVerifiedCheckerPosition[nCurrentMoveCheckerIndex], count, nCurrentPlayer);
				blnDrawMoveChecker = false;
			} else {
				blnDrawMoveChecker = true;
			}
		} catch (Exception e) {
		}
    }

	/**
	 * Shows the bankruptcy text when the user has no coins, otherwise the text for all opponents
	 * broke; initStage enters this phase in either case.
	 */
	protected void drawReset(Graphics g){
		this.drawMenuBG(g);
		g.setColor(COLOR_BLACK);
		g.setFont(FONT_SMALL);
		
		if(Score.nTotalMoney[0] < 1){
			g.drawString("You are bankrupt.", SCREEN_WIDTH / 2, 72, CT);
			g.drawString("The game will now reset", SCREEN_WIDTH / 2, 87, CT);
			g.drawString("and clear your record.", SCREEN_WIDTH / 2, 102, CT);
		}
		else{
			g.drawString("Congratulations!", SCREEN_WIDTH / 2, 72-15, CT);
			g.drawString("You're the king of Backgammon.", SCREEN_WIDTH / 2, 72, CT);
			g.drawString("All your opponets have gone", SCREEN_WIDTH / 2, 87, CT);
			g.drawString("backrupt.  The game will reset", SCREEN_WIDTH / 2, 102, CT);
			g.drawString("and clear your record,", SCREEN_WIDTH / 2, 117, CT);
			g.drawString("allowing you to play again.", SCREEN_WIDTH / 2, 132, CT);
		}
	}

	/**
	 * Accepts the point only if it holds the current player's checkers and setNextPosition finds a
	 * target; the computed targets stay set either way.
	 */
	protected boolean searchChecker(int nFocus) {
		int direction = nCurrentPlayer == PLAYER1 ? 1 : -1;
		
		if((m_byBoard[nFocus])*(direction)>0) {
			this.setNextPosition(nFocus);
			if(this.isMovingAvailable()){
				this.nFocus = nFocus;
				return true;
			}
		}
		return false;
	}
	
	/**
	 * Passes the turn with a fresh roll. From PLAYER1 against the computer, the computer may first
	 * offer a double; after the user accepts, doDouble gives the right to PLAYER1, so when the bet
	 * animation calls back here the check fails and the computer rolls. It shows 'My turn', forces
	 * a paint, waits and starts the throw.
	 */
	protected void changePlayer() {
		this.setRandomDice();
		if (blnPlayComputer && nCurrentPlayer == PLAYER1) {
			
			nCurrentPlayer = PLAYER2;
			if(verifyDouble()){
				this.playSound(6);
				setCurrentGameState(GAME_STATE_CALL_DOUBLE);
				this.repaint();
				this.sleep(400);
				return;
			}
			else {
				this.setCurrentGameState(GAME_STATE_DICE_READY);
			}

			this.repaint();
			this.serviceRepaints();
			
			// Sleeps on whichever thread called changePlayer, which is the event thread on the key
			// and paint paths.
			this.sleep(1200);
			for (int i = 0; i < BOARD_SIZE; i++) {
				m_byTmpBoard[i] = m_byBoard[i];
			}
			this.setRollDiceXY(false);
			nDiceAnimation[PLAYER2] = 0;
			
			this.setCurrentGameState(GAME_STATE_DICE_ANI);
			// This roll replaces the one made at the top of the method, and doCheatDice may change
			// it. arrDice keeps the final values for drawing.
			this.setRandomDice();
			this.doCheatDice();
			System.arraycopy(nRandDice, 0, arrDice, 0, nRandDice.length);
			
		} else {
			// Otherwise the other side moves next and rolls with FIRE.
			nCurrentPlayer = nCurrentPlayer == PLAYER1 ? PLAYER2 : PLAYER1;
			this.setCurrentGameState(GAME_STATE_DICE_READY);
		}
	}
	
	/**
	 * PLAYER1 throws from x 136 and the other side from 10, at 6..8 and 8..10 px per frame.
	 * blnFirstTurn places the dice under the two first-turn dice.
	 */
	protected void setRollDiceXY(boolean blnFirstTurn) {
		if (!blnFirstTurn) {
			if (nCurrentPlayer == PLAYER1) {
				nRollDiceFirstX[PLAYER1] = nRollDiceFirstX[PLAYER2] = 136;
			} else {
				nRollDiceFirstX[PLAYER1] = nRollDiceFirstX[PLAYER2] = 10;
			}
			// The two dice start 40 pixels apart vertically, at y 82 and 122.
			nRollDiceFirstY[PLAYER1] = 82;
			nRollDiceFirstY[PLAYER2] = 122;
			
			for (int i = 0; i < 2; i++) {
				nRollDiceX[i] = nRollDiceFirstX[i];
				nRollDiceY[i] = nRollDiceFirstY[i];
			}
			nRollDiceGap[PLAYER1] = 6 + this.getRollDicePower(); 
			nRollDiceGap[PLAYER2] = 8 + this.getRollDicePower(); 
			this.setRollDiceAimXY();
		} else {
			// Opening positions sit under each side's big die, x 53 and 123.
			nRollDiceX[PLAYER1] = 53;
			nRollDiceY[PLAYER1] = 105;
			nRollDiceX[PLAYER2] = 123;
			nRollDiceY[PLAYER2] = 105;
		}
	}
	
	//Computes the positions the checker at n can reach with the current dice
	protected void setNextPosition(int n) {
		// Works on a fresh copy of m_byBoard in m_byTmpBoard. Raw targets first: with four, three
		// or two equal dice left, n plus 1 to 4, 1 to 3 or 1 to 2 dice; with one die left, that
		// die; otherwise die 0, die 1 and their sum.
		int[] arrCheckerPosition = new int[4];
		boolean dups = false;
		int direction = nCurrentPlayer == PLAYER1 ? 1 : (-1);
		
		for (int i = 0; i < BOARD_SIZE; i++) {
			m_byTmpBoard[i] = m_byBoard[i];
		}
		for (int i = 0; i < 4; i++) {
			arrCheckerPosition[i] = NOT_AVAIL_POSITION;
		}
		
		if (nRandDice[0] == nRandDice[3] && nRandDice[0] > 0) {
			for (int i = 0; i < 4; i++) {
				arrCheckerPosition[i] = n + nRandDice[0] * (i + 1) * direction;
			}
			dups = true;
		} else if(nRandDice[0] == nRandDice[2] && nRandDice[1] > 0){
			for (int i = 0; i < 3; i++) {
				arrCheckerPosition[i] = n + nRandDice[1] * (i + 1) * direction;
			}
			arrCheckerPosition[3] = NOT_AVAIL_POSITION;
			dups = true;
		} else if(nRandDice[0] == nRandDice[1] && nRandDice[0] > 0){
			for (int i = 0; i < 2; i++) {
				arrCheckerPosition[i] = n + nRandDice[1] * (i + 1) * direction;
				arrCheckerPosition[i+2] = NOT_AVAIL_POSITION;
			}
			dups = true;
		} else if (nRandDice[1] < 0) {
			arrCheckerPosition[0] = n + nRandDice[0] * direction;
			for (int i = 1; i < 4; i++) {
				arrCheckerPosition[i] = NOT_AVAIL_POSITION;
			}
		} else {
			arrCheckerPosition[0] = n + nRandDice[0] * direction;
			arrCheckerPosition[1] = n + nRandDice[1] * direction;
			arrCheckerPosition[2] = n + (nRandDice[0] + nRandDice[1]) * direction;
			arrCheckerPosition[3] = NOT_AVAIL_POSITION;
		}

		// A target stays only if it lies on points 0 to 23 and holds fewer than two opposing
		// checkers; for doubles each step also needs the step before it. Example: PLAYER1 from 0
		// with [2, 5] gives 2, 5 and 7, but 5 holds -5 and 7 holds -3 at the start, so only 2
		// remains.
		for (int i = 0; i < 4; i++) {
			if (i > 0 && dups == true && nVerifiedCheckerPosition[i-1] == NOT_AVAIL_POSITION) {
				nVerifiedCheckerPosition[i] = NOT_AVAIL_POSITION;
			} else if(arrCheckerPosition[i] >= 0 && arrCheckerPosition[i] <= 23 &&
						m_byTmpBoard[arrCheckerPosition[i]] * (-1 * direction) < 2) {
				nVerifiedCheckerPosition[i] = arrCheckerPosition[i];
			} else {
				nVerifiedCheckerPosition[i] = NOT_AVAIL_POSITION;
			}
		}
		
		// The sum needs one of the single steps open, and is refused while more than one checker
		// waits on the bar, since the second die must then enter another.
		if (nVerifiedCheckerPosition[0] == NOT_AVAIL_POSITION && 
				nVerifiedCheckerPosition[1] == NOT_AVAIL_POSITION) {
			nVerifiedCheckerPosition[2] = NOT_AVAIL_POSITION;
		}
		
		if(m_byTmpBoard[this.BAR+nCurrentPlayer] > 1)
			nVerifiedCheckerPosition[2] = NOT_AVAIL_POSITION;

		boolean verifyAllHome = isAllInHome(nCurrentPlayer, m_byTmpBoard);
		
		// Bear-off targets are added only when every checker of the player is home.
		if(!verifyAllHome) return;

		//Bearing off
			for (int i = 0; i < 4; i++) {
				// An exact count to 24 for PLAYER1 or to -1 for PLAYER2 bears off.
				if (i > 0 && dups == true && nVerifiedCheckerPosition[i - 1] == NOT_AVAIL_POSITION) {
					nVerifiedCheckerPosition[i] = NOT_AVAIL_POSITION;
				} else if (arrCheckerPosition[i] == 24 || arrCheckerPosition[i] == -1){
					nVerifiedCheckerPosition[i] = OUT_READY_POSITION;
				} else if (arrCheckerPosition[i] >= 24 || arrCheckerPosition[i] <= -1){
					// An overshooting die, skipped if already used, bears off only when nSize
					// stays positive: it starts at 1, or 4 for the first of four equal dice, and
					// drops by the checkers standing farther from home than n. Example: PLAYER1 on
					// 21 with a 5 may bear off only with no PLAYER1 checker on 18 to 20.
					if(nRandDice[i] < 1) continue;
						if(i < 2){
							int nSize = (nRandDice[0] == nRandDice[3] && i == 0 && nRandDice[0] != -1) ? 4 : 1;
							if(nCurrentPlayer == PLAYER1) for(int j = BAR-6; j < BAR; j++){
								if(m_byTmpBoard[j] > 0 && j+nRandDice[i] < arrCheckerPosition[i]){
									nSize -= (m_byTmpBoard[j]);
									if(j==n) nSize++;
								}
							}
							else for(int j = 5; j > -1; j--){
								if(m_byTmpBoard[j] < 0 && j-nRandDice[i] > arrCheckerPosition[i]){
									nSize -= Math.abs(m_byTmpBoard[j]);
									if(j==n) nSize++;
								}
							}
							if(nSize > 0) nVerifiedCheckerPosition[i] = OUT_READY_POSITION;
						}
					// With 14 already off, a combined target past the edge in slot 2 or 3 lets
					// slot 0 bear the last checker off.
					if(m_byTmpBoard[this.OUT+nCurrentPlayer] == 14){
					if(nCurrentPlayer == PLAYER1){
						if(arrCheckerPosition[2] > 24 || arrCheckerPosition[3] > 24)
							nVerifiedCheckerPosition[0] = OUT_READY_POSITION;
					}
					else {
						if(arrCheckerPosition[2] < -1 || arrCheckerPosition[3] < -1)
							nVerifiedCheckerPosition[0] = OUT_READY_POSITION;
					}
					}
							
				}
			}
	}
	
	protected boolean isMovingAvailable() {
		for (int i = 0; i < 4; i++) {
			if (nVerifiedCheckerPosition[i] >= 0 
				|| nVerifiedCheckerPosition[i] == OUT_READY_POSITION) {
				return true;
			}
		}
		return false;
	}
	
	/**
	 * Selects the first slot holding a point or OUT_READY_POSITION; with none it keeps the
	 * previous index.
	 */
	protected void setMoveCheckerIndex() {
		for (int i = 0; i < 4; i++) {
			if(nVerifiedCheckerPosition[i] >= 0){
			nCurrentMoveCheckerIndex = i;
			break;
		}
		}
	}
	
	protected void drawPlayComChecker(Graphics g, int nIndex, int nIndex2) {
		g.drawImage(image[this.IDB_CHECKER_1 + nCurrentPlayer] 
		        , nPlayComCheckerX[nIndex][nIndex2], 
		          nPlayComCheckerY[nIndex][nIndex2], LT);
	}
	
	//Precomputes the animation path of one computer move
	protected void setPlayComCheckerDrawPosition(byte[] byOrigin, byte[] move, int nIndex){
		// Called after the move is applied to byOrigin, so the count left on the source equals the
		// height the moved checker stood at, and the target count minus one is its new height. The
		// path takes 7-pixel steps along the longer axis, interpolating the other, and its last
		// frame is set to the exact target.
		int nStep = 7;
		int posFrom = move[0];
		int posTo = move[0] - move[1];
		
		int stackFrom = 0;
		int stackTo = 0;
		
		// A bar start (24) has no stack height; a target below 0 is a bear-off drawn at the tray.
		if (posFrom < this.BAR) {
			stackFrom = byOrigin[posFrom] == 0 ? 0 : Math.abs(byOrigin[posFrom]);
		}
		if (posTo >= 0) {
			stackTo = byOrigin[posTo] == 0 ? 0 : Math.abs(byOrigin[posTo]) - 1;
		}
		
		int nFromX = getDrawCheckerPositionX(posFrom);
		int nFromY = getDrawCheckerPositionY(posFrom, (posFrom >= this.BAR) ? 0 : stackFrom);
		int nToX = getDrawCheckerPositionX((posTo <= -1) ? this.OUT_READY_POSITION : posTo);
		int nToY = getDrawCheckerPositionY((posTo <= -1) ? this.OUT_READY_POSITION : posTo, 
				(posTo <= -1) ? 0 : stackTo);

		int nFrameTemp = 0;
		
		// Example: from (144, 5) to (84, 5) has equal y, so 60 / 7 = 8 frames: x 137, 130 and so
		// on, with frame 8 snapped to 84.
		if (nFromX == nToX) {
			nFrameTemp = (Math.abs(nToY - nFromY)) / nStep;
			for (int i = 1; i <= nFrameTemp; i++) {
				nPlayComCheckerX[nIndex][i] = nFromX;
				nPlayComCheckerY[nIndex][i] = nFromY > nToY ? 
						nFromY - i * nStep : nFromY + i * nStep;
			}
		} else if(nFromY == nToY){
			
			nFrameTemp = Math.abs(nToX - nFromX) / nStep;
			for (int i = 1; i <= nFrameTemp; i++) {
				nPlayComCheckerX[nIndex][i] = nFromX > nToX ? 
						nFromX - i * nStep : nFromX + i * nStep;
				nPlayComCheckerY[nIndex][i] = nFromY;
			}
		}
		else if (Math.abs(nToX - nFromX) > Math.abs(nToY - nFromY)) {
			nFrameTemp = Math.abs(nToX - nFromX) / nStep;
			for (int i = 1; i <= nFrameTemp; i++) {
				nPlayComCheckerX[nIndex][i] = nFromX > nToX ? nFromX - i * nStep : nFromX + i * nStep;
				nPlayComCheckerY[nIndex][i] = this.getY(nFromX, nFromY, nToX, nToY, nPlayComCheckerX[nIndex][i]);
			}
		} else {
			nFrameTemp = Math.abs(nToY - nFromY) / nStep;
			for (int i = 1; i < nFrameTemp; i++) {
				nPlayComCheckerY[nIndex][i] = nFromY > nToY ? 
						nFromY - i * nStep : nFromY + i * nStep;
				nPlayComCheckerX[nIndex][i] = getX( nFromX, nFromY, nToX, nToY, nPlayComCheckerY[nIndex][i]);
			}
		}
		nPlayComCheckerX[nIndex][0] = nFromX;
		nPlayComCheckerY[nIndex][0] = nFromY;
		nPlayComCheckerX[nIndex][nFrameTemp] = nToX;
		nPlayComCheckerY[nIndex][nFrameTemp] = nToY;
		
		// Each call raises the last index, so after runComputerAI it is m_nMoveCount - 1.
		nPlayComCheckerMax = nIndex;
		nFrame[nIndex] = nFrameTemp;
	}
	
	//Linear interpolation of y on the line from start to end; -1 outside it
	protected int getY(int nStartX, int nStartY, int nEndX, int nEndY, int x) {
		// Integer arithmetic truncates toward zero. Example: start (136, 82), end (0, 40) and x 68
		// give (68 - 136) * (40 - 82) / (0 - 136) + 82 = 61. A die that has passed its aim gets y
		// -1.
		if (nStartX == nEndX || nStartX == x) {
			return nStartY;
		} else if ((nEndX > nStartX && x > nStartX && x < nEndX)
				||((nStartX > nEndX && x > nEndX && x < nStartX))) {
			return ((x - nStartX) * (nEndY - nStartY) / (nEndX - nStartX) + nStartY);
		} else{
			return -1;
		}
	}
	
	//Linear interpolation of x on the line from start to end; -1 outside it
	protected int getX(int nStartX, int nStartY, int nEndX, int nEndY, int y) {
		// The same rule with the axes swapped, used when a computer move travels farther
		// vertically than horizontally.
		if (nStartY == nEndY) {
			return nStartX;
		} else if ((nEndY > nStartY && y > nStartY && y < nEndY)
				||((nStartY > nEndY && y > nEndY && y < nStartY))) {
			return ((y - nStartY) * (nEndX - nStartX) / (nEndY - nStartY) + nStartX);
		} else	return -1;
	}

	/**
	 * Copies board, dice, side, mode, doubling right, pot and opponent to Score and saves. Phases
	 * are translated so a resumed game starts cleanly: the bet animation becomes DICE_READY or
	 * CHOOSE_CHARACTER; on the computer's turn, before or during its throw it becomes DICE_RESULT
	 * so the search reruns on the saved dice, and later, when runComputerAI has already applied
	 * the moves to m_byBoard, it becomes the user's DICE_READY.
	 */
	protected void saveRMS() {
		for (int i = 0; i < BOARD_SIZE; i++) {
			Score.board[i] = m_byBoard[i];
		}

		for (int i = 0; i < 4; i++) {
			Score.dice[i] = (byte)nRandDice[i];
		}
		Score.currentPlayer = nCurrentPlayer;
		Score.blnPlayComputer = blnPlayComputer;
		Score.nDoubleAuthority = nCurrentDoubleAuthority;
		Score.nCurrentBetMoney = nCurrentBetMoney;
		Score.nPlayer2CharacterID = nPlayer2CharacterID;
		if(nGameState == this.GAME_STATE_BET_ANI){
			if (blnRollDicePlayer1 && blnRollDicePlayer2) {
				Score.gameState = this.GAME_STATE_DICE_READY;
			}
			else Score.gameState = this.GAME_STATE_CHOOSE_CHARACTER;
		}
		else if(blnPlayComputer && nCurrentPlayer==PLAYER2){
			if(nGameState == this.GAME_STATE_DICE_RESULT ||
				nGameState == this.GAME_STATE_DICE_READY ||
				nGameState == this.GAME_STATE_DICE_ANI){
				Score.gameState = this.GAME_STATE_DICE_RESULT;
				
			}
			else {

				Score.gameState = this.GAME_STATE_DICE_READY;
				Score.currentPlayer = PLAYER1;
			}
		}
		else {
			Score.gameState = nGameState;
		}
		Score.save();
	}
	/**
	 * Restores what saveRMS stored. A saved opening leaves nothing to resume; any later phase
	 * counts both opening rolls as made. A flag of 2, a live game at save time, becomes 1 so the
	 * menu offers Continue; blnContinue stays false, so Continue goes through initGame(false,
	 * false).
	 */
	protected void loadRMS() {
		Score.load();
		for (int i = 0; i < BOARD_SIZE; i++) {
			m_byBoard[i] = Score.board[i];
		}

		for (int i = 0; i < 4; i++) {
			nRandDice[i] = Score.dice[i];
		}
		nCurrentPlayer = Score.currentPlayer;
		nGameState = Score.gameState;
		blnPlayComputer = Score.blnPlayComputer;
		nCurrentDoubleAuthority = Score.nDoubleAuthority;
		nCurrentBetMoney = Score.nCurrentBetMoney;
		nPlayer2CharacterID = Score.nPlayer2CharacterID;
		switch (nGameState) {
			case GAME_STATE_CHOOSE_CHARACTER:
			case GAME_STATE_SET_FIRSTTURN:
			case GAME_STATE_FIRSTTURN_ANI:
			case GAME_STATE_FIRSTTURN_RESULT:
				Score.nContinueFlag = 0x00;
				break;
			default:
				blnRollDicePlayer1 = true;
				blnRollDicePlayer2 = true;
		}
		if(Score.nContinueFlag ==0x02)
			Score.nContinueFlag = 0x01;
	}
	
	/**
	 * Searches with dice [0] and [1] from the start of the turn, keeps the board before the move
	 * in m_byTmpBoard2 for the animation, then applies each chosen move to m_byBoard and computes
	 * its path. With no sequence found, nPlayComCheckerMax of -1 tells GAME_STATE_COM_PLAY there
	 * is nothing to show.
	 */
	protected void runComputerAI() {
		byte[] dices = new byte[2];
		nPoint = -10000;
		dices[0] = (byte)nRandDice[0];
		dices[1] = (byte)nRandDice[1];
		for (int i = 0; i < m_byTmpBoard2.length; i++) {
			m_byTmpBoard2[i] = m_byBoard[i];
		}
		
		m_nMoveCount = 0;
		getAllMoves(PLAYER2, m_byBoard, dices);
		
		if (m_nMoveCount != 0) {
			for (int i = 0; i < m_nMoveCount; i++) {
				nPlayComFrom[i] = m_byMoves[i][0];
				nPlayComTo[i] = m_byMoves[i][0] - m_byMoves[i][1];
				makeMoveChecker(PLAYER2, m_byBoard, m_byMoves[i]);
				setPlayComCheckerDrawPosition(m_byBoard, m_byMoves[i], i);
			}
		} else {
			this.nPlayComCheckerMax = -1;
		}
	}
	
	//Scores a sequence of computer moves; higher is better
	protected int getMovedPositionPoint(byte byBoard[], byte[][] moves) {
		// Scores for PLAYER2, whose counts are negative. The first pass replays the moves on
		// m_byTmpBoard: lifting a checker adds 1; bearing off earns 5000, minus 5000 per lower
		// point holding PLAYER1 checkers when it leaves a lone checker behind; hitting a PLAYER1
		// blot earns 1000 when PLAYER2 trails by more than 70 pips, 100 inside points 0 to 5, else
		// 500.
		int point = 0;
		int MAX = moves.length;

		for (int i = 0; i < BOARD_SIZE; i++) {
			m_byTmpBoard[i] = byBoard[i];
		}
		for (int i = 0; i < MAX; i++) {
			if(moves[i][0] != this.BAR)
				m_byTmpBoard[moves[i][0]] += 1;
			if(moves[i][0]-moves[i][1]<=-1){
				//bearing off
				point+=5000;
				if(m_byTmpBoard[moves[i][0]]==-1){
					for(int j=0; j<moves[i][0]; j++){
						if(m_byTmpBoard[j]>0){
							point-=5000;}
					}
				}
			}
			else if(m_byTmpBoard[moves[i][0]-moves[i][1]]==1){
				//hitting a blot
				m_byTmpBoard[moves[i][0]-moves[i][1]] = -1;
				if(this.getPlayerPositionPoint(PLAYER2, m_byTmpBoard) - 
						this.getPlayerPositionPoint(PLAYER1, m_byTmpBoard) > 70)
					point+=1000;
				else if((moves[i][0]-moves[i][1])<6)
					point+=100;
				else point+=500;
			}
			else m_byTmpBoard[moves[i][0]-moves[i][1]]-=1;
		}
		// The second pass scores each landing point by position and stack size, minus 1000 for two
		// or more on points 0 to 5, and each source left with one checker: -3000 below 7 with a
		// PLAYER1 checker on the bar, else -2000 below 7, +300 at 18 and up, -500 between.
		// Emptying a point at 18 or more adds 200. Example: two checkers landing on empty point 4
		// score 300 + 1300 - 1000 each, 1200 in all.
		for (int i = 0; i < MAX; i++) {
			int newPoint = moves[i][0]-moves[i][1];
			if(newPoint>-1){
				point += this.getNextPositionPoint(newPoint) 
						+ this.getCheckerCountPoint(Math.abs(m_byTmpBoard[newPoint]));
				if(Math.abs(m_byTmpBoard[newPoint])>=2 && (newPoint<=5)){
					point -= 1000;
				}
			}
			
			if((moves[i][0] != this.BAR)
				&& (m_byTmpBoard[moves[i][0]] == -1)){//blot left behind
				if(moves[i][0] < 7){
					if(m_byTmpBoard[this.BAR] > 0)
						point-=3000;
					else point-=2000;
				}
				else if(moves[i][0] >= 18)
					point+=300;
				else point-=500;
			}
			if(moves[i][0] != this.BAR && moves[i][0] >=18){
				if(m_byTmpBoard[moves[i][0]] == 0)
					point += 200;
			}
			
		}
		return point;
	}
	
	/**
	 * Landing bonus: 300 for points 4 and 6, 200 for 3, 100 for 0 to 2 and 5, nothing elsewhere.
	 */
	protected int getNextPositionPoint(int position) {
		switch (position) {
			case 0:
				return 100;
			case 1:
				return 100;
			case 2:
				return 100;
			case 3:
				return 200;
			case 4:
				return 300;
			case 5:
				return 100;
			case 15:
			case 17:
				return 0;
			case 6:
				return 300;
			default:
				return 0;
		}
	}
	
	/**
	 * Stack-size bonus: a point of exactly 2 scores 1300, a lone checker -300, 3 scores 300, 4
	 * scores 200, 5 or 6 score 100, and any other count 0.
	 */
	protected int getCheckerCountPoint(int count) {
		switch (count) {
			case 1:
				return -300;
			case 2:
				return 1300;
			case 3:
				return 300;
			case 4:
				return 200;
			case 5:
			case 6:
				return 100;
			default:
				return 0;
		}
	}
	
	//Pip count of the player
	protected int getPlayerPositionPoint(int player, byte[] byBoard) {
		// A PLAYER1 checker on point i needs 24 - i pips and a PLAYER2 checker i + 1; bar checkers
		// count 24 each. The opening board gives 167 for each side: 2 * 24 + 5 * 13 + 3 * 8 + 5 *
		// 6.
		int point = 0;
		if (player == PLAYER1) {
			for (int i = 0; i < BAR; i++) {
				if (byBoard[i] > 0) {
					point += byBoard[i] * (24 - i);
				}
			}
		} else {
			for (int i = 0; i < BAR; i++) {
				if (byBoard[i] < 0) {
					point += Math.abs(byBoard[i]) * (i+1);
				}
			}
		}
		if(byBoard[this.BAR + player] > 0){
			point += 24 * byBoard[this.BAR + player];
		}
		return point;
	}
	
	/**
	 * Searches with the dice in the given order and, unless they are doubles, in reverse; nPoint
	 * and m_byMoves carry the best result across both runs.
	 */
	protected void getAllMoves(int player, byte[] byBoard, byte[] dice){
		if(byBoard == null) return;
		
		if (dice != null) {
			if (dice.length != 2) {
				return;
			}
				byte[][] moves = new byte[0][0];
				getAllMoves2(player, byBoard, byBoard, dice, moves);
			if(dice[0] != dice[1]) {
				byte[] dicesChange = new byte[2];
				dicesChange[0] = dice[1];
				dicesChange[1] = dice[0];
				getAllMoves2(player, byBoard, byBoard, dicesChange, moves);
			}
		} else {
			return;
		}
	}
	
	//Recursively builds move sequences and keeps the best scoring complete one
	protected void getAllMoves2(int player, byte[] byBoard, byte[] tempBoard, byte[] arrDice, byte[][] moves) {
		// byBoard stays the turn's starting board, used for validation and scoring, while
		// tempBoard is the board after the moves so far. Any sequence verifyMove accepts is scored
		// and ends that branch; only a strictly higher score replaces the best, so the first of
		// equal scores wins.
		if (this.verifyMove(player, byBoard, arrDice, moves)) {
			nPointTemp = getMovedPositionPoint(byBoard, moves);
			if(nPointTemp > nPoint ){
				nPoint = nPointTemp;
				m_nMoveCount = 0;
				for (int i = 0; i < moves.length; i++) {
					m_nMoveCount++;
					for (int j = 0; j < 2; j++) {
						m_byMoves[i][j] = moves[i][j];
					}
				}
			}
			return;
		}
		if(arrDice[0] == arrDice[1]){
			if (moves.length == 4)
				return;
		}else {
			if (moves.length == 2)
				return;
		}
			// The new array shares the earlier move rows with moves; only the new last row is
			// written at this level, so the callers' rows stay intact.
			byte[][] tempMoves = new byte[moves.length + 1][2];
			int index = moves.length;
			System.arraycopy(moves, 0, tempMoves, 0, moves.length);
			
			int lastIndex = tempMoves.length - 1;
			if(moves.length ==0){
				// The first move uses arrDice[0] and every later one arrDice[1], the order
				// getOrderedDices expects.
				tempMoves[lastIndex][1] = arrDice[0];
			} else {
				tempMoves[lastIndex][1] = arrDice[1];
			}
			
			byte[] tmpBoard = new byte[BOARD_SIZE];
			
			// Tries each source from 24, PLAYER2's bar start, down to -1, applying the move to a
			// copy before recursing.
			for (int i = 24; i > -2; i--) {
				tempMoves[lastIndex][0] = (byte)i;
				if(this.verifySingleMove(player, tempBoard, tempMoves[lastIndex])){
					for (int j = 0; j < tmpBoard.length; j++) {
						tmpBoard[j] = tempBoard[j];
					}
					this.makeMoveChecker(player,tmpBoard, tempMoves[lastIndex]);
					this.getAllMoves2(player, byBoard, tmpBoard, arrDice, tempMoves);
					}
			}
	}

	public void initializeBoard() {
		for (int i = 0; i < 24; i++) {
			m_byBoard[i] = initialBoard[i];
		}
		for (int i = 0; i < 2; i++) {
			m_byBoard[this.BAR + i] = 0;
			m_byBoard[this.OUT + i] = 0;
		}
	}

	//move[0]: from position, move[1]: die value
	protected boolean verifySingleMove(int player, byte[] byBoard, byte[] move) {
		// to is from plus the die for PLAYER1 and minus it for PLAYER2; -1 and 24 are the bar
		// starts, so PLAYER2 entering with a 2 lands on 22.
		byte to = player == PLAYER1 ? (byte)(move[0] + move[1]) : (byte)(move[0] - move[1]);
		byte from = move[0];
		// With a checker on the bar only the bar start is allowed; otherwise the source must be a
		// board point holding the player's own checker.
		if (byBoard[this.BAR + player] > 0) {
			//a checker on the bar must enter first
			if (player == PLAYER1) {
				if (from != -1) {
					return false;
				}
			} else if (from != 24) {
				return false;
			}
		} else {
			if (from == -1 || from == 24) {
				return false;
			}
			if (player == PLAYER1 && byBoard[from] <= 0 || player == PLAYER2 && byBoard[from] >= 0) {
				return false;
			}
		}
		// Overshooting past -1 needs all PLAYER2 checkers home and none higher in the home than
		// from, e.g. from 3 with a 6 is refused if a PLAYER2 checker is on 4 or 5.
		if (to < -1) {
			if (!isAllInHome(player, byBoard)) {
				return false;
			}
			for (int i = from + 1; i < 6; i++) {
				if (byBoard[i] < 0) {
					return false;
				}
			}
			return true;
		}
		// The same for PLAYER1 past 24, checking points 19 to from - 1.
		if (to > 24) {
			if (!isAllInHome(player, byBoard)) {
				return false;
			}
			for (int i = from - 1; i > 18; i--) {
				if (byBoard[i] > 0) {
					return false;
				}
			}
			return true;
		}
		// A landing on the board is refused with two or more opposing checkers there; landing
		// exactly on -1 or 24 is a bear-off and needs all checkers home.
		if (to != -1 && to != 24) {
			if (player == PLAYER1) {
				if (byBoard[to] < -1) {
					return false;
				}
			} else if (byBoard[to] > 1) {
				return false;
			}
		} else if (!isAllInHome(player, byBoard)) {
			return false;
		}
		return true;
	}

	/**
	 * Turns {from, die} into a target by the player's direction and applies it.
	 */
	protected boolean makeMoveChecker(int player, byte[] byBoard, byte[] move) {
		byte from = move[0];
		makeMoveChecker(player, byBoard, from, player == PLAYER1 ? (byte)(from + move[1]) : (byte)(from - move[1]));
		return true;
	}

	//DUMMY_POSITION as target lifts the checker off the board, as source puts it down
	protected boolean makeMoveChecker(int player, byte[] byBoard, byte from, byte to) {
		// The lift and place branches act as PLAYER2, adding to or subtracting from negative
		// counts, and the computer animation calls them with PLAYER2; a placed checker on a
		// PLAYER1 blot just replaces it.
		if (to == DUMMY_POSITION) {
			if (from == 24) {
				byBoard[this.BAR + player]--;
				return true;
			}
			byBoard[from]++;
			return true;
		}
		// Any target off the board is a bear-off.
		if (to <= -1 || to >= 24) {
			to = OUT_READY_POSITION;
		}
		if (from == DUMMY_POSITION) {
			if (to == OUT_READY_POSITION) {
				byBoard[this.OUT + player]++;
				return true;
			}
			if (byBoard[to] <= 0) {
				byBoard[to]--;
			} else {
				byBoard[to] = -1;
			}
			return true;
		}
		if (to == OUT_READY_POSITION) {
			byBoard[this.OUT + player]++;
			if (player == PLAYER1) {
				byBoard[from]--;
			} else {
				byBoard[from]++;
			}
			return true;
		}
		// A normal move takes from the point or, for -1 and 24, from the bar, and a single
		// opposing checker on the target goes to its side's bar.
		if (player == PLAYER1) {
			if (from >= 0 && from < 24) {
				byBoard[from]--;
			} else {
				byBoard[this.BAR + PLAYER1]--;
			}
			if (byBoard[to] >= 0) {
				byBoard[to]++;
			} else {
				byBoard[this.BAR + PLAYER2]++;
				byBoard[to] = 1;
			}
		} else {
			if (from >= 0 && from < 24) {
				byBoard[from]++;
			} else {
				byBoard[this.BAR + PLAYER2]--;
			}
			if (byBoard[to] <= 0) {
				byBoard[to]--;
			} else {
				byBoard[this.BAR + PLAYER1]++;
				byBoard[to] = -1;
			}
		}
		return true;
	}

	/**
	 * Home is 18 to 23 for PLAYER1 and 0 to 5 for PLAYER2, with the bar empty; borne-off checkers
	 * do not matter.
	 */
	protected boolean isAllInHome(int player, byte[] byBoard) {
		if (byBoard[this.BAR + player] > 0) {
			return false;
		}
		if (player == PLAYER1) {
			for (int i = 0; i < 18; i++) {
				if (byBoard[i] > 0) {
					return false;
				}
			}
			return true;
		}
		for (int i = 6; i < 24; i++) {
			if (byBoard[i] < 0) {
				return false;
			}
		}
		return true;
	}

	/**
	 * True if some checker can use this one die; with a checker on the bar only entry is tried.
	 */
	protected boolean existsSingleMove(int player, byte[] byBoard, byte die) {
		byte[] move = new byte[2];
		if (byBoard[this.BAR + player] > 0) {
			if (player == PLAYER1) {
				move[0] = -1;
			} else {
				move[0] = 24;
			}
			move[1] = die;
			if (verifySingleMove(player, byBoard, move)) {
				return true;
			}
			return false;
		}
		for (int i = 0; i < 24; i++) {
			if (player == PLAYER1 && byBoard[i] > 0 || player == PLAYER2 && byBoard[i] < 0) {
				move[0] = (byte)i;
				move[1] = die;
				if (verifySingleMove(player, byBoard, move)) {
					return true;
				}
			}
		}
		return false;
	}

	protected boolean existsSingleMove(int player, byte[] byBoard, byte[] dice) {
		if (existsSingleMove(player, byBoard, dice[0])) {
			return true;
		}
		if (existsSingleMove(player, byBoard, dice[1])) {
			return true;
		}
		return false;
	}

	//Checks on the current game board whether both dice can be played in this order
	protected boolean existsMove2(int player, byte[] byBoard, byte[] dice) {
		// Tries each source from -1 to 24 for the first die and, on a copy with it applied, each
		// source for the second; true at the first pair that works.
		byte[] tmpBoard = new byte[BOARD_SIZE];
		byte[] move1 = new byte[2];
		byte[] move2 = new byte[2];
		move1[1] = dice[0];
		move2[1] = dice[1];
		for (int i = -1; i < 25; i++) {
			move1[0] = (byte)i;
			if (verifySingleMove(player, m_byBoard, move1)) {
				for (int j = 0; j < BOARD_SIZE; j++) {
					tmpBoard[j] = m_byBoard[j];
				}
				makeMoveChecker(player, tmpBoard, move1);
				for (int j = -1; j < 25; j++) {
					move2[0] = (byte)j;
					if (verifySingleMove(player, tmpBoard, move2)) {
						return true;
					}
				}
			}
		}
		return false;
	}

	/**
	 * Tries the dice in both orders unless they are equal.
	 */
	protected boolean existsMove(int player, byte[] byBoard, byte[] dice) {
		if (existsMove2(player, byBoard, dice)) {
			return true;
		}
		if (dice[0] != dice[1]) {
			byte[] dicesChange = new byte[2];
			dicesChange[0] = dice[1];
			dicesChange[1] = dice[0];
			if (existsMove2(player, byBoard, dicesChange)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Text dump of a board: bar counts, borne-off counts, then the 24 signed point values
	 * separated by ' : '.
	 */
	public String toString(byte[] byBoard) {
		String strHead = "Bar: " + byBoard[BAR + PLAYER1] + " , " + byBoard[BAR + PLAYER2] + "\n"
				+ "Out: " + byBoard[OUT + PLAYER1] + " , " + byBoard[OUT + PLAYER2] + "\n";
		String strPoints = "";
		for (int i = 0; i < 24; i++) {
			strPoints = strPoints + byBoard[i] + " : ";
		}
		return strHead + strPoints + "\n";
	}

	//True when moves is a complete, legal use of the dice
	protected boolean verifyMove(int player, byte[] byBoard, byte[] dice, byte[][] moves) {
		// Replays the moves on a copy. One move is complete only if no two-dice play exists and,
		// when the smaller die was used, the larger has no use. Two moves with different dice are
		// complete. With doubles each shorter sequence needs the next die to have no use, and four
		// moves are checked in full.
		byte[] orderedDices = getOrderedDices(player, dice, moves);
		if (orderedDices.length != 2) {
			return false;
		}
		byte[] tmpBoard = new byte[BOARD_SIZE];
		for (int i = 0; i < BOARD_SIZE; i++) {
			tmpBoard[i] = byBoard[i];
		}
		if (moves.length == 0) {
			return false;
		}

		if (verifySingleMove(player, tmpBoard, moves[0])) {
			makeMoveChecker(player, tmpBoard, moves[0]);
		} else if (verifyBearOff(player, tmpBoard, moves[0])) {
			makeMoveChecker(player, tmpBoard, moves[0]);
		} else {
			return false;
		}

		if (moves.length < 2) {
			//a single move is complete only if both dice could not be played
			if (existsMove(player, tmpBoard, orderedDices)) {
				return false;
			}
			if (orderedDices[0] >= orderedDices[1]) {
				return true;
			}
			return !existsSingleMove(player, tmpBoard, orderedDices[1]);
		}

		if (verifySingleMove(player, tmpBoard, moves[1])) {
			makeMoveChecker(player, tmpBoard, moves[1]);
		} else if (verifyBearOff(player, tmpBoard, moves[1])) {
			makeMoveChecker(player, tmpBoard, moves[1]);
		} else {
			return false;
		}

		if (orderedDices[0] != orderedDices[1]) {
			return true;
		}

		if (moves.length < 3) {
			return !existsSingleMove(player, tmpBoard, orderedDices[0]);
		}

		if (verifySingleMove(player, tmpBoard, moves[2])) {
			makeMoveChecker(player, tmpBoard, moves[2]);
		} else if (verifyBearOff(player, tmpBoard, moves[2])) {
			makeMoveChecker(player, tmpBoard, moves[2]);
		} else {
			return false;
		}

		if (moves.length != 4) {
			return !existsSingleMove(player, tmpBoard, orderedDices[1]);
		}

		if (verifySingleMove(player, tmpBoard, moves[3])) {
			return true;
		}
		return verifyBearOff(player, tmpBoard, moves[3]);
	}

	//Orders the dice so the first matches the first move; empty if the moves do not fit the dice
	protected byte[] getOrderedDices(int player, byte[] dice, byte[][] moves) {
		// Example: dice {2, 5} with a first move using 5 give {5, 2}, and every later move must
		// then use 2; a move with any other value gives the empty array.
		if (dice.length != 2) {
			return new byte[0];
		}
		byte[] ordered = new byte[2];
		if (moves.length > 0) {
			if (dice[0] == moves[0][1]) {
				ordered[0] = dice[0];
				ordered[1] = dice[1];
			} else {
				if (dice[1] != moves[0][1]) {
					return new byte[0];
				}
				ordered[0] = dice[1];
				ordered[1] = dice[0];
			}
			if (moves.length > 1) {
				for (int i = 1; i < moves.length; i++) {
					if (ordered[1] != moves[i][1]) {
						return new byte[0];
					}
				}
				return ordered;
			}
		} else {
			ordered[0] = dice[0];
			ordered[1] = dice[1];
		}
		return ordered;
	}

	protected boolean verifyBearOff(int player, byte[] byBoard, byte[] move) {
		return false;
	}

	/**
	 * During the opening the bet board shows the snapshots taken when the stakes were paid;
	 * afterwards the live totals.
	 */
	protected void drawBetAnimation(Graphics g) {
		this.drawBetBoard(g);
		this.drawCurrentDoubleBetGold(g);
		this.drawGolds(g, nCurrentBetMoney, 48, 86, false);
		int nOther = (blnRollDicePlayer1 && blnRollDicePlayer2) ? Score.nTotalMoney[nPlayer2CharacterID] : nOtherMoney;
		int nUser = (blnRollDicePlayer1 && blnRollDicePlayer2) ? Score.nTotalMoney[0] : nUserMoney;
		this.drawGolds(g, nOther, 72, 13, true);
		this.drawGolds(g, nUser, 72, 157, false);
		this.drawGoldsToNumber(g, nOther, 72, 5);
		this.drawGoldsToNumber(g, nUser, 72, 163);
	}

	/**
	 * The gammon extra slides 6 pixels a frame from the loser's pile toward the pot: down from the
	 * top when PLAYER1 won, up from the bottom otherwise.
	 */
	protected void drawBackgammonAnimation(Graphics g) {
		this.drawBetBoard(g);
		if (nCurrentPlayer == PLAYER1) {
			this.drawGolds(g, nCurrentDoubleBetMoney, 48, 13 + nBetAniFrame * 6, true);
		} else {
			this.drawGolds(g, nCurrentDoubleBetMoney, 48, 157 - nBetAniFrame * 6, false);
		}
		this.drawGolds(g, nCurrentBetMoney, 48, 86, false);
		this.drawBetBoardPlayersGolds(g);
	}

	/**
	 * The pot slides 6 pixels a frame from y 78 to the winner: down to the user's pile when
	 * PLAYER1 won, up to the opponent's otherwise.
	 */
	protected void drawGetGoldsAnimation(Graphics g) {
		this.drawBetBoard(g);
		if (nCurrentPlayer == PLAYER1) {
			this.drawGolds(g, nCurrentBetMoney, 48, 78 + nBetAniFrame * 6, false);
		} else {
			this.drawGolds(g, nCurrentBetMoney, 48, 78 - nBetAniFrame * 6, true);
		}
		this.drawBetBoardPlayersGolds(g);
	}

	/**
	 * Opponent's coins at the top, y 13, and the user's at the bottom, y 157, each with its number
	 * above or below.
	 */
	protected void drawBetBoardPlayersGolds(Graphics g) {
		this.drawGolds(g, nOtherMoney, 72, 13, true);
		this.drawGolds(g, nUserMoney, 72, 157, false);
		this.drawGoldsToNumber(g, nOtherMoney, 72, 5);
		this.drawGoldsToNumber(g, nUserMoney, 72, 163);
	}

	/**
	 * The 77-pixel-wide green panel at the left that holds the coin animations.
	 */
	protected void drawBetBoard(Graphics g) {
		int x = 0;
		int y = 0;
		g.setColor(COLOR_GREEN);
		g.fillRect(x, y, 77, 175);
		g.drawImage(image[this.IDB_BETTING_BG_LOGO], x + 38, 83, CC);
		g.drawImage(image[this.IDB_BET_BOARD_UP], x, y, LT);
		g.drawImage(image[this.IDB_BET_BOARD_LEFT], x, y + 4, LT);
		g.drawImage(image[this.IDB_BET_BOARD_RIGHT], x + 77 - 5, y + 4, LT);
		g.drawImage(image[this.IDB_BET_BOARD_DOWN], x, y + 171, LT);
	}

	//Draws the amount as coin stacks, one stack per digit with the denomination of that digit
	protected void drawGolds(Graphics g, int nMoney, int x, int y, boolean blnDown) {
		// Stacks are drawn from the last digit leftward, each moving x left by its coin width plus
		// 2; zeros leave no stack. Example: 2050 has 4 digits, so '5' (i = 2) uses IDB_GOLD_1 + 3
		// and '2' (i = 0) uses IDB_GOLD_1 + 1. The index formula fits at most five digits.
		String strMoney = String.valueOf(nMoney);
		int nLength = strMoney.length();
		int nX = x;
		for (int i = nLength - 1; i >= 0; i--) {
			int nDigit = strMoney.charAt(i) - '0';
			if (nDigit != 0) {
				Image coin = image[this.IDB_GOLD_1 + i + (5 - nLength)];
				nX -= coin.getWidth() + 2;
				int nGap;
				int nY;
				// Wider coins stack 3 pixels apart and start 2 higher, narrower ones 2 apart;
				// blnDown moves the base down by the stack height so the stack hangs below y.
				if (coin.getWidth() > 6) {
					nGap = 3;
					nY = y - 2;
				} else {
					nGap = 2;
					nY = y;
				}
				if (blnDown) {
					nY += nDigit * nGap;
				}
				for (int j = 0; j < nDigit; j++) {
					g.drawImage(coin, nX, nY - j * nGap, LT);
				}
			}
		}
	}

	/**
	 * Right-aligns the number to end at x, 6 pixels per digit, e.g. 150 starts at x - 18.
	 */
	protected void drawGoldsToNumber(Graphics g, int nMoney, int x, int y) {
		String strMoney = String.valueOf(nMoney);
		int nLength = strMoney.length();
		int nStartX = x - nLength * 6;
		for (int i = 0; i < nLength; i++) {
			int nDigit = strMoney.charAt(i) - '0';
			this.drawClipImage(g, nStartX + i * 6, y, image[this.IDB_NUMBER], nDigit * 4, 0, 4, 6, LT);
		}
	}

	/**
	 * Both stakes slide toward the pot at 8 pixels a frame; by frame 8 they reach y 77 from the
	 * top and 93 from the bottom, around the pot at 86.
	 */
	protected void drawCurrentDoubleBetGold(Graphics g) {
		this.drawGolds(g, nCurrentDoubleBetMoney, 48, 13 + nBetAniFrame * 8, true);
		this.drawGolds(g, nCurrentDoubleBetMoney, 48, 157 - nBetAniFrame * 8, false);
	}

	//Computer: whether to offer a double (its turn) or to accept one (player's turn)
	protected boolean verifyDouble() {
		// The computer neither offers nor accepts a double unless it can pay half the pot. On its
		// own turn it doubles when the authority is not PLAYER1's, the pot is below 128, and it
		// leads by more than 20 pips (PLAYER1 pips minus PLAYER2 pips). On the user's turn it
		// accepts unless it trails by 30 pips or more. Pips are read from m_byTmpBoard.
		if (Score.nTotalMoney[nPlayer2CharacterID] < nCurrentBetMoney / 2) {
			return false;
		}
		if (nCurrentPlayer == PLAYER2 && nCurrentDoubleAuthority != PLAYER1) {
			if (nCurrentBetMoney >= 128) {
				return false;
			}
			// Example: user at 150 pips and computer at 125 give 150 - 125 = 25 > 20, so the
			// computer doubles.
			if (getPlayerPositionPoint(PLAYER1, m_byTmpBoard) - getPlayerPositionPoint(PLAYER2, m_byTmpBoard) > 20) {
				return true;
			}
		} else if (nCurrentPlayer == PLAYER1
				&& getPlayerPositionPoint(PLAYER1, m_byTmpBoard) - getPlayerPositionPoint(PLAYER2, m_byTmpBoard) > -30) {
			return true;
		}
		return false;
	}

	/**
	 * Keys other than 1 and 2 change nothing.
	 */
	protected void replyDouble(int nKey) {
		switch (nKey) {
			case Canvas.KEY_NUM1:
				this.doDouble();
				break;
			case Canvas.KEY_NUM2:
				blnForfeitLose = true;
				this.setCurrentGameState(GAME_STATE_GAME_RESULT);
				break;
		}
		this.repaint();
	}

	/**
	 * Each side pays half the pot, which the bet animation then adds twice: with pot 4 each pays 2
	 * and the pot becomes 8. The right to redouble goes to the side that accepted, the opponent of
	 * nCurrentPlayer, who called.
	 */
	protected void doDouble() {
		nBetAniFrame = 0;
		nCurrentDoubleBetMoney = nCurrentBetMoney / 2;
		Score.nTotalMoney[0] -= nCurrentDoubleBetMoney;
		Score.nTotalMoney[nPlayer2CharacterID] -= nCurrentDoubleBetMoney;
		this.setCurrentGameState(GAME_STATE_BET_ANI);
		this.playSound(8);
		nCurrentDoubleAuthority = nCurrentPlayer == PLAYER1 ? PLAYER2 : PLAYER1;
	}

	//Biases the computer's dice: aims at a lone player checker while the computer is on the bar,
	//and often rerolls a low die once both sides are racing home
	protected void doCheatDice() {
		nTurn++;
		// |r| % 8 below 5 holds for 5 of the 8 values. The first point from 18 to 23 holding
		// exactly one PLAYER1 checker sets die 0 to 24 - i, the entry that lands on it: a blot on
		// 20 gives a 4, and 24 - 4 = 20. Slots 2 and 3 are rebuilt, and the dice may be left
		// unsorted.
		if (m_byBoard[this.BAR + PLAYER2] > 0 && Math.abs(rndRandom.nextInt()) % 8 < 5) {
			for (int i = 18; i < 24; i++) {
				if (m_byBoard[i] == 1) {
					nRandDice[0] = 24 - i;
					break;
				}
			}
			if (nRandDice[0] == nRandDice[1]) {
				nRandDice[2] = nRandDice[0];
				nRandDice[3] = nRandDice[0];
			} else {
				nRandDice[2] = -1;
				nRandDice[3] = -1;
			}
		}
		// nextInt() % 6 is negative for every negative draw, so this test passes for those as well
		// as for 0 to 2; a low die 0 is then redrawn from 1 to 6.
		if (isAllInHome(PLAYER1, m_byBoard) && isAllInHome(PLAYER2, m_byBoard) && rndRandom.nextInt() % 6 < 3 && nRandDice[0] < 3) {
			nRandDice[0] = Math.abs(rndRandom.nextInt()) % 6 + 1;
			if (nRandDice[0] == nRandDice[1]) {
				nRandDice[2] = nRandDice[0];
				nRandDice[3] = nRandDice[0];
			} else {
				nRandDice[2] = -1;
				nRandDice[3] = -1;
			}
		}
	}

	protected void drawPlayOptions(Graphics g) {
		this.drawMenuBG(g);
		this.drawPlayOptionsString(g);
	}

	/**
	 * Rows are 20 pixels, centred in the view; the chosen row is redrawn in white on a filled bar.
	 */
	protected void drawPlayOptionsString(Graphics g) {
		int y = (VIEW_HEIGHT - TITLE_OPTIONS_PLAY.length * 20) / 2;
		g.setFont(FONT_MEDIUM_BOLD);
		g.setColor(COLOR_BLACK);
		for (int i = 0; i < TITLE_OPTIONS_PLAY.length; i++) {
			g.drawString(TITLE_OPTIONS_PLAY[i], 88, y + i * 20 - 4, CT);
		}
		g.setColor(COLOR_LIGHT_GREEN_BLUE);
		g.fillRect(0, y + nPlayOptionsIndex * 20 - 4, SCREEN_WIDTH, 20);
		g.setColor(COLOR_WHITE);
		g.drawString(TITLE_OPTIONS_PLAY[nPlayOptionsIndex], 88, y + nPlayOptionsIndex * 20 - 4, CT);
	}

	protected void GO_Options_Play() {
		nPlayOptionsIndex = 0;
		this.setCurrentState(STATE_OPTIONS_PLAY);
		this.repaint();
	}

	/**
	 * UP and DOWN wrap; FIRE acts on the chosen label through callBack.
	 */
	protected void keyPressed_Options_Play(int nKey) {
		nKeyCode = this.getKeyDirection(nKey);
		nKeyState = KEY_PRESSED;
		switch (nKeyCode) {
			case Canvas.UP:
				nPlayOptionsIndex--;
				if (nPlayOptionsIndex < 0) {
					nPlayOptionsIndex = TITLE_OPTIONS_PLAY.length - 1;
				}
				break;
			case Canvas.DOWN:
				nPlayOptionsIndex++;
				if (nPlayOptionsIndex >= TITLE_OPTIONS_PLAY.length) {
					nPlayOptionsIndex = 0;
				}
				break;
			case Canvas.FIRE:
				this.callBack(TITLE_OPTIONS_PLAY[nPlayOptionsIndex]);
				break;
		}
		this.repaint();
	}

	protected void drawOptions(Graphics g) {
		this.drawMenuBG(g);
		this.drawOptionsString(g);
	}

	/**
	 * Score.nContinueFlag must be 0 to 3 here, as any other value leaves no list to draw.
	 */
	protected void drawOptionsString(Graphics g) {
		String[] arrOptions = null;
		int nIndex = 0;
		switch (Score.nContinueFlag) {
			case OPTIONS_TITLE:
				arrOptions = TITLE_OPTIONS;
				nIndex = nTitleOptionsIndex;
				break;
			case OPTIONS_CONTINUE:
				arrOptions = TITLE_OPTIONS_CONTINUE;
				nIndex = nContinueOptionsIndex;
				break;
			case OPTIONS_GAME:
				arrOptions = TITLE_OPTIONS_GAME;
				nIndex = nGameOptionsIndex;
				break;
			case OPTIONS_PLAY:
				arrOptions = TITLE_OPTIONS_PLAY;
				nIndex = nPlayOptionsIndex;
				break;
		}
		int y = (VIEW_HEIGHT - arrOptions.length * 20) / 2;
		g.setFont(FONT_MEDIUM_BOLD);
		g.setColor(COLOR_BLACK);
		for (int i = 0; i < arrOptions.length; i++) {
			g.drawString(arrOptions[i], 88, y + i * 20 - 4, CT);
		}
		g.setColor(COLOR_LIGHT_GREEN_BLUE);
		g.fillRect(0, y + nIndex * 20 - 4, SCREEN_WIDTH, 20);
		g.setColor(COLOR_WHITE);
		g.drawString(arrOptions[nIndex], 88, y + nIndex * 20 - 4, CT);
	}

	/**
	 * Stops sound before showing the menu, which is also the pause screen.
	 */
	protected void GO_Options() {
		this.stopSound();
		this.setCurrentState(STATE_OPTIONS);
		this.repaint();
	}

	/**
	 * Flag 0 uses the title list, 1 the list with Continue, and any other value the in-game list.
	 */
	protected void keyPressed_Options(int nKey) {
		nKeyCode = this.getKeyDirection(nKey);
		nKeyState = KEY_PRESSED;
		if (Score.nContinueFlag == 0x00) {
			switch (nKeyCode) {
				case Canvas.UP:
					nTitleOptionsIndex--;
					if (nTitleOptionsIndex < 0) {
						nTitleOptionsIndex = TITLE_OPTIONS.length - 1;
					}
					break;
				case Canvas.DOWN:
					nTitleOptionsIndex++;
					if (nTitleOptionsIndex >= TITLE_OPTIONS.length) {
						nTitleOptionsIndex = 0;
					}
					break;
				case Canvas.FIRE:
					this.callBack(TITLE_OPTIONS[nTitleOptionsIndex]);
					break;
			}
		} else if (Score.nContinueFlag == 0x01) {
			switch (nKeyCode) {
				case Canvas.UP:
					nContinueOptionsIndex--;
					if (nContinueOptionsIndex < 0) {
						nContinueOptionsIndex = TITLE_OPTIONS_CONTINUE.length - 1;
					}
					break;
				case Canvas.DOWN:
					nContinueOptionsIndex++;
					if (nContinueOptionsIndex >= TITLE_OPTIONS_CONTINUE.length) {
						nContinueOptionsIndex = 0;
					}
					break;
				case Canvas.FIRE:
					this.callBack(TITLE_OPTIONS_CONTINUE[nContinueOptionsIndex]);
					break;
			}
		} else {
			switch (nKeyCode) {
				case Canvas.UP:
					nGameOptionsIndex--;
					if (nGameOptionsIndex < 0) {
						nGameOptionsIndex = TITLE_OPTIONS_GAME.length - 1;
					}
					break;
				case Canvas.DOWN:
					nGameOptionsIndex++;
					if (nGameOptionsIndex >= TITLE_OPTIONS_GAME.length) {
						nGameOptionsIndex = 0;
					}
					break;
				case Canvas.FIRE:
					this.callBack(TITLE_OPTIONS_GAME[nGameOptionsIndex]);
					break;
			}
		}
		this.repaint();
	}

	protected void drawAbout(Graphics g) {
		this.drawMenuBG(g);
		this.drawMessageBox(g, 0);
		this.drawTextInMessageBox(g, "About", 0, true);
		g.drawImage(image[IDB_ABOUT], 88, 112, CC);
	}

	/**
	 * Each index step scrolls by one line pitch, font height plus 1 as in drawStringArray; the
	 * clip keeps the text within x 0 to 166, left of the scroll bar.
	 */
	private void drawInstructions(Graphics g) {
		int nOffsetY = nInstructionsIndex * (FONT_SMALL.getHeight() + 1);
		int nLineCount = 156 / FONT_SMALL.getHeight();
		this.drawMenuBG(g);
		this.drawMessageBox(g, 0);
		this.drawTextInMessageBox(g, "Instructions", 0, true);
		g.setFont(FONT_SMALL);
		this.drawScrollBar(g, VIEW_HEIGHT - 27, 8, nInstructionsIndex, nInstructionsIndex + nLineCount, nInstructionsLength,
				COLOR_BLACK, COLOR_LIGHT_GRAY, COLOR_DARK_GREEN_BLUE);
		g.setColor(COLOR_BLACK);
		g.setClip(0, 31, 166, VIEW_HEIGHT);
		drawStringArray(g, 31, VIEW_HEIGHT, FONT_SMALL, arrInstructionsText, 2, 31 - nOffsetY, LT);
	}

	//Word-wraps text to the given width; '&' forces a line break, over-long words are hyphenated
	public static String[] getStringArray(Font font, String text, int width) {
		// nEnd is the current break candidate and nNext the following space or '&'; a line is cut
		// when a forced break is reached or the text up to nNext no longer fits. A word wider than
		// the width is shortened until it fits in width - 10 and ends with '-'. The buffer starts
		// at three lines per width of text, at least 5, doubles when full and is trimmed at the
		// end.
		int nLength = text.length();
		int nCapacity = font.stringWidth(text) / width * 3;
		if (nCapacity < 5) {
			nCapacity = 5;
		}
		String[] arrLines = new String[nCapacity];
		boolean blnNewLine = false;
		int nLineCount = 0;
		int nStart = 0;
		int nEnd = 0;
		int nNext = 0;
		int nBreak = text.indexOf('&');
		if (-1 == nBreak) {
			nBreak = nLength;
		}
		do {
			nEnd = text.indexOf(' ', nEnd + 1);
			if (-1 == nEnd) {
				nEnd = nLength;
			} else {
				nNext = text.indexOf(' ', nEnd + 1);
				if (-1 == nNext) {
					nNext = nLength;
				}
				if (nBreak != nLength) {
					int nNextBreak = text.indexOf('&', nEnd + 1);
					if (nNextBreak < nNext) {
						nNext = nNextBreak;
					}
				}
			}
			if (nBreak <= nEnd) {
				blnNewLine = true;
				nEnd = nBreak;
				nBreak = text.indexOf('&', nBreak + 1);
				if (-1 == nBreak) {
					nBreak = nLength;
				}
			}
			if (blnNewLine || width < font.substringWidth(text, nStart, nNext - nStart)) {
				blnNewLine = false;
				if (width < font.substringWidth(text, nStart, nEnd - nStart)) {
					do {
						nEnd--;
					} while (width - 10 < font.substringWidth(text, nStart, nEnd - nStart));
					arrLines[nLineCount] = text.substring(nStart, nEnd) + "-";
					nEnd--;
				} else {
					arrLines[nLineCount] = text.substring(nStart, nEnd);
				}
				if (++nLineCount >= nCapacity) {
					String[] arrOld = new String[nCapacity];
					System.arraycopy(arrLines, 0, arrOld, 0, nCapacity);
					nCapacity *= 2;
					arrLines = new String[nCapacity];
					System.arraycopy(arrOld, 0, arrLines, 0, arrOld.length);
				}
				// Skipping one character drops the space or '&' at the break.
				nEnd++;
				nStart = nEnd;
			}
		} while (nEnd < nLength);
		String[] arrResult = new String[nLineCount];
		System.arraycopy(arrLines, 0, arrResult, 0, nLineCount);
		return arrResult;
	}

	//Draws the lines whose y lies in [top, bottom); returns the y after the last line
	public static int drawStringArray(Graphics g, int top, int bottom, Font font, String[] lines, int x, int y, int anchor) {
		// Lines outside [top, bottom) still advance y, so the return value covers the whole text.
		int nLineHeight = font.getHeight() + 1;
		for (int i = 0; i < lines.length; i++) {
			if (top <= y && y < bottom) {
				g.drawString(lines[i], x, y, anchor);
			}
			y += nLineHeight;
		}
		return y;
	}

	private void drawScrollBar(Graphics g, int height, int width, int nFirst, int nLast, int nTotal, int cBorder, int cBack, int cBar) {
		int nBarY = height * nFirst / nTotal;
		if (nLast > nTotal) {
			nLast = nTotal;
		}
		g.setColor(cBorder);
		g.fillRect(SCREEN_WIDTH - width, 27, width, height);
		g.setColor(cBack);
		g.fillRect(SCREEN_WIDTH + 1 - width, 28, width - 2, height - 2);
		g.setColor(cBar);
		g.fillRect(SCREEN_WIDTH + 1 - width, nBarY + 28, width - 2, height * nLast / nTotal - nBarY - 2);
	}

	/**
	 * The setting value picks IDB_SOUND_ON or the following IDB_SOUND_OFF.
	 */
	protected void drawSettings(Graphics g) {
		this.drawMenuBG(g);
		this.drawMessageBox(g, 0);
		this.drawTextInMessageBox(g, "Settings", 0, true);
		g.drawImage(image[IDB_SOUND_ON + bySettings[SOUND]], 88, 65, CT);
		g.setFont(FONT_SMALL_BOLD);
		g.setColor(COLOR_WHITE);
		g.drawString(bySettings[SOUND] == ON ? "Sound On" : "Sound Off", 88, 130, CT);
	}

	//Sounds 1 and 2 are never played
	protected void playSound(int nSoundIndex) {
		// Clips 0, 4 and 5 are MIDI files and the rest AMR, read from /Sound/ by index. The
		// current clip stops first; any failure is caught and leaves nothing marked as playing.
		if (nSoundIndex != 1 && nSoundIndex != 2) {
			if (bySettings[SOUND] == ON) {
				this.stopSound();
				try {
					if (nSoundIndex != 0 && nSoundIndex != 4 && nSoundIndex != 5) {
						soundInputStream = this.getClass().getResourceAsStream("/Sound/" + nSoundIndex + ".amr");
						currentSound = Manager.createPlayer(soundInputStream, "audio/amr");
					} else {
						soundInputStream = this.getClass().getResourceAsStream("/Sound/" + nSoundIndex + ".mid");
						currentSound = Manager.createPlayer(soundInputStream, "audio/midi");
					}
					currentSound.addPlayerListener(this);
					if (currentSound.getState() == Player.UNREALIZED) {
						currentSound.realize();
					}
					currentSound.start();
					this.nCurrentSoundIndex = nSoundIndex;
				} catch (Exception e) {
				}
			}
		}
	}

	/**
	 * Stops, detaches and closes the player; errors are ignored.
	 */
	protected void stopSound() {
		if (nCurrentSoundIndex != -1) {
			try {
				currentSound.stop();
				currentSound.removePlayerListener(this);
				currentSound.close();
				nCurrentSoundIndex = -1;
			} catch (Exception e) {
			}
		}
	}

	public void playerUpdate(Player player, String event, Object eventData) {
		// endOfMedia is the value of PlayerListener.END_OF_MEDIA; the finished clip is released.
		if (event.equals("endOfMedia")) {
			this.stopSound();
		}
	}

	protected void loadSound(int nIndex) {
	}

	/**
	 * Tiles the background image down the screen, one more tile than fits to cover the remainder.
	 */
	protected void drawMenuBG(Graphics g) {
		int nCount = SCREEN_HEIGHT / image[IDB_CHARACTER_BG].getHeight() + 1;
		for (int i = 0; i < nCount; i++) {
			g.drawImage(image[IDB_CHARACTER_BG], 88, i * image[IDB_CHARACTER_BG].getHeight(), CT);
		}
	}

	/**
	 * Saves the game state before telling the platform the MIDlet has ended.
	 */
	public void destroyApp(boolean unconditional) {
		this.saveRMS();
		midlet.notifyDestroyed();
	}
}
