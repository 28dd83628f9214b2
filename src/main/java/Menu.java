/*
 * Keeps a vertical list of menu items with a cursor, draws it as a rounded box with a highlighted
 * row, and turns input codes into item commands. CtlMenu moves the cursor with wrap-around or
 * returns the selected item's command, and drawMenu paints using the current cursor.
 */
import javax.microedition.lcdui.Graphics;

class Menu{
    /**
     * Input codes for CtlMenu. MENU_N matches no branch, so it only returns -1.
     */
    final  byte MENU_N = 0;
    final  byte MENU_F = 1;
    final  byte MENU_U = 2;
    final  byte MENU_D = 3;

    private MenuItem[] mitem;	// メニュー格納用配列
    private int scrX;	// メニューの左端の座標
    private int scrY;	// メニューの上端の座標
    private int scrW;	// メニューの幅
    private int scrH;	// メニューの高さ
    private int offsetX, offsetY;	// 項目文字列の描画開始座標
    private int colH;	// 1つのメニュー項目の高さ
    private int colS;	// メニューのバックグランドカラー
    private int colW;	// メニューのフチフルカラー
    private int colC;	// メニューのカーソルカラー
    public int cursor;		// カーソル位置


    Menu ( MenuItem[] mit, int x, int y, int w, int h
    	 , int ch, int cs, int cw, int cc){
		this.mitem  = mit;
		this.scrX   = x;
		this.scrY   = y;
		this.scrW   = w;
		this.scrH   = h;
		this.colH   = ch;
		this.colS   = cs;
		this.colW   = cw;
		this.colC   = cc;
		this.offsetX = this.scrX + 5;
		this.offsetY = this.scrY + 5; 
		this.cursor = 0;
    }
    
    public void ChgMenu(MenuItem[] mit){
    	this.mitem = mit;
    }
    
    /**
     * Returns a command only for MENU_F. Moves return -1; with three items, up from 0 goes to 2
     * and down from 2 goes to 0.
     */
    public int CtlMenu(byte inp){
	if(inp == MENU_F){
	    	 return this.mitem[this.cursor].cmd;
	}
	else if(inp == MENU_U){
		if(this.cursor <= 0) this.cursor = this.mitem.length - 1;
		else this.cursor--;
	}
	else if(inp == MENU_D)
		if(this.cursor < this.mitem.length - 1) this.cursor++;
		else this.cursor = 0;
	return -1;
    }
    
    public void drawMenu(Graphics g){
	g.setColor(this.colW);
	g.drawRoundRect(this.scrX - 1, this.scrY - 1
						, this.scrW + 1, this.scrH + 1, 10, 10);
	g.setColor(this.colS);
	g.fillRoundRect(this.scrX, this.scrY, this.scrW, this.scrH
    						, 10, 10);
	g.setColor(this.colC);
	// The highlight bar is placed one colH per row below offsetY, matching each item's text line.
	g.fillRect(this.scrX + 3, this.offsetY + this.colH * this.cursor - 1, this.scrW - 6
						, this.colH);
	
	for(int i = 0; i < this.mitem.length; i++){
	    	if(i == this.cursor)
	    		g.setColor(this.mitem[i].colFS);
	    	else
	    		g.setColor(this.mitem[i].colFF);
	    	g.drawString(this.mitem[i].itemstr, this.offsetX
	    					, this.offsetY + i * this.colH - 1
	    					, Graphics.TOP |Graphics.LEFT);
	}
    }
}
