import javax.microedition.lcdui.Graphics;

/**
 * One screen that GameCanvas runs: the intro, the main menu or the game world. update runs once
 * per frame with the frame's key in GameCanvas.keyCode, then paint draws the frame.
 */
public interface GameScreen {
    void update();

    void paint(Graphics g);

    /**
     * Gives the new width and height of the canvas.
     */
    void sizeChanged(int width, int height);
}
