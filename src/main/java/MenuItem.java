/**
 * Holds one menu entry: its label, the command CtlMenu returns for it, and its selected and
 * unselected text colors.
 */
class MenuItem{
    public String itemstr;	// メニュー項目の文字列
    public int cmd;		// アクションコマンド
    public int colFS;
    public int colFF;
    
    MenuItem(String s, int c, int fs, int ff){
	this.itemstr = s;
	this.cmd = c;
	this.colFS = fs;
	this.colFF = ff;
    }

}
