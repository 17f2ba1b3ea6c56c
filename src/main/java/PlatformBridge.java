import javax.microedition.lcdui.Graphics;

public class PlatformBridge implements Renderable {
    public static PlatformBridge instance = new PlatformBridge();

    
    public void drawText(Graphics g, String s, int x, int y, int alignment) {
        TextRenderer.setCurrentFont(1);
        TextRenderer.drawText(s, g, 480, x, y, alignment);
    }

    
    public boolean isEnabled() {
        return BaseCanvas.isKeyPressed(-6);
    }

    public boolean isVisible() {
        return BaseCanvas.isKeyPressed(-7);
    }

    
    public boolean containsPoint(int x, int y, int width, int height) {
        return BaseCanvas.isPointerInRect(x, y, width, height);
    }

    public boolean overlapsRect(int x, int y, int width, int height) {
        return BaseCanvas.checkPointerInRect(x, y, width, height);
    }

    public void pause() {
    }

    public void resume() {
    }

    public void init() {
        if (GameState.getLocation() == 2) {
            MainCanvas.setState(8);
        } else {
            MainCanvas.setState(3);
        }
    }

    public void update() {
        if (GameMIDlet.game != null) {
            GameMIDlet.game.hideNotify();
        }
    }

    public void release() {
        if (GameMIDlet.game != null) {
            GameMIDlet.game.showNotify();
        }
    }
}
