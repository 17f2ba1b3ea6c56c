/*
 * Runs a "more games" promotion screen inside a MIDlet. initialize reads manifest properties to
 * set the mode, content type, location and app state, then loads the softkey images and the
 * localized text, and only after that marks itself inited. Each frame the host calls update, which
 * handles softkey keys and touch, and render, which redraws only the parts whose bits are set in
 * m_iRenderSubMode. A left softkey press either shows a closing notice or flags a start; the right
 * softkey calls init on the renderable. All state is static and shared, and m_oApps must be set by
 * initialize before update or render run.
 */
import java.io.InputStream;
import java.io.InputStreamReader;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

public class Main {
	/**
	 * Index into _MODES (0 Off, 1 On, 2 Slideshow); isActive, update, render and
	 * prv_HandleSoftKeys branch on it.
	 */
	private static int _MODE = 0;
    private static int _TYPE = 0;
    private static int _LOCATION = 0;
    /**
     * 0 is Open and 1 is Close; openMoreGamesUrl ends the MIDlet when this is 1.
     */
    private static int _GMG_APPSTATE = 0;

    /**
     * Filled by loadText from the matching sections of the text resource; these stay empty strings
     * until a file supplies them.
     */
    private static String m_sTitle = "";
    private static String m_sContentWAP = "";
    private static String m_sContentStatic = "";
    private static String m_sFooter = "";
    private static String m_sMoreGamesText = "";
    private static String m_sGameWillBClosedText = "";
    
	
    /**
     * Accepted manifest values: entry i of each name array maps to entry i of the int array below
     * it, so "Slideshow" under GMG-Modes gives 2.
     */
    private static final String[] _MODES         = {"Off", "On", "Slideshow"};
    private static final String[] _TYPES         = {"WAP", "Static"};
    private static final String[] _LOCATIONS     = {"Boot", "Menu", "Exit"};
    private static final String[] _GMG_APPSTATES = {"Open", "Close"};

    private static final int[] _MODES_         = {0, 1, 2};
    private static final int[] _TYPES_         = {0, 1};
    private static final int[] _LOCATIONS_     = {0, 1, 2};
    private static final int[] _GMG_APPSTATES_ = {0, 1};
    
 // URL which we can get from an optional manifest entry.
    private static String _GMG_URLT;

    // Internal state variables.
    private static MIDlet m_oMain;
    private static boolean m_bInited    = false;
    private static Renderable m_oApps   = null;

    /**
     * Set by the left softkey in WAP mode; the next render clears it, starts a StartupTask thread
     * and draws nothing that frame.
     */
    private static boolean m_bTryInitRender = false;
    /**
     * True once the left softkey has been pressed without starting; in WAP mode render then shows
     * the closing text in place of the WAP content.
     */
    private static boolean m_bReInitEndRender = false;
    /**
     * Display size, replaced by initialize; the defaults only feed the first softkey positions
     * below.
     */
    public  static int m_DISP_SX = 240;
    public  static int m_DISP_SY = 320;

    /**
     * Dirty bits: render draws a part only while its bit is set and clears it, so each part is
     * drawn once until something sets the bit again; 0x0007 marks all three.
     */
    private static final int T_RENDER_SUBMODE_CLEAR         = 0x0001;
    private static final int T_RENDER_SUBMODE_TEXT             = 0x0002;
    private static final int T_RENDER_SUBMODE_IMAGE            = 0x0004;
    private static int m_iRenderSubMode = 0x0007;

    // Softkey geometry and state.
    private static int s_iLSK_wid       = 0;
    /**
     * One button size serves both softkeys, taken from softkey_button.png; s_iRSK_y is the top
     * edge of both keys.
     */
    private static int s_iLSK_hig       = 0;
    /**
     * At class load the size is zero, so this starts as 240 and 320 and is recomputed once the
     * button image loads.
     */
    private static int s_iRSK_x         = (m_DISP_SX-s_iLSK_wid);
    private static int s_iRSK_y         = (m_DISP_SY-s_iLSK_hig);
    private static boolean s_bSoftkeysInited = false;
    
    /**
     * When true, softkeys are not drawn, although touch on their areas is still tested.
     */
    private static boolean s_bUnHUD = false;

    /**
     * Labels from the last prv_draw_softkeys_icon call; prv_do_touch tests a key's area only while
     * its label is non-null.
     */
    private static String _LSK_txt = null;
    private static String _RSK_txt = null;
    private static boolean  s_bLSKPressed = false;
    private static boolean  s_bRSKPressed = false;
    
    private static Image s_imSoftkey        = null;
    private static Image s_imSoftkeyPressed = null;

    private static Image s_imIcon_OK    = null;
    private static Image s_imIcon_BACK  = null;

    private static String language = "EN";
    /**
     * Read when the file for the current language cannot be read.
     */
    private static String m_sDefaultTextFile = "/gmgres/text_EN.txt";

    // Set by the touch handling when a softkey was released.
    private static boolean m_bCallLLSK  = false;
    private static boolean m_bCallRLSK  = false;

    
    /**
     * Clears the texts first so a section the new file lacks ends up empty instead of keeping the
     * old language's text.
     */
    public static void setLanguage(String sLanguage)
    {
        language = sLanguage;
        m_sTitle = "";
        m_sContentWAP = "";
        m_sContentStatic = "";
        m_sFooter = "";
        m_sMoreGamesText = "";
        loadText("/gmgres"+"/text_"+language+".txt");
    }

    // Maps a manifest property onto its index; GMG-URLT stores the URL and returns 333, -1 means missing or unknown.
    private static int readAppProperty(String sKey)
    {
        try
        {
            String sValue = m_oMain.getAppProperty(sKey);
            String[] asValues = null;
            int[] aiValues = null;
            if (sValue == null) return -1;

            if (sKey.equals("GMG-Modes"))
            {
                asValues = _MODES;
                aiValues = _MODES_;
            }
            else if (sKey.equals("GMG-Type"))
            {
                asValues = _TYPES;
                aiValues = _TYPES_;
            }
            else if (sKey.equals("GMG-Location"))
            {
                asValues = _LOCATIONS;
                aiValues = _LOCATIONS_;
            }
            else if (sKey.equals("GMG-AppState"))
            {
                asValues = _GMG_APPSTATES;
                aiValues = _GMG_APPSTATES_;
            }

            if (sKey.equals("GMG-URLT"))
            {
                _GMG_URLT = sValue;
                return 333;
            }

            // Match is exact and case sensitive: "On" gives 1 and "on" gives -1. A key with no
            // table reaches this loop with asValues null, and the exception is caught below as -1.
            for (int i = 0; i < asValues.length; i++)
            {
                if (sValue.equals(asValues[i])) return aiValues[i];
            }
            return -1;
        }
        catch (Throwable e)
        {
            return -1;
        }
    }

    // Returns 1 if the MIDlet must exit to serve the request, 0 if not, 2 on failure.
    private static int platformRequest(String sUrl)
    {
        try
        {
            // True means the platform needs the MIDlet to exit before it can serve the request;
            // the one second pause follows the hand-off in either case.
            boolean bMustExit = m_oMain.platformRequest(sUrl);
            Thread.sleep(1000L);
            return bMustExit ? 1 : 0;
        }
        catch (Exception e)
        {
            return 2;
        }
    }

    /**
     * Keeps running only when the app state is Open and the request did not demand an exit (result
     * 0 or 2): it pauses the renderable, marks everything dirty, waits 100 ms and resumes. With
     * app state Close the MIDlet is destroyed even when the request succeeded.
     */
    public static void openMoreGamesUrl()
    {
        int urlReturn = platformRequest(_GMG_URLT);
        if (_GMG_APPSTATE != 1 && urlReturn != 1)
        {
            m_oApps.pause();
            m_iRenderSubMode = 0x0007;
            try
            {
                Thread.sleep(100L);
            }
            catch (Exception e) {}
            m_oApps.resume();
        }
        else
        {
            m_oMain.notifyDestroyed();
        }
    }
    
    /**
     * A missing or unrecognized Modes, Type or Location leaves _MODE 0 and m_bInited false, so
     * isActive stays false; softkeys and text load only after every check passes.
     */
    public static void initialize(MIDlet oMain, Renderable oApps, int iWid, int iHig, boolean bUnHUD)
    {
    	
    	m_oMain = oMain;
    	m_oApps = oApps;
    	s_bUnHUD = bUnHUD;
    	m_DISP_SX = iWid;
    	m_DISP_SY = iHig;

    	int iTmp = readAppProperty("GMG-Modes");
    	if (iTmp == -1)
    	{
    		_MODE = 0;
    		m_bInited = false;
    		return;
    	}
    	_MODE = iTmp;

        int iTmp1 = readAppProperty("GMG-Type");
        if (iTmp1 == -1)
        {
            _MODE = 0;
            m_bInited = false;
            return;
        }
        _TYPE = iTmp1;
         
        int iTmp2 = readAppProperty("GMG-Location");
        if (iTmp2 == -1)
        {
            _MODE = 0;
            m_bInited = false;
            return;
        }
        _LOCATION = iTmp2;
        		
	// Optional entry; when absent the state becomes Close, so opening the URL later ends the
	// MIDlet.
	int iTmp5 = readAppProperty("GMG-AppState");
	if (iTmp5 == -1) _GMG_APPSTATE = 0x01;
	else            _GMG_APPSTATE = iTmp5;

       
		// Without a URL only static content can be shown.
        if(readAppProperty("GMG-URLT") == -1)
        {    
        	// A WAP type with no URL turns the screen off; Static still works and then shows its
        	// content without a URL line.
        	if (_TYPE != 1)
        	{ 
	    		_MODE = 0;
				m_bInited = false;
	        	return;
        	}
	}
	// softkey_button.png must load here, or reading its width fails.
	prv_init_softkeys_renderer();
	
	loadText("/gmgres"+"/text_"+language+".txt");
	
	// Set last, so update and render keep delegating to init on the renderable until every step
	// above has succeeded.
	m_bInited = true;
    }
	
    public static boolean isActive()
    {
        return (m_bInited && (_MODE != 0));
    }
    
    public static int getLocation()
    {
    	return _LOCATION;
    }
    
    public static int getType()
    {
    	return _TYPE;
    }
    
    /**
     * Before initialize has succeeded each call goes to init on the renderable. Softkeys are
     * handled after the mode update in every mode, Off included.
     */
    public static void update()
    {
    	if( !m_bInited )
    	{
            m_oApps.init();
    		return;
    	}
    	
    	switch( _MODE )
    	{
    	    case 0x01:
    		    prv_UpdateOn();
    		    break;
    	    case 0x02:
    		    prv_UpdateSlideshow();
    		    break;
    	    default:
    	    	break;
    	}
    	
    	prv_HandleSoftKeys();
    }

    private static void prv_UpdateOn()
    {
    }

    private static void prv_UpdateSlideshow()
    {
    }
    
    /**
     * Clearing m_bReInitEndRender brings WAP content back, so with app state Close the next left
     * press shows the closing notice again.
     */
    public static void resetRender()
    {
        m_iRenderSubMode = 0x0007;
        m_bReInitEndRender = false;
    }
    
    public static void render( Graphics g )
    {
    	if( !m_bInited )
    	{
            m_oApps.init();
    		return;
    	}
    	
        if (m_bTryInitRender == true)
        {
            m_bTryInitRender = false;
            (new Thread(new StartupTask())).start();
            return;
        }

    	switch( _MODE )
    	{
    	    case 0x01:
    		    prv_DoRender(g);
    		    break;
    	    case 0x02:
    	    	prv_DoRender2(g);
    		    break;
    	    default:
    	    	break;
    	}
    }
    
    /**
     * Layout centres text horizontally at a quarter, half and three quarters of the height,
     * passing anchor 3 to drawText; on 240x320 the title sits at y 80, the content at 160 and the
     * footer at 240.
     */
    private static void prv_DoRender(Graphics g)
    {
        
            // 1) use clear
            if ((m_iRenderSubMode & T_RENDER_SUBMODE_CLEAR) != 0x00)
            {
                m_iRenderSubMode &= ~T_RENDER_SUBMODE_CLEAR;

                // clear only when needed
                g.setClip(0, 0, m_DISP_SX, m_DISP_SY);
                g.setColor(0x000000);
                g.fillRect(0, 0, m_DISP_SX, m_DISP_SY);
            }
            // HND TEXT 1+2+3
            if ((m_iRenderSubMode & T_RENDER_SUBMODE_TEXT) != 0x00)
            {
            	m_iRenderSubMode &= ~T_RENDER_SUBMODE_TEXT;
            
	               g.setColor(0xFFFFFF);

	               if(m_sTitle != null)
	               m_oApps.drawText(g,  m_sTitle, m_DISP_SX / 2, m_DISP_SY / 4, 3);
	               
	               // Content
	               if (_TYPE == 1)
                   {
                       if (m_sContentStatic != null)
                       {
                           // Static content gets the URL on an extra line when the manifest
                           // supplied one.
                           String sTmp = new String(m_sContentStatic);
                           if (_GMG_URLT != null) 
                           {
                               sTmp += "\n";
                               sTmp += _GMG_URLT;
                           }
                           m_oApps.drawText(g, sTmp, m_DISP_SX / 2 , m_DISP_SY / 2 , 3);
                       }
                   }
	               else if ((_TYPE == 0) && !m_bReInitEndRender)
                   {
                       if (m_sContentWAP != null)
                           m_oApps.drawText(g, m_sContentWAP, m_DISP_SX / 2, m_DISP_SY / 2, 3);
                   } 
                   else if ((_TYPE == 0) && m_bReInitEndRender && (m_sGameWillBClosedText != null))
                   {
                       m_oApps.drawText(g, m_sGameWillBClosedText, m_DISP_SX / 2 , m_DISP_SY / 2 , 3);
                   }
	               
	               // DRAW FOOTER
	               if (m_sFooter != null)
	                   
	                   m_oApps.drawText(g, m_sFooter,  m_DISP_SX / 2, m_DISP_SY * 3/4 , 3);

                
            }
            // HND HUD -> ALLWAYS same
            if ((m_iRenderSubMode & T_RENDER_SUBMODE_IMAGE) != 0x00)
            {
            	m_iRenderSubMode &= ~T_RENDER_SUBMODE_IMAGE;
            	// WAP offers OK and BACK; Static passes no left label, so prv_do_touch also stops
            	// testing the left key's area.
            	if (_TYPE == 0)
               {
                 prv_draw_softkeys_icon(g, "SFK_ICON_OK", "SFK_ICON_BACK");
               }
               else
               {
                 prv_draw_softkeys_icon(g, null, "SFK_ICON_BACK");
               }
            	
             }
        
        

    }
    
    /**
     * Slideshow consumes the clear and text bits without drawing anything, so only the softkeys
     * appear.
     */
    private static void prv_DoRender2(Graphics g)
    {
        // 1) use clear
        if ((m_iRenderSubMode & T_RENDER_SUBMODE_CLEAR) != 0x00)
        {
            m_iRenderSubMode &= ~T_RENDER_SUBMODE_CLEAR;
        }
        // HND TEXT 1+2+3
        if ((m_iRenderSubMode & T_RENDER_SUBMODE_TEXT) != 0x00)
        {
        	m_iRenderSubMode &= ~T_RENDER_SUBMODE_TEXT;
        }
        
        if ((m_iRenderSubMode & T_RENDER_SUBMODE_IMAGE) != 0x00)
        {
        	m_iRenderSubMode &= ~T_RENDER_SUBMODE_IMAGE;
        	prv_draw_softkeys_icon(g, "SFK_ICON_OK", "SFK_ICON_BACK");
         }
    }

    /**
     * Icons reload on each call while the button images load once. The right key sits flush right
     * and both keys flush bottom: a 60x40 button on 240x320 puts it at x 180, y 280.
     */
    private static final void prv_init_softkeys_renderer()
    {
        s_imIcon_OK = loadImage("/gmgres", "softkey_icon_ok.png");
        s_imIcon_BACK = loadImage("/gmgres", "softkey_icon_back.png");

        if (s_imSoftkey == null)
        {
            s_imSoftkey         = loadImage("/gmgres","softkey_button.png");
        }
        if (s_imSoftkeyPressed == null)
        {
            s_imSoftkeyPressed  = loadImage("/gmgres","softkey_button_pressed.png"); 
        }

        s_iLSK_wid = s_imSoftkey.getWidth();
        s_iLSK_hig = s_imSoftkey.getHeight();
        s_iRSK_x   = (m_DISP_SX-s_iLSK_wid);
        s_iRSK_y   = (m_DISP_SY-s_iLSK_hig);

        // Softkeys need to be drawn
        m_iRenderSubMode |= T_RENDER_SUBMODE_IMAGE;

        s_bSoftkeysInited = true;
    }

    /**
     * Labels are stored before the early returns so touch handling knows which keys exist even
     * while hidden or before images load. "SFK_ICON_OK" and "SFK_ICON_BACK" pick icons; any other
     * non-null label is drawn as text, and null skips that key. The clip limits drawing to the
     * button and 0x3 centres the icon on it.
     */
    private static final void prv_draw_softkeys_icon(Graphics g, String sLSK_txt, String sRSK_txt)
    {
        _LSK_txt = sLSK_txt;
        _RSK_txt = sRSK_txt;

        if(s_bSoftkeysInited == false)              return;
        if(s_bUnHUD == true) return;

        Image oIcon = null;
        Image oIconR = null;
        Image oSK   = null;
        
        if(sLSK_txt != null)
        {
            if(sLSK_txt.equals("SFK_ICON_OK") == true)           oIcon = s_imIcon_OK;
            else if(sLSK_txt.equals("SFK_ICON_BACK") == true)    oIcon = s_imIcon_BACK;
            	
            if(s_bLSKPressed == true)       oSK = s_imSoftkeyPressed;
            else                            oSK = s_imSoftkey;

            g.setClip(0, s_iRSK_y, s_iLSK_wid, s_iLSK_hig);
            g.drawImage(oSK, 0, s_iRSK_y, 0);
            if(oIcon != null)   g.drawImage(oIcon, s_iLSK_wid/2, s_iRSK_y+(s_iLSK_hig/2), 0x3);
            else                 m_oApps.drawText(g, sLSK_txt, s_iLSK_wid/2, s_iRSK_y+(s_iLSK_hig/2), 0x3);
        }

        if(sRSK_txt != null)
        {
            if(sRSK_txt.equals("SFK_ICON_OK") == true)           oIconR = s_imIcon_OK;
            else if(sRSK_txt.equals("SFK_ICON_BACK") == true)    oIconR = s_imIcon_BACK;
            
            if(s_bRSKPressed == true)       oSK = s_imSoftkeyPressed;
            else                            oSK = s_imSoftkey;

            g.setClip(s_iRSK_x, s_iRSK_y, s_iLSK_wid, s_iLSK_hig);
            g.drawImage(oSK, s_iRSK_x, s_iRSK_y, 0);
            if(oIconR != null)   g.drawImage(oIconR, s_iRSK_x+(s_iLSK_wid/2), s_iRSK_y+(s_iLSK_hig/2), 0x3);
            else                m_oApps.drawText(g, sRSK_txt, s_iRSK_x+(s_iLSK_wid/2), s_iRSK_y+(s_iLSK_hig/2), 0x3);
        }
    }

    /**
     * Left wins: when the left key or a left touch release is active, the right key is ignored
     * that frame. In mode On with WAP, a press starts at once if the notice was already shown or
     * the app state is Open; otherwise it shows the notice and redraws. So with app state Close
     * the first press shows the notice and the second starts. Other modes only clear input.
     */
    private static final void prv_HandleSoftKeys()
    {
        if(s_bSoftkeysInited == false) return;

        // Touch runs first so a release this frame sets the call flags tested below.
        prv_do_touch();

        if (!m_oApps.isLeftSoftkeyPressed() && !m_bCallLLSK)
        {
            // Right softkey leaves the screen
            if (m_oApps.isRightSoftkeyPressed() || m_bCallRLSK)
            {
                m_bCallRLSK = false;
                m_oApps.init();
                m_oApps.clearKeys();
                m_oApps.clearPointer();
            }
        }
        else
        {
            m_bCallLLSK = false;
            switch (_MODE)
            {
                case 0x01:
                    // WAP: open the URL directly or after the closing notice was shown
                    if ((_TYPE == 0) && (m_bReInitEndRender || (_GMG_APPSTATE == 0)))
                    {
                        m_bTryInitRender = true;
                        break;
                    }
                    m_bReInitEndRender = true;
                    m_iRenderSubMode = 0x0007;
                    break;
                default:
                    break;
            }
            m_oApps.clearKeys();
            m_oApps.clearPointer();
        }
    }

    /**
     * While a label exists each call sets the pressed highlight from the current pointer and marks
     * the image dirty, so softkeys redraw every frame. A release inside the left area sets
     * m_bCallLLSK and returns before the right area is tested.
     */
    private static final void prv_do_touch()
    {
        if (_LSK_txt != null)
        {
            if (m_oApps.isPointerPressedIn(0, s_iRSK_y, s_iLSK_wid, s_iLSK_hig))
            {
                s_bLSKPressed = true;
                s_bRSKPressed = false;
                m_iRenderSubMode |= T_RENDER_SUBMODE_IMAGE;
            }
            else
            {
                s_bLSKPressed = false;
                s_bRSKPressed = false;
                m_iRenderSubMode |= T_RENDER_SUBMODE_IMAGE;
            }

            if (m_oApps.isPointerReleasedIn(0, s_iRSK_y, s_iLSK_wid, s_iLSK_hig))
            {
                m_bCallLLSK = true;
                s_bLSKPressed = false;
                s_bRSKPressed = false;
                m_iRenderSubMode |= T_RENDER_SUBMODE_IMAGE;
                m_oApps.clearPointer();
                return;
            }
        }

        if (_RSK_txt != null)
        {
            if (m_oApps.isPointerPressedIn(s_iRSK_x, s_iRSK_y, s_iLSK_wid, s_iLSK_hig))
            {
                s_bLSKPressed = false;
                s_bRSKPressed = true;
                m_iRenderSubMode |= T_RENDER_SUBMODE_IMAGE;
            }
            else
            {
                s_bLSKPressed = false;
                s_bRSKPressed = false;
                m_iRenderSubMode |= T_RENDER_SUBMODE_IMAGE;
            }

            if (m_oApps.isPointerReleasedIn(s_iRSK_x, s_iRSK_y, s_iLSK_wid, s_iLSK_hig))
            {
                m_bCallRLSK = true;
                s_bLSKPressed = false;
                s_bRSKPressed = false;
                m_iRenderSubMode |= T_RENDER_SUBMODE_IMAGE;
                m_oApps.clearPointer();
                return;
            }
        }
    }
    
    /**
     * Returns null and prints the trace when the resource cannot be loaded.
     */
    private static Image loadImage(String sPrefix, String sName)
	{
		Image oImage = null;
		
	    try
	    {
	        oImage = Image.createImage(sPrefix+"/"+sName);
	    }
	    catch(Exception e)
	    {
	          e.printStackTrace();
	    }
		
		return oImage;
	}

    /**
     * Fallback label when no MORE_GAMES section was read.
     */
    public static String getMoreGamesLabel()
    {
        if (!m_sMoreGamesText.equals(""))
        {
            return m_sMoreGamesText;
        }
        return "Get More Games";
    }

    // Reads the sectioned text file, falling back to the default language file.
    public static final void loadText(String sFile)
    {
        int iSection = 0;
        String sText = readTextFile(sFile);
        if (sText == null)
        {
            sText = readTextFile(m_sDefaultTextFile);
        }
        if (sText != null)
        {
            // The appended newline lets the loop, which only handles text ending in '\n', process
            // the last line.
            if (!sText.endsWith("\n"))
            {
                sText = sText + "\n";
            }
            int iStart = 0;
            int iEnd = sText.indexOf('\n');
            while (iEnd != -1)
            {
                String sLine = sText.substring(iStart, iEnd).trim();
                iStart = iEnd + 1;
                if (sLine != null)
                {
                    if (sLine.startsWith("TITLE"))                    iSection = 1;
                    else if (sLine.startsWith("CONTENT_WAP"))         iSection = 2;
                    else if (sLine.startsWith("CONTENT_STATIC"))      iSection = 3;
                    else if (sLine.startsWith("MORE_GAMES"))          iSection = 4;
                    else if (sLine.startsWith("GAME_WILL_BE_CLOSED")) iSection = 5;
                    else
                    {
                        switch (iSection)
                        {
                            case 1:
                                m_sTitle = sLine;
                                break;
                            case 2:
                                m_sContentWAP = sLine;
                                break;
                            case 3:
                                m_sContentStatic = sLine;
                                break;
                            case 4:
                                m_sMoreGamesText = sLine;
                                break;
                            case 5:
                                m_sGameWillBClosedText = sLine;
                                break;
                            default:
                                break;
                        }
                    }
                }
                iEnd = sText.indexOf('\n', iStart);
            }
        }
        System.out.println("title: " + m_sTitle);
        System.out.println("content: " + m_sContentWAP);
        System.out.println("content: " + m_sContentStatic);
        System.out.println("foot: " + m_sFooter);
    }

    /**
     * Loads the resource by absolute path and decodes it as UTF-8 one char at a time. A missing
     * resource gives null, but a failure mid-read returns whatever was read so far.
     */
    private static String readTextFile(String sFile)
    {
        StringBuffer oBuffer = null;
        try
        {
            System.out.println("Filename: " + sFile);
            InputStream oStream = "".getClass().getResourceAsStream(sFile);
            if (oStream == null)
            {
                throw new Exception(sFile + " does Not Exist");
            }
            InputStreamReader oReader = new InputStreamReader(oStream, "UTF-8");
            oBuffer = new StringBuffer();
            int iRead;
            while ((iRead = oReader.read()) > -1)
            {
                oBuffer.append((char) iRead);
            }
            if (oReader != null)
            {
                oReader.close();
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
            System.out.println("Warning: the file " + sFile + " doesn't exist");
        }
        if (oBuffer != null)
        {
            return oBuffer.toString();
        }
        return null;
    }

    /**
     * Sets all three dirty bits so the next render redraws clear, text and softkeys.
     */
    public static void markAllDirty()
    {
        m_iRenderSubMode = 0x0007;
    }

}
