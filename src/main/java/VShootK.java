/*
 * Starts the game: it shows the Canv screen and runs it on its own high-priority thread. Pause and
 * resume events set halt and shared flags that the running loop can read.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public class VShootK extends MIDlet {
	public static boolean isStartMidp = false;
    public static boolean isResume = false;
    
    private Canv 		gSysMain;
    private Thread	thrd;
    private Display		disp = Display.getDisplay(this);

    private boolean paused;

	public VShootK() {
	    gSysMain = new Canv();
	    gSysMain.mid = this;
	
	    disp.setCurrent(gSysMain);
	    paused = false;
	    // Canv is passed as the Runnable, so its run method is the game loop.
	    thrd = new Thread(gSysMain);
	    thrd.setPriority(Thread.MAX_PRIORITY);
	    thrd.start();
    }

	public void startApp() {
	    disp.setCurrent(gSysMain);
	    // Clears the logo flags so the next logo draw repaints the whole screen after returning to
	    // the foreground.
	    GmodeLogo.resume();
	    if (paused) {
	        // Set only when returning from a pause, not on the first start; stale key state is
	        // cleared with it.
	        VShootK.isResume = true;
	        gSysMain.clearKeyState();
	    }
	    paused = false;
	    VShootK.isStartMidp=true;
	    gSysMain.halt=false;
	}
	
	public void pauseApp() {
	    GmodeLogo.resume();
	    paused = true;
	    gSysMain.halt=true;
	    
	}
	
	public void destroyApp(boolean unconditional) {
	}
	
    public static String soundFormatHeader="";
}
