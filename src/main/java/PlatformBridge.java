/*
 * Adapts the game's canvas, input and text routines to the Renderable interface, so callers reach
 * drawing, softkey and pointer queries, pause and resume, and the start state through the shared
 * instance.
 */
import javax.microedition.lcdui.Graphics;

public class PlatformBridge implements Renderable {
    public static PlatformBridge instance = new PlatformBridge();

    
    /**
     * Selects font 1 before drawing and wraps at 480 pixels; font 1 stays selected afterwards.
     */
    public void drawText(Graphics g, String s, int x, int y, int alignment) {
        TextRenderer.setCurrentFont(1);
        TextRenderer.drawText(s, g, 480, x, y, alignment);
    }

    
    public boolean isLeftSoftkeyPressed() {
        return BaseCanvas.isKeyPressed(-6);
    }

    public boolean isRightSoftkeyPressed() {
        return BaseCanvas.isKeyPressed(-7);
    }

    
    public boolean isPointerPressedIn(int x, int y, int width, int height) {
        return TextRenderer.isPointerInRect(x, y, width, height);
    }

    /**
     * Needs a completed release and clears pointer state on a hit, so only one check succeeds per
     * release.
     */
    public boolean isPointerReleasedIn(int x, int y, int width, int height) {
        return TextRenderer.checkPointerInRect(x, y, width, height);
    }

    public void pause() {
        if (GameMIDlet.game != null) {
            GameMIDlet.game.hideNotify();
        }
    }

    public void resume() {
        if (GameMIDlet.game != null) {
            GameMIDlet.game.showNotify();
        }
    }

    public void init() {
        if (Main.getLocation() == 2) {
            MainCanvas.setState(MainCanvas.STATE_EXIT);
        } else {
            MainCanvas.setState(MainCanvas.STATE_MENU_MAIN);
        }
    }

    public void clearKeys() {
        BaseCanvas.consumeKey();
    }

    public void clearPointer() {
        TextRenderer.resetPointer();
    }
}
