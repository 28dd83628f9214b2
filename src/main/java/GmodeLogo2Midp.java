/*
 * Adapts the shared logo screen to a virtual screen whose size and offsets come from PlatformJ.
 * The first draw records the caller's translation in def_offset_x and def_offset_y, and the clear
 * methods restore it after blanking the whole screen. draw returns 1 when it painted the logo or
 * the bar and 0 when both were already up to date. The set and counter methods update the shared
 * counters and mark the bar for redraw.
 */
import javax.microedition.lcdui.Graphics;

/*
Logo display and loading progress drawing
*/
public class GmodeLogo2Midp extends GmodeLogo {
    
    

    public static void clear(Graphics g){
    // The clip is saved before the translation changes and is restored after the translation is
    // reset to the recorded offset. Until the first draw records that offset, it is 0, 0.
    int clip_x=g.getClipX();
    int clip_y=g.getClipY();
    int clip_w=g.getClipWidth();
    int clip_h=g.getClipHeight();
    g.translate(0 - g.getTranslateX(), 0 - g.getTranslateY());
    g.setClip(0,0,PlatformJ.vScreenW, PlatformJ.vScreenH);
      g.setColor(0);
      g.fillRect(0, 0, PlatformJ.vScreenW, PlatformJ.vScreenH);
    g.translate(def_offset_x , def_offset_y );
    g.setClip(clip_x,clip_y,clip_w,clip_h);
    }

    static private int init_flag=0;
    static int def_offset_x;
    static int def_offset_y;
    
    public static void clear2(Graphics g,Canvas c){
    int clip_x=g.getClipX();
    int clip_y=g.getClipY();
    int clip_w=g.getClipWidth();
    int clip_h=g.getClipHeight();
        g.translate(0 - g.getTranslateX(), 0 - g.getTranslateY());
          g.setClip(0,0,PlatformJ.vScreenW, PlatformJ.vScreenH);
          g.setColor(0);
          g.fillRect(0, 0, PlatformJ.vScreenW, PlatformJ.vScreenH);
        g.translate(def_offset_x , def_offset_y );
      g.setClip(clip_x,clip_y,clip_w,clip_h);
    }

    
    public static int draw(Graphics g, int nowProgressCount,int maxProgressCount) {
      boolean r=false;
      // Screen size is read lazily, so draw also works when no PlatformJ has been constructed.
      if(PlatformJ.vScreenW==0){
        PlatformJ.getPlatformID();
      }
      // Runs once: it takes the first caller's translation as the default and forces the logo to
      // be drawn.
      if (init_flag==0){
        def_offset_x=g.getTranslateX();
        def_offset_y=g.getTranslateY();
        GmodeLogo.setSize(PlatformJ.vScreenW, PlatformJ.vScreenH);
        GmodeLogo.drawnLogo = false;
        init_flag=1;
      }
      set(nowProgressCount,maxProgressCount);
      // The Graphics is moved to the platform offset only when nothing needs repainting, so the
      // caller's later drawing lands in the centered area.
      if(drawnLogo && drawnProgressBar){
        g.translate(PlatformJ.vOffsetW - g.getTranslateX(), PlatformJ.vOffsetH - g.getTranslateY());
      }


      if (!drawnLogo) {
        drawLogo( g, GmodeLogo.screenCenterX, GmodeLogo.screenCenterY);
        drawnLogo = true;
        r=true;
      }
      if (!drawnProgressBar) {
        // The flag is set before drawing. The counters were already applied by set above.
        drawnProgressBar = true;
        drawProgress( g);
        r=true;
      }
      return r?1:0;
    }
    public static void draw(Graphics g){
      draw(g,-1,-1);
    }
    /**
      nowProgressCount
       -1なら、前回の状態を使う。
      maxProgressCount
       -1なら、前回の状態を使う。
       ０を設定するとバーは描かれない。
    */
    public static void set(int nowProgressCount,int maxProgressCount){
      // Changing only the maximum does not mark the bar for redraw.
      if( maxProgressCount != -1 ) GmodeLogo.maxProgressCount = maxProgressCount;
      if(nowProgressCount != -1 
            && GmodeLogo.nowProgressCount != nowProgressCount){
        GmodeLogo.nowProgressCount=nowProgressCount;
        GmodeLogo.drawnProgressBar = false;
      }
    }
    public static void setCounter(int nowProgressCount){
      GmodeLogo.nowProgressCount=nowProgressCount;
      GmodeLogo.drawnProgressBar = false;
    }
    public static int getCounter(){
      return GmodeLogo.nowProgressCount;
    }


    /**
     * Hides the inherited drawLogo so that the full virtual screen is clipped in before painting.
     */
    static void drawLogo(Graphics g, int center_x, int center_y) {
      //clip is must set.
      g.setClip(0,0,PlatformJ.vScreenW,PlatformJ.vScreenH);
      GmodeLogo.drawLogo(g, center_x, center_y);
    }

}
