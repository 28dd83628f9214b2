/*
 * Works out the screen size and the margins that center a 120 by 130 layout, and the soft key
 * count, then stores them in static fields shared with the logo code.
 */
import javax.microedition.lcdui.Graphics;

public class PlatformJ {
	static final String Language="ENG";
	
  static int vScreenW; // Width
  static int vScreenH; // Height
  static int vOffsetW; // Offset Width
  static int vOffsetH; // Offset Height

  public static int softKeyNum;
  static String machineName;
  static int machineID=0;
  private final static String[] exceptPlatform={
	    "NokiaSe40"
   };  
  private final static int DEF_SCRN_W=120;
  private final static int DEF_SCRN_H=130;
  private final static int DEF_SCRN_H_MAX=130;
  
  PlatformJ(){
    getPlatformID();
  }
  
  static void getPlatformID()
  {
    String str;
    // A throwaway canvas, used only to read the full-screen size.
    javax.microedition.lcdui.Canvas c=
     new Canvas() {
  	  protected void paint3(Graphics g) {
  	  }
    };
    str=System.getProperty("Platform");
    // When the property is missing, the default name is in exceptPlatform, so softKeyNum becomes
    // 1.
    if(str==null) str = "NokiaSe40";//default when the property is missing
    if("microJBlend emulator".equals(str)){  //MicroJBlend Emulator
        vScreenW=c.getWidth();
        vScreenH=c.getHeight();
        // Both branches compute the same values. A 176-wide screen gives a horizontal offset of
        // 28.
        vOffsetW=vScreenW - DEF_SCRN_W;
        vOffsetW=vOffsetW/2;
    }else{
      vScreenW=c.getWidth();
      vScreenH=c.getHeight();
      vOffsetW=vScreenW - DEF_SCRN_W;
      vOffsetW=vOffsetW/2;
    }
    System.gc();
    // Only taller screens get a vertical margin: a height of 208 gives 39, and 130 or less gives
    // 0.
    if(vScreenH>DEF_SCRN_H_MAX){
      vOffsetH=(vScreenH - DEF_SCRN_H_MAX)/2;
    }else{
      vOffsetH=0;
    }

    //platforms listed in exceptPlatform use a single soft key
	softKeyNum=2;
	machineName=str;
	if(machineName == null) return;
	for(int i=0;i<exceptPlatform.length;i++){
		// A substring match, so any name that contains a listed entry uses one soft key.
		if(machineName.indexOf(exceptPlatform[i]) >= 0){
    	   softKeyNum=1;
    	   break;
		}
	}
  }


}
