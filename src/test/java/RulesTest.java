import java.util.Arrays;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.rms.RecordStore;

import org.junit.BeforeClass;
import org.junit.Test;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * The rules that the jobs rest on, run on the game's Main while it shows the title.
 */
public class RulesTest extends Phone {
	static final int NA = Main.NOT_AVAIL_POSITION;
	static final int OFF = Main.OUT_READY_POSITION;

	@BeforeClass
	public static void startGame() throws Exception {
		start(false);
	}

	/** A board of 28 slots: the points given as pairs of point and count, the rest empty. */
	static byte[] board(int... pointsAndCounts) {
		byte[] b = new byte[Main.BOARD_SIZE];
		for (int i = 0; i < pointsAndCounts.length; i += 2) {
			b[pointsAndCounts[i]] = (byte) pointsAndCounts[i + 1];
		}
		return b;
	}

	static boolean verify(int player, byte[] b, int from, int die) {
		return main.verifySingleMove(player, b, new byte[] {(byte) from, (byte) die});
	}

	static int[] targets(int player, byte[] b, int from, int... dice) {
		main.nCurrentPlayer = player;
		main.m_byBoard = b;
		main.nRandDice = dice;
		main.setNextPosition(from);
		return main.nVerifiedCheckerPosition.clone();
	}

	@Test
	public void verifySingleMove() {
		byte[] start = Arrays.copyOf(Main.initialBoard, Main.BOARD_SIZE);
		// A point held by two or more is blocked; a single checker can be hit.
		assertFalse(verify(Main.PLAYER1, start, 0, 5));
		assertTrue(verify(Main.PLAYER1, start, 0, 1));
		assertTrue(verify(Main.PLAYER1, board(0, 1, 3, -1), 0, 3));
		assertFalse(verify(Main.PLAYER2, start, 23, 5));
		// No move from a point the player does not hold.
		assertFalse(verify(Main.PLAYER2, start, 0, 1));

		// A checker on the bar enters first, from 24 for PLAYER2.
		byte[] bar = start.clone();
		bar[Main.BAR + Main.PLAYER2] = 1;
		assertFalse(verify(Main.PLAYER2, bar, 12, 3));
		assertTrue(verify(Main.PLAYER2, bar, 24, 3));
		assertFalse(verify(Main.PLAYER2, bar, 24, 6));
		assertFalse(verify(Main.PLAYER2, start, 24, 3));

		// Bearing off only with all checkers home.
		assertFalse(verify(Main.PLAYER2, board(2, -1, 12, -1), 2, 3));
		assertTrue(verify(Main.PLAYER2, board(2, -1, 4, -1), 2, 3));
		// An overshoot only from the farthest point.
		assertFalse(verify(Main.PLAYER2, board(1, -1, 5, -1), 1, 5));
		assertTrue(verify(Main.PLAYER2, board(1, -1, 5, -1), 5, 6));
	}

	@Test
	public void setNextPosition() {
		byte[] start = Arrays.copyOf(Main.initialBoard, Main.BOARD_SIZE);
		// A plain roll: each die, then the sum, which passes over the open one.
		assertArrayEquals(new int[] {1, 2, 3, NA}, targets(Main.PLAYER1, start, 0, 1, 2, -1, -1));
		assertArrayEquals(new int[] {3, NA, 8, NA}, targets(Main.PLAYER1, start, 0, 3, 5, -1, -1));
		assertArrayEquals(new int[] {NA, NA, NA, NA}, targets(Main.PLAYER1, board(0, 1, 3, -2, 4, -2), 0, 3, 4, -1, -1));
		// PLAYER2 moves down; one die left gives one target.
		assertArrayEquals(new int[] {21, NA, NA, NA}, targets(Main.PLAYER2, start, 23, 2, -1, -1, -1));
		// Doubles step on, and a blocked step blocks the rest.
		assertArrayEquals(new int[] {2, 4, 6, 8}, targets(Main.PLAYER1, start, 0, 2, 2, 2, 2));
		assertArrayEquals(new int[] {3, 6, 9, NA}, targets(Main.PLAYER1, start, 0, 3, 3, 3, -1));
		assertArrayEquals(new int[] {NA, NA, NA, NA}, targets(Main.PLAYER1, start, 0, 5, 5, 5, 5));
		// Entering from the bar: -1 for PLAYER1; with two on the bar no sum.
		byte[] bar = start.clone();
		bar[Main.BAR] = 2;
		assertArrayEquals(new int[] {0, 2, NA, NA}, targets(Main.PLAYER1, bar, -1, 1, 3, -1, -1));
		// Bearing off once all are home: exact, and an overshoot only from the farthest point.
		byte[] home = board(20, 1, 22, 1, Main.OUT, 13);
		assertArrayEquals(new int[] {OFF, NA, NA, NA}, targets(Main.PLAYER1, home, 22, 2, 5, -1, -1));
		assertArrayEquals(new int[] {22, OFF, NA, NA}, targets(Main.PLAYER1, home, 20, 2, 5, -1, -1));
		assertArrayEquals(new int[] {NA, NA, NA, NA}, targets(Main.PLAYER1, board(10, 1, 22, 1), 22, 5, 6, -1, -1));
	}

	static int focus(byte[] b, int nFocus, int nKey) {
		main.nCurrentPlayer = Main.PLAYER1;
		main.m_byBoard = b;
		main.nRandDice = new int[] {1, 2, -1, -1};
		main.nFocus = nFocus;
		main.nKeyCode = nKey;
		main.controlFocus();
		return main.nFocus;
	}

	@Test
	public void controlFocusMovesToTheNearestMovableCheckerInTheArrowsRow() {
		byte[] b = board(3, 1, 8, 1, 12, 1, 13, 1, 21, 11);
		assertEquals(8, focus(b, 12, Canvas.UP));
		assertEquals(21, focus(b, 3, Canvas.DOWN));
		assertEquals(8, focus(b, 3, Canvas.LEFT));
		assertEquals(12, focus(b, 13, Canvas.LEFT));
		assertEquals(3, focus(b, 8, Canvas.RIGHT));
		// A checker on the bar takes the focus whatever the key.
		b[Main.BAR] = 1;
		assertEquals(-1, focus(b, 12, Canvas.UP));
	}

	static int[] result(int winner, byte[] b, boolean blnForfeit, int nPot, int nUserMoney, int nOtherMoney) {
		main.blnPlayComputer = true;
		main.nPlayer2CharacterID = 3;
		main.nCurrentPlayer = winner;
		main.m_byBoard = b;
		main.blnForfeitLose = blnForfeit;
		main.nCurrentBetMoney = nPot;
		Score.nTotalMoney[0] = nUserMoney;
		Score.nTotalMoney[3] = nOtherMoney;
		main.setGameResultMoney();
		return new int[] {main.nBackgammon, Score.nTotalMoney[0], Score.nTotalMoney[3]};
	}

	@Test
	public void getBackgammonAndSetGameResultMoney() {
		// PLAYER1 has borne off all; the computer pays by what it has left.
		byte[] single = board(Main.OUT, 15, 3, -14, Main.OUT + 1, 1);
		byte[] gammon = board(Main.OUT, 15, 3, -15);
		byte[] backgammon = board(Main.OUT, 15, 3, -14, 20, -1);
		byte[] onBar = board(Main.OUT, 15, 3, -14, Main.BAR + 1, 1);
		assertArrayEquals(new int[] {1, 108, 100}, result(Main.PLAYER1, single, false, 8, 100, 100));
		assertArrayEquals(new int[] {2, 112, 96}, result(Main.PLAYER1, gammon, false, 8, 100, 100));
		assertArrayEquals(new int[] {3, 116, 92}, result(Main.PLAYER1, backgammon, false, 8, 100, 100));
		assertArrayEquals(new int[] {3, 116, 92}, result(Main.PLAYER1, onBar, false, 8, 100, 100));
		// A forfeit pays the pot alone; a loser's coins stop at zero.
		assertArrayEquals(new int[] {1, 108, 100}, result(Main.PLAYER1, gammon, true, 8, 100, 100));
		assertArrayEquals(new int[] {3, 116, 0}, result(Main.PLAYER1, backgammon, false, 8, 100, 2));
		// The computer wins a gammon: the user has none off and none in the computer's home.
		byte[] userGammon = board(Main.OUT + 1, 15, 10, 15);
		assertArrayEquals(new int[] {2, 96, 112}, result(Main.PLAYER2, userGammon, false, 8, 100, 100));
		// Two players: no coins change hands.
		main.blnPlayComputer = false;
		main.setGameResultMoney();
		assertEquals(1, main.nBackgammon);
	}

	/** The moves that the computer picks for its turn on the game board b. */
	static byte[][] computerMoves(byte[] b, int die1, int die2) {
		main.m_byBoard = b;
		main.nPoint = -10000;
		main.m_nMoveCount = 0;
		main.getAllMoves(Main.PLAYER2, b, new byte[] {(byte) die1, (byte) die2});
		byte[][] moves = new byte[main.m_nMoveCount][];
		for (int i = 0; i < moves.length; i++) {
			moves[i] = main.m_byMoves[i].clone();
		}
		return moves;
	}

	/** Plays the moves one by one, each legal on the board that the ones before it leave. */
	static void assertLegal(byte[] b, byte[][] moves) {
		byte[] tmp = b.clone();
		for (int i = 0; i < moves.length; i++) {
			assertTrue("move " + i, main.verifySingleMove(Main.PLAYER2, tmp, moves[i]));
			main.makeMoveChecker(Main.PLAYER2, tmp, moves[i]);
		}
	}

	@Test
	public void computerPlaysACompleteLegalSequence() {
		byte[] start = Arrays.copyOf(Main.initialBoard, Main.BOARD_SIZE);
		byte[][] moves = computerMoves(start, 3, 1);
		assertEquals(2, moves.length);
		assertEquals(4, moves[0][1] + moves[1][1]);
		assertLegal(start, moves);
		assertTrue(main.verifyMove(Main.PLAYER2, start, new byte[] {3, 1}, moves));

		moves = computerMoves(start, 2, 2);
		assertEquals(4, moves.length);
		assertLegal(start, moves);

		// From the bar, entering comes first.
		byte[] bar = start.clone();
		bar[23] = -1;
		bar[Main.BAR + 1] = 1;
		moves = computerMoves(bar, 6, 4);
		assertEquals(24, moves[0][0]);
		assertLegal(bar, moves);

		// On the bar against a closed home board there is no move at all.
		byte[] closed = board(18, 2, 19, 2, 20, 2, 21, 2, 22, 2, 23, 2, 10, 3, 5, -14, Main.BAR + 1, 1);
		assertEquals(0, computerMoves(closed, 6, 4).length);
	}

	@Test
	public void scoreSavesAndLoadsRecordsOneToFour() throws Exception {
		Main.bySettings[Main.SOUND] = Main.OFF;
		for (int i = 0; i < Score.COUNT; i++) {
			Score.nTotalMoney[i] = 1000 + i;
			Score.nTotalWin[i] = 10 + i;
			Score.nTotalLose[i] = 20 + i;
		}
		byte[] b = Arrays.copyOf(Main.initialBoard, Main.BOARD_SIZE);
		b[Main.OUT] = 3;
		Score.board = b.clone();
		Score.dice = new byte[] {4, 6, -1, -1};
		Score.currentPlayer = 1;
		Score.gameState = Main.GAME_STATE_FOCUS;
		Score.nContinueFlag = 2;
		Score.blnPlayComputer = true;
		Score.nDoubleAuthority = 0;
		Score.nCurrentBetMoney = 16;
		Score.nPlayer2CharacterID = 3;
		Score.save();

		RecordStore rs = RecordStore.openRecordStore("backgammon", false);
		assertArrayEquals(new byte[] {Main.OFF, 0, 0, 0}, rs.getRecord(1));
		byte[] r2 = rs.getRecord(2);
		assertEquals(60, r2.length);
		assertEquals(0, r2[8] | r2[9] | r2[10]);
		assertEquals(20, r2[11]);
		assertEquals(1004, Score.getInt(r2, 12));
		assertEquals(24, Score.getInt(r2, 14));
		assertArrayEquals(b, rs.getRecord(3));
		byte[] r4 = rs.getRecord(4);
		assertEquals(32, r4.length);
		assertArrayEquals(new byte[] {4, 6, -1, -1}, Arrays.copyOf(r4, 4));
		assertEquals(1, Score.getInt(r4, 1));
		assertEquals(Main.GAME_STATE_FOCUS, Score.getInt(r4, 2));
		assertEquals(1, Score.getInt(r4, 3));
		assertEquals(1, Score.getInt(r4, 4));
		assertEquals(16, Score.getInt(r4, 6));
		assertEquals(3, Score.getInt(r4, 7));
		rs.closeRecordStore();

		Score.nTotalMoney[4] = 0;
		Score.board = new byte[Main.BOARD_SIZE];
		Score.nCurrentBetMoney = 0;
		Score.nPlayer2CharacterID = 1;
		Score.load();
		assertEquals(1004, Score.nTotalMoney[4]);
		assertEquals(14, Score.nTotalWin[4]);
		assertArrayEquals(b, Score.board);
		assertEquals(1, Score.nContinueFlag);
		assertEquals(16, Score.nCurrentBetMoney);
		assertEquals(3, Score.nPlayer2CharacterID);
		assertEquals(Main.OFF, Main.bySettings[Main.SOUND]);
	}

	@Test
	public void getStringArrayBreaksAtAmpersandsAndWraps() {
		Font font = main.FONT_SMALL;
		assertArrayEquals(new String[] {"ab cd", "ef", "", "gh"}, Main.getStringArray(font, "ab cd&ef&&gh", 170));
		// A line ends at '&' when the text after it would not fit.
		int width = font.stringWidth("efghijklmnopq") + 2;
		assertArrayEquals(new String[] {"ab cd", "efghijklmnopq"}, Main.getStringArray(font, "ab cd&efghijklmnopq", width));
		String text = "the quick brown fox jumps over the lazy dog and runs";
		String[] lines = Main.getStringArray(font, text, 60);
		assertTrue(lines.length > 2);
		StringBuffer joined = new StringBuffer();
		for (int i = 0; i < lines.length; i++) {
			assertTrue(lines[i], font.stringWidth(lines[i]) <= 60);
			joined.append(i == 0 ? "" : " ").append(lines[i]);
		}
		assertEquals(text, joined.toString());
		// A word wider than the line is cut and hyphenated.
		lines = Main.getStringArray(font, "abcdefghijklmnopqrstuvwxyz", 60);
		assertTrue(lines[0], lines[0].endsWith("-") && font.stringWidth(lines[0]) <= 60);
	}
}
