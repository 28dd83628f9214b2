/*
 * Provides a full-screen canvas base that hands drawing to subclasses through paint3 and then
 * overlays up to ten debug text lines. The first paint stores its Graphics in direct_g, which
 * repaint2 polls. Vibration and backlight calls go to the device control API, and any exception
 * they throw is dropped.
 */
import com.nokia.mid.ui.DeviceControl;
import com.nokia.mid.ui.FullCanvas;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public abstract class Canvas extends FullCanvas {
  static final int RGB_BLACK = 0;
  Graphics direct_g;
  public DeviceControl dvc;

  Canvas() {}
  
  protected abstract void paint3(Graphics g);

  
  //화면을 표시하기 위한 함수
  protected void paint(Graphics g) {
	direct_g = g;// use at repaint2.
    paint3(g);
    // Debug text is drawn after paint3 so it stays on top of the frame.
    draw_debug(g);
  }
  
  
  //진동을 시작시키기 위한 함수
  public void startVibration(long ms) {
    try {
    	DeviceControl.startVibra(100, ms);
    }
    catch(Exception e){}
  }
  
  public void stopVibration() {
    DeviceControl.stopVibra();
  }
  
  //백라이트 설정 함수 
  public void setBackLight(int ms) {
    try {
    	// Passes ms unchanged as the level for light 0.
    	DeviceControl.setLights(0, ms);
    }
	catch(Exception e){}
  }
  static boolean halt=false;
  
  String []debug_str = new String[10];
  int debug_p = 0;
  /**
   * Ring of ten slots: the eleventh call overwrites slot 0, so only the latest ten strings are
   * kept.
   */
  void debug_print(String str){
    	debug_str[debug_p]=str;
    	debug_p = (debug_p+1)%debug_str.length;
  }
  void draw_debug(Graphics g) {
    	int i;
    	for(i=0;i<debug_str.length;i++) {
    	    // Stops at the first empty slot, so before wrap-around only printed lines appear, each
    	    // in a black 120 by 16 box.
    	    if(debug_str[i]==null)break;
    	    g.setColor(0);
    		g.fillRect(0,16*i,120,16);
    	    g.setColor(0xffffff);
    	    g.drawString(debug_str[i], 0, 16*i, Graphics.TOP |Graphics.LEFT);
        }
  }
  
  /**
   * Centers by hand, then draws with TOP|LEFT: with HCENTER and a 40-pixel-wide string, x moves
   * left by 20.
   */
  static void drawString(Graphics g, String str,  int x, int y, int anch){
    int ofs_x=0;
    int ofs_y=0;

    Font ft = g.getFont();
    if ((anch & Graphics.HCENTER) != 0) {
      ofs_x = ft.stringWidth(str) /2;
    }
    if ((anch & Graphics.VCENTER) != 0) {
      ofs_y = ft.getHeight()/2;
    }
    g.drawString(str, x-ofs_x, y-ofs_y, Graphics.TOP |Graphics.LEFT);
  }
  
  //Requests repaints until paint has run at least once.
  public void repaint2() {
	try {
      for(;;) {
        repaint();
        // direct_g is never cleared, so once any paint has run this returns after a single repaint
        // request.
        if(direct_g != null) break;
        Thread.sleep(100);
      }
	}
    catch(Exception e) {
    }
  }

}
