/*
 * Renders uppercase text from bitmap fonts, loads localized strings, and supplies small helpers
 * for pointer hits, rectangles, time formatting and random numbers. loadFont must run for a font
 * index before it is selected with setCurrentFont and drawn, because getFontMetric and
 * getGlyphAdvance read the tables it fills. Drawing goes through drawText, drawTextWrapped and
 * drawTextSpaced: the string is wrapped by wrapText, which uses computeLineBreaks, then measured
 * line by line and blitted glyph by glyph from the font image. All state is static and shared,
 * including the reader cursor used by loadFont and loadTexts and the line buffers reused by every
 * draw call.
 */
import java.io.InputStream;
import java.util.Random;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class TextRenderer {
   
    public static final int getCurrentAdvance() {
        return getGlyphAdvance(currentFont);
    }

    public static final int getCurrentFont() {
        return currentFont;
    } public static final void setCurrentFont(int param) {
        currentFont = param;
    }

    /**
     * Intersecting with the full 480x800 screen keeps the clip on screen even when the requested
     * rectangle extends past it.
     */
    public static final void applyClip(Graphics g, int x, int y, int w, int h) {
        g.setClip(x, y, w, h);
        g.clipRect(0, 0, 480, 800);
    }

    public static final void logError(String funcName, String msg, Throwable e) {
        System.out.println("-------------------------------------------------");
        System.out.println("-> Function " + funcName);
        System.out.println("-> Message: " + msg);
        if (e != null) {
            System.out.println("--> Exception: ");
            e.printStackTrace();
        }
        System.out.println("-------------------------------------------------");
    }

    public static final void collectGarbage() {
        System.gc();
    }

    /**
     * The leading slash makes the name absolute on the class path, resolved through the String
     * class.
     */
    public static final InputStream openResource(String filename) {
        return "".getClass().getResourceAsStream("/" + filename);
    }

    /**
     * Reads a package entry as encoded image bytes and closes the package before decoding.
     */
    public static final Image loadImage(String containerName, int offset) {
        BaseCanvas.openPackage(containerName);
        byte[] bytes = BaseCanvas.readEntry(offset);
        BaseCanvas.closePackage(); 
        return Image.createImage(bytes, 0, bytes.length);
    }

    /**
     * Returns null instead of throwing when the image is missing or cannot be decoded.
     */
    public static final Image tryLoadImage(String name) {
        try {
            Image img = Image.createImage("/" + name);
            if (img != null) {
                return img;
            }
        } catch (Exception e) {}
        return null;
    }

    private static final int mapFontIndex(int idx) {
        switch (idx) {
            case 0:
                return 0;
            case 1:
                return 1;
            default:
                return 0;
        }
    }

    /**
     * Each glyph owns a 6-byte record at ch * 6: fields 0 and 2 are 16-bit little-endian values
     * used by drawTextSpaced as source x and y in the font image, field 4 is the width and field 5
     * the height. A code past the table is logged and answered from the bytes at offset 144
     * instead.
     */
    private static final int getFontMetric(int ch, int field) {
        try {
            if (field == 0 || field == 2) {
                return ((glyphData[currentFont][(ch * 6) + field] & 0xFF) | ((glyphData[currentFont][(ch * 6) + field + 1] & 0xFF) << 8) & 0xFFFF) & 0xFFFF; 
            } else {
                return (glyphData[currentFont][(ch * 6) + field] & 0xFF);
            }
        } catch (Exception e) {
            logError("getFontMetric", "missing character: " + ch, e);
        }
        return (glyphData[currentFont][144 + field] & 0xFF);
    }

    /**
     * Reads two bytes little-endian at the shared cursor readPos and advances it by 2; e.g. bytes
     * 0x34, 0x12 give 0x1234.
     */
    private static int readShort(byte[] data) {
        return (data[readPos++] & 0xFF) + ((data[readPos++] & 0xFF) << 8);
    }

     /**
      * Passes a maxLines of 1000, the size of the line buffers.
      */
     public static final void drawText(String text, Graphics g, int width, int x, int y, int anchor) {
        drawTextWrapped(text, g, width, x, y, anchor, 1000);
    }

    /**
     * A letter spacing of -1 pulls each glyph 1 pixel closer to the one before it.
     */
    public static final void drawTextWrapped(String text, Graphics g, int width, int x, int y, int anchor, int maxLines) {
        drawTextSpaced(text, g, width, x, y, anchor, maxLines, -1);
    }

    /** Draw a text.
     * Will handle these control codes :
     * \n New Line
     * \N New Line */
    public static final void drawTextSpaced(String str, Graphics g, int width, int x, int y, int anchor, int maxLines, int letterSpace) {
        // Any exception, such as a line count past the buffer, is swallowed and the call draws
        // nothing further.
        try {
            str = str.toUpperCase();
            // wrap the text to the given width
            str = wrapText(str, width, maxLines);
            int startX;
            int letterX = startX = x;
            lineWidths[0] = maxLineWidth = 0;
            int i;
            int currentLine = i = 0;
            int charOffset = 0;
            int len = str.length();
            // First pass measures every line into lineWidths so alignment is known before any
            // glyph is drawn; a newline or the two-character sequence backslash N ends a line, and
            // the ++i in the test consumes the N.
            for (; i < len; i++) {
                char currentChar = str.charAt(i);
                if ((currentChar == '\n' && currentLine < 1000) || (currentChar == '\\' && str.charAt(++i) == 'N')) {
                    // Each character added one letterSpace after itself, so the last one is taken
                    // back; with letterSpace -1, three 10-pixel glyphs measure 27 + 1 = 28.
                    lineWidths[currentLine] -= letterSpace;
                    if (lineWidths[currentLine] > maxLineWidth) {
                        maxLineWidth = lineWidths[currentLine];
                    }
                    currentLine++;
                    lineWidths[currentLine] = 0;
                } else if (currentChar != 0 && currentChar != 1) {
                    lineWidths[currentLine] += getFontMetric(currentChar, 4) + letterSpace;  // if char is not a control
                }
            }
            lineWidths[currentLine] -= letterSpace;
            if (lineWidths[currentLine] > maxLineWidth) {
                maxLineWidth = lineWidths[currentLine];
            }
            // charOffset is 0, so the height is the line count times the glyph advance, e.g. 3
            // lines at advance 20 give 60.
            blockHeight = (currentLine + 1) * getGlyphAdvance(currentFont) + currentLine * charOffset;
            // skip drawing this time
            if (skipDrawing) {
                skipDrawing = false;
                return;
            }
            // process anchor
            int startY = y + currentLine * charOffset / 2;
            currentLine = 0;
            // vertical alignment
            if ((anchor & Graphics.BOTTOM) != 0) {
                startY -= blockHeight;
            } else if ((anchor & Graphics.VCENTER) != 0) {
                startY -= blockHeight >> 1;
            }
            letterX = startX;
            boolean isLineStart = true;
            for (i = 0; i < len; i++) {
                char currentChar = str.charAt(i);
                // At each line start x is reset and shifted by the width from the first pass:
                // RIGHT by the whole width, HCENTER by half, e.g. a 28-pixel line centred at 240
                // starts at 226.
                if (isLineStart) {
                    letterX = startX;
                    // horizontal alignment
                    if ((anchor & Graphics.RIGHT) != 0) {
                        letterX -= lineWidths[currentLine];
                    } else if ((anchor & Graphics.HCENTER) != 0) {
                        letterX -= lineWidths[currentLine] >> 1;
                    }
                    isLineStart = false;
                }
                if ((currentChar == '\n' && currentLine < 1000) || (currentChar == '\\' && str.charAt(++i) == 'N')) {
                    startY += getGlyphAdvance(currentFont) + charOffset;
                    currentLine++;
                    // next line
                    isLineStart = true;
                } else {
                    int chY = getFontMetric(currentChar, 2);
                    int chH = getFontMetric(currentChar, 5);
                    if (chH + chY <= glyphImages[currentFont].getHeight()) {
                        // skip glyphs that lie outside the font image
                        g.drawRegion(glyphImages[currentFont], getFontMetric(currentChar, 0),
                                chY, getFontMetric(currentChar, 4), chH, 0, letterX, startY, Graphics.TOP | Graphics.LEFT);
                    }
                    // The pen advances even for glyphs that were not drawn, so spacing stays
                    // consistent.
                    letterX += getFontMetric(currentChar, 4) + letterSpace;
                }
            }
        } catch (Exception e) {
        }
    }

    /**
     * Counts newline-separated lines and groups them into pages of linesPerPage; e.g. five lines
     * at 2 per page exceed the limit on the second and fourth newline, giving 3 pages. An empty
     * string is still one page.
     */
    public static final int countPages(String data, int linesPerPage) {
        int index = 0;
        int lineCount = 1;
        int currentPage = 1;
        while (index < data.length()) {
            int newline = data.indexOf('\n', index);
            if (newline != -1) {
                index = newline + 1;
                lineCount++;
            } else {
                index = data.length();
            }
            if (lineCount > linesPerPage) {
                lineCount = 1;
                currentPage++;
            }
        }
        return currentPage;
    }

    /**
     * Returns the index just past the maxLines-th newline after start, or length + 1 when fewer
     * follow; e.g. for AB, newline, CD, newline, EF (length 8) from 0, maxLines 1 gives 3,
     * maxLines 5 gives 9 and maxLines 0 gives 1.
     */
    public static int getWrappedLength(String str, int start, int maxLines) {
        int linePos = 1;
        int i = 0;
        int lastKnownLine = 0;
        int p = start;
        while (linePos <= maxLines && i != -1) {
            i = str.indexOf('\n', p);
            if (i != -1) {
                lastKnownLine = i;
                p = i + 1;
                linePos++;
                continue;
            }
            lastKnownLine = str.length();
        }
        return lastKnownLine + 1;
    }

    /**
     * Counts lines as newlines plus one, and also prints the count and the text to standard
     * output.
     */
    private static final int countLines(String data) {
        int lineCount = 1;
        int currentCh = 0;
        while (currentCh < data.length()) {
            int nextLine = data.indexOf('\n', currentCh);
            if (nextLine != -1) {
                currentCh = nextLine + 1;
                lineCount++;
            } else {
                currentCh = data.length();
            }
        }
        System.out.println("Lines: " + lineCount);
        System.out.println(data);
        return lineCount;
    }

    public static final int getTextHeight(String str, int width, int lineHeight) {
        int lineOffset = 0;
        // One line is added on top of the wrapped count and lineOffset is 0, so two wrapped lines
        // at lineHeight 20 give 3 * 20 = 60.
        int lineCount = countLines(wrapText(str.toUpperCase(), width, 1000)) + 1;
        return lineCount * (lineHeight + lineOffset) - lineOffset;
    }

    /**
     * Turns the break positions from computeLineBreaks into newlines in a copy of str. The last
     * pair, normally the end-of-text entry, is skipped, and positions outside the string are
     * ignored. Once maxLines breaks are placed, the text is cut at the last one and the rest is
     * dropped. Finally each '|' becomes a backspace character.
     */
    public static String wrapText(String str, int width, int maxLines) {
        String wrapped = "";
        int result = 0;
        int lineCount = 0;
        short[] data = computeLineBreaks(str, width, 0);
        char[] charArray = str.toCharArray();
        int i = 0;
        while (i < data[0] - 1 && lineCount < maxLines) {
            short sw = data[(i << 1) + 1];
            if (sw >= 0 && sw < charArray.length) {
                charArray[sw] = '\n';
                result = sw;
                lineCount++;
            }
            i++;
        }
        wrapped = (lineCount < maxLines) ? new String(charArray) : new String(charArray, 0, result);
        return wrapped.replace('|', '\b');
    }

    /**
     * Walks str summing pixel width and records (position, width) pairs in the shared lineBreaks
     * array from index 1, with the pair count in index 0. A space adds its width and a '|' adds
     * nothing; both mark a break point, while other glyphs add width minus 1. When the width
     * passes the limit, the break goes at the last break point and the width after it carries
     * over.
     */
    private static short[] computeLineBreaks(String str, int width, int padding) {
        short lineBreaksCount = 1;
        short x = 0;
        short lastSpace = -1;
        short lastSpaceX = 0;
        int len = str.length();
        for (int i = 0; i < len; i++) {
            char ch = str.charAt(i);
            if (ch == ' ' || ch == '|') {
                if (ch != '|') {
                    x += getFontMetric(ch, 4);
                }
                lastSpace = (short) i;
                lastSpaceX = x;
            } else if (ch == '\n') {
                lineBreaks[lineBreaksCount++] = (short) i;
                lineBreaks[lineBreaksCount++] = x;
                x = lastSpaceX = 0;
                lastSpace = -1;
            } else {
                x = (short) (x + getFontMetric(ch, 4) - 1);
            }
            // lastSpace > 0 means a break point at index 0 is never used, and a word with no
            // earlier break point overflows unbroken.
            if (x > width && lastSpace > 0) {
                lineBreaks[lineBreaksCount++] = lastSpace;
                lineBreaks[lineBreaksCount++] = lastSpaceX;
                x = (short) (x - lastSpaceX);
                lastSpace = -1;
            }
        }
        // A final pair at len closes a non-empty last line; e.g. three breaks plus it fill indices
        // 1 to 8, lineBreaksCount ends at 9 and 9 >> 1 gives 4 pairs.
        if (x != 0) {
            lineBreaks[lineBreaksCount++] = (short) len;
            lineBreaks[lineBreaksCount++] = x;
        }
        lineBreaks[0] = (short) (lineBreaksCount >> 1);
        return lineBreaks;
    }

    /**
     * Loads glyph image idx from package /3 only once. The entry from package /4 starts with a
     * short n that sizes glyphData to (n + 1) * 6 bytes, followed by 8-byte records of a short
     * glyph code and 6 metric bytes copied into that code's slot. The advance is then byte 197,
     * field 5 of the record for code 32.
     */
    public static final void loadFont(int idx) {
        if (glyphImages == null) {
        glyphImages = new Image[2];
        }
        if (glyphImages[idx] != null) {
            return;
        }
        glyphImages[idx] = loadImage("/3", idx);
        int mappedIdx = mapFontIndex(idx);
        BaseCanvas.openPackage("/4");
        byte[] data = BaseCanvas.readEntry(mappedIdx);
        BaseCanvas.closePackage();
        readPos = 0;
        int symbolCount = readShort(data);
        if (glyphData == null) {
            glyphData = new byte[2][];
        }
        glyphData[idx] = new byte[(symbolCount + 1) * 6];
        // With the 2-byte header a table of n records is 2 + 8n bytes, and integer division by 8
        // yields n.
        symbolCount = data.length / 8;
       if (glyphAdvance == null) {
            glyphAdvance = new int[2];
       }
        for (int k = 0; k < symbolCount; k++) {
            int startIndex = readShort(data) * 6;
            System.arraycopy(data, readPos, glyphData[idx], startIndex, 6);
            readPos += 6;
        }
        glyphAdvance[idx] = glyphData[idx][197];
    }

    /**
     * Drops the metrics and image of font idx and requests collection; loadFont must run again
     * before that font is drawn.
     */
    public static final void unloadFont(int idx) {
        glyphData[idx] = null;
        glyphImages[idx] = null;
        collectGarbage();
    }

    /**
     * Negative indices yield an empty string; other indices read the table filled by the last
     * loadTexts call.
     */
    public static final String getText(int index) {
        if (index < 0) {
            return "";
        }
        return texts[index];
    }

    /**
     * Reads the whole Package_Text resource, then skips index blocks, each a 16-bit size followed
     * by that many bytes. The chosen block holds a skipped short, the data size and text bytes,
     * another skipped short, the string count, and count - 1 end offsets, the last end being the
     * data size. Each string is decoded from 1- to 3-byte UTF-8 and uppercased.
     */
    public static final void loadTexts(int index) {
        readPos = 0;
        InputStream stream = openResource("Package_Text");
        byte[] data = null;
        try {
            data = BaseCanvas.readAll(stream);
        } catch (Exception e) {
            logError("loadTexts", "reading file", e);
        }
        // skip the blocks before the wanted one
        for (int i = 0; i < index; i++) {
            int blockSize = readShort(data);
            readPos += blockSize;
        }
        readShort(data);
        int dataSize = readShort(data);
        byte[] textData = new byte[dataSize];
        System.arraycopy(data, readPos, textData, 0, dataSize);
        readPos += dataSize;
        readShort(data);
        int count = readShort(data);
        texts = new String[count];
        textOffsets = new short[count];
        for (int i = 0; i < count - 1; i++) {
            textOffsets[i] = (short) readShort(data);
        }
        textOffsets[count - 1] = (short) dataSize;
        // decode every text from UTF-8
        for (int i = 0; i < count; i++) {
            // A string runs from the previous end offset to its own, read unsigned; e.g. ends 5
            // and 12 give the second string bytes 5 to 11.
            int start = i == 0 ? 0 : textOffsets[i - 1] & 0xFFFF;
            int length = (textOffsets[i] & 0xFFFF) - start;
            texts[i] = "";
            if (length != 0) {
                try {
                    StringBuffer buffer = new StringBuffer(length / 2 + 2);
                    int pos = start;
                    while (pos < start + length) {
                        if ((textData[pos] & 0x80) == 0) {
                            buffer.append((char) (textData[pos++] & 0xFF));
                        } else if ((textData[pos] & 0xE0) == 0xC0) {
                            // A lead byte must be followed by enough continuation bytes within the
                            // string, or decoding of this string stops.
                            if (pos + 1 >= start + length || (textData[pos + 1] & 0xC0) != 0x80) {
                                throw new Exception();
                            }
                            buffer.append((char) ((textData[pos++] & 0x1F) << 6 | textData[pos++] & 0x3F));
                        } else {
                            if ((textData[pos] & 0xF0) != 0xE0) {
                                throw new Exception();
                            }
                            if (pos + 2 >= start + length || (textData[pos + 1] & 0xC0) != 0x80 || (textData[pos + 2] & 0xC0) != 0x80) {
                                throw new Exception();
                            }
                            buffer.append((char) ((textData[pos++] & 0x0F) << 12 | (textData[pos++] & 0x3F) << 6 | textData[pos++] & 0x3F));
                        }
                        // texts[i] is refreshed after each character, so a string that fails
                        // midway keeps the part decoded before the error.
                        texts[i] = buffer.toString().toUpperCase();
                    }
                } catch (Exception e) {
                    logError("loadTexts", "parsing byte array", e);
                }
            }
        }
    }
   public static int clickX = 0;

   public static int clickY = 0;

   public static int lastX = 0;

   public static int lastY = 0;

   public static boolean active = true;

   /**
    * Computed once at class load from MainCanvas.softkeyBarHeight: 800 minus a bar on each side,
    * so centerX below equals that bar height.
    */
   public static int safeWidth = 800 - 2 * MainCanvas.softkeyBarHeight;

   public static int margin = 10;

   public static int centerX = (800 - safeWidth) / 2;

     public static final int getGlyphAdvance(int idx) {
        return glyphAdvance[idx];
		
    }

    public TextRenderer() {
    }

    private static int currentFont = 0;

    private static byte[][] glyphData;

    private static int[] glyphAdvance;

    private static Image[] glyphImages;

    /**
     * Cursor shared by readShort, loadFont and loadTexts; each loader resets it to 0 before
     * reading.
     */
    private static int readPos;

    public static String[] texts;

    public static int scale = 1;

    private static long lastTick = 0;

    private static int loadedCount = 0;

    /**
     * Measuring buffer for drawTextSpaced with one width per line, so a single draw holds at most
     * 1000 lines.
     */
    private static int[] lineWidths = new int[1000];

    /**
     * Filled by computeLineBreaks: index 0 holds the pair count, then position and width pairs;
     * each call overwrites it.
     */
    private static short[] lineBreaks = new short[1000];

    private static int blockHeight;

    private static int maxLineWidth;

    private static boolean skipDrawing;

    private static short[] textOffsets;

   public static boolean overlayEnabled = false;

   public static boolean overlayDirty = true;

   public static String leftLabel = null;

    private static long startTime = 0;

    public static String rightLabel = null;

   public static int canvasWidth = 480;
   public static int overlayHeight = 30;
   public static final int thirdWidth = canvasWidth / 3;

   public static boolean softkeysDirty = true;
   public static boolean flagB = false;


    private static long lastFrameTime = 0;

    private static long elapsedTime = 0;

    private static long deadline = 0;

    private static boolean debugInitialized = false;

    private static StringBuffer timeBuffer = new StringBuffer(5);

    private static Random random = new Random();

     private static long randomSeed = 0;

     private static int[] tmpRectA = TextRenderer.newRect();

    private static int[] tmpRectB = TextRenderer.newRect();
	
	
   public static int menuSelection = 0;
   public static int menuItemCount = 0;
   public static int frame = 0;
   public static boolean menuDirty = true;
   public static boolean redrawBackground = true;

   public static boolean menuActive = false;

   public static int menuWidth = 480;
   public static int menuItemHeight = 80;
   /**
    * Row pitch of menu items: 80 + 25 = 105 pixels.
    */
   public static int menuItemStep = TextRenderer.menuItemHeight + 25;
   public static int softkeyWidth = 160;

   public static boolean softkeysEnabled = false;


    public static boolean leftSoftPressed = false;
    public static boolean rightSoftPressed = false;


    public static int softkeyHeight = 0;
    /**
     * Depends on softkeyWidth being initialised above: 240 - 160 / 2 = 160.
     */
    public static int centerSoftkeyX = 240 - softkeyWidth / 2;
    public static int rightSoftkeyX = 478;
    /**
     * softkeyHeight is 0 at this point, so this starts at 800.
     */
    public static int softkeyY = 800 - softkeyHeight;


    public static boolean backgroundEnabled = false;

    public static int[] menuItems = null;

    public static int scrollX = 0;
    public static int scrollY = 0;

    
    public static String centerLabel = null;

    public static Object target = null;



    /**
     * Both coordinates sit at -1 while no pointer event is pending, as resetPointer restores.
     */
    public static int pointerX = -1;
    public static int pointerY = -1;
    public static boolean pointerDown = false;
    public static boolean pointerReleased = false;
    public static boolean pointerDragged = false;
    public static boolean pointerEnabled = true;

    public static void resetPointer() {
        pointerX = -1;
        pointerY = -1;
        pointerDown = false;
        pointerReleased = false;
        pointerDragged = false;
    }

    /**
     * Edges are inclusive: a 10-pixel-wide rectangle at x 0 accepts pointerX from 0 through 10.
     */
    public static boolean isPointerInRect(int x, int y, int width, int height) {
        return (x <= pointerX && pointerX <= (x + width) && y <= pointerY && pointerY <= (y + height));
    }

    /**
     * Succeeds only after a release inside the rectangle and then clears pointer state, so one
     * release triggers at most one check.
     */
    public static boolean checkPointerInRect(int x, int y, int width, int height) {
        boolean result = pointerReleased && isPointerInRect(x, y, width, height);
        if (result) {
            resetPointer();
        }
        return result;
    }

    public static boolean checkPointerInScreen() {
        final boolean result = checkPointerInRect(0, 0, 480, 800);
        if (result) {
            resetPointer();
        }
        return result;
    }


   /**
    * Formats seconds as mm:ss with minutes wrapped at 60; e.g. 92 gives 01:32 and 3725 gives
    * 02:05.
    */
   public static final String formatTime(int time) {
        final String minutes;
        final String seconds;
		long totalMinutes = time/60L;
		minutes = Long.toString(totalMinutes-totalMinutes/60L*60L);
		seconds = Long.toString(time%60L);
        timeBuffer.delete(0, timeBuffer.length());
        if (minutes.length() == 1) {
            // pad minutes to two digits so the look stays constant,
            // e.g. 01:32 instead of 1:32
            timeBuffer.insert(0, "0");
        }
        timeBuffer.append(minutes + ":");
        if (seconds.length() == 1) {
            // pad seconds to two digits so the look stays constant,
            // e.g. 03:09 instead of 03:9
            timeBuffer.append("0");
        }
        timeBuffer.append(seconds);
        return timeBuffer.toString();
    }

    /**
     * Returns a value from 0 to upperBound inclusive: the remainder of upperBound + 1 lies between
     * -upperBound and upperBound, and Math.abs folds it. The seed mixes a running counter with the
     * hash of a fresh object's string form.
     */
    public static final int nextRandom(int upperBound) {
        // get a semi-random seed
        randomSeed = (randomSeed + upperBound) % 999999999L;
        // mix in an object hash to vary the seed further
        final Object object = new Object();
        random.setSeed(object.toString().hashCode() * randomSeed);
        return Math.abs(random.nextInt() % (upperBound + 1));
    }
		
		

    /**
     * Replaces only the first occurrence and returns str unchanged when substr is absent; an empty
     * substr inserts replace at the front.
     */
    public static final String replaceFirst(String str, String substr, String replace) {
        return (str.indexOf(substr) >= 0) ? str.substring(0, str.indexOf(substr)) + replace + str.substring(str.indexOf(substr) + substr.length()) : str;
    }

    public static final int[] newRect() {
        return new int[4];
    }

    /**
     * Rectangles are int[4] as left, top, right, bottom; a zero or negative width or height counts
     * as invalid.
     */
    public static final boolean isValidRect(int[] rect) {
        return rect != null && rect.length == 4 && rect[2] - rect[0] > 0 && rect[3] - rect[1] > 0;
    }

    /**
     * Takes the larger left and top and the smaller right and bottom; e.g. [0,0,10,10] and
     * [5,5,20,20] give [5,5,10,10], while rectangles that only touch give zero width and null.
     */
    public static final int[] intersectRects(int[] rectA, int[] rectB) {
        final boolean okA = isValidRect(rectA);
        final boolean okB = isValidRect(rectB);
        final int[] result = new int[4];
        if (okA && okB) {
            result[0] = rectA[0] < rectB[0] ? rectB[0] : rectA[0];
            result[1] = rectA[1] < rectB[1] ? rectB[1] : rectA[1];
            result[2] = rectA[2] < rectB[2] ? rectA[2] : rectB[2];
            result[3] = rectA[3] < rectB[3] ? rectA[3] : rectB[3];
            return isValidRect(result) ? result : null;
        }
        return null;
    }

    /**
     * Shrinks both rectangles by wide on every side before testing, so a negative wide grows them;
     * e.g. wide 2 turns [0,0,10,10] and [9,0,20,10] into [2,2,8,8] and [11,2,18,8], which no
     * longer overlap. The shared tmpRect arrays are overwritten on each call.
     */
    public static final boolean rectsOverlap(int[] rectA, int[] rectB, int wide) {
        tmpRectA[0] = rectA[0] + wide;
        tmpRectA[1] = rectA[1] + wide;
        tmpRectA[2] = rectA[2] - wide;
        tmpRectA[3] = rectA[3] - wide;
        tmpRectB[0] = rectB[0] + wide;
        tmpRectB[1] = rectB[1] + wide;
        tmpRectB[2] = rectB[2] - wide;
        tmpRectB[3] = rectB[3] - wide;
        return rectsIntersect(tmpRectA, tmpRectB);
    }

    public static boolean rectsIntersect(int[] rectA, int[] rectB) {
        return intersectRects(rectA, rectB) != null;
    }
}
