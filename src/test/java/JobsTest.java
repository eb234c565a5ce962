/*
 * Plays whole jobs of the game through its keys and checks the state that each key leaves behind.
 * Each test calls start from Phone, sends key codes with press, and waits on the nState and
 * nGameState fields of Main. It then reads Main's fields and the static arrays of Score.
 * userToRoll seeds the game's Random on the event thread, so the first turn and every later roll
 * repeat from run to run. All tests share Phone's static main and midlet, and start resets them,
 * so each test must call start before anything else.
 */
import java.util.Random;

import javax.microedition.rms.RecordStore;

import org.junit.Test;
import org.microemu.MIDletBridge;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * One test a job of the game, started as the phone starts it and played with its keys.
 */
public class JobsTest extends Phone {

	/**
	 * A new game against Roberto, or the opponent that the keys choose, the first roll won by the
	 * user, who is now to roll 1 and 4.
	 */
	static Main userToRoll(int... choose) throws Exception {
		// start(false) deletes the record store, so coins and any saved game begin from the game's
		// defaults rather than from an earlier test.
		Main m = start(false);
		// SOFT2 on the title opens the play menu, and FIRE takes its first item, Player1 Vs
		// Computer.
		press(SOFT2, FIRE);
		// Each RIGHT moves the opponent choice on: none keeps character 1, one gives 2 and two
		// give 3.
		press(choose);
		press(FIRE);
		waitForGameState(Main.GAME_STATE_SET_FIRSTTURN);
		// The generator is replaced on the event thread just before the roll that decides who
		// starts, so no game tick draws from the old one in between.
		onEventThread(() -> m.rndRandom = new Random(1));
		press(FIRE);
		waitForGameState(Main.GAME_STATE_DICE_READY);
		assertEquals(Main.PLAYER1, m.nCurrentPlayer);
		return m;
	}

	/**
	 * FIRE on GAME_STATE_DICE_READY rolls the dice, and GAME_STATE_FOCUS is where the user picks a
	 * checker.
	 */
	static void roll() {
		press(FIRE);
		waitForGameState(Main.GAME_STATE_FOCUS);
	}

	/** Sets the board on the event thread, so that no paint sees half of it. */
	static void setBoard(int... points) {
		// points needs at least BOARD_SIZE entries, and each is narrowed to a byte.
		onEventThread(() -> {
			for (int i = 0; i < Main.BOARD_SIZE; i++) {
				main.m_byBoard[i] = (byte) points[i];
			}
		});
	}

	/**
	 * A copy, so later moves can't change the board kept for comparison.
	 */
	static byte[] board() {
		return main.m_byBoard.clone();
	}

	@Test
	public void startLoadsEveryImageAndShowsTheTitle() throws Exception {
		Main m = start(false);
		for (int i = 0; i < Main.IDB_COUNT; i++) {
			assertNotNull("image " + i, m.image[i]);
		}
		assertEquals(144, m.image[Main.IDB_BIG_DICE].getWidth());
		assertEquals(14, m.image[Main.IDB_SMALL_DICE_ANI_8].getHeight());
		String s = screen();
		// A paint of the title draws the strings Options and Play before anything else.
		assertTrue(s, s.startsWith("Options\nPlay"));
	}

	@Test
	public void menusMoveTheHighlightOpenItemsAndGoBack() throws Exception {
		Main m = start(false);
		// LEFT on the title opens the options menu.
		press(LEFT);
		assertEquals(Main.STATE_OPTIONS, m.nState);
		press(DOWN, DOWN, UP);
		assertEquals(1, m.nTitleOptionsIndex);
		// Two UPs from index 1 pass 0 and wrap to 5, the last item.
		press(UP, UP);
		assertEquals(5, m.nTitleOptionsIndex);
		press(SOFT2);
		assertEquals(Main.STATE_TITLE, m.nState);
		press(SOFT2);
		assertEquals(Main.STATE_OPTIONS_PLAY, m.nState);
		String s = screen();
		assertTrue(s, s.contains("Player1 Vs Computer") && s.contains("Player1 Vs Player2"));
		press(SOFT2);
		assertEquals(Main.STATE_OPTIONS, m.nState);
		press(DOWN, FIRE, DOWN, UP);
		assertEquals(Main.STATE_OPTIONS_PLAY, m.nState);
		// DOWN then UP leaves the highlight on Player1 Vs Computer, so SOFT1 starts a game against
		// the computer.
		press(SOFT1);
		assertEquals(Main.STATE_GAME, m.nState);
		assertEquals(Main.GAME_STATE_CHOOSE_CHARACTER, m.nGameState);
		assertTrue(m.blnPlayComputer);
	}

	@Test
	public void gameAgainstTheComputer() throws Exception {
		Main m = userToRoll(RIGHT);
		assertEquals(2, m.nPlayer2CharacterID);
		// Each side has put one coin into the pot, so each holds 9999 and the pot is 2.
		assertEquals(9999, Score.nTotalMoney[0]);
		assertEquals(9999, Score.nTotalMoney[2]);
		assertEquals(2, m.nCurrentBetMoney);

		// 1 and 4: both checkers leave point 0, the first to 1 and the second to 4.
		roll();
		assertEquals(0, m.nFocus);
		press(FIRE);
		assertEquals(Main.GAME_STATE_MOVE_CHECKER, m.nGameState);
		assertEquals(1, m.nVerifiedCheckerPosition[m.nCurrentMoveCheckerIndex]);
		press(FIRE);
		assertEquals(Main.GAME_STATE_FOCUS, m.nGameState);
		// The used die 1 is dropped and the remaining 4 moves to the front. Unused slots hold -1.
		assertArrayEquals(new int[] {4, -1, -1, -1}, m.nRandDice);
		assertEquals(1, m.m_byBoard[0]);
		assertEquals(1, m.m_byBoard[1]);
		// The computer's pip count before its turn, compared after it plays to show that it moved.
		int nComPips = m.getPlayerPositionPoint(Main.PLAYER2, m.m_byBoard);
		press(FIRE);
		assertEquals(0, m.nFocus);
		assertEquals(4, m.nVerifiedCheckerPosition[m.nCurrentMoveCheckerIndex]);
		press(FIRE);
		// Both dice are used, so the turn passes to the computer.
		assertEquals(Main.PLAYER2, m.nCurrentPlayer);

		// The computer rolls and plays, then it is the user's turn again.
		waitFor(() -> m.nGameState == Main.GAME_STATE_DICE_READY && m.nCurrentPlayer == Main.PLAYER1);
		assertTrue(m.getPlayerPositionPoint(Main.PLAYER2, m.m_byBoard) < nComPips);

		// The last checker borne off wins a gammon: the pot of 2 and half of it more.
		setBoard(0, -3, -3, -3, -3, -3, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 1, 0, 0, 14, 0);
		roll();
		// The focus goes to point 23, the only point the user still holds.
		assertEquals(23, m.nFocus);
		press(FIRE, FIRE);
		// The user gets the pot of 2 plus 1 more, so 9999 + 3 = 10002. The computer pays only the
		// extra coin, so 9999 - 1 = 9998.
		assertEquals(10002, Score.nTotalMoney[0]);
		assertEquals(9998, Score.nTotalMoney[2]);
		assertEquals(1, Score.nTotalWin[0]);
		assertEquals(1, Score.nTotalLose[2]);
		// FIRE is pressed only after the result animation reaches frame 250.
		waitFor(() -> m.nGameState == Main.GAME_STATE_GAME_RESULT2 && m.nBetAniFrame == 250);
		press(FIRE);
		assertEquals(Main.STATE_GAMEOVER, m.nState);
		String s = screen();
		assertTrue(s, s.startsWith("Game Over\n") && s.endsWith("Continue\nMenu\n"));

		// Continue plays the same opponent again, for a new stake.
		press(SOFT1);
		assertEquals(Main.STATE_GAME, m.nState);
		assertEquals(Main.GAME_STATE_BET_ANI, m.nGameState);
		assertEquals(2, m.nPlayer2CharacterID);
		// The new stake takes one coin from each side again: 10002 - 1 and 9998 - 1.
		assertEquals(10001, Score.nTotalMoney[0]);
		assertEquals(9997, Score.nTotalMoney[2]);
	}

	@Test
	public void gameOfTwoPlayers() throws Exception {
		Main m = start(false);
		// DOWN picks Player1 Vs Player2, which goes straight to the first turn, with no choice of
		// opponent and no stake.
		press(SOFT2, DOWN, FIRE);
		assertFalse(m.blnPlayComputer);
		assertEquals(Main.GAME_STATE_SET_FIRSTTURN, m.nGameState);
		// RIGHT rolls for Player2 alone, and LEFT then rolls for Player1 and settles who starts.
		press(FIRE, RIGHT);
		waitForGameState(Main.GAME_STATE_SET_FIRSTTURN);
		assertTrue(m.blnRollDicePlayer2);
		assertFalse(m.blnRollDicePlayer1);
		press(LEFT);
		waitForGameState(Main.GAME_STATE_DICE_READY);
		// nRandDice[0] is Player1's die, and the higher die starts.
		int nStarter = m.nRandDice[0] > m.nRandDice[1] ? Main.PLAYER1 : Main.PLAYER2;
		assertEquals(nStarter, m.nCurrentPlayer);

		roll();
		// A plain roll takes four presses, picking and placing twice. Doubles take up to eight,
		// hence the bound.
		for (int i = 0; i < 8 && m.nGameState != Main.GAME_STATE_DICE_READY; i++) {
			press(FIRE);
		}
		assertEquals(Main.GAME_STATE_DICE_READY, m.nGameState);
		// 1 - nStarter names the other player.
		assertEquals(1 - nStarter, m.nCurrentPlayer);

		// The other player bears off the last checker; any key then goes back to the menu.
		if (m.nCurrentPlayer == Main.PLAYER1) {
			setBoard(0, 0, 0, 0, 0, -15, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 1, 0, 0, 14, 0);
		} else {
			// Player2's last checker is on point 0 with 14 in slot 27, and Player1's fifteen are
			// on point 18.
			setBoard(-1, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 15, 0, 0, 0, 0, 0, 0, 0, 0, 14);
		}
		roll();
		press(FIRE, FIRE);
		// A game between two players ends in GAME_STATE_GAME_RESULT, not RESULT2, and moves no
		// coins or records.
		assertEquals(Main.GAME_STATE_GAME_RESULT, m.nGameState);
		press(LEFT);
		assertEquals(Main.STATE_OPTIONS, m.nState);
		assertEquals(0, Score.nContinueFlag);
		assertEquals(0, Score.nTotalWin[0] + Score.nTotalLose[0]);
		assertEquals(10000, Score.nTotalMoney[0]);
	}

	@Test
	public void doubling() throws Exception {
		Main m = userToRoll();
		// The user doubles at even pips; the computer accepts and the right passes to it.
		press(KEY1);
		waitForGameState(Main.GAME_STATE_DICE_READY);
		assertEquals(4, m.nCurrentBetMoney);
		assertEquals(Main.PLAYER2, m.nCurrentDoubleAuthority);
		assertEquals(9998, Score.nTotalMoney[0]);
		assertEquals(9998, Score.nTotalMoney[1]);

		// The user, on the bar against a closed board, can't move; far behind, the computer
		// doubles before its roll, and key 1 accepts.
		int[] closed = {-2, -2, -2, -2, -2, -2, -3, 0, 0, 0, 13, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 2, 0, 0, 0};
		setBoard(closed);
		roll();
		assertTrue(m.blnCanNotMove);
		press(FIRE);
		waitForGameState(Main.GAME_STATE_USER_REPLY_DOUBLE);
		// Accepting doubles the pot from 4 to 8, so each side pays 2 (9998 - 2), and the right
		// returns to the user.
		press(KEY1);
		assertEquals(Main.PLAYER1, m.nCurrentDoubleAuthority);
		assertEquals(9996, Score.nTotalMoney[0]);
		assertEquals(9996, Score.nTotalMoney[1]);
		waitFor(() -> m.nGameState == Main.GAME_STATE_DICE_READY && m.nCurrentPlayer == Main.PLAYER1);
		assertEquals(8, m.nCurrentBetMoney);

		// Offered again, key 2 forfeits: the computer takes the pot, without gammon.
		onEventThread(() -> m.nCurrentDoubleAuthority = Main.PLAYER2);
		setBoard(closed);
		roll();
		press(FIRE);
		waitForGameState(Main.GAME_STATE_USER_REPLY_DOUBLE);
		// Refusing gives the computer the pot of 8 (9996 + 8 = 10004). The forfeit adds nothing
		// for a gammon.
		press(KEY2);
		assertEquals(Main.GAME_STATE_GAME_RESULT, m.nGameState);
		assertEquals(9996, Score.nTotalMoney[0]);
		assertEquals(10004, Score.nTotalMoney[1]);
		assertEquals(1, Score.nTotalLose[0]);

		// Left without coins, the user gets the reset prompt from Continue, and no stake is taken.
		Score.nTotalMoney[0] = 0;
		waitFor(() -> m.nBetAniFrame == 250);
		// FIRE leaves the result and SOFT1 chooses Continue, which shows the reset prompt before
		// any stake is taken.
		press(FIRE, SOFT1);
		assertEquals(Main.GAME_STATE_ASK_RESET, m.nGameState);
		assertEquals(0, Score.nTotalMoney[0]);
		assertEquals(10004, Score.nTotalMoney[1]);

		// A computer without coins for half the pot forfeits the user's double.
		Main next = userToRoll();
		Score.nTotalMoney[1] = 0;
		press(KEY1);
		waitFor(() -> next.nGameState == Main.GAME_STATE_GAME_RESULT && next.nBetAniFrame == 250);
		assertEquals(0, Score.nTotalMoney[1]);
		// The computer can't pay for the double, so it forfeits: the user gets the pot of 2 (9999
		// + 2) and the pot stays 2.
		assertEquals(10001, Score.nTotalMoney[0]);
		assertEquals(2, next.nCurrentBetMoney);
	}

	@Test
	public void undoGoesBackToChoosingAChecker() throws Exception {
		Main m = userToRoll();
		roll();
		byte[] before = board();
		// FIRE picks the checker on point 0, and SOFT1 is the undo command in
		// GAME_STATE_MOVE_CHECKER.
		press(FIRE);
		assertEquals(Main.GAME_STATE_MOVE_CHECKER, m.nGameState);
		assertEquals(m.COMMAND_UNDO, m.commandCurrent1);
		press(SOFT1);
		assertEquals(Main.GAME_STATE_FOCUS, m.nGameState);
		assertArrayEquals(before, m.m_byBoard);
		// Undo restores both the board and the full roll of 1 and 4.
		assertArrayEquals(new int[] {1, 4, -1, -1}, m.nRandDice);
	}

	@Test
	public void pauseAndContinue() throws Exception {
		Main m = userToRoll();
		byte[] before = board();
		// SOFT2 during the game opens the options menu, which offers Quit, and SOFT2 again returns
		// to the game.
		press(SOFT2);
		assertEquals(Main.STATE_OPTIONS, m.nState);
		assertTrue(screen().contains("Quit"));
		press(SOFT2);
		assertEquals(Main.STATE_GAME, m.nState);
		assertEquals(Main.GAME_STATE_DICE_READY, m.nGameState);

		// A pause sends the game to the options menu, and a restart keeps it there with Main still
		// on the display.
		MIDletBridge.getMIDletAccess(midlet).pauseApp();
		assertEquals(Main.STATE_OPTIONS, m.nState);
		MIDletBridge.getMIDletAccess(midlet).startApp();
		assertEquals(Main.STATE_OPTIONS, m.nState);
		assertEquals(m, display.getCurrent());
		press(SOFT2);
		onEventThread(() -> m.hideNotify());
		assertEquals(Main.STATE_OPTIONS, m.nState);

		// Quit goes to the title; the menu then offers Continue, which goes on with the game.
		press(UP, FIRE);
		assertEquals(Main.STATE_TITLE, m.nState);
		// With a game under way, the menu's first item becomes Continue.
		press(FIRE);
		assertTrue(screen().startsWith("Continue\n"));
		press(FIRE);
		assertEquals(Main.STATE_GAME, m.nState);
		assertEquals(Main.GAME_STATE_DICE_READY, m.nGameState);
		assertArrayEquals(before, m.m_byBoard);
	}

	@Test
	public void exitSavesTheGameAndTheNextStartContinuesIt() throws Exception {
		Main m = userToRoll(RIGHT, RIGHT);
		roll();
		// The two FIREs move a checker by the 1, so only the 4 is left.
		press(FIRE, FIRE);
		assertEquals(Main.GAME_STATE_FOCUS, m.nGameState);
		byte[] before = board();
		// SOFT2, UP, FIRE quits to the title, FIRE opens the menu, and UP, FIRE takes its last
		// item, Exit, which ends the MIDlet.
		press(SOFT2, UP, FIRE, FIRE, UP, FIRE);
		assertNull(MIDletBridge.getMIDletContext(midlet));

		// start(true) keeps the record store, so the game saved on exit is loaded again.
		Main next = start(true);
		assertEquals(1, Score.nContinueFlag);
		assertEquals(9999, Score.nTotalMoney[0]);
		assertEquals(3, next.nPlayer2CharacterID);
		press(FIRE);
		assertTrue(screen().startsWith("Continue\n"));
		press(FIRE);
		assertEquals(Main.STATE_GAME, next.nState);
		assertEquals(Main.GAME_STATE_FOCUS, next.nGameState);
		assertArrayEquals(before, next.m_byBoard);
		assertArrayEquals(new int[] {4, -1, -1, -1}, next.nRandDice);
		press(FIRE);
		assertEquals(Main.GAME_STATE_MOVE_CHECKER, next.nGameState);
	}

	@Test
	public void instructionsWrapAndScroll() throws Exception {
		Main m = start(false);
		press(FIRE, DOWN, FIRE);
		assertEquals(Main.STATE_INSTRUCTIONS, m.nState);
		for (int i = 0; i < m.arrInstructionsText.length; i++) {
			// Every wrapped line of the instructions fits in 164 pixels of the small font.
			assertTrue(m.arrInstructionsText[i], m.FONT_SMALL.stringWidth(m.arrInstructionsText[i]) <= 164);
		}
		// UP at the top stays at 0.
		press(UP);
		assertEquals(0, m.nInstructionsIndex);
		press(DOWN, DOWN);
		assertEquals(2, m.nInstructionsIndex);
		for (int i = 0; i < 40; i++) {
			press(DOWN);
		}
		// Forty DOWNs go past the end, and the index stops where the last screenful of 156 pixels
		// begins.
		int nLast = m.nInstructionsLength - 156 / m.FONT_SMALL.getHeight();
		assertEquals(nLast, m.nInstructionsIndex);
		press(FIRE);
		assertEquals(Main.STATE_OPTIONS, m.nState);
		press(FIRE, SOFT2);
		assertEquals(Main.STATE_OPTIONS, m.nState);
	}

	@Test
	public void recordShowsWinsLossesAndCoins() throws Exception {
		Main m = start(false);
		// The record screen reads Score directly, so values set here appear without a save.
		Score.nTotalWin[0] = 3;
		Score.nTotalLose[0] = 2;
		Score.nTotalMoney[0] = 9990;
		press(FIRE, DOWN, DOWN, FIRE);
		assertEquals(Main.STATE_SCORE, m.nState);
		assertEquals("Record\nWon:3\nLost:2\nCoin(s):\n9990\nBack\n", screen());
	}

	@Test
	public void settingsTurnSoundOffAndSaveIt() throws Exception {
		Main m = start(false);
		press(FIRE, DOWN, DOWN, DOWN, FIRE);
		assertEquals(Main.STATE_SETTINGS, m.nState);
		assertTrue(screen().contains("Sound On"));
		// SOFT1 toggles the sound and saves the settings at once to record 1, which is read back
		// below.
		press(SOFT1);
		assertEquals(Main.OFF, Main.bySettings[Main.SOUND]);
		assertTrue(screen().contains("Sound Off"));
		RecordStore rs = RecordStore.openRecordStore("backgammon", false);
		assertEquals(Main.OFF, rs.getRecord(1)[Main.SOUND]);
		rs.closeRecordStore();
		press(SOFT1);
		assertTrue(screen().contains("Sound On"));
	}

	@Test
	public void aboutShowsThePicture() throws Exception {
		Main m = start(false);
		// Two UPs from the first item wrap to About, second from the end.
		press(FIRE, UP, UP, FIRE);
		assertEquals(Main.STATE_ABOUT, m.nState);
		assertEquals("About\nBack\n", screen());
		press(SOFT2);
		assertEquals(Main.STATE_OPTIONS, m.nState);
	}

	@Test
	public void exitSavesAndEndsTheMidlet() throws Exception {
		start(false);
		// getInt counts in 4-byte ints, three per side for coins, wins and losses, so index 9
		// holds side 3's coins.
		Score.nTotalMoney[3] = 77;
		press(FIRE, UP, FIRE);
		assertNull(MIDletBridge.getMIDletContext(midlet));
		RecordStore rs = RecordStore.openRecordStore("backgammon", false);
		assertEquals(4, rs.getNumRecords());
		assertEquals(77, Score.getInt(rs.getRecord(2), 9));
		rs.closeRecordStore();
	}

	@Test
	public void resetPromptGivesEverySideTenThousandCoins() throws Exception {
		Main m = start(false);
		Score.nTotalMoney[0] = 0;
		Score.nTotalWin[0] = 5;
		// With no coins left, the choice from the play menu leads to the reset prompt instead of a
		// stake.
		press(SOFT2, FIRE);
		assertEquals(Main.GAME_STATE_ASK_RESET, m.nGameState);
		assertTrue(screen().contains("You are bankrupt."));
		// SOFT1 accepts the reset: every side gets 10000 coins and its wins are cleared.
		press(SOFT1);
		assertEquals(Main.STATE_OPTIONS, m.nState);
		for (int i = 0; i < Score.COUNT; i++) {
			assertEquals(10000, Score.nTotalMoney[i]);
			assertEquals(0, Score.nTotalWin[i]);
		}

		// Four bankrupt opponents get the same prompt.
		for (int i = 1; i < Score.COUNT; i++) {
			Score.nTotalMoney[i] = 0;
		}
		// SOFT2, SOFT2 goes from the options menu through the title to the play menu, and FIRE
		// picks the computer.
		press(SOFT2, SOFT2, FIRE);
		assertEquals(Main.GAME_STATE_ASK_RESET, m.nGameState);
		assertTrue(screen().contains("Congratulations!"));
	}

	@Test
	public void refusalsThatTheCodeChecks() throws Exception {
		Main m = start(false);
		// A bankrupt opponent can't be chosen.
		Score.nTotalMoney[1] = 0;
		// FIRE on a bankrupt opponent leaves the choice open, and no stake is taken.
		press(SOFT2, FIRE, FIRE);
		assertEquals(Main.GAME_STATE_CHOOSE_CHARACTER, m.nGameState);
		assertEquals(0, m.nCurrentBetMoney);

		m = userToRoll();
		// No double without the right to it, from a pot of 128, or without coins for half the pot.
		onEventThread(() -> main.nCurrentDoubleAuthority = Main.PLAYER2);
		press(KEY1);
		assertEquals(Main.GAME_STATE_DICE_READY, m.nGameState);
		// Here the pot of 128 alone must stop the double.
		onEventThread(() -> {
			main.nCurrentDoubleAuthority = 2;
			main.nCurrentBetMoney = 128;
		});
		press(KEY1);
		assertEquals(Main.GAME_STATE_DICE_READY, m.nGameState);
		onEventThread(() -> main.nCurrentBetMoney = 64);
		// 31 coins are fewer than half of the pot of 64, which is 32.
		Score.nTotalMoney[0] = 31;
		press(KEY1);
		assertEquals(Main.GAME_STATE_DICE_READY, m.nGameState);

		// Keys are ignored during the computer's turn.
		onEventThread(() -> main.nCurrentPlayer = Main.PLAYER2);
		int[] dice = m.nRandDice.clone();
		press(FIRE);
		assertEquals(Main.GAME_STATE_DICE_READY, m.nGameState);
		assertArrayEquals(dice, m.nRandDice);
	}

	@Test
	public void noSoundPlaysWhileItIsOff() throws Exception {
		Main m = start(false);
		// The title music is a MIDI player, so sound is on at start.
		waitFor(() -> Main.currentSound != null);
		assertEquals("audio/midi", Main.currentSound.getContentType());
		press(FIRE, DOWN, DOWN, DOWN, FIRE, SOFT1);
		// Both are cleared so that any sound opened after this would show.
		Main.currentSound = null;
		m.soundInputStream = null;
		// Back to the title, then a stake: neither opens its sound file.
		press(SOFT2, SOFT2, SOFT2, FIRE, FIRE);
		assertEquals(Main.GAME_STATE_BET_ANI, m.nGameState);
		assertNull(m.soundInputStream);
		assertNull(Main.currentSound);
	}
}
