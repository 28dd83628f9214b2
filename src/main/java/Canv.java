/*
 * Runs a vertical shooter inside a 120-pixel play field centred on the screen, with a title
 * screen, pause menus, help and score pages, a block wipe between scenes and a saved best score.
 * The run method is the game thread: it waits until paint3 has supplied the Graphics object, loads
 * images and saved data, builds the two menus, then loops through title, stage, wipe and end
 * screen. Each stage frame interprets packed script words for up to 11 object slots held in one
 * int array, moves the ship and its shots, tests hits and draws everything into the shared static
 * Graphics. Key callbacks set bits in keyState and push key numbers into an 8-entry ring read by
 * GetKeyBuff, while request flags such as m_ReqMenu pass work from the menu code and hideNotify to
 * the loops.
 */
import com.nokia.mid.sound.Sound;

import java.io.DataInputStream;
import java.io.InputStream;
import java.util.Random;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

class Canv extends Canvas implements Runnable
{
	/**
	 * Frame period in milliseconds: each loop sets its deadline l to now plus this value and
	 * sleeps only the remainder, and only when that remainder lies between 1 and 999 ms, so a slow
	 * frame or a clock jump is not padded.
	 */
	static final int WAIT_TIME = 120;			// 1ループの時間

	/**
	 * Set by paint3 and polled by run until non-null; all drawing, including from the game thread
	 * outside any paint call, goes through this one shared object and its current translation.
	 */
	static 	Graphics g;
	/**
	 * Filled in order from the g.jah resource. From the draw calls: 0 and 1 are the ship (1 while
	 * blinking), 2 the shot, 3 to 6 the ship's death frames, 5 and 6 the shot impact, 21 the
	 * background, 22 the title, 23 to 27 labels and end pictures, and 28 to 37 the digits 0 to 9.
	 * Script sprites use their image field as the index into this same numbering.
	 */
	static 	Image img[] = new Image[20+18];
	final static	int SOFTKEY_LEFT=1;
	final static	int SOFTKEY_RIGHT=0;

	/**
	 * Read from and written to the record store as the second int (1 on, 0 off); playSound only
	 * plays while it is true.
	 */
	static	boolean isSoundUse = true;			// サウンドを使用するか

	// 9:Score 10:bestScore 11:面 14:x 15:y 16:背景Y 21:残機数 23:ScrEdgeW 24:ScrEdgeH
	static	int v[] = {
		0,	21,	0,	0,	0,
		0,	43,	0,	0,	0,
		0,	0,	0,	0,	0,
		3,	20,	21,	23,	0,
		0,	0,	1,	0,	0
	};
	static boolean isPauseApp = false;	// このアプリがPauseされているか	
	
	/**
	 * nextInt() % n can be negative, so callers get values strictly between -n and n; n must not
	 * be zero.
	 */
	private static Random rnd = new Random();	// 乱数
	/**
	 * Needed only by the exit menu item, which calls destroyApp and notifyDestroyed on it; it must
	 * be set before that item can be chosen.
	 */
	public VShootK mid;

	/**
	 * Its height sizes both menus in run and it is passed to the help loader; drawMenu and
	 * drawHelp set it on the Graphics before drawing text.
	 */
	static Font m_SysFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_MEDIUM);
    // Menu CtlMenu() MP-Value
	final static int MENU_CONTINUE    = 0x00;				// 継続
	/**
	 * Item ids that m_Menu.CtlMenu(MENU_F) returns for the chosen entry; procMenu switches on
	 * them, so a new item needs an id here, an entry in one of the item arrays and a case there.
	 */
	final static int MENU_SOUND       = 0x01;				// 音響変更
	final static int MENU_INSTRUCTION = 0x02;				// 操作説明
    final static int MENU_TITLE       = 0x03;				// タイトルに戻る
    final static int MENU_EXIT        = 0x04;				// 終了
    final static int MENU_SCORE       = 0x05;				// スコア
    final static int MENU_RETRY       = 0x06;				// 最初からリトライ
    final static int MENU_NEWGAME     = 0x07;				// 最初から開始
	// 文字色
	final static int ITEM_COLOR_NORMAL  = 0x000000;
	final static int ITEM_COLOR_SELECT  = 0xffffff;
	/**
	 * Used for both retry colours while m_RetryValid is false; procMenu also ignores the retry
	 * choice then.
	 */
	final static int ITEM_COLOR_INVALID = 0x808080;
	// 背景色
	final static int MENU_COLOR_BASE   = 0x00f0f0f0;
	final static int MENU_COLOR_BORDER = 0x000000ff;
	final static int MENU_COLOR_CURSOR = 0x000000ff;
	// サウンドSwitch
	final static String ITEM_SOUND_ON  = "音效 开启";
	final static String ITEM_SOUND_OFF = "音效 关闭";
	
	final static int MENU_KIND_TITLE   = 0;				// TITLEメニュー（Pause以外）
	final static int MENU_KIND_GAME    = 1;				// GAMEメニュー（Pause）

	/**
	 * Return codes of procMenuFunc: NON_ACT means no score, help or menu page is active, so the
	 * caller draws its own screen; REQ_BREAK means a new game or retry was requested and the title
	 * loop must start a stage.
	 */
	final static int MENU_RET_NON_ACT  = 0;				// Menu処理未実行
	final static int MENU_RET_ACT      = 1;				// Menu処理実行中
	final static int MENU_RET_REQ_BREAK= 2;				// Menu処理実行要求機能へ移行

	/**
	 * These say which page is open across frames, while the m_Req flags below ask for one to open
	 * on the next procMenuFunc call; each open flag is set by its page's step 0 and cleared when
	 * the page closes.
	 */
	static boolean   m_IsMenu       = false;			// Menu表示している場合true
	static boolean   m_IsHelp       = false;			// Help表示している場合true
	static boolean   m_IsScore      = false;			// スコア表示している場合true
    // Request Flag
	static boolean   m_ReqTitle     = false;			// TITLE要求
	/**
	 * Consumed by procMenuFunc in a fixed priority: new game, retry, then score, help and menu;
	 * m_ReqTitle is read by the stage loop instead, which leaves the stage and saves data.
	 */
	static boolean   m_ReqNewGame   = false;			// 最初から開始要求
	static boolean   m_ReqRetry     = false;			// 最初からリトライ要求
	static boolean   m_ReqMenu      = false;			// Menu処理要求
	static boolean   m_ReqHelp      = false;			// Help処理要求
	static boolean   m_ReqScore     = false;			// スコア処理要求
	static boolean   m_ReqFillAll   = false;			// 全体を塗りつぶし
	// Retry valid
	static boolean   m_RetryValid = false;				// リトライ可能
    
	/**
	 * One step counter shared by the score, help and menu pages: each request resets it to 0, step
	 * 0 initializes that page and any later value means it is running, so only one page can be in
	 * progress at a time.
	 */
	static int       m_ProcStep     = 0;
	
	/**
	 * Points at m_TitleMenu or m_GameMenu, chosen by the menu kind when a menu request is taken;
	 * both are built once in run.
	 */
	static Menu      m_Menu         = null;			// 操作Menu
	static Menu      m_GameMenu     = null;				// Game中
	static Menu      m_TitleMenu    = null;				// Title中
    // メニューアイテム
    static MenuItem  m_ItemContinue = new MenuItem("继续"   , MENU_CONTINUE   , ITEM_COLOR_SELECT, ITEM_COLOR_NORMAL);		// 継続
    /**
     * Its text starts empty and is set from isSoundUse each time the menu opens and whenever the
     * sound setting changes.
     */
    static MenuItem  m_ItemSound    = new MenuItem(""       , MENU_SOUND      , ITEM_COLOR_SELECT, ITEM_COLOR_NORMAL);		// 音響変更
    static MenuItem  m_ItemInst     = new MenuItem("说明"  , MENU_INSTRUCTION, ITEM_COLOR_SELECT, ITEM_COLOR_NORMAL);		// 操作説明
    static MenuItem  m_ItemTitle    = new MenuItem("标题"   , MENU_TITLE      , ITEM_COLOR_SELECT, ITEM_COLOR_NORMAL);		// タイトルに戻る
    static MenuItem  m_ItemExit     = new MenuItem("退出"   , MENU_EXIT       , ITEM_COLOR_SELECT, ITEM_COLOR_NORMAL);		// 終了
    static MenuItem  m_ItemScore    = new MenuItem("得分"   , MENU_SCORE      , ITEM_COLOR_SELECT, ITEM_COLOR_NORMAL);		// スコア
    static MenuItem  m_ItemRetry    = new MenuItem("重试"   , MENU_RETRY      , ITEM_COLOR_SELECT, ITEM_COLOR_NORMAL);		// 最初からリトライ
    static MenuItem  m_ItemNewGame  = new MenuItem("重新开始"    , MENU_NEWGAME    , ITEM_COLOR_SELECT, ITEM_COLOR_NORMAL);		// 最初から開始
    // メニューアイテム定義
	final static MenuItem MENU_ITEM_GAME[]= {
		m_ItemContinue, m_ItemScore, m_ItemSound, m_ItemInst, m_ItemTitle, m_ItemExit,
    };
	/**
	 * Entry order here is the cursor order, and the entry count fixes the menu height computed in
	 * run; the game menu leaves out new game and retry.
	 */
	final static MenuItem MENU_ITEM_TITLE[] = {
		m_ItemContinue, m_ItemNewGame, m_ItemRetry, m_ItemSound, m_ItemInst, m_ItemExit,
    };
	
	// 効果音データ
	private final static byte s0[]={6,5,4,21,-127,0,0,2,74,58,97,101,-67,-43,-56,-127,-55,-91,-72,4,0,7,28,-93,116,0};
	/**
	 * Tone data handed to Sound.init with FORMAT_TONE. s0 plays when a stage starts and on a hit
	 * that only costs hit points, s1 when a character is shot down or the ship is hit with lives
	 * left, and s2 from script command 0x0f sub-command 7 and when the last life is lost.
	 */
	private final static byte s1[]={6,5,4,21,-127,0,0,2,74,58,97,101,-67,-43,-56,-127,-55,-91,-72,4,0,7,28,-126,40,0};
	private final static byte s2[]={6,5,4,21,-127,0,0,2,74,58,97,101,-67,-43,-56,-127,-55,-91,-72,4,0,37,28,-126,48,35,2,48,35,2,48,35,2,48,35,2,48,35,2,48,35,2,48,35,2,48,34,-128,0};
	// キャラクター属性テーブル(2要素で1組)
	int charAttr[]={
	0,0,0,0,
	3,16777216,
	3,16777216,
	3,16777216,
	3,16777216,
	3,16777216,
	10,196658,
	10,196658,
	10,196658,
	10,196658,
	10,65566,
	10,65566,
	10,65566,
	10,65546,
	10,65546,
	10,65586,
	10,65586,
	10,393316,
	10,393316,
	10,393316,
	10,131272,
	10,327880,
	10,10000,
	10,327880,
	10,16777216,
	10,16777216,
	1769487,1000,
	1769487,3276800,
	1769487,3276800,
	8970,1311020,
	8970,1311020,
	2228239,3276800,
	3,16777216,
	2228239,0,
	10,8323072,
	1513226,6553600,
	2490388,3932160,
	20,5000,
	10,196708,
	10,196708
	};
	// シーケンスデータ
	int script[] = {
		41, 195, 203, 206, 208, 212, 214, 216, 220, 224, 233, 236, 237, 238, 249, 254, 259, 262, 267, 268, 271,
		280, 281, 291, 301, 302, 303, 304, 313, 321, 324, 327, 330, 337, 339, 345, 346, 375, 380, 387, 391, 270,
		5120, 1011093066, 993985801, 2560, 1011879754, 993985801, 909771273, 5120, 1006634824, 910100489, 5120,
		1010961994, 1536, 1012010826, 1536, 1580991753, 1011485256, 2560, 1010830409, 1012141129, 910033417,
		1413153289, 977869938, 910196481, 1413447425, 526, 5120, 1010961994, 1012010826, 943588617, 2560,
		1012141385, 1280, 1010830665, 993854217, 1010960712, 1012009288, 742261257, 1010830922, 1012141898,
		943588105, 1011485256, 742326793, 1010830665, 1012141385, 741933577, 1514148429, 1515459149, 5120,
		977870194, 910196481, 1413447425, 782, 5120, 1010831434, 1012142154, 826147593, 1006635849, 1027540489,
		2560, 1515328077, 1027539721, 960168457, 1514279501, 1027539465, 1514280013, 5120, 1006638414, 993985289,
		1006636105, 993985289, 1515328589, 1748763401, 1514148941, 512, 1515197261, 512, 1515459661, 512,
		1514410829, 15360, 977411186, 2560, 978328722, 910196481, 1748991746, 1038, 5120, 1011223369, 1044318217,
		1011747657, 1044318217, 1011485513, 1044318217, 5120, 1514279757, 1012140360, 826147849, 1514804301, 5120,
		1011750222, 1011225934, 943588105, 1514148170, 1515458890, 910033929, 1011747400, 1011223112, 7680,
		977870194, 742654213, 1012142154, 742523141, 1010831434, 1077706497, 1413185281, 1294, 5120, 1011748426,
		1011224394, 943588105, 1012140360, 1010829640, 1748697609, 1514804815, 574554889, 1012140360, 1010829640,
		1748763145, 1011747400, 1011223112, 1514804301, 10240, 977869938, 742654213, 1010829384, 742523141,
		1012140104, 1077706497, 1413185281, 1550, 5120, 977870962, 910196481, 1077903105, 1245609729, 1514808435,
		910196481, 1245675265, 1245609729, 14, 5120, 31, 256, 538969098, 589299980, 538969354, 639631628, 538969610,
		689963276, 30, 15, 32512, 4260381, 271, 4260381, 1077937447, 1077937703, 622854412, 4260381, 622723340,
		4260381, 622985484, 4260381, 609551116, 609027596, 609551116, 4196125, 622860812, 542441740, 1195835943,
		943653897, 606078220, 572523276, 555746060, 1195835943, 538969356, 555746060, 572523276, 1077477897,
		606109452, 606079500, 1195836455, 471891724, 790658828, 676495116, 712967948, 679412748, 645858060,
		612303372, 578748684, 545194252, 511639820, 478085644, 444531468, 410977292, 377454348, 622858764,
		589496844, 539296268, 488833548, 455114508, 622858764, 589103628, 538640908, 488440332, 455114508,
		2139033356, 1195835943, 4198429, 471863052, 1195835943, 1077805577, 542507020, 4198429, 287342348,
		488638988, 1195836199, 4199197, 287311372, 354418956, 421527820, 488636684, 538968332, 555745548, 589301004,
		1195836199, 2134771209, 712998668, 471860748, 542378508, 538969612, 1077942576, 1044316681, 1397950476,
		538969612, 1195835943, 1027539465, 471891724, 198415, 1077936419, 538971914, 1293943052, 2132807436, 198415,
		1077936419, 1195049251, 1195704611, 286, 790658828, 287342348, 790658828, 198415, 1162150182, 1293943052,
		2132806156, 198415, 1078264099, 1329594659, 1330250019, 286, 606078732, 1397948684, 2304, 538969356,
		1447821863, 1027540233, 2560, 4267037, 1076633133, 1079910189, 4201501, 1244726543, 1061125897, 4202013,
		1247020303, 1061125897, 4202269, 606078732, 538969356, 2139031052, 1447829799, 1447821863, 1027474185,
		4268061, 32768527, 4260381, 198415, 1162150182, 1293943052, 2132806156, 1078272819, 4463389, 606109452,
		1916151092, 168428559, 1077875721, 17433615, 1245645321, 235537423, 1245645321, 1245718307, 1245718563,
		438305804, 1161626121, 542378508, 538969612, 1245714993, 1044316681, 1077674761, 1244856841, 1195843879,
		1044318729, 4400157, 538968332, 2136082956, 1195843879, 1195835943, 1027474185, 1384057356, 1077942576,
		1027539721, 5579805, 134743055, 1077875209, 993723919, 1077875721, 4334877, 198415, 337905679, 1245380899,
		1246691619, 1329594659, 1330250019, 286, 605815052, 538970634, 2139033356, 4335389, 606339340, 4269853
	};
	/**
	 * One Sound object serves every effect: playSound re-initializes it each time, so a new effect
	 * replaces whatever was playing.
	 */
	static Sound snd = new Sound(0,1);

	// ワイプ用変数
	static boolean[][] wipeBlock = new boolean [4][4];	// 壁を走るワイプデータ
	/**
	 * Direction of the spiral cursor: 0 right, 1 down, 2 left, 3 up.
	 */
	static int         wipeDir = 0;						// ワイプの方向
	static int         wipeX,wipeY;						// ワイプの位置
	static boolean     isEndWipe = false;				// ワイプ終了フラグ
	/**
	 * Mode 0 starts from a covered field and uncovers it, used when a stage begins; mode 1 starts
	 * clear and covers it, used when a stage ends.
	 */
	static byte        wipeMode = 0;					// 0:Titleから 1:シーン切り替え

	// 定数
	final static int SCR_SPEED  = 10;							// スクロールスピード
	// KEY
	public static final int KEY_0 = 1;
	/**
	 * Bit positions within keyState, so 1 << KEY_x stays inside an int; the values start at 1 so
	 * that 0 can mean no key in the ring buffer.
	 */
	public static final int KEY_1 = 2;
	public static final int KEY_2 = 3;
	public static final int KEY_3 = 4;
	public static final int KEY_4 = 5;
	public static final int KEY_5 = 6;
	public static final int KEY_6 = 7;
	public static final int KEY_7 = 8;
	public static final int KEY_8 = 9;
	public static final int KEY_9 = 10;
	public static final int KEY_UP = 11;
	public static final int KEY_RIGHT = 12;
	public static final int KEY_DOWN = 13;
	public static final int KEY_LEFT = 14;
	public static final int KEY_FIRE = 15;
	public static final int KEY_STAR = 16;
	public static final int KEY_POUND = 17;
	public static final int KEY_A = 18;
	public static final int KEY_B = 19;

	// キーの押している状態をフラグで保持する
	public int keyState = 0;   

	/**
	 * Setting halt makes run and Sleep wait in 100 ms steps, and the menu request means play comes
	 * back with the menu open once the canvas is shown again.
	 */
	protected void hideNotify() {
		halt = true;
		m_ReqMenu = true;
	}
	
	/**
	 * showNotifyメソッド
	 */
	protected void showNotify() {
		// Only clears halt; screen clearing after a resume is driven by VShootK.isResume in run.
		if (halt) {
			halt = false;
		}
	}

	/**
	 * Never returns. Derives the side margins, waits for paint3 to hand over the Graphics, loads
	 * images with a progress bar plus the saved data, builds both menus once and loads the help
	 * text, then loops forever through the title, the stage frame loop, the closing wipe, saving
	 * the best score and the game-over or all-clear screen.
	 */
	public void run(){
		setBackLight(100);

		// Object table of 291 ints: slots 0 to 10 take 23 ints each, slot 0 running the stage
		// script and later slots its characters, and five ship shots sit at 276, 279, 282, 285 and
		// 288 as y, x and state. Per slot: 0 script position (0 = free), 1 word in progress, 2 to
		// 10 loop stack, 11 image, 12 character, 13 and 14 position in hundredths of a pixel, 15
		// and 16 velocity, 17 to 21 values unpacked from charAttr, 22 parent slot base.
		int SEQ[] = new int[3*97];
		
		// Time of the last System.gc() call; the stage loop collects again once 5 seconds have
		// passed.
		long gc_time = 0;
	
		// Width of each side margin around the 120x120 field; a 176-pixel-wide screen gives
		// (176-120)/2 = 28. Only v[23] is read later, to black out the side strips.
		v[23] = getWidth()-120;
		v[24] = getHeight()-120;
		v[23] /= 2;
		v[24] /= 2;

		repaintAll();
		// paint3 sets g during the repaint requested above; until it runs there is nothing to draw
		// on.
		while( g == null ) {
			try{
				Thread.sleep( 100L ) ;
			} catch ( Exception e ) {
			}
		}

		readImages();
		readData();
		
		g.setColor(0);
		// Clears the whole screen whatever translation is in effect, by starting at minus the
		// current translation; the same idiom recurs wherever a full clear is needed.
		g.fillRect(-g.getTranslateX(), -g.getTranslateY(), getWidth(), getHeight());
		repaint(0, 0, getWidth(), getHeight());
		serviceRepaints();
		v[1] = 0x15;
		int width;
		long l=0;

		// Menu height is items times font height; with 6 items and a 16-pixel font that is 96, so
		// the values passed are 120-105 = 15 and 103.
		if( m_GameMenu == null ) {
			// Game中のメニューアイテムを設定
			width = MENU_ITEM_GAME.length;
			width *= m_SysFont.getHeight();
			m_GameMenu = new Menu( MENU_ITEM_GAME, 1, 120-(width+9), 100, width+7, m_SysFont.getHeight(), MENU_COLOR_BASE, MENU_COLOR_BORDER, MENU_COLOR_CURSOR );
		}

		if( m_TitleMenu == null ) {
			// Title中のメニューアイテムを設定
			width = MENU_ITEM_TITLE.length;
			width *= m_SysFont.getHeight();
			m_TitleMenu = new Menu( MENU_ITEM_TITLE, 1, 120-(width+9), 100, width+7, m_SysFont.getHeight(), MENU_COLOR_BASE, MENU_COLOR_BORDER, MENU_COLOR_CURSOR );
		}
		// Help colours and layout are set once here; loadHelp gets the whole screen size, not the
		// 120-pixel field.
		GmodeHelp.setBaseColor(0);
		GmodeHelp.setFontColor(0x00ffffff,0x0000ff00,0x000000ff,0x00000000);	// Help文字色変更
		GmodeHelp.loadHelp( this, "help.txt", m_SysFont, getWidth(), getHeight(), 4, GmodeHelp.CHAR_CODE_UNICODE );	// Help読み込み
	// Outer game loop: one pass is title, stage, wipe and end screen, and returning to the title
	// from the menu jumps back here with continue.
	while(true){
		while( halt ) {
			try{
				Thread.sleep( 100L ) ;
			} catch ( Exception e ) {
			}
		}

		// A resume arrives as VShootK.isResume; the screen is blanked until the flag stays false.
		while(VShootK.isResume ) {
			VShootK.isResume = false;
			g.setColor(0);
			g.fillRect(-g.getTranslateX(), -g.getTranslateY(), getWidth(), getHeight());
			repaint(0, 0, getWidth(), getHeight());
			serviceRepaints(); 
		}

		boolean initFlag = false;
	// Title loop at roughly 100 ms per pass; a resume makes the next procMenuFunc call redraw its
	// page even if nothing changed.
	title:	while(true){
			if( VShootK.isResume ) {
				initFlag = true;
				VShootK.isResume = false;
			}

			int c = GetKeyBuff();
			
			boolean isLodeMP = initFlag;
			initFlag = false;
		    int ret = procMenuFunc( c, MENU_KIND_TITLE, isLodeMP );

			if( ret == MENU_RET_NON_ACT ) {
				// Menu処理を行わなかった場合
				if( c==KEY_A || c==KEY_1 ) {
					// A or 1 on the bare title opens the title menu on the next pass; a stage can
					// only start through that menu's new game or retry.
					m_ReqMenu = true;
				}
				drawTitle();
			}else if( ret == MENU_RET_REQ_BREAK ) {
				// ゲーム開始
				break title;
			}

			repaintAll();
			serviceRepaints(); 

			v[1] = 0xffff;
			Sleep(100);
		}

		// Reached once new game or retry was chosen; v[11] already holds the stage to start, 1 for
		// a new game and unchanged for a retry.
		playSound( s0,1);
			for(int s=0;s<3*97;s++){
				SEQ[s]=0;
			}
			// 面の開始位置を検索
			for(int s=script[0];s<65536;s++){
				// Finds the stage start marker, opcode 0x0e with the stage number in byte 1. Stage
				// 1 looks for 256+14 = 270 from index script[0] on.
				if(script[s]==256*v[11]+14 ){
					// Slot 0 starts on the marker word itself, so the first frame executes it as
					// command 0x0e and shows the stage banner.
					SEQ[0]=s;
					break;
				}}
			// Per-run reset: v[9] score, v[14] and v[15] ship position in field pixels, v[17]
			// enemy-present flag, v[18] shot allowance, v[19] frames since the last shot, v[20]
			// hit or death countdown and v[21] lives. Also used below: v[3] a 0-to-2 animation
			// counter, v[4] the interpreter's stop flag, v[5] to v[8] the decoded word bytes and
			// v[12] the stage-banner countdown.
			v[9] = 0;	//score
			v[14] = 50;	//myX
			v[15] = 100;	//myY
			v[17] = 0;
			v[18] = 0;
			v[19] = 0;
			v[20] = 0;
			v[21] = 3;	//残機
		// The stage opens with a wipe that uncovers the field; gameplay does not advance until
		// isEndWipe is set.
		setWipe(true) ;
			// 初回処理
			m_RetryValid = true;

			// Stage frame loop, one pass per WAIT_TIME. It ends when slot 0's script finishes,
			// when the ship's last death animation completes or when the title is requested.
			while(true) {
						l = System.currentTimeMillis()+WAIT_TIME;
				while( VShootK.isResume ) {
					VShootK.isResume = false;
					g.setColor(0);
					g.fillRect(-g.getTranslateX(), -g.getTranslateY(), getWidth(), getHeight());
					repaintAll();
					serviceRepaints(); 
		
					// A resume during the opening wipe restarts it; after the wipe it opens the
					// game menu. The continue goes back to the resume check, which then exits as
					// the flag is now false.
					if (!isEndWipe) {
						setWipe(true);
						continue;
					} else {
						  m_ReqMenu = true;	// 復帰時はとりあえずMENU表示する
					}
			}

			if( isKeyPressed( KEY_A ) && isEndWipe ) {
				// MENU表示要求
				keyState = 0;
				// Empties the key ring so the A press is not read by the menu as a selection;
				// GetKeyBuff treats -1 like 7 because it increments before the modulo.
				getkey = setkey - 1;
				m_ReqMenu = true;
			}

			// メニュー処理(イベント駆動方式)
			if( m_ReqMenu ) {
				// The menu keeps its own WAIT_TIME frame pacing while open, so the stage stands
				// still; it also ends early on REQ_BREAK.
				while( m_ReqMenu || m_IsMenu ) {
					boolean isLodeMP = false;
					if( VShootK.isResume ) {
						isLodeMP = true;
						VShootK.isResume = false;
					}
					
					l = System.currentTimeMillis()+WAIT_TIME;
					if( MENU_RET_REQ_BREAK == procMenuFunc( GetKeyBuff(), MENU_KIND_GAME, isLodeMP ) ) {
						break;
					}
					repaintAll();
					serviceRepaints(); 

					// frame制御
					long nowTime = System.currentTimeMillis();
					long dispTime = l-nowTime;
					if( dispTime>0 && dispTime<1000 ) {
						Sleep(dispTime);
					}
				}
				// Drops keys still held when the menu closed so the ship does not move from them.
				keyState = 0; // キーの押下状態クリア
			}
			
			if(m_ReqTitle) {
				// タイトルに戻る指示が出た場合
				keyState = 0; // キーの押下状態クリア
				g.setColor(0);
				g.fillRect(-g.getTranslateX(), -g.getTranslateY(), getWidth(), getHeight());
				break;
			}

			// While the opening wipe runs, only the background, side strips and wipe are drawn;
			// scripts, ship and shots stay frozen.
			if(!isEndWipe) {
				// translate is relative, so subtracting the current translation first makes the
				// origin exactly the field's top-left, whatever earlier draws left behind.
				g.translate((getWidth()-120)/2-g.getTranslateX(), (getHeight()-120)/2-g.getTranslateY());

				drawBG();
				// Wipeスクリーンエッジ塗りつぶし
				if( v[23]>0 ) {
					// 側面
					g.setColor(0);
					// Black strips over both side margins, 130 pixels tall, hide anything drawn
					// beyond the 120-pixel field.
					g.fillRect(-v[23], 0-g.getTranslateY(), v[23], 130);
					g.fillRect(120   , 0-g.getTranslateY(), v[23], 130);
				}
				wipeFunction();
				repaintAll();

				long nowTime = System.currentTimeMillis();
				long dispTime = l-nowTime;
				if( dispTime>0 && dispTime<1000 ) {
					Sleep(dispTime);
				}
				continue;
			}

			// Cycles 0, 1, 2; sprites with image 10 use it to animate through images 10 to 12.
			v[3] = (v[3]+1)%3;
			// シーケンス処理(1スロット23要素)
				for(int i=0;i<11;i++){
					// Slots are packed from 0 upward and the loop stops at the first free slot.
					// Each slot keeps executing words until a command sets v[4], so a wait or a
					// stop ends its turn for this frame; the continue statements in the switch go
					// back to fetch or re-run a word.
					int adr=i*23;
					if(SEQ[adr]==0)break;
				for(v[4]=0;v[4]==0;){
					// A zero word means fetch the next one and advance; a non-zero word is still
					// in progress, such as a wait being counted down, and is re-run without
					// advancing.
					if(SEQ[adr+1]==0){
						SEQ[adr+1]=script[SEQ[adr]];
						SEQ[adr]++;
					}
					v[8]=SEQ[adr+1];
					// Splits the word into bytes, low first: v[5] command, then v[6], v[7] and
					// v[8]. For example 0x0500 gives command 0 with v[6] = 5.
					v[5]=v[8]%256;	v[8]/=256;
					v[6]=v[8]%256;	v[8]/=256;
					v[7]=v[8]%256;	v[8]/=256;
				switch(v[5]){
				// Command 0 is a wait: the code after the switch subtracts 0x100 each frame, so
				// 0x0500 holds the slot for 5 frames and then moves on.
				case 0:
					break;
				// Sets the slot's image index to v[6] and continues at once.
				case 0xa:
					SEQ[adr+11]=v[6];
					SEQ[adr+1]=0;
					continue;
				// Sets velocity from v[7] for x and v[8] for y. A byte below 0x40 gives a fixed
				// speed of (byte - 0x20) pixels per frame, 0x22 being 2. From 0x40 to 0x5f the
				// speed is chosen by which side the ship is on, unchanged while they are within 10
				// pixels; from 0x60 up a side-dependent term is added and 96% of the sum kept. The
				// word then acts as a wait of v[6] frames.
				case 0xc:
					if(v[7]<0x40) {
						SEQ[adr+15]=(v[7]-0x20)*100;
					} else {
						int tmp=(v[7]-0x40)%0x20;
						if(v[7]<0x60) {
							if(v[14]-SEQ[adr+13]/100<-10)
								SEQ[adr+15]=(0x10 -tmp)*100;
							else if(v[14]-SEQ[adr+13]/100>10)
								SEQ[adr+15]=(tmp-0x10)*100;
						} else {
							if(v[14]-SEQ[adr+13]/100<0)
								SEQ[adr+15]=(SEQ[adr+15]+(0x10 -tmp)*2)*96/100;
							else
								SEQ[adr+15]=(SEQ[adr+15]+(tmp-0x10)*2)*96/100;
						}
					}
					if(v[8]<0x40) {
						SEQ[adr+16]=(v[8]-0x20)*100;
						// With both speeds fixed, 12 is taken off the word, turning command 0x0c
						// into command 0; later frames only count down the wait instead of
						// recomputing velocity.
						if(v[7]<0x40)SEQ[adr+1]-=12;
					} else {
						int tmp=(v[8]-0x40)%0x20;
						if(v[8]<0x60) {
							if(v[15]-SEQ[adr+14]/100<-10)
								SEQ[adr+16]=(0x10 -tmp)*100;
							else if(v[15]-SEQ[adr+14]/100>10)
								SEQ[adr+16]=(tmp-0x10)*100;
						} else {
							if(v[15]-SEQ[adr+14]/100<0)
								SEQ[adr+16]=(SEQ[adr+16]+(0x10 -tmp)*2)*96/100;
							else
								SEQ[adr+16]=(SEQ[adr+16]+(tmp-0x10)*2)*96/100;				
						}						
					}
					break;
				// Does nothing but clear the word, so execution carries on with the next one.
				case 0xd:
					SEQ[adr+1]=0;
					continue;
				// Stage marker: sets the stage number shown in the banner and keeps the banner up
				// for 20 frames.
				case 0xe:	// 面表示
					SEQ[adr+1]=0;
					v[11]=v[6];
					v[12]=20;
					continue;
				// Action command picked by v[6]; the word is cleared first, so each action runs
				// once and execution continues in the same frame unless it sets v[4].
				case 0x0f:
					SEQ[adr+1]=0;
					switch(v[6]){
					case 0:
						// Aims at the ship, using the ship position plus 7 against the slot
						// position. Each axis starts at ±3 pixels per frame; if the ship is within
						// 19 pixels horizontally the slot moves straight up or down at ±5, else if
						// within 19 vertically straight sideways at ±5.
						v[6] = v[14]+7-SEQ[adr+13]/100;
						v[8] = v[15]+7-SEQ[adr+14]/100;
						SEQ[adr+15] = 300;
						if(v[6]<0)SEQ[adr+15] = -300;
						SEQ[adr+16] = 300;
						if(v[8]<0)SEQ[adr+16] = -300;
						if(v[6]>-20 && v[6]<20){
							SEQ[adr+15] = 0;
							SEQ[adr+16] *= 5;
							SEQ[adr+16] /= 3;
						}
						else if(v[8]>-20 && v[8]<20){
							SEQ[adr+16] = 0;
							SEQ[adr+15] *= 5;
							SEQ[adr+15] /= 3;
						}
						break;
					// Moves sideways at 5 pixels per frame towards the ship's side and stops
					// vertical motion.
					case 1:
						SEQ[adr+15] = 500;
						if(v[14]+7-SEQ[adr+13]/100<0)SEQ[adr+15] = -500;
						SEQ[adr+16] =0;
						break;
					case 2:
						// Random sideways speed between -v[7] and v[7] hundredths with 5 pixels
						// per frame downward; v[7] must not be zero.
						SEQ[adr+15] = rnd.nextInt()%v[7];
						SEQ[adr+16] = 500;
						break;
					// Moves to a target in 5 frames by setting velocity to one fifth of the
					// distance, then ends the slot's turn. For 4 the target is absolute,
					// byte*500+50 hundredths, so 0x0a gives 5050; for 5 it is the parent's
					// position plus (byte-0x40)*200+50 hundredths.
					case 4://set x,y
					case 5://親の位置基準で set x,y
						if(v[6]==4){
							v[7]=v[7]*500+50-SEQ[adr+13];
							v[8]=v[8]*500+50-SEQ[adr+14];
						}else{	v[6]=SEQ[adr+22];
							v[7]=(v[7]-0x40)*200+SEQ[v[6]+13]+0x32-SEQ[adr+13];
							v[8]=(v[8]-0x40)*200+SEQ[v[6]+14]+0x32-SEQ[adr+14];}
						SEQ[adr+15]=v[7]/5;
						SEQ[adr+16]=v[8]/5;
						v[4]=1;
						break;
					case 6://親に追従
						// 65536 in the x field marks the slot as attached: the movement loop then
						// places it at the parent position plus the offsets stored in the velocity
						// fields, here (byte-0x40)*2 pixels.
						SEQ[adr+13]=65536;
						SEQ[adr+15]=(v[7]-0x40)*200;
						SEQ[adr+16]=(v[8]-0x40)*200;	
						v[4]=1;
						break;
					case 7:
						playSound( s2,1);
						break;
					case 8:
						{
							int p=SEQ[adr+22];
							for(int j=1;j<7;j++){
								SEQ[p+j]=0;
							}
							// Restarts the parent's script at script[v[7]]+v[8] and clears its
							// current word and loop state.
							SEQ[p]=script[v[7]]+v[8];
						}
						break;
					default:
						break;
					}
					continue;
				case 0x1d://jump
					// Jump: script[v[6]] gives the start of routine v[6] and v[7]-64 an offset
					// from it, so 0x40 jumps to the start and 0x42 two words in.
					SEQ[adr]=script[v[6]]+v[7]-64;
					SEQ[adr+1]=0;
					continue;
				// Removes this slot: adds its score, clears SEQ[11] or SEQ[12] where they hold
				// this slot and, when v[6] is 1, restarts each later child that has a non-zero
				// field 18 at script[field 18] with parent base 0.
				case 0x1e://消滅
					v[9]+=SEQ[adr+21];
					if(SEQ[11]==i)SEQ[11]=0;
					if(SEQ[12]==i)SEQ[12]=0;
					if(v[6]==1) {
						for(int j=i+1;j<11;j++){
							int jadr=j*23;
							if(SEQ[jadr+22]==adr && SEQ[jadr+18]!=0) {
								SEQ[jadr]=script[SEQ[jadr+18]];
								SEQ[jadr+18]=charAttr[2*j]/256%256;
								SEQ[jadr+22]=0; SEQ[jadr+1]=0;
							}
						}
					}
					// スロットを詰める
					for(int j=i;j<11;j++){
						// Shifts later slots down by one to keep them packed and lowers parent
						// bases above the removed one by 23. Copying into slot 10 reads indices
						// 253 to 275, which stay below the shot records at 276.
						if(SEQ[j*23]==0)break;
						for(int k=0;k<23;k++){
							SEQ[j*23+k]=SEQ[j*23+k+23];
						}
						if(SEQ[j*23+22]>adr)
							SEQ[j*23+22]-=23;
					}
					// Slot numbers in SEQ[11] and SEQ[12] above the removed one move down with the
					// shift; i-- makes the outer loop revisit position i, which now holds the next
					// slot, and v[4] ends this one.
					if(SEQ[11]>i)SEQ[11]--;
					if(SEQ[12]>i)SEQ[12]--;
					i--;
					v[4]=1;
					continue;
				case 0x1f:
					// Ends the slot; for slot 0 this ends the stage, which is checked once all
					// slots have run.
					SEQ[adr]=0;
					v[4]=1;	//return
					continue;
				default:
					// Commands 1 to 9 are a wait followed by a loop or branch. While v[8] is below
					// 0x40 the top byte rises by one each frame and the slot waits, so v[8] = 0x3d
					// waits 3 frames. Jumps are v[7]-65 words relative to the word after this one,
					// so 0x3d jumps back 4.
					if(v[5]<0xa){	//shot
						if(v[8]<0x40){
							SEQ[adr+1]+=0x1000000;
							v[4]=1;	//wait
						}else{
							SEQ[adr+1]=0;
							int j=SEQ[adr+2];
							// Commands 5 to 8 branch when SEQ[6+command], one of SEQ[11] to
							// SEQ[14], is 0; a v[8] above 0x40 then leaves a wait of v[8]-0x40
							// frames.
							if(v[5]>4 && v[5]<9){
								if(SEQ[6+v[5]]==0)
									SEQ[adr]+=(v[7]-65);
								if(v[8]>0x40)SEQ[adr+1]=(v[8]-0x40)*256;
							}
							else{
								// The loop stack holds up to four return points in fields 3 to 6
								// with counts in 7 to 10, field 2 being the top index. Meeting the
								// word whose return point is on top means a loop end: it pops when
								// the count is below 2, or for commands 1 to 4 when
								// SEQ[10+command] is 0, and otherwise decrements and jumps again.
								if(SEQ[adr+3+j]==SEQ[adr]){
									if(SEQ[adr+7+j]<2 || (v[5]<5 && SEQ[10+v[5]]==0)){
										SEQ[adr+3+j]=0;
										if(j>0)SEQ[adr+2]--;
										if(v[8]>0x40)SEQ[adr+1]=(v[8]-0x40)*256;
									}else{
										SEQ[adr+7+j]--;
										SEQ[adr]+=(v[7]-65);
									}
								}
								else {
									// First encounter: a v[6] of 0 skips the loop; otherwise a
									// free stack entry is taken, the fourth being reused when all
									// are full, with count v[6]-1, and the jump is made.
									if(v[6]<1)SEQ[adr+1]=0;
									else
									{
										v[6]--;
										for(j=0;j<4;j++){
											if(SEQ[adr+3+j]==0)break;}
										if(j==4)j=3;
										SEQ[adr+3+j]=SEQ[adr];
										SEQ[adr+7+j]=v[6];
										SEQ[adr]+=(v[7]-65);
										SEQ[adr+2]=j;
									}
								}
							}
						}
					}else if(v[5]<0xc0){	// キャラクター生成
						// Spawns character v[6] in the first free slot after this one, so a child
						// sits after its parent in slot order and the movement loop moves the
						// parent first in each frame.
						int n=5;
						int j;
						for(j=i+1;j<11;j++){
							if(SEQ[j*23]==0)break;
						}
						SEQ[adr+1]=0;
						// Commands 0x60 and up record the new slot in SEQ[11+n] with n =
						// command/0x20 - 3, so 0x65 gives n = 0; when no slot is free they step
						// back and retry the same word next frame, while lower commands drop the
						// spawn.
						if(v[5]>0x5f)n=v[5]/0x20-3;
						if(j==11){	// 空きスロットなし
							if(n!=5) {SEQ[adr]--;v[4]=1;}
						} else {
							if(v[5]>0x5f)SEQ[11+n]=j;
							int nadr=j*23;
							SEQ[nadr]=script[v[6]];
							for(int k=1;k<11;k++)
								SEQ[nadr+k]=0;
							// The low 5 bits of the command pick the image, so 0x4a gives image
							// 10.
							SEQ[nadr+11]=v[5]%32;SEQ[nadr+12]=v[6];
							// Commands 0x40 and up place the character at an absolute position of
							// (byte-0x40)*5 pixels, an x byte of 0 choosing a random x between 0
							// and 100 pixels; lower commands place it (byte-0x40) pixels from the
							// spawning slot.
							if(v[5]>0x3f ){
								SEQ[nadr+13]=(v[7]-0x40)*500;
								if(v[7]==0)SEQ[nadr+13]=5000+rnd.nextInt()%5000;
								SEQ[nadr+14]=(v[8]-0x40)*500;
							}else{
								SEQ[nadr+13]=SEQ[adr+13]+(v[7]-0x40)*100;		//own pos
								SEQ[nadr+14]=SEQ[adr+14]+(v[8]-0x40)*100;}
							SEQ[nadr+15]=0;SEQ[nadr+16]=0;	//set add.X,Y
							// Unpacks the character's two charAttr words. The first holds next
							// character (bits 16+), field 18 (bits 8..15) and radius (bits 0..7).
							// The second holds hit points (bits 16+) and score (bits 0..15). For example
							// 0x00020064 gives 2 hit points and a score of 100.
							SEQ[nadr+17]=charAttr[2*v[6]  ]/0x10000;
							SEQ[nadr+18]=charAttr[2*v[6]  ]/0x100%0x100;
							SEQ[nadr+19]=charAttr[2*v[6]  ]%0x100;
							SEQ[nadr+20]=charAttr[2*v[6]+1]/0x10000;
							SEQ[nadr+21]=charAttr[2*v[6]+1]%0x10000;
							SEQ[nadr+22]=adr;
						}
					}
					continue;
				}
				// 待ち
				if(v[6]==0)SEQ[adr+1]=0;
				else{SEQ[adr+1]-=0x100;v[4]=1;}
           				}
        				}
			// Slot 0 ended, so the stage is over; the lives left decide between all clear and game
			// over further down.
			if(SEQ[0]==0)break;//End

					// 自機移動
					if(isKeyPressed( KEY_UP ) 	|| isKeyPressed( KEY_1 ) || isKeyPressed( KEY_2 ) || isKeyPressed( KEY_3 )){
						// The ship moves 5 pixels per key per frame, diagonals coming from the
						// corner digits; the checks keep x and y between 0 and 100.
						if(v[15] > 0) v[15] -= 5;
					}
					if(isKeyPressed( KEY_DOWN ) 	|| isKeyPressed( KEY_7 ) || isKeyPressed( KEY_8 ) || isKeyPressed( KEY_9 )){
						if(v[15] < 100) v[15] += 5;
					}
					if(isKeyPressed( KEY_LEFT ) 	|| isKeyPressed( KEY_1 ) || isKeyPressed( KEY_4 ) || isKeyPressed( KEY_7 )){
						if(v[14] > 0) v[14] -= 5;
					}
					if(isKeyPressed( KEY_RIGHT ) 	|| isKeyPressed( KEY_6 ) || isKeyPressed( KEY_9 ) || isKeyPressed( KEY_3 )){
						if(v[14] < 99) v[14] += 5;
					}
				// Set when slot 1 is in use, meaning any character exists; it enables automatic
				// firing.
				v[17]=0;	//tmpLockFlag
				for(int spriteNum=1;spriteNum<11;spriteNum++){
					int adr=23*spriteNum;    if(SEQ[adr]==0)break;
					v[17]=1;	//LockOn
				}
					// Star toggles sound and clears its own bit so one press toggles only once.
					if(isKeyPressed( KEY_STAR ) ){
					changeSoundSetup(!isSoundUse);
					keyState &= ~(1<<KEY_STAR);
				}
				v[2]=0;
				v[19]++;
					// 自弾の発射と移動
					for(int t=276;t<291;t+=3){
					// A free record fires from the ship when lives remain and either v[18] and
					// v[19] are both positive or characters exist and two frames have passed;
					// v[19] returns to 0, so at most one shot starts per frame. Records in use
					// move 12 pixels up and are freed once above -30.
					if(SEQ[t+2]==0 && v[21] > 0){
					if( (v[18]>0 && v[19]>0) || (v[17]==1 && v[19]>1)){
					SEQ[t]=v[15]-10;SEQ[t+1]=v[14];SEQ[t+2]=3;	// shot
						if(v[18]>0)v[18]--;
						v[19]=0;
					}
					}else{
					SEQ[t]-=12;
					if(SEQ[t]<-30)SEQ[t+2]=0;
					}
					}
				// Caps the extra shot allowance at one.
				if(v[18]>1)v[18]=1;

				for(int spriteNum=1;spriteNum<11;spriteNum++){
					int adr=23*spriteNum;	if(SEQ[adr]==0)break;
					// Attached slots follow the parent found through field 22; the parent has
					// already moved this frame because it sits in an earlier slot.
					if(SEQ[adr+13]==65536){
						SEQ[adr+13]=(SEQ[SEQ[adr+22]+13]/100+SEQ[adr+15]/100)*100;
						SEQ[adr+14]=(SEQ[SEQ[adr+22]+14]/100+SEQ[adr+16]/100)*100;
					}
					else{
						SEQ[adr+13]+=SEQ[adr+15];
						SEQ[adr+14]+=SEQ[adr+16];
					}
					// The off-screen margin grows with radius: radius 10 gives 2000 hundredths, so
					// the slot is freed once x passes -40 or 140 pixels or y passes -40 or 150. A
					// non-zero field 18 keeps the slot alive off screen.
					int range = SEQ[adr+19]*200;	//rad
					if(SEQ[adr+18]==0 && ( SEQ[adr+13]<-range*2 || SEQ[adr+13]>12000+range || SEQ[adr+14]<-range*2 || SEQ[adr+14]>13000+range)){
						// 画面外に出たスロットを解放
						if(SEQ[11]==spriteNum)SEQ[11]=0;
						if(SEQ[12]==spriteNum)SEQ[12]=0;
						// Same packing shift as the removal command, followed by spriteNum-- to
						// recheck the slot moved into this position.
						for(int k=spriteNum;k<11;k++){
							if(SEQ[k*23]==0)break;
							for(int j=0;j<23;j++)
								SEQ[k*23+j]=SEQ[k*23+j+23];
							if(SEQ[k*23+22]>adr)
								SEQ[k*23+22]-=23;
						}
						if(SEQ[11]>spriteNum)SEQ[11]--;
						if(SEQ[12]>spriteNum)SEQ[12]--;
						spriteNum--;
					}else{
						v[8]=SEQ[adr+19];	//rad
						v[6]=SEQ[adr+20];
						// 自弾との当たり判定
						if(v[6]>0 && v[6]<256){
							// Only shootable while hit points are 1 to 255; shot x plus 10 is
							// compared with the slot's left edge plus radius, a hit needing both
							// axis distances under radius plus 10.
							for(int t=276;t<291;t+=3){
								if(SEQ[t+2]==3){
									v[6]=SEQ[t+1]+10-SEQ[adr+13]/100-v[8];
									if(v[6]<0)v[6]=-v[6];
									v[7]=SEQ[t  ]+10-SEQ[adr+14]/100-v[8];
									if(v[7]<0)v[7]=-v[7];
									if(v[6]<v[8]+10 && v[7]<v[8]+10){
										// On its last hit point, a character either turns into its
										// follow-up character (score +10) or switches to explosion
										// script[1] with 0 hit points. Other hits just cost
										// one hit point.
										if(SEQ[adr+20]<2){
											// The shot switches to impact state 2 and steps back
											// 10 pixels for the impact frames.
											SEQ[t+2]=2;SEQ[t  ]-=10;
											if(SEQ[adr+17]!=0){
												v[6]=SEQ[adr+17];
												// Turns the character into its follow-up character
												// in place, resetting fields 1 to 10 and unpacking
												// the new charAttr words; the break stops testing
												// further shots this frame.
												v[9]+=10; SEQ[adr+12]=v[6];SEQ[adr]=script[v[6]];
												for(int j=1;j<11;j++)
													SEQ[adr+j]=0;
												SEQ[adr+17]=charAttr[2*v[6]  ]/0x10000;
												SEQ[adr+18]=charAttr[2*v[6]  ]/0x100%0x100;
												SEQ[adr+19]=charAttr[2*v[6]  ]%0x100;
												SEQ[adr+20]=charAttr[2*v[6]+1]/0x10000;
												SEQ[adr+21]=charAttr[2*v[6]+1]%0x10000;
												break;
											}else{
												playSound( s1 ,1 );
												v[9]+=SEQ[adr+21];
												// Becomes an explosion: script entry 1, image 3,
												// character 1, no follow-up, no hit points and no
												// score, so it can no longer be hit or hurt the
												// ship.
												SEQ[adr]=script[1];
												SEQ[adr+1]=0;
												SEQ[adr+11]=3;
												SEQ[adr+12]=1;
												SEQ[adr+17]=0;
												SEQ[adr+20]=0;SEQ[adr+21]=0;}
										}else{
											playSound( s0,1);
											v[9]+=10;
											SEQ[t+2]=2;SEQ[t  ]-=10;
											SEQ[adr+20]-=1;
										}
									}
								}
							}
						}
						// 自機との当たり判定
						if(SEQ[adr+20]>0){
							// The ship's box is tighter than a shot's: half the radius plus 5 on
							// each axis; v[20] == 0 means the ship is not already in a hit
							// countdown.
							v[6]=v[14]+10-SEQ[adr+13]/100-v[8];
							if(v[6]<0)v[6]=-v[6];
							v[7]=v[15]+10-SEQ[adr+14]/100-v[8];
							if(v[7]<0)v[7]=-v[7];
							if(v[6]<=v[8]/2+5 && v[7]<=v[8]/2+5 && v[20]==0){
								v[20]=10;//dead
								v[21]-=1;
								// Characters with 2 or more hit points, other than 256, only lose
								// one; others become their follow-up or an explosion.
								if(SEQ[adr+20]>=2 && SEQ[adr+20]!=256){
									if(v[21]>0)playSound( s1,1);			
									SEQ[adr+20]-=1;
								}else{
									if(SEQ[adr+17]!=0){
										v[6]=SEQ[adr+17];SEQ[adr+12]=v[6];SEQ[adr]=script[v[6]];
										for(int t=1;t<11;t++)SEQ[adr+t]=0;
										SEQ[adr+17]=charAttr[2*v[6]  ]/0x10000;
										SEQ[adr+18]=charAttr[2*v[6]  ]/0x100%0x100;
										SEQ[adr+19]=charAttr[2*v[6]  ]%0x100;
										SEQ[adr+20]=charAttr[2*v[6]+1]/0x10000;
										SEQ[adr+21]=charAttr[2*v[6]+1]%0x10000;
									}else{
										// A small character, radius under 8, is shifted 7 pixels
										// left before it becomes an explosion.
										if(SEQ[adr+19]<8)SEQ[adr+13]-=500+200;
										if(v[21]>0)playSound( s1,1);
										SEQ[adr]=script[1];
										SEQ[adr+1]=0;
										SEQ[adr+11]=3;
										SEQ[adr+12]=1;
										SEQ[adr+17]=0;
										SEQ[adr+20]=0;SEQ[adr+21]=0;}
								}
							}
						}
					}
				}
				// Drawing starts here, after all movement and hits for the frame.
				g.translate((getWidth()-120)/2-g.getTranslateX(), (getHeight()-120)/2-g.getTranslateY());
				drawBG();
				for(int spriteNum=1;spriteNum<11;spriteNum++){
				int adr=23*spriteNum;
				if(SEQ[adr]==0)break;
				int t;
				// Image 10 is animated through 10, 11 and 12 by v[3]; other images draw as they
				// are.
				if(SEQ[adr+11]==10){
					t=v[3];
				}else{
					t=0;
				}
					// Positions are held in hundredths of a pixel.
					g.drawImage(img[SEQ[adr+11]+t],SEQ[adr+13]/100,SEQ[adr+14]/100,Graphics.TOP|Graphics.LEFT);
				}
				// 自弾描画
				for(int t=276;t<291;t+=3)
				if(SEQ[t+2]>0){
					v[6]=2;
					// Impact states 2 and 1 show images 5 and 6 and undo the 10-pixel step back
					// while the state counts down to free.
					if(SEQ[t+2]<3){				// 着弾エフェクト
						v[6]=7-SEQ[t+2];
						SEQ[t+2]--;
						SEQ[t]+=10;
					}
				g.drawImage(img[v[6]],SEQ[t+1],SEQ[t],Graphics.TOP|Graphics.LEFT);
				}
				// During a hit countdown with lives left the ship blinks between images 0 and 1.
				if(v[20]==0)g.drawImage(img[0],v[14],v[15],Graphics.TOP|Graphics.LEFT);		// 自機描画
				else
				{
					// On the last life the countdown plays death frames 3 to 6, from 6 - v[20]/3,
					// starting with sound s2 and hiding the stage banner; when it reaches 1 the
					// stage loop ends.
					if(v[21]==0){
					if(v[20]==10) playSound(s2,1);
					v[12]=0;
					g.drawImage(img[6-v[20]/3],v[14],v[15],Graphics.TOP|Graphics.LEFT);
					if(v[20]==1)break; }
					else
						g.drawImage(img[v[20]%2],v[14],v[15],Graphics.TOP|Graphics.LEFT);
				v[20]-=1;
				}
				// Stage banner for 20 frames after a marker: label, one digit for the stage and
				// the current score.
				if(v[12]>0 && v[11] !=0){	// 面表示
				g.drawImage(img[23],29,50,Graphics.TOP|Graphics.LEFT);
				g.drawImage(img[28+v[11]],81,50,Graphics.TOP|Graphics.LEFT);
				g.drawImage(img[24],10,80,Graphics.TOP|Graphics.LEFT);
				drawScore(v[9],60,90);
				v[12]-=1;
				}
				if(v[9]>v[10])
					v[10]=v[9];
				// scoredisp
				drawScore(v[9],0,0);
				// Three boxes for lives, green for each life left and red for each one lost.
				drawBox(v[21],3,94,0);
				// Wipeスクリーンエッジ塗りつぶし
				if( v[23]>0 ) {
					// 側面
					g.setColor(0);
					g.fillRect(-v[23], 0-g.getTranslateY(), v[23], 130);
					g.fillRect(120   , 0-g.getTranslateY(), v[23], 130);
				}

				// Presents the finished frame before the periodic collection and the sleep to the
				// deadline.
				repaintAll();
				// 定期GC
				if(System.currentTimeMillis()-gc_time>=5000) {
					System.gc();
					gc_time = System.currentTimeMillis();
				}

				v[0]=0;
				long nowTime = System.currentTimeMillis();
				long dispTime = l-nowTime;
				if( dispTime>0 && dispTime<1000 ) {
					Sleep(dispTime);
				}
			}

			// A title request leaves the stage loop with m_ReqTitle set; it is cleared here, the
			// best score and sound setting are saved and the outer loop goes back to the title.
			if(m_ReqTitle) {
				// タイトルに戻る指示が出た場合
				m_ReqTitle = false;
				writeData();
				continue;
			}
			// Closing wipe that covers the field; with lives left the all-clear picture is drawn
			// over it each frame.
			setWipe(false) ;
			repaintAll();
			while( !isEndWipe ) {
				while( VShootK.isResume ) {
					VShootK.isResume = false;
					g.setColor(0);
					g.fillRect(-g.getTranslateX(), -g.getTranslateY(), getWidth(), getHeight());
					repaint(0, 0, getWidth(), getHeight());
					serviceRepaints(); 
					setWipe(false) ;
				}

				g.translate((getWidth()-120)/2-g.getTranslateX(), (getHeight()-120)/2-g.getTranslateY());

				l = System.currentTimeMillis()+WAIT_TIME;

				// 描画
				drawBG();
				// Wipeスクリーンエッジ塗りつぶし
				if( v[23]>0 ) {
					// 側面
					g.setColor(0);
					g.fillRect(-v[23], 0-g.getTranslateY(), v[23], 130);
					g.fillRect(120   , 0-g.getTranslateY(), v[23], 130);
				}

				wipeFunction();
				if( v[21] > 0 ) {
					g.drawImage( img[23+4], 1, 50, Graphics.TOP|Graphics.LEFT );
				}
				repaintAll();
				long nowTime = System.currentTimeMillis();
				long dispTime = l-nowTime;
				if( dispTime>0 && dispTime<1000 ) {
					Sleep(dispTime);
				}
			}

			// All Clear?
			if(v[21]>0) {
					for(int t=0;t<20;t++){
					v[16]%=90;
					v[16]-=90;v[16]+=180;v[15]-=15;
					v[0]=0;
				}
			}
			if(v[9]>v[10])
				v[10]=v[9];
 			// Failures while saving are ignored, so play continues with the values in memory.
 			try{
				writeData();
			}catch(Exception exp) {
			}
			keyState = 0;
			// Lives left means slot 0's script ended rather than the ship dying, which counts as
			// all clear; clearing m_RetryValid then greys out retry in the title menu.
			if(v[21] >0 ) {
				// All Clear
				boolean cont=true;
				for(;cont;) {
					int c=GetKeyBuff();
					if( c==KEY_FIRE || c==KEY_5 || c==KEY_A || c==KEY_1 || c==KEY_B || c==KEY_3  ) {
						m_RetryValid = false;
						cont=false;
					}
					drawAllClear();
					repaint2();
					serviceRepaints();
					// Keys pressed during the 2-second sleep stay in the ring buffer and are read
					// on the next pass.
					Sleep( 2000L );
				}
			}
			else	{
				// Game Over
				boolean cont=true;
				for(;cont;) {
					int c=GetKeyBuff();
					if( c==KEY_FIRE || c==KEY_5 || c==KEY_A || c==KEY_1 || c==KEY_B || c==KEY_3  ) {
						cont=false;
					}
					// 疑似フレーム
					drawGameOver();
					repaint2();
					serviceRepaints();
					// The game over screen is redrawn every 50 ms until one of the confirm keys is
					// read.
					Sleep( 50 );
				}
			}
		}
	}

	public void myPlay(int num) {
	}

	/**
	 * Plays nothing and stops any current sound when sound is off; otherwise reloads the shared
	 * Sound with the data and plays it loop times, ignoring playback errors.
	 */
	private void playSound( byte[] sound_data, int loop )
	{
		if( !isSoundUse ) {
			stopSound();
            return;
		}
		snd.init(sound_data,Sound.FORMAT_TONE);
		snd.setGain(200);
		try { snd.play(loop); }
		catch( Exception e ) { }
	}
	/**
	 * Stops and releases the shared Sound; playSound initializes it again before the next effect,
	 * and errors here are ignored.
	 */
	private void stopSound()
	{		
		try {
			snd.stop();
			snd.release();
		} catch( Exception e ) { }
	}

	// ワイプの初期化 mode:true=Titleから false=シーン切り替え
	public void setWipe(boolean mode) {
		// mode true covers every block so the wipe uncovers the field; false leaves them clear so
		// it covers it. The cursor restarts at the top-left block heading right.
		for(int y=0;y<wipeBlock.length;y++) {
			for(int x=0;x<wipeBlock.length;x++) {
				wipeBlock[y][x] = mode;
			}
		}
		if( mode ) wipeMode=0;
		else 	   wipeMode=1;
		isEndWipe = false;
		wipeDir = 0;
		wipeX = 0;
		wipeY = 0;
	}

	/**
	 * Advances the wipe one block per call in a clockwise inward spiral, then draws every covered
	 * block in black. With 4 by 4 blocks it takes 16 calls: 4 across, 3 down, 3 back, 2 up, then
	 * 2, 1 and 1. It ends when no block is covered in mode 0 or all are in mode 1, then clears
	 * keyState so keys pressed during the wipe are dropped.
	 */
	public void wipeFunction()
	{
		// 128/4 = 32 pixels per block, so four blocks span 128 pixels and cover the 120-pixel
		// field.
		int blockSize = 128 / wipeBlock.length;		// スクリーンブロックサイズ
		int end = wipeBlock.length-1;
		if( isEndWipe ) return;
		// Marks the current block as processed: uncovered in mode 0, covered in mode 1.
		wipeBlock[wipeY][wipeX] = (wipeMode != 0);
		// 渦巻き状に進み、端か処理済みのブロックに当たったら向きを変える
		switch(wipeDir) {
			case 0:
				wipeX++;
				if( wipeMode==0 ) {
					// Turns when the next block along is past the edge or already processed; a
					// processed block reads false in mode 0 and true in mode 1.
					if( (wipeX == end) || (wipeX<end && !wipeBlock[wipeY][wipeX+1]) ) {
						wipeDir = 1;
					}
				} else {
					if( (wipeX == end) || (wipeX<end && wipeBlock[wipeY][wipeX+1]) ) {
						wipeDir = 1;
					}
				}
				break;
			case 1:
				wipeY++;
				if( wipeMode==0 ) {
					if( (wipeY == end) || (wipeY<end && !wipeBlock[wipeY+1][wipeX]) ) {
						wipeDir = 2;
					}
				} else {
					if( (wipeY == end) || (wipeY<end && wipeBlock[wipeY+1][wipeX]) ) {
						wipeDir = 2;
					}
				}
				break;
			case 2:
				wipeX--;
				if( wipeMode==0 ) {
					if( (wipeX == 0) || (wipeX>0 && !wipeBlock[wipeY][wipeX-1]) ) {
						wipeDir = 3;
					}
				} else {
					if( (wipeX == 0) || (wipeX>0 && wipeBlock[wipeY][wipeX-1]) ) {
						wipeDir = 3;
					}
				}
				break;
			case 3:
				wipeY--;
				if( wipeMode==0 ) {
					if( (wipeY == 0) || (wipeY>0 && !wipeBlock[wipeY-1][wipeX]) ) {
						wipeDir = 0;
					}
				} else {
					if( (wipeY == 0) || (wipeY>0 && wipeBlock[wipeY-1][wipeX]) ) {
						wipeDir = 0;
					}
				}
				break;
		}
		// 描画
		boolean isEnd = true;
		for( int y=0; y<end+1; y++ ) {
			for( int x=0; x<end+1; x++ ) {
				if( wipeBlock[y][x] ) {
					g.setColor(0);
					g.fillRect(x*blockSize, y*blockSize-g.getTranslateY(), blockSize, blockSize);
					if( wipeMode==0 ) isEnd = false;
				}
				else {
					if( wipeMode==1 ) isEnd = false;
				}
			}
		}
		if( isEnd ) {
			wipeY=0;
			wipeX=0;
			isEndWipe = true;
			keyState = 0; // キーの押下状態クリア
		}
	}

	/**
	 * Scrolls the background 10 pixels per call over a 90-pixel repeat, drawing three copies so
	 * the field stays covered. From v[16] = 0, op becomes 10 and copies go at 10, -80 and 100; 100
	 * is stored, and the next call gives (100+10)%90 = 20, the extra 90 dropping out under the
	 * modulo.
	 */
	private void drawBG(){
		// 背景描画
		int op=v[16];
		Image i=img[21];
		op+=SCR_SPEED;
		op%=90;
		g.drawImage(i,0,op,Graphics.TOP|Graphics.LEFT);
		op-=90;
		g.drawImage(i,0,op,Graphics.TOP|Graphics.LEFT);
		op+=180;
		g.drawImage(i,0,op,Graphics.TOP|Graphics.LEFT);
		v[16]=op;
		// ライン
		int p = getHeight() - ((getHeight() - 120) / 2);
		g.setColor(0);
		g.drawLine(0,p,120,p);
	}

	/*===========*/
	/* 画像読み込み */
	/*===========*/
	public void readImages(){
		// Both 5120-byte buffers are reused for all 38 images; b keeps bytes from earlier records
		// between calls, which readImgGjamh relies on.
		byte a[] = new byte[5120];
		byte b[] = new byte[5120];
		try{
			int idx = 0;
			InputStream gf = this.getClass().getResourceAsStream("g.jah");
			// Each image advances the progress bar; an image that fails to read is left null.
			for( int k=0; k<img.length; k++ ) {
				img[k]=readImgGjamh(gf ,a, b);
				idx++;
				drawBar(idx);
			}

			gf.close();
			gf=null;a=null;b=null;
			System.gc();
		}catch(Exception e){
			};
	} 

	/*==========*/
	/*ProgressBar*/
	/*==========*/
	public void drawBar(int idx){
		// Draws the loading progress as idx out of the image count and pushes it to the screen at
		// once.
		GmodeLogo2Midp.draw(g, idx, img.length);
		repaint(0, 0, getWidth(), getHeight());
		serviceRepaints(); 
	}

	/**
	 * Each record is a 2-byte big-endian offset, a 2-byte length and that many bytes of data. The
	 * data is copied into b at the offset and the image is built from b's first offset+length
	 * bytes, so bytes below the offset come from earlier records. Offset 100 and length 400 copy
	 * into b[100..499] and decode 500 bytes. Any read error or a total over 5120 yields null.
	 */
	Image readImgGjamh (InputStream gf ,byte a[], byte b[]) {
		int c,c1;
		try{
			// 2バイトずつのオフセットとサイズの後に画像データが続く
			c = (gf.read()<<8) + gf.read();
			c1 =(gf.read()<<8) + gf.read();
			new DataInputStream(gf).readFully(a,0,c1);

			for(int k=c; k<c+c1; k++){
				b[k] = a[k-c];
			}
			return(Image.createImage(b,0,c+c1));
		}catch( Exception e){
			return(null);
		}
	}

	/*========*/
	/*Paint All*/
	/*========*/
	public void paint3(Graphics graphics) {
		// Only captures the Graphics; the game thread does all drawing itself into it.
		g = graphics;
	}

	// グラフィック更新
	public void repaintAll() {
		// Asks for a repaint through repaint2 and waits for it with serviceRepaints.
		repaint2();
		serviceRepaints(); 
	}

	// キーコードをKeyBitに変換
	private int getKeyBit(int keyCode){
		// Maps raw key codes to keyState bit numbers: digit, star and pound character codes
		// directly, -6, -7 and -10 to A, B and fire, and anything else through getGameAction. -1
		// means unmapped and is ignored by the key handlers.
		int ret = -1;
		switch (keyCode){
			case 48:
				ret = KEY_0;
				break;
			case 49:
				ret = KEY_1;
				break;
			case 50:
				ret = KEY_2;
				break;
			case 51:
				ret = KEY_3;
				break;
			case 52:
				ret = KEY_4;
				break;
			case 53:
				ret = KEY_5;
				break;
			case 54:
				ret = KEY_6;
				break;
			case 55:
				ret = KEY_7;
				break;
			case 56:
				ret = KEY_8;
				break;
			case 57:
				ret = KEY_9;
				break;
			case 42:
				ret = KEY_STAR;
				break;
			case 35:
				ret = KEY_POUND;
				break;
			case -6:
				ret = KEY_A;
				break;
			case -7:
				ret = KEY_B;
				break;
			case -10:
				ret = KEY_FIRE;
				break;
			case 0:
				ret = -1;
				break;
			default:  // 方向指示
				switch( getGameAction( keyCode ) ) {
					case UP:
						ret = KEY_UP;
						break;
					case RIGHT:
						ret = KEY_RIGHT;
						break;
					case DOWN:
						ret = KEY_DOWN;
						break;
					case LEFT:
						ret = KEY_LEFT;
						break;
					case FIRE:
						ret = KEY_FIRE;
						break;
				}
				break;
		}
		return ret;
	}

	/**
	 * Tests the held state, not the buffer, so it sees keys that are still down.
	 */
	public boolean isKeyPressed(int keyBit){
		return ((1<<keyBit) & getKeyState()) != 0;
	}

	public void clearKeyState() {
		keyState = 0x00000000;
	}

	/**
	 * Sets the held bit and appends the bit number to the 8-entry ring at setkey.
	 */
	public synchronized void keyPressed(int keyCode){
		int bit = getKeyBit(keyCode);

		if(bit > 0){
			keyState |= 1 << bit;
			keybuff[setkey] = bit;
			setkey++;
			setkey %= 8;
		}
	}

	/**
	 * Clears only the held bit; the press stays queued in the ring.
	 */
	public synchronized void keyReleased(int keyCode){

		int bit = getKeyBit(keyCode);

		if(bit > 0){
			keyState &= ~(1 << bit);
		}
	}

	/**
	 * Returns the next queued key bit, or 0 when getkey has caught up with setkey, stepping getkey
	 * back so the same position is tried next call. A getkey of -1 behaves like 7 because it is
	 * incremented before the modulo.
	 */
	public int GetKeyBuff() {
		getkey++;
		getkey %= 8;

		if(getkey == setkey){
			getkey--;
			return 0;
		}
		return keybuff[getkey];
	}

	public int getKeyState() {
		return keyState;
	}

	// キーバッファ
	static int keybuff[] = new int[8];
	static int setkey;
	static int getkey;

	/* Sleep */
	/*-------*/
	public void Sleep(long msec){
		// Sleeps msec, then keeps waiting in 100 ms steps while halt is set, so every paced loop
		// pauses while the canvas is hidden.
		try{
			 Thread.sleep(msec);
		}catch (Exception e) {}
		// 中断中は待機
		while (halt) {
			try{
				Thread.sleep( 100 ) ;
			} catch( Exception e ) {
			}
		}
	}


	/**
	 * ハイスコアとサウンド設定の読み込み
	 */
	public synchronized void readData() {
		// Reads the best score then the sound flag, the order writeData writes them; when
		// initialize() reports true the defaults in memory stay. Errors are ignored.
		try{
			RecordStoreUtil rs = new RecordStoreUtil( "v-shootK" );
			rs.openRecordStore( RecordStoreUtil.READ );
			if( rs.initialize() ) {
				// 管理用レコードなし
				return;
			}
			// スコア
			v[10] = rs.readDataInt();

			// サウンド ON:1     OFF:0
			isSoundUse = ( rs.readDataInt() != 0 );

			// クローズ処理
			rs.closeRecordStore();
			rs = null;
			System.gc();
		}catch(Exception e){
		}
	}
	/**
	 * Writes v[10] and the sound flag as 1 or 0 to the same store readData uses.
	 */
	public synchronized void writeData() {
		try{
			RecordStoreUtil rs = new RecordStoreUtil("v-shootK");
			rs.openRecordStore( RecordStoreUtil.WRITE );
			// スコア
			rs.writeData( v[10] );

			if( isSoundUse ) {
				// サウンド ON
				rs.writeData( 1 );
			}else {
				// サウンド OFF
				rs.writeData( 0 );
			}
	
			// クローズ処理
			rs.closeRecordStore();
			rs = null;
			System.gc();
		}catch(Exception e){
		}
	}

	/**
	 * スコア表示
	 */
	void drawScore( int score,int dispX,int dispY ) {
		// Draws exactly five digits 10 pixels apart from image 28+digit, so scores wrap at 100000;
		// 12345 shows 1, 2, 3, 4, 5 and 42 shows 00042.
		g.drawImage( img[28+(score/10000)%10],dispX+0 ,dispY, Graphics.TOP|Graphics.LEFT );
		g.drawImage( img[28+(score/1000)%10],dispX+10,dispY, Graphics.TOP|Graphics.LEFT );
		g.drawImage( img[28+(score/100)%10] ,dispX+20,dispY, Graphics.TOP|Graphics.LEFT );
		g.drawImage( img[28+(score/10)%10]  ,dispX+30,dispY, Graphics.TOP|Graphics.LEFT );
		g.drawImage( img[28+(score/1)%10]   ,dispX+40,dispY, Graphics.TOP|Graphics.LEFT );
	}

	/** 残機表示 */
	void drawBox( int v, int loop, int x, int y ) {
		// Draws loop 7-pixel boxes 8 pixels apart, filled green for the first v and red for the
		// rest; v here is the lives count, not the state array.
		for(int i=0;i<loop;i++){
			g.setColor(0xffffff);
			g.drawRect(x,y,6,6);
			if( v>i )	g.setColor(0x00C000);
			else 		g.setColor(0xff0000);
			g.fillRect(x+1,y+1,5,5);
			x+=8;
		}
	}

/////////////////////////////////////////////////////////////////////////////

    /**
     * @name    procMenuFunc
     * @brief   メニュー処理
     * @param   press  押されたキー
     * @return  Menuの実行状態
     */
	protected int procMenuFunc( int press, int kind, boolean isLoadMP ) {
		// Runs one frame of whichever page is requested or open, in priority order new game,
		// retry, score, help, menu. New game and retry return REQ_BREAK at once, new game also
		// setting the stage to 1. The title kind redraws only when the menu changed or after a
		// resume; the game kind redraws background and menu every call.
		int retMssage = MENU_RET_NON_ACT;
		
		if( m_ReqNewGame ) {
			//=== 最初から開始要求 ===//
			m_ReqNewGame = false;
			keyState = 0x00000000;			// キーの押下状態クリア
			v[11] = 1;
			retMssage = MENU_RET_REQ_BREAK;
			return( retMssage );
		}
		
		if( m_ReqRetry ) {
			//=== Retry要求 ===//
			m_ReqRetry = false;
			keyState = 0x00000000;			// キーの押下状態クリア
			// Retry keeps the current stage, so the stage search in run starts from the stage last
			// played.
			v[11] = v[11];
			retMssage = MENU_RET_REQ_BREAK;
			return( retMssage );
		}
		
		if( m_ReqScore || m_IsScore ) {
			// ===== Score表示 ===== //
			retMssage = MENU_RET_ACT;
			if( m_ReqScore ) {
				// Score画面生成直後
				m_ProcStep = 0;
				m_ReqScore = false;					// 要求処理完了
			}
			boolean isProcing = procScorebook( press );
			// procScorebook always reports work, so the score page is redrawn every call.
			if( isProcing || isLoadMP ) {
				// 描画処理が行なわれた場合 or ResumeからのLoad
				drawScorebook();
			}
		}else if( m_ReqHelp || m_IsHelp ){
			// ===== Help表示 ===== //
			retMssage = MENU_RET_ACT;
			if( m_ReqHelp ) {
				// 処理開始直後
				m_ProcStep = 0;
				m_ReqHelp  = false;					// 要求処理完了
			}
			boolean isProcing = procHelp( press );
			if( isProcing || isLoadMP ) {
				// 描画処理が行なわれた場合 or ResumeからのLoad
				drawHelp( g );
			}
		}else if( m_ReqMenu || m_IsMenu ) {
			// ===== Menu表示 ==== //
			retMssage = MENU_RET_ACT;
	
			if( m_ReqMenu ) {
				// 処理開始直後
				m_ProcStep = 0;
				m_ReqMenu  = false;				// 要求処理完了
				switch( kind ) {
				case MENU_KIND_TITLE:
					m_Menu = m_TitleMenu;
					break;
				default:
					m_Menu = m_GameMenu;
					break;
				}
			}

			// Menuが変更されたか
			boolean isChenged = procMenu( press );
	
			// Menu描画
			switch( kind ) {
			case MENU_KIND_TITLE:
				if( isChenged || isLoadMP ) {
					if( m_ReqFillAll ) {
						m_ReqFillAll = false;
					}
					drawTitle();
					drawMenu( g );
				}
				break;
			default:
				// Set when help closes, clearing the whole screen before the game menu is redrawn
				// over the field.
				if( m_ReqFillAll ) {
					g.setColor(0);
					g.fillRect(-g.getTranslateX(), -g.getTranslateY(), getWidth(), getHeight());
					m_ReqFillAll = false;
				}
				g.translate((getWidth() -120)/2-g.getTranslateX(), (getHeight()-120)/2-g.getTranslateY());
	 			drawBG();
				drawMenu( g );
				break;
			}
		}
		return( retMssage );
	}
	
    /**
     * @name    procMenu
     * @brief   メニュー処理
     * @param   press  押されたキー
     * @return  true:処理実行をした場合 false:何も実行しなかった場合
     */
	protected boolean procMenu( int press ) {
		// Step 0 prepares the menu: sound item text, retry colours by m_RetryValid, and the cursor
		// set to 0 only when no menu was already open, so returning from help or score keeps the
		// cursor. Later steps act on one key: confirm keys run the chosen item, up and down move
		// the cursor, star toggles sound. Returns true for step 0, cursor moves and sound toggles.
		boolean isProc = false;			// 動作を実行したかを認識
		switch( m_ProcStep ) {
			case 0:
				//=== 初期化 ===//
				isProc = true;
				// Menuアイテム サウンド切り替え
				if( isSoundUse ) {
					m_ItemSound.itemstr = ITEM_SOUND_ON;
				}else {
					m_ItemSound.itemstr = ITEM_SOUND_OFF;
				}
				if( m_RetryValid ) {
					// リトライ選択可能に
					m_ItemRetry.colFS = ITEM_COLOR_SELECT;
					m_ItemRetry.colFF = ITEM_COLOR_NORMAL;
				}else {
					// リトライ選択不可に
					m_ItemRetry.colFS = ITEM_COLOR_INVALID;
					m_ItemRetry.colFF = ITEM_COLOR_INVALID;
				}
				// Menu表示開始
				if( !m_IsMenu ) {
					// ResumeからLoadの場合、MenuのCursorPositionをリセットしない
					m_Menu.cursor = 0;
				}
				m_IsMenu = true;
				m_ProcStep++;
				break;
			default:
				// 処理中
				if( press==KEY_A
				 || press==KEY_1 || press==KEY_FIRE || press==KEY_5 ) {
					//  決定
					switch( m_Menu.CtlMenu( m_Menu.MENU_F ) ) {
						case MENU_CONTINUE:
							// 戻る（継続）
							m_IsMenu = false;
							break;
						case MENU_SOUND:
							// 音響変更
							if( isSoundUse ) {
								changeSoundSetup( false );
							}else {
								changeSoundSetup( true );
							}
							isProc = true;			// 動作実行を認識
							break;
						case MENU_INSTRUCTION:
							// 操作説明
							m_ReqHelp = true;
							break;
						// Sets m_ReqTitle, which the stage loop acts on after the menu closes.
						case MENU_TITLE:
							// タイトルに戻る
							isPauseApp = false;
							m_IsMenu = false;
							m_ReqTitle = true;
							break;
						case MENU_EXIT:
							mid.destroyApp( false );
							mid.notifyDestroyed();
							break;
						case MENU_SCORE:
							// スコア表示
							m_ReqScore = true;
							break;
						// Ignored while retry is greyed out, so the menu stays open.
						case MENU_RETRY:
							// リトライ
							if( m_RetryValid ) {
								m_ReqRetry = true;
								m_IsMenu = false;
							}
							break;
						case MENU_NEWGAME:
							// 最初から開始
							m_ReqNewGame = true;
							m_IsMenu = false;
							break;
						default:
							//　何もしない
							break;
					}
				}else if( press==KEY_UP || press==KEY_2 ) {
					//  up-Key
					m_Menu.CtlMenu( m_Menu.MENU_U );
					isProc = true;
				}else if( press==KEY_DOWN || press==KEY_8 ) {
					//  down-Key
					m_Menu.CtlMenu( m_Menu.MENU_D );
					isProc = true;

				}else if( press==KEY_STAR ) {
					//  サウンドの切替
					if( isSoundUse ) {
						changeSoundSetup( false );
					}else {
						changeSoundSetup( true );
					}
					isProc = true;			// 動作実行を認識
				}
				break;
		}
		return( isProc );
	}

    /**
     * @name    procHelp
     * @brief   Help処理
     * @param   press  押されたキー
     * @return  true:処理実行をした場合 false:何も実行しなかった場合
     */
	protected boolean procHelp( int press ) {
		// Translates the key to help key numbers, then runs one help step: step 0 resets help and
		// marks it open, and later steps either go back to the menu on A, asking for a full clear,
		// or pass the key to GmodeHelp.main and report a redraw when it returns RET_UPDATE.
		boolean isProc = false;			// 動作を実行したかを認識
		
		// Help用のキーに置き換え
		int key = press;
		// The digit keys, KEY_LEFT and KEY_A have the same numbers in GmodeHelp; KEY_A always
		// returns to the menu.
		switch( key ){
			case KEY_UP:
				key = GmodeHelp.GH_KEY_UP;
				break;
	
			case KEY_RIGHT:
				key = GmodeHelp.GH_KEY_RIGHT;
				break;
	
			case KEY_DOWN:
				key = GmodeHelp.GH_KEY_DOWN;
				break;
	
			case KEY_FIRE:
				key = GmodeHelp.GH_KEY_FIRE;
				break;
	
			case KEY_STAR:
				key = GmodeHelp.GH_KEY_S;
				break;

			case KEY_POUND:
				key = GmodeHelp.GH_KEY_P;
				break;

			default:
				break;
		}

		switch( m_ProcStep ) {
			case 0:
				//=== 初期化 ===//
				isProc = true;
				GmodeHelp.reset();
				m_IsHelp = true;
				m_ProcStep++;
				break;
			default:
				// 処理中
				if( key==GmodeHelp.GH_KEY_A ) {
					// Menu表示に戻る
					m_IsHelp = false;
					m_ReqMenu = true;
					m_ReqFillAll = true;
				}else {
					if( GmodeHelp.main( key ) == GmodeHelp.RET_UPDATE ) {
						isProc = true;
					}
				}
				break;
		}
		return( isProc );
	}

    /**
     * @name    procScorebook
     * @brief   Scorebook処理
     * @param   press  押されたキー
     * @return  true:処理実行をした場合 false:何も実行しなかった場合
     */
	protected boolean procScorebook( int press ) {
		// Step 0 opens the page; later, a confirm key closes it and requests the menu again. The
		// final assignment makes every call report true.
		boolean isProc = false;			// 動作を実行したかを認識
		
		switch( m_ProcStep ) {
			case 0:
				//=== 初期化 ===//
				isProc = true;
				m_IsScore = true;
				m_ProcStep++;
				break;
			default:
				// 処理中
				if( press==KEY_A
				 || press==KEY_1 || press==KEY_FIRE || press==KEY_5 ) {
					// Menu表示に戻る
					m_IsScore = false;
					m_ReqMenu = true;
				}
				break;
		}
		isProc = true;
		return( isProc );
	}
	
    /**
     * @name	drawTitle
     * @brief	Title画面描画
	 * @param	None
     * @return	None
	 */
	protected void drawTitle() {
		// Clears the resume flag because the full redraw below covers whatever a resume left on
		// screen.
		VShootK.isResume = false;

		g.setColor(0);
		g.fillRect(-g.getTranslateX(), -g.getTranslateY(), getWidth(), getHeight());

		g.translate((getWidth()-120)/2-g.getTranslateX(), (getHeight()-120)/2-g.getTranslateY());

		g.drawImage(img[22],1,40,Graphics.TOP|Graphics.LEFT);
		// スコア文字
		g.drawImage(img[25],11,80,Graphics.TOP|Graphics.LEFT);
		g.drawImage(img[24],39,80,Graphics.TOP|Graphics.LEFT);
	 	drawScore( v[10],60,90 );
	}

    /**
     * @name	drawGameOver
     * @brief	GameOver画面描画
	 * @param	None
     * @return	None
	 */
	protected void drawGameOver() {
		// Shows the game over picture with the final score v[9].
		g.setColor(0);
		g.fillRect(-g.getTranslateX(), -g.getTranslateY(), getWidth(), getHeight());

		g.translate((getWidth()-120)/2-g.getTranslateX(), (getHeight()-120)/2-g.getTranslateY());

		g.drawImage(img[26],16,50,Graphics.TOP|Graphics.LEFT);
		// スコア文字
		g.drawImage(img[24],10,80,Graphics.TOP|Graphics.LEFT);
	 	drawScore( v[9],60,90 );
	}

    /**
     * @name	drawAllClear
     * @brief	全部クリア画面描画
	 * @param	None
     * @return	None
	 */
	protected void drawAllClear() {
		// Shows the all-clear picture, image 27, with the final score.
		g.setColor(0);
		g.fillRect(-g.getTranslateX(), -g.getTranslateY(), getWidth(), getHeight());
		v[0]=0;
		g.translate((getWidth()-120)/2-g.getTranslateX(), (getHeight()-120)/2-g.getTranslateY());
		g.drawImage(img[23+4],1,50,Graphics.TOP|Graphics.LEFT);
		// スコア文字
		g.drawImage(img[24],10,80,Graphics.TOP|Graphics.LEFT);
	 	drawScore( v[9],60,90 );
	}

    /**
     * @name	drawMenu
     * @brief	Menu描画処理
     * @param	graphics  描画先Graphics
	 * @return	None
	 */
	protected void drawMenu(Graphics graphics) {
		graphics.setFont(m_SysFont);
		m_Menu.drawMenu(graphics);
	}

    /**
     * @name	drawHelp
     * @brief	ヘルプ描画処理
     * @param	graphics  描画先Graphics
	 * @return	None
	 */
	protected void drawHelp(Graphics graphics) {
		graphics.setFont(m_SysFont);
		GmodeHelp.draw(graphics);
	}

    /**
     * @name	drawScorebook
     * @brief	Score描画処理
	 * @param	None
     * @return	None
	 */
	protected void drawScorebook() {
		// 各種情報取得
		int nowScore   = v[9];		// 現在のスコア
		// Shows the stage, current score and best score over the scrolling background, clearing
		// the screen first after a resume; the stage is drawn as the single digit image 28+stage.
		int bestScore  = v[10];		// 最高スコア
		int nowEpisode = v[11];		// 現在の面
        // 今まで描かれていた部分を消去
        if( VShootK.isResume ) {
			g.setColor(0);
			g.fillRect(-g.getTranslateX(), -g.getTranslateY(), getWidth(), getHeight());
			VShootK.isResume = false;
        }
							
		g.translate((getWidth()-120)/2-g.getTranslateX(), (getHeight()-120)/2-g.getTranslateY());

        // 背景を描画
        drawBG();
        // ===レイアウト描画=== //
        int posY = 28;
		// 現在の面文字
		g.drawImage(img[23],29,posY,Graphics.TOP|Graphics.LEFT);
		g.drawImage(img[28+nowEpisode],81,posY,Graphics.TOP|Graphics.LEFT);
        // 現在のスコア
        posY = 55;
		// スコア文字
		g.drawImage(img[24],10,posY,Graphics.TOP|Graphics.LEFT);
	 	drawScore( nowScore,60,posY+10 );
        // ハイスコア
        posY += 25;
		// スコア文字
		g.drawImage(img[25],11,posY,Graphics.TOP|Graphics.LEFT);
		g.drawImage(img[24],39,posY,Graphics.TOP|Graphics.LEFT);
	 	drawScore( bestScore,60,posY+10 );
	}

    /**
     * @name    changeSoundSetup
     * @brief   音響変更
     * @param   isOn  新しく設定する音響設定 (true:音響enable false:音響disable)
     * @return  None
     */
	protected void changeSoundSetup( boolean isOn ) {
		// Saves only when the value actually changes; turning sound off also stops any effect that
		// is playing.
		boolean isSavedData = false;
		if( isSoundUse != isOn ) {
			isSavedData = true;
		}
		// 音響の状態をon/off
		isSoundUse = isOn;
		if( isSoundUse ) {
			m_ItemSound.itemstr = ITEM_SOUND_ON;
		}else {
			m_ItemSound.itemstr = ITEM_SOUND_OFF;
			stopSound();
		}

		if( isSavedData ) {
			writeData();
		}
	}
}
