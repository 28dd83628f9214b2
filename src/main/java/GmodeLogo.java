/*
 * Draws a loading screen: a black background with colored stripes, a white run-length bitmap logo,
 * and a progress bar under the center. The screen center, the counters and two "already drawn"
 * flags are static and shared with subclasses. draw repaints only the parts whose flag is false.
 * resume and countUp clear flags so the next draw repaints the logo and bar, or just the bar.
 */
import javax.microedition.lcdui.Graphics;

public class  GmodeLogo {
	/**
	 * True once the logo is on screen; draw skips it until resume clears this.
	 */
	static boolean drawnLogo;
	static boolean drawnProgressBar;
	static int screenCenterX;
	static int screenCenterY;
    /**
     * Progress is shown as nowProgressCount out of maxProgressCount; a maximum of 0 hides the bar.
     */
    static int nowProgressCount ;
    static int maxProgressCount ;

	GmodeLogo() {}

	static void init( Canvas c, int max_count_in) {
		init(c.getWidth(), c.getHeight(), max_count_in);
	}
	
	/**
	 * Stores half of each size, so a 120 by 130 screen gives a center of 60, 65.
	 */
	static void init(int screemSizeX_in, int screemSizeY_in, int max_count_in) {
		setSize(screemSizeX_in, screemSizeY_in);
		maxProgressCount = max_count_in;
	}
	
	static void draw(Graphics g) {
		if (!drawnLogo) 
		{
			drawLogo( g, screenCenterX, screenCenterY);
			drawnLogo = true;
		}
		if (!drawnProgressBar) 
		{
			drawProgress( g);
			drawnProgressBar = true;
		}
	}
  
	 static void resume() {
		drawnLogo = false;
		drawnProgressBar = false;					
	 }
	  
	/**
	 * Only the bar is marked for redraw; the logo stays as drawn.
	 */
	static void countUp() {
	    nowProgressCount++;
	   	drawnProgressBar = false;
	}
	  
	 static void setSize(int w, int h) {
	    screenCenterX = w/2;
	    screenCenterY = h/2;
	 }
	  


    final static int[] GmodeLogoMap ={
      10755,5633,1795,-1,10500,3329,1795,1539,6657,770,-1
      ,790,1304,771,1539,1283,2315,1539,514,-1,536,794,516,522
      ,266,269,1283,515,-1,536,771,1283,1795,2052,265,267,524,1283
      ,770,-1,516,5891,266,266,1284,770,1283,4867,269,-1,516,5891,266
      ,266,769,515,515,1027,4868,269,-1,516,5891,1028,1542,1027,513,771
      ,1035,1281,1283,524,-1,532,1795,774,1032,772,1282,2055,1283,772,1283,-1,533
      ,1539,265,518,259,772,1032,1283,1539,771,1539,514,-1,278,1284,258,259
      ,262,259,514,1027,777,1027,2051,260,1539,515,-1,260,3843,1283,1283
      ,516,515,2305,1027,771,772,2055,1795,259,-1,260,3843,1283,532,2819
      ,771,771,2566,1539,260,-1,260,3843,1283,532,1538,771,781,1796,1799
      ,-1,278,1028,3075,3331,259,1026,266,1540,2054,-1,278,1028,787,1284
      ,259,771,1027,2310,1797,-1,277,1283,1043,1283,515,771,1027,2056,1540,-1
      ,259,5891,3331,2820,259,1027,1027,1797,260,1028,1281,-1,4,5636,534
      ,771,515,1027,1027,1541,771,773,1027,-1,4,5636,534,516,515,771,1283
      ,1285,1281,774,772,-1,24,515,2050,1027,2308,515,1027,1028,1029
      ,2053,259,260,-1,24,260,1796,515,2309,515,258,259,258,260,773,2053,774
      ,-1,278,516,2056,2308,771,262,262,1028,2052,1285,-1,6658,2566,2818,1026
      ,772,773,1282,2307,1795,-1,-1,-1,-1,3078,1283,771,773,518,518,1030
      ,517,771,771,518,518,-1,2818,2306,258,258,258,258,770,258,770,258
      ,1794,1538,770,258,258,258,258,258,1282,-1,2818,2306,258,258,258,258,770
      ,258,770,258,1794,1538,770,258,258,258,258,258,1282,-1,2818,2306,258,258
      ,258,258,770,258,770,258,1794,1538,770,258,258,258,258,258,1282,-1,2818
      ,260,258,258,258,258,258,258,770,258,770,262,770,260,258,770,258,258,258
      ,258,262,517,-1,2818,770,1026,258,258,258,258,770,258,770,258,1794,770,263
      ,258,258,258,258,258,2562,-1,2818,770,1026,258,258,258,258,770,258,770,258
      ,1794,770,258,770,258,258,258,258,258,2562,-1,2818,770,1026,258,258,258
      ,258,770,258,770,258,1794,770,258,770,258,258,258,258,258,2562,-1,3077,1282
      ,515,514,517,518,518,1029,514,770,258,515,514,262,262,-1,
    };
    static void drawLogo(Graphics g, int center_x, int center_y) {
        // Moves the origin back to the screen corner so the fill and stripes use absolute
        // coordinates.
        g.translate(0 - g.getTranslateX(), 0 - g.getTranslateY());
        g.setColor(0);
        g.fillRect(0, 0, (center_x * 2), (center_y * 2));
      // Six passes with i = 0, 2, ... 10. Each pass draws a pair of lines that close in on the
      // center: at i = 0 they lie 16 above and 6 below center_y, and at i = 10 they lie 6 above
      // and 4 below.
      for (int i = 0; i < 12; i+= 2) 
      {
        // The color brightens with i; at i = 0 it is red 5, green 8, blue 39.
        g.setColor(60 * (i + 1) / 12, 100 * (i + 1) / 12, 255 * (i + 2) / 13);
        g.drawLine(0, center_y - 16 + i, (center_x * 2), center_y - 16 + i);
        g.drawLine(0, center_y + 6  - i, (center_x * 2), center_y + 6 - i);
        // A darker line sits one pixel below each bright line.
        g.setColor(20, 40 * (i + 1) / 12, 80 * (i + 1) / 12);
        g.drawLine(0, center_y -15 + i, (center_x * 2), center_y - 15 + i);
        g.drawLine(0, center_y + 7 - i, (center_x * 2), center_y + 7 - i);
      }
      
      drawLogoSub(g, GmodeLogoMap, center_x-56 , center_y-27 );
      
    }
    
    // Each entry holds (gap << 8) | length of a horizontal run; -1 ends a row.
    static void drawLogoSub(Graphics g, final int[] data, int x, int y) {
      int initx = x;
      g.setColor(0xffffff);
      
      for (int i = 0; i < data.length; i++) {
        // The inner loop advances i through a row; the outer i++ then skips the -1. Consecutive -1
        // entries therefore give blank rows, and the data must end with -1.
        while (data[i] != -1) {
          // The gap is measured from the end of the previous run, not from the row start.
          int x2 = x + data[i] / 256;
          int x3 = x2 + (data[i] % 256);
          g.drawLine(x2, y, x3 - 1, y);
          x = x3;
          i++;
        }
        x = initx;
        y++;
      }
    }

    static void drawProgress(Graphics g) {
      // A maximum of 0 draws nothing and also avoids dividing by zero.
      if (maxProgressCount == 0) return;
  	  // For example, 3 of 12 gives 25 percent.
  	  int percent =  nowProgressCount * 100 / maxProgressCount;
      drawProgress(g, screenCenterX, screenCenterY ,percent);
    }

    static void drawProgress(Graphics g, int center_x, int center_y, int percent) {
  	  int yoff= center_y, progressOffset= 38, xoff= 10;
      // Leaves a 10-pixel margin on each side: a center x of 60 gives a 100-pixel bar.
      int progressWidth = (center_x * 2 - xoff * 2);
      int progressHeight = 3;
      //ベース
      g.setColor(0x664444);
      g.fillRect(xoff, yoff + progressOffset, progressWidth, progressHeight);
      //枠
      g.setColor(0x4488aa);
      g.drawRect(xoff - 1, yoff + progressOffset, progressWidth, progressHeight);
      //バー
      g.setColor(0x6666ff);
      // At 25 percent of 100 the fill is 24 wide. At 0 percent the width is -1, and MIDP draws
      // nothing for that.
      g.fillRect(xoff, yoff + progressOffset + 1, progressWidth * percent / 100 - 1, progressHeight - 1);
    }
	
}
