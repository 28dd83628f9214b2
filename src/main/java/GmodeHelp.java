/*
 * Shows a help text that can be scrolled on a MIDP lcdui Graphics. loadHelp reads a resource as
 * text, and initialize word-wraps it once into a table of start and end character positions per
 * display line. The wrapping uses the font widths and inline <...> tags, whose widths match what
 * drawTextLine later draws. main turns key codes into changes of helpStart, the first shown line,
 * through movePage, moveSection and moveTag, and searchPage keeps each move in range. draw then
 * paints the rows from helpStart and a scroll bar. All state is static, so loadHelp must run
 * before main or draw, and only one help text exists at a time.
 */
import java.io.DataInputStream;
import java.io.InputStreamReader;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

//! ヘルプ
public class GmodeHelp {

// #define
    // 画像使用フラグ
    private static final int GH_LINE_REDUCTION_VALID = 1;
    private static final int GH_IMAGE_VALID = 0;
    private static final int GH_CHAR_CODE_VALID = 2;
    // キー入力フラグ
    private static final int GH_DIR_KEY_VALID = 1;
    private static final int GH_NUM_KEY_VALID = 1;
    private static final int GH_SIGN_VALID = 1;
    private static final int GH_PROHIBITION_RULE_VALID = 1;
    // メンテ
    private static final int GH_WORD_MAINTENANCE_VALID = 1;
    
    // キー定数
    public static final int RET_NONE = 0; // 処理終了
    /**
     * RET_UPDATE is returned only when a key actually moved helpStart, and RET_EXIT only for
     * GH_KEY_A.
     */
    public static final int RET_UPDATE = 1; // 表示更新
    public static final int RET_EXIT = 2; // 終了
    /**
     * Key codes passed to main; only 0 to 9, LEFT, RIGHT, UP, DOWN and A have a case there, and
     * every other value yields RET_NONE.
     */
    public static final int GH_KEY_ERROR = 0;
    public static final int GH_KEY_0 = 1;
    public static final int GH_KEY_1 = 2;
    public static final int GH_KEY_2 = 3;
    public static final int GH_KEY_3 = 4;
    public static final int GH_KEY_4 = 5;
    public static final int GH_KEY_5 = 6;
    public static final int GH_KEY_6 = 7;
    public static final int GH_KEY_7 = 8;
    public static final int GH_KEY_8 = 9;
    public static final int GH_KEY_9 = 10;
    public static final int GH_KEY_S = 11;
    public static final int GH_KEY_P = 12;
    public static final int GH_KEY_FIRE = 13;
    public static final int GH_KEY_LEFT = 14;
    public static final int GH_KEY_RIGHT = 15;
    public static final int GH_KEY_UP = 16;
    public static final int GH_KEY_DOWN = 17;
    public static final int GH_KEY_A = 18;
    public static final int GH_KEY_B = 19;
    public static final int GH_KEY_C = 20;
    public static final int GH_KEY_D = 21;
    // 文字コードの指定
    public static final int CHAR_CODE_SJIS = 0;
    public static final int CHAR_CODE_UNICODE = 1;
    // ヘルプ行上限値
    private static final int HELP_LINES_MAX =  160;
    /**
     * Size of colFont; a <Cn> tag indexes it directly with its digit, so only digits 0 to 3 are in
     * range.
     */
    private static final int FONT_COLOR_MAX = 4;
    private static final int IMG_TBL_MAX = 16;

// static
    private static Font ghFont;
    /**
     * Line ranges in helpLineIdx are character indices into this string, so it must not be
     * replaced without running initialize again.
     */
    private static String strHelp;
    private static int helpAreaW; // ヘルプの描画範囲(幅)
    private static int helpAreaH; // ヘルプの描画範囲(高さ)
    private static int helpFontH; // ヘルプフォントの高さ
    /**
     * Computed as helpAreaH / (helpFontH + 1) because each drawn row is one pixel taller than the
     * font; this is also the page size used by searchPage.
     */
    private static int helpLines; // 画面内ヘルプロット行数
    private static int helpStart; // 画面表示開始論理行
    private static short[ ] helpLinesTbl  = null;
    /**
     * One pair per wrapped line: the start index, then the end index (exclusive) into strHelp;
     * pairs at or past helpLinesAll are stale.
     */
    private static short[ ] helpLineIdx   = new short [ HELP_LINES_MAX  * 2 ]; // (開始/終了) × 行数
    private static int helpLinesAll; // ヘルプ総行数

    private static int colBase ; // 背景色
    /**
     * Palette chosen by <Cn> tags; drawText starts every frame with slot 0, and </C> returns to
     * it.
     */
    private static int[ ] colFont = new int [ FONT_COLOR_MAX ]; // フォント色
    /**
     * colFontIdx and attrBold carry tag state from one drawTextLine call to the next within a
     * frame, and drawText resets both before drawing.
     */
    private static int colFontIdx; // フォント色番号
    private static boolean attrBold = false;

    private static int scrollBarX; // スクロールバーの位置＆大きさ(X)
    private static int scrollBarY; // スクロールバーの位置＆大きさ(Y)
    private static int scrollBarW; // スクロールバーの位置＆大きさ(幅)
    private static int scrollBarH; // スクロールバーの位置＆大きさ(高さ)
    private static int colBarBase; // スクロールバーの色(ベース)
    private static int colBarMain; // スクロールバーの色(スクロールバー)

    private static Image[ ] m_ImgTbl = null;
    /**
     * Scratch buffer for the text after a '<'. It is filled with spaces first, so slots past a
     * short tag read as ' '. A tag must close with '>' within 20 characters, or its text is not
     * skipped.
     */
    private static char[ ] cmdChar = new char [ 20 ];

    //! 領域の背景色設定
    public static void setBaseColor( int col ) {
        colBase = col;
    }
    //! 文字表示色設定（すべて同色）
    public static void setFontColor( int col ) {
        // Fills all four palette slots, so <Cn> tags then make no visible difference.
        for ( int i = 0; i < colFont.length; ++i ) {
            colFont[ i ] = col;
        }
    }
    //! 文字表示色設定（個別）
    public static void setFontColor( int col0, int col1, int col2, int col3 ) {
        // Slot 0 is the default colour used at the top of each frame and after </C>; slots 1 to 3
        // are chosen by <C1> to <C3>.
        colFont[ 0 ] = col0;
        colFont[ 1 ] = col1;
        colFont[ 2 ] = col2;
        colFont[ 3 ] = col3;
    }
    //! スクロールバーの自動設定（モード色とヘルプの大きさから自動的に求める）
    public static void initScrollBar() {
        // Places a 4-pixel bar just right of the text area, coloured from the background and
        // palette slot 0. initialize sets gray and white bar colours and the caller's width, so
        // this has effect only when called after loadHelp.
        setScrollBarColor( colBase, colFont[ 0 ] );
        setScrollBarArea( helpAreaW, 0, 4, helpAreaH );
    }
    //! スクロールバーの色設定
    public static void setScrollBarColor( int base, int main ) {
        colBarBase = base;
        colBarMain = main;
    }
    public static void setImage( int id, Image img ) {
    }
    //! スクロールバーの位置＆大きさ設定
    public static void setScrollBarArea( int x, int y, int w, int h ) {
        scrollBarX = x;
        scrollBarY = y;
        scrollBarW = w;
        scrollBarH = h;
    }
    //! ヘルプ表示内容リセット
    public static void reset() {
        // Scrolls back to the first line; the wrapped line table is kept.
        helpStart = 0;
    }
    //! スクロールバーが上に移動可能か
    public static boolean isMoveUp() {
        if ( helpStart > 0 ) {
            return true;
        } else {
            return false;
        }
    }
    //! スクロールバーが下に移動可能か
    public static boolean isMoveDown() {
        // searchPage(helpLinesAll, -1) is the start of the last full page, e.g. 40 lines with 15
        // per page gives 25, so down is possible while helpStart < 25. When the text fits one page
        // it is -1, and the result is false.
        if ( helpStart < searchPage( helpLinesAll, -1 ) ) {
            return true;
        } else {
            return false;
        }
    }
    //! メイン処理
    public static int main( int cmd ) {
        // Dispatches one key code. Digits jump to a <!n> tag, left and right step between section
        // marks, up and down scroll a page, and A asks to exit. RET_UPDATE comes only from a
        // helper reporting a changed helpStart, so an unchanged view does not force a repaint.
        boolean keyUpd = false;
        int res;

        res = RET_NONE;

        switch ( cmd ) {
        default: break;

        case GH_KEY_0: keyUpd = moveTag( 0 ); break;
        case GH_KEY_1: keyUpd = moveTag( 1 ); break;
        case GH_KEY_2: keyUpd = moveTag( 2 ); break;
        case GH_KEY_3: keyUpd = moveTag( 3 ); break;
        case GH_KEY_4: keyUpd = moveTag( 4 ); break;
        case GH_KEY_5: keyUpd = moveTag( 5 ); break;
        case GH_KEY_6: keyUpd = moveTag( 6 ); break;
        case GH_KEY_7: keyUpd = moveTag( 7 ); break;
        case GH_KEY_8: keyUpd = moveTag( 8 ); break;
        case GH_KEY_9: keyUpd = moveTag( 9 ); break;
        case GH_KEY_LEFT : keyUpd = moveSection( -1 ); break;
        case GH_KEY_RIGHT: keyUpd = moveSection( 1 ); break;
        case GH_KEY_UP   : keyUpd = movePage( -1 ); break;
        case GH_KEY_DOWN : keyUpd = movePage( 1 ); break;
        case GH_KEY_A: res = RET_EXIT; break;
        }

        if ( keyUpd ) { res = RET_UPDATE; }
        return res;
    }
    //! 描画処理
    public static void draw( Graphics g ) {
        // Text is drawn before the bar, and the caller's font is restored afterwards.
        Font oldFont = g.getFont();

        g.setFont( ghFont );
        drawText( g );
        drawScrollBar( g );
        g.setFont( oldFont );
    }

// 1.メイン
    //! ヘルプ読込
    public static void loadHelp( Object obj, String fileName, Font font,
                                 int aw, int ah, int scrollBarW, int charCode ) {

        // Order matters: the text is read first, then initialize rebuilds the line table, the
        // scroll-bar geometry and helpStart from it. The resource must be readable, since a failed
        // read returns null and initialize calls length() on the text.
        strHelp = null;
        System.gc();
        if ( charCode == CHAR_CODE_SJIS ) {
            strHelp = readFileSJIS( obj, fileName );
        } else {
            strHelp = readFileUnicode( obj, fileName );
        }
        initialize( strHelp, font, aw, ah, scrollBarW );
    }

// 2.初期化
    //! 初期化
    protected static void initialize( String inStrHelp, Font inFont,
                                      int inAW, int inAH, int inScrollBarW ) {
        // Wraps the text into display lines in one pass. Each line adds character and tag widths
        // until it meets a newline, a following word that would pass helpAreaW - 5, or a width
        // over helpAreaW, and then records its start and the position after the break. It stops at
        // HELP_LINES_MAX lines, so later text is not shown. It ends by setting default bar colours
        // and area and scrolling to the top.
        int s;
        int e;
        int prevE;
        int ch;
        int cw;
        int flagEnd;
        char c, cc;

        ghFont = inFont;
        strHelp = inStrHelp;
        // The scroll bar is taken out of the given width and sits at x = helpAreaW.
        helpAreaW = inAW - inScrollBarW;

        helpAreaH = inAH;
        helpFontH = inFont.getHeight();
        // E.g. ah = 200 and a 12-pixel font give 200 / 13 = 15 rows.
        helpLines = helpAreaH / ( helpFontH + 1 );
        helpLinesAll = 0;

        int pos = 0;
        int len = strHelp.length();
        int lNo = 0;

        while ( pos < len ) {
            cw = 0;
            ch = helpFontH;
            s = pos;
            e = s;

            while ( pos < len ) {
                flagEnd = 0;
                // prevE keeps where the previous character began, so a line that overflows on
                // punctuation can be cut before that character.
                prevE = e;
                e = pos;
                c = strHelp.charAt( pos++ );

                if ( c == '<' ) {
                    for ( int i = 0; i < cmdChar.length; ++i ) {
                        cmdChar[ i ] = ' ';
                    }
                    // Copies up to 20 characters. pos jumps past '>' only if it is found, and
                    // cmdChar[0] becomes the first character inside the tag.
                    for ( int i = 0; i < cmdChar.length && pos + i < len; ++i ) {
                        cmdChar[ i ] = strHelp.charAt( pos + i );
                        if ( cmdChar[ i ] == '>' ) {
                            pos += i + 1;
                            break;
                        }
                    }

                    // Tag widths here must equal the advances drawTextLine uses, or a wrapped line
                    // would not fit once drawn.
                    switch ( cmdChar[ 0 ] ) {
                    case 'K':
                    case '.': cw += 12; break;
                    case '@':
                        switch ( cmdChar[ 1 ] ) {
                        case 'S': case 'M': cw += 11; break;
                        case 'L': cw += 13; break;
                        }
                        break;

                    case '-':
                        cw += 16; 
                        break;
                    // The third tag character is a hex digit of pixels, e.g. 'A' adds 10 + 0 = 10
                    // and '5' adds 5; anything else adds 12.
                    case 'S':
                        if        ( '0' <= cmdChar[ 2 ] && cmdChar[ 2 ] <= '9' ) {
                            cw += ( cmdChar[ 2 ] - '0' );
                        } else if ( 'A' <= cmdChar[ 2 ] && cmdChar[ 2 ] <= 'F' ) {
                            cw += 10 + ( cmdChar[ 2 ] - 'A' );
                        } else {
                            cw += 12;
                        }
                        break;
                    }
                } else if ( c == '\n' ) {
                    // The newline stays inside this line's range because pos is already past it;
                    // drawTextLine skips it when drawing.
                    flagEnd = 1;
                } else {
                    cw += ghFont.charWidth( c );
                }

                if ( flagEnd != 0 ) { break; }

                // 次の単語を取得
                if ( c == ' ' || c == '/' ) {
                    // At a space or '/', this measures the following word from the width so far.
                    // If the running width passes helpAreaW - 5 before a space, '/', newline or
                    // '<', the line ends here and the word starts the next line. E.g. with
                    // helpAreaW 160 and width 150, the word moves down once its letters take the
                    // total past 155.
                    int cw2 = cw;
                    int i2 = pos;
                    while ( i2 < len ) {
// 次の文字
                        cc = strHelp.charAt( i2++ );
// 描画可能幅を超えるなら折り返し
                        if ( cw2 > helpAreaW - 5 ) {
                            flagEnd = 1;
                            break;
                        }
// 単語の区切り
                        if ( cc == ' ' || cc == '/' || cc == '\n' || cc == '<' ) {
                            break;
                        }
                        cw2 += ghFont.charWidth( cc );
                    }
                }
                if ( flagEnd != 0 ) { break; }

                // 幅の上限
                if ( cw > helpAreaW ) {
                    // 、。で終わったら求め直し
                    switch ( c ) {
                    // A width over helpAreaW cuts the line before the current character (pos = e).
                    // For these punctuation marks the cut moves one character earlier, to prevE,
                    // so the mark is not left alone at the start of the next line. This does not
                    // happen when prevE == s, which would leave this line empty.
                    case '、':
                    case '。':
                    case '，':
                    case '､':
                    case '｡':
                    case ',':
                    case '.':
                        if ( prevE != s ) {
                            flagEnd = 1;
                            pos = prevE;
                        } else {
                            flagEnd = 1;
                            pos = e;
                        }
                        break;
                    default:
                        flagEnd = 1;
                        pos = e;
                        break;
                    }
                }
                if ( flagEnd != 0 ) { break; }
            }

            // At HELP_LINES_MAX the outer loop ends and the remaining text is dropped.
            if ( helpLinesAll >= HELP_LINES_MAX ) { break; }
            // The end index is pos, the position after the break, so the next line starts exactly
            // where this one stops.
            helpLineIdx[ ( helpLinesAll * 2 ) + 0 ] = (short)s;
            helpLineIdx[ ( helpLinesAll * 2 ) + 1 ] = (short)pos;
            helpLinesAll++;
        }

        setScrollBarColor( 0x808080, 0xFFFFFF );
        setScrollBarArea( helpAreaW, 0, inScrollBarW, helpAreaH );

        reset();
    }

//----------------------------------------------------------------------------------------------

// 3.読込関連（内部）
    protected static String readFileSJIS( Object obj, String fileName ) {
        // Reads the resource through InputStreamReader without a charset, so the bytes are decoded
        // with the platform's default encoding, one char at a time. Any exception, including a
        // missing resource, is caught and the method returns null.
        String str = null;
        StringBuffer src = new StringBuffer();
        InputStreamReader in = null;

        try {
            System.gc();
            in = new InputStreamReader( obj.getClass().getResourceAsStream( fileName ) );

            for ( int c = in.read(); c >= 0; c = in.read() ) {
                src.append( (char)c );
            }

            in.close();
            in = null;
            System.gc();

            str = src.toString();
            src = null;
        } catch ( Exception ex ) {
            src = null;
            if ( in != null ) {
                try { in.close(); } catch ( Exception e ) { }
            }
        }
        System.gc();

        return str;
    }
    //! Unicode読み込み関数（DataInputStreamを利用する版）
    protected static String readFileUnicode( Object obj, String fileName ) {
        // Decodes two-byte code units by hand. The first two bytes are always consumed as a byte
        // order mark: FF FE selects little endian, and anything else big endian. Each later pair
        // is combined, e.g. bytes 41 00 read little endian give (0x00 << 8) | 0x41 = 0x0041. Any
        // exception makes it return null.
        String str = null;
        StringBuffer src = new StringBuffer();
        DataInputStream is = null;

        try {
            is = new DataInputStream( obj.getClass().getResourceAsStream( fileName ) );

// Unicode Byte Order Mark チェック
            int c0 = is.read();
            int c1 = is.read();
            boolean bigE;

            if ( c0 == 0xFF && c1 == 0xFE ) { // Big Endian or Little Endian
                bigE = false;
            } else {
                bigE = true;
            }

// データ取得
            for ( int c = is.read(); c >= 0; ) {
                c0 = c;
                c1 = is.read();
                if ( bigE ) {
                    src.append( (char)( ( ( c0 & 0xFF ) << 8 ) | ( c1 & 0xFF ) ) );
                } else {
                    src.append( (char)( ( ( c1 & 0xFF ) << 8 ) | ( c0 & 0xFF ) ) );
                }

                c = is.read();
            }

            is.close();
            is = null;

            str = src.toString();
            src = null;
        } catch ( Exception ex ) {
            src = null;
            if ( is != null ) {
                try { is.close(); } catch ( Exception e ) { }
            }
        }
        System.gc();

        return str;
    }

//----------------------------------------------------------------------------------------------

// 5.メイン処理（内部）
    protected static boolean moveLine( int line ) {
        // Scrolls by line rows and clamps the result. A start below 0 goes to 0, and a start with
        // no full page beyond it goes to the last page start; nothing moves if the text fits one
        // page. E.g. with 40 lines and 15 per page, helpStart 20 moved by +10 gives 30, and 30 +
        // 15 passes 40, so helpStart becomes 25. Returns whether helpStart changed.
        if ( searchPage( 0, 1 ) < 0 ) { return false; }

        int ln = helpStart;

        helpStart += line;
        if ( helpStart < 0 ) { helpStart = 0; }
        if ( searchPage( helpStart, 1 ) < 0 ) { helpStart = searchPage( helpLinesAll, -1 ); }

        if ( helpStart != ln ) { return true; }
        return false;
    }
    protected static boolean movePage( int dir ) {
        int line = searchPage( helpStart, dir );
        if ( line < 0 ) {
            if ( dir >= 0 ) {
                line = searchPage( helpLinesAll, -1 );
            } else {
                line = 0;
            }
        }
        return moveLine( line - helpStart );
    }
    /**
     * Walks line by line from helpStart in the direction of dir and treats any line containing
     * "<!" as a section start. Each hit sets helpStart, clamped to the last page start, and moves
     * dir one step toward 0. The walk stops when dir reaches zero or at either end of the text, so
     * dir = 2 goes to the second section mark after the current line. The walk continues from the
     * hit line, not from the clamped helpStart.
     */
    protected static boolean moveSection( int dir ) {
        boolean run = true;
        int ln = helpStart;
        int l = ln;
        while ( run ) {
            if ( dir > 0 ) {
                l++;
            } else {
                l--;
            }
            if ( l < 0 ) { break; }
            if ( l > ( helpLinesAll - 1 ) ) { break; }
            short st = helpLineIdx[ ( l * 2 ) + 0 ];
            short en = helpLineIdx[ ( l * 2 ) + 1 ];

            char c1;
            char c2;
step0:
            for ( int i = st; i < ( en - 1 ); ++i ) {
                c1 = strHelp.charAt( i );
                c2 = strHelp.charAt( i + 1 );

                if ( c1 == '<' && c2 == '!' ) {
                    helpStart = l;
                    if ( searchPage( helpStart, 1 ) < 0 ) { helpStart = searchPage( helpLinesAll, -1 ); }
                    if ( dir > 0 ) { --dir; } if ( dir < 0 ) { ++dir; }
                    if ( dir == 0 ) { run = false; }
                    break step0;
                }
            }
        } // end of while
        if ( helpStart != ln ) { return true; }
        return false;
    }
    //! タグ指定
    protected static boolean moveTag( int id ) {
        // Searches all lines for "<!" followed by the digit id. The break leaves only the inner
        // scan, so later lines are still searched, and the last line holding the tag sets
        // helpStart, clamped to the last page start. Returns false when no tag is found or the
        // start is unchanged.
        int ln = helpStart;
        boolean run = true;
        {
            short st;
            short en;
            for ( int l = 0; l < helpLinesAll; ++l ) {
                st = helpLineIdx[ ( l * 2 ) + 0 ];
                en = helpLineIdx[ ( l * 2 ) + 1 ];

                char c1;
                char c2;
                char c3;

                for ( int i = st; i < ( en - 2 ); ++i ) {
                    c1 = strHelp.charAt( i );
                    c2 = strHelp.charAt( i + 1 );
                    c3 = strHelp.charAt( i + 2 );

                    if ( c1 == '<' && c2 == '!' && c3 == '0' + id ) {
                        helpStart = l;
                        if ( searchPage( helpStart, 1 ) < 0 ) { helpStart = searchPage( helpLinesAll, -1 ); }
                        run = false;
                        break;
                    }
                }
            }
        }
        if ( helpStart != ln ) { return true; }
        return false;
    }

// auxiliary method
    protected static int searchPage( int ln, int page ) {
        // Returns the line page pages away from ln, or -1 if that line is before 0 or at or past
        // helpLinesAll. Callers test for < 0 to ask whether a full page follows ln: with 40 lines
        // and 15 per page, searchPage(25, 1) = -1 while searchPage(24, 1) = 39.
        int si;

        if ( page == 0 ) { return ln; }

        si = ln + ( helpLines * page );
        if ( si < 0 || si >= helpLinesAll ) { si = -1; }

        return si;
    }

//----------------------------------------------------------------------------------------------

// 9.描画処理（内部）
    protected static void drawText( Graphics g ) {
        // Clips to the text area and clears it. It then draws rows from helpStart until the start
        // of the next page or the end of the text, each row helpFontH + 1 pixels below the last.
        // The caller's clip is restored at the end.
        int clx = g.getClipX();
        int cly = g.getClipY();
        int clw = g.getClipWidth();
        int clh = g.getClipHeight();

        g.setClip( 0, 0, helpAreaW, helpAreaH );

        g.setColor( colBase );
        g.fillRect( 0, 0, helpAreaW, helpAreaH );

        attrBold = false;
        colFontIdx = 0;
        g.setColor( colFont[ colFontIdx ] );

        // 前文の場合
        int y = 0;
        // Runs the line above helpStart with drawing off, so its colour and bold tags set the
        // state the first visible line starts with. Only that one line is replayed, and line -1
        // returns at once.
        drawTextLine( g, helpStart - 1, y, false );

        int end = searchPage( helpStart, 1 );
        if ( end < 0 ) { end = helpLinesAll; }
        for ( int i = helpStart; i < end; ++i ) {
            y += drawTextLine( g, i, y, true ) + 1;
        }

        g.setClip( clx, cly, clw, clh );
    }
    /**
     * Draws one stored line at y = py and returns the row height, helpFontH. Tags are parsed as in
     * initialize. Bold and colour tags are always applied, while drawing tags and plain characters
     * are skipped when flagGH is false. Each drawing tag advances cx by the width initialize
     * counted for it.
     */
    protected static int drawTextLine( Graphics g, int line, int py, boolean flagGH ) {
        int cx = 0;
        int cy = helpFontH;
        short ps = 0;
        short pe = 0;
        char c;

        if ( line < 0 || helpLinesAll <= line ) { return cy; }

        ps = helpLineIdx[ ( line * 2 ) + 0 ];
        pe = helpLineIdx[ ( line * 2 ) + 1 ];

        for ( int i = ps; i < pe; ) {
            c = strHelp.charAt( i++ );
            if ( c == '<' ) {
                for ( int n = 0; n < cmdChar.length; ++n ) {
                    cmdChar[ n ] = ' ';
                }
                for ( int n = 0; n < cmdChar.length && i + n < strHelp.length(); ++n ) {
                    cmdChar[ n ] = strHelp.charAt( i + n );
                    if ( cmdChar[ n ] == '>' ) {
                        i += n + 1;
                        break;
                    }
                }
                switch ( cmdChar[ 0 ] ) {
                case 'B':
                    switch ( cmdChar[ 1 ] ) {
                    // Both <B> and a tag starting <BR turn bold on.
                    case 'R': case '>': attrBold = true; break;
                    }
                    break;
                case '/':
                    switch ( cmdChar[ 1 ] ) {
                    case 'B': attrBold = false; break;
                    case 'C': colFontIdx = 0; g.setColor( colFont[ colFontIdx ] ); break;
                    }
                    break;
                // The digit after C picks a palette slot, and the colour stays set on g for the
                // text that follows.
                case 'C': colFontIdx = cmdChar[ 1 ] - '0'; g.setColor( colFont[ colFontIdx ] ); break;
                case '@':
                    if ( !flagGH ) { break; }
                    switch ( cmdChar[ 1 ] ) {
                    case 'S': g.fillRect( cx + 3, py + ( cy / 2 ) - 2, 5, 5 ); cx += 11; break;
                    case 'M': g.fillRect( cx + 2, py + ( cy / 2 ) - 3, 7, 7 ); cx += 11; break;
                    case 'L': g.drawRect( cx + 2, py + ( cy / 2 ) - 4, 8, 8 );
                        g.fillRect( cx + 4, py + ( cy / 2 ) - 2, 5, 5 ); cx += 13; break;
                    }
                    break;
                case '-':
                    if ( !flagGH ) { break; }
                    g.fillRect( cx + 2, py + ( cy / 2 ) - 1, 12, 1 ); cx += 16;
                    break;
                case 'H':
                    if ( !flagGH ) { break; }
                    switch ( cmdChar[ 1 ] ) {
                    // The rule spans from the current x to nearly the area width and does not
                    // advance cx.
                    case 'R': g.drawLine( cx + 1, py + ( cy / 2 ), cx + helpAreaW - 2, py + ( cy / 2 ) );
                        break;
                    }
                    break;
                case 'S':
                    if ( !flagGH ) { break; }
                    switch ( cmdChar[ 1 ] ) {
                    case 'P':
                        if        ( '0' <= cmdChar[ 2 ] && cmdChar[ 2 ] <= '9' ) {
                            cx += ( cmdChar[ 2 ] - '0' );
                        } else if ( 'A' <= cmdChar[ 2 ] && cmdChar[ 2 ] <= 'F' ) {
                            cx += 10 + ( cmdChar[ 2 ] - 'A' );
                        } else {
                            cx += 12;
                        }
                        break;
                    }
                    break;
                case 'K':
                    if ( !flagGH ) { break; }
                    drawTextKey( g, cmdChar[ 1 ], cx, py ); cx += 12;
                    break;
                case '.':
                    if ( !flagGH ) { break; }
                    g.fillRect( cx + 1, py + ( cy / 2 ) - 1, 2, 2 );
                    g.fillRect( cx + 5, py + ( cy / 2 ) - 1, 2, 2 );
                    g.fillRect( cx + 9, py + ( cy / 2 ) - 1, 2, 2 ); cx += 12;
                    break;
                }
                continue;
            } else if ( c == '\n' || c == '\r' || c == '\t' ) {
                continue;
            }
            if ( !flagGH ) { continue; }

            g.drawChar( c, cx, py, Graphics.TOP | Graphics.LEFT );
            // Bold is drawn by repeating the glyph one pixel to the right; the advance is not
            // widened, which matches initialize.
            if ( attrBold ) {
                g.drawChar( c, cx + 1, py, Graphics.TOP | Graphics.LEFT );
            }
            cx += ghFont.charWidth( c );
        }
        return cy;
    }
    //! 記号表示
    protected static void drawTextKey( Graphics g, char key, int px, int py ) {
        // Draws a small key symbol in the 12-pixel cell its caller reserves at (px, py), sized
        // vertically by helpFontH. A digit takes a bitmask from m, and each set bit fills the
        // segment rectangle noted beside it. '#', '*', the arrows L, R, U and D, and F have fixed
        // shapes. Any other key draws nothing.
        if        ( '0' <= key && key <= '9' ) {
            int[ ] m = { 0xEE, 0x01, 0x7C, 0x3E, 0x96, 0xBA, 0xFA, 0xA6, 0xFE, 0xBE, };
            int ms = m[ key - '0' ];

            if ( ( ms & 0x80 ) != 0 ) { g.fillRect( px + 3, py +     2, 2, ( helpFontH / 2 ) - 1 ); } // 左上
            if ( ( ms & 0x40 ) != 0 ) { g.fillRect( px + 3, py + ( helpFontH / 2 ) - 1, 2, ( ( helpFontH + 1 ) / 2 ) - 1 ); } // 左下
            if ( ( ms & 0x20 ) != 0 ) { g.fillRect( px + 3, py +     2, 6, 2 ); } // 上
            if ( ( ms & 0x10 ) != 0 ) { g.fillRect( px + 3, py + ( helpFontH / 2 ) - 1, 6, 2 ); } // 中
            if ( ( ms & 0x08 ) != 0 ) { g.fillRect( px + 3, py +     helpFontH - 4, 6, 2 ); } // 下
            if ( ( ms & 0x04 ) != 0 ) { g.fillRect( px + 7, py +     2,  2, ( helpFontH / 2 ) - 1 ); } // 右上
            if ( ( ms & 0x02 ) != 0 ) { g.fillRect( px + 7, py + ( helpFontH / 2 ) - 1, 2, ( ( helpFontH + 1 ) / 2 ) - 1 ); } // 右下
            if ( ( ms & 0x01 ) != 0 ) { g.fillRect( px + 5, py +     2,  2, helpFontH - 4 ); } // 中縦
        } else if ( key == '#' ) {
            g.fillRect( px + 3, py +         2, 2, helpFontH - 4 );
            g.fillRect( px + 7, py +         2, 2, helpFontH - 4 );
            g.fillRect( px + 2, py +         4, 8, 2 );
            g.fillRect( px + 2, py + helpFontH - 6, 8, 2 );
        } else if ( key == '*' ) {
            g.fillRect( px + 5, py + 2, 2, helpFontH - 4 );
            g.drawLine( px + 2, py + 4, px + 8, py + helpFontH - 5 );
            g.drawLine( px + 3, py + 4, px + 9, py + helpFontH - 5 );
            g.drawLine( px + 8, py + 4, px + 2, py + helpFontH - 5 );
            g.drawLine( px + 9, py + 4, px + 3, py + helpFontH - 5 );
        } else if ( key == 'L' ) {
            // Each arrow is five lines that grow by one pixel per step, forming a triangle centred
            // on helpFontH / 2.
            for ( int i = 0; i < 5; ++i ) { g.drawLine( px + 3 + i, py + ( helpFontH / 2 ) - i, px + 3 + i, py + ( helpFontH / 2 ) + 1 + i ); }
        } else if ( key == 'R' ) {
            for ( int i = 0; i < 5; ++i ) { g.drawLine( px + 8 - i, py + ( helpFontH / 2 ) - i, px + 8 - i, py + ( helpFontH / 2 ) + 1 + i ); }
        } else if ( key == 'U' ) {
            for ( int i = 0; i < 5; ++i ) { g.drawLine( px + 5 - i, py - 3 + i + ( helpFontH / 2 ), px + 6 + i, py - 3 + i + ( helpFontH / 2 ) ); }
        } else if ( key == 'D' ) {
            for ( int i = 0; i < 5; ++i ) { g.drawLine( px + 5 - i, py + 3 - i + ( helpFontH / 2 ), px + 6 + i, py + 3 - i + ( helpFontH / 2 ) ); }
        } else if ( key == 'F' ) {
            g.fillRect( px + 2, py + ( helpFontH / 2 ) - 4, 8, 10 );
            g.fillRect( px + 1, py + ( helpFontH / 2 ) - 3, 10, 8 );
        }
    }
    //! スクロールバー表示
    protected static void drawScrollBar( Graphics g ) {
        // Draws nothing when there are no lines or all lines fit on one page. The thumb spans the
        // visible lines scaled to scrollBarH: scrollBarH 200, 40 lines, 15 per page and helpStart
        // 25 give a top of 200 × 25 / 40 = 125 and a bottom of 200 × 40 / 40 = 200, a 75-pixel
        // thumb.
        if ( helpLinesAll == 0 ) { return; }
        if ( searchPage( 0, 1 ) < 0 ) { return; } // 頁下が存在しない
        // Clamps the start to the last page start, so the thumb keeps its full length near the
        // end.
        int ss = Math.min( helpStart, Math.max( helpLinesAll - helpLines, 0 ) );
        int ts = ( scrollBarH * ss ) / helpLinesAll;
        ss = Math.min( helpStart + helpLines, helpLinesAll );
        int te = ( scrollBarH * ss ) / helpLinesAll;

        g.setColor( colBarBase );
        g.fillRect( scrollBarX, scrollBarY, scrollBarW, scrollBarH );
        g.setColor( colBarMain );
        g.fillRect( scrollBarX, scrollBarY + ts, scrollBarW, te - ts );
    }

    protected static void drawImageRect( Graphics g, Image img, int sx, int sy, int w, int h, int dx, int dy ) {
    }

    protected static int getValue3Fig( char[ ] s, int pos ) {
        return 0;
    }
}
