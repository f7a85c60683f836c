/*
 * Builds one shared GameCanvas at construction, makes it the current display on each start, and
 * asks it to shut down on destroy, ignoring any exception.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public class GameMidlet extends MIDlet
{

	private Display display = null;


	private static GameCanvas gameCanvas;
	public GameMidlet()
	{

		display = Display.getDisplay(this);
		gameCanvas = new GameCanvas(this);

	}
	protected void destroyApp(boolean unconditional)
	{

		try{
			gameCanvas.shutdown();
		}catch(Exception e){}


	}

	protected void pauseApp()
	{

	}

	protected void startApp()
	{
		display.setCurrent(gameCanvas);

	}


}
