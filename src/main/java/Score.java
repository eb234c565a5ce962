import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

/**
 * Game progress is kept in static fields and saved to the "backgammon" record store as four
 * records, numbered 1 to 4.
 */
public class Score {

    /**
     * There is one money, win and loss entry per level, so record 2 holds 5 × 3 ints × 4 bytes =
     * 60 bytes.
     */
    protected final static int COUNT = 5;

    protected static int[] nTotalMoney = new int[COUNT];
    protected static int[] nTotalWin = new int[COUNT];
    protected static int[] nTotalLose = new int[COUNT];

    /* 게임 상태값의 저장 */
    protected static byte[] board = new byte[28];
    protected static byte[] dice = new byte[4];
    protected static int currentPlayer;
    protected static int gameState;
    protected static int nContinueFlag;
    protected static boolean blnPlayComputer;
    protected static int nDoubleAuthority;
    protected static int nCurrentBetMoney;
    protected static int nPlayer2CharacterID = 1;

    private Main main;
    //Construct the Score object
    public Score(Main main) {
    }

    public void run() {
    }

    //-----------------------------------------------------------------------
    //  스토어 DB로부터의 세이비 과  로드 함수
    //-----------------------------------------------------------------------
    /* 1레코드: 게임 환경 변수 */
    /* 2레코드: 게임 저장된 클리어 상황 데이터 */
    /* 3레코드: 현재 놓여져 있는 돌의 상황 데이터 */
    /* 4레코드: 게임 진행을 위한 변수 */


    protected static void load() {
        RecordStore rec = null;
        try {
            byte[] buf = new byte[60];
            rec = RecordStore.openRecordStore("backgammon", true);
            // With fewer than two records the store counts as new, and four default records are
            // added in order so they get IDs 1 to 4.
            if (rec.getNumRecords() < 2) {
                // Only the first 4 bytes of bySettings go into record 1, so the array must have at
                // least 4 bytes.
                putInt(Main.bySettings, 0, 0);

                for (int i = buf.length - 1; i >= 0; i--) {
                    buf[i] = 0;
                }
                rec.addRecord(Main.bySettings, 0, 4);
                rec.addRecord(buf, 0, buf.length);
                rec.addRecord(buf, 0, 28);
                rec.addRecord(buf, 0, 28);
                for (int i = 0; i < COUNT; i++) {
                    // Every level starts with 10000, and wins and losses keep the array default of
                    // zero.
                    nTotalMoney[i] = 10000;
                    putInt(buf, 10000, i * 3 + 0);
                    putInt(buf, 0, i * 3 + 1);
                    putInt(buf, 0, i * 3 + 2);
                }
                rec.setRecord(2, buf, 0, buf.length);
            } else {
                Main.bySettings = rec.getRecord(1);
                byte[] buf2 = rec.getRecord(2);
                for (int i = 0; i < COUNT; i++) {
                    nTotalMoney[i] = getInt(buf2, i * 3 + 0);//0 3 6 9 12
                    nTotalWin[i] = getInt(buf2, i * 3 + 1);//1 4 7 10 13
                    nTotalLose[i] = getInt(buf2, i * 3 + 2);//2 5 8 11 14
                }
                /* 게임 진행 도중에 저장된 데이터들만 읽어온다. */
                /* 현재 놓여져 있는 돌의 상황 데이터*/
                buf2 = rec.getRecord(3);
                System.arraycopy(buf2, 0, board, 0, board.length);
                /* 게임 진행을 위한 변수 */
                buf2 = rec.getRecord(4);
                // The dice take bytes 0 to 3, the same bytes as int slot 0, so the ints start at
                // slot 1. Slot 7, the opponent, ends at byte 31; a 28-byte record has none.
                System.arraycopy(buf2, 0, dice, 0, dice.length);
                currentPlayer = getInt(buf2, 1);
                gameState = getInt(buf2, 2);
                nContinueFlag = getInt(buf2, 3);
                blnPlayComputer = (getInt(buf2, 4) == 1);
                nDoubleAuthority = getInt(buf2, 5);
                nCurrentBetMoney = getInt(buf2, 6);
                if (buf2.length >= 32) nPlayer2CharacterID = getInt(buf2, 7);
            }
        } catch (RecordStoreException e) {
            System.out.println(e);
        } finally {
            // Closed after a failure too, so the store is not left open.
            try {
                if (rec != null) rec.closeRecordStore();
            } catch (RecordStoreException e) {
            }
        }
    }

    protected static void save() {
        RecordStore rec = null;
        try {
            byte[] buf = new byte[60];
            // The store is opened without create, so a missing store throws an exception that is
            // only printed. load must have created the store first.
            rec = RecordStore.openRecordStore("backgammon", false);
            rec.setRecord(1, Main.bySettings, 0, Main.bySettings.length);

            //buf를 하나 만들어서
            //레벨 5개마다 남은 돈, 누계 승, 누계 패의 데이터를 넣는다,
            for (int i = 0; i < COUNT; i++) {
                putInt(buf, nTotalMoney[i], i * 3 + 0);
                putInt(buf, nTotalWin[i], i * 3 + 1);
                putInt(buf, nTotalLose[i], i * 3 + 2);
            }
            //2번 store에 60개 buf를 길이로 해서 저장한다.
            rec.setRecord(2, buf, 0, buf.length);

            //게임 진행 상황은 3,4에 저장한다.
            //게임 보드 상태를 buf에 board와 같은 길이로 넣는다
            System.arraycopy(board, 0, buf, 0, board.length);
            // Bytes past 28 still hold record 2's data, and only the first 28 are written.
            rec.setRecord(3, buf, 0, 28);

            //주사위를 buf에 같은 길이로 넣는다.
            System.arraycopy(dice, 0, buf, 0, 4);
            //현재 플레이어 상태 buf에 넣는다 4 게임 상태 buf에 넣는다. 4
            putInt(buf, currentPlayer, 1);
            putInt(buf, gameState, 2);
            putInt(buf, (nContinueFlag == 0) ? 0 : 1, 3);
            putInt(buf, blnPlayComputer ? 1 : 0, 4);
            putInt(buf, nDoubleAuthority, 5);
            putInt(buf, nCurrentBetMoney, 6);
            putInt(buf, nPlayer2CharacterID, 7);

            rec.setRecord(4, buf, 0, 32);
        } catch (RecordStoreException e) {
            System.out.println(e);
        } finally {
            // Closed after a failure too, so the store is not left open.
            try {
                if (rec != null) rec.closeRecordStore();
            } catch (RecordStoreException e) {
            }
        }
    }

    /**
     * Ints are big-endian and slot i takes bytes 4i to 4i+3. For example, 10000 in slot 0 is
     * stored as 00 00 27 10.
     */
    protected static int getInt(byte[] b, int i) {
        return ((b[i * 4 + 0] & 0xFF) << 24) | ((b[i * 4 + 1] & 0xFF) << 16) | ((b[i * 4 + 2] & 0xFF) << 8) | ((b[i * 4 + 3] & 0xFF) << 0);
    }

    protected static void putInt(byte[] b, int n, int i) {
        b[i * 4 + 0] = (byte) ((n >>> 24) & 0xff);
        b[i * 4 + 1] = (byte) ((n >>> 16) & 0xff);
        b[i * 4 + 2] = (byte) ((n >>> 8) & 0xff);
        b[i * 4 + 3] = (byte) ((n >>> 0) & 0xff);
    }
}
