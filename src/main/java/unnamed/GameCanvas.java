/*
 * Runs the game on a full-screen canvas. startGame loads settings, or writes defaults, and queues
 * run on the display's serial queue. Each run call handles pending hide/show requests, replays
 * queued keys and advances one frame, then queues itself again. Until a Game exists, each frame
 * preloads one class and draws a loading bar, and step 9 builds the Board and Game. Key events
 * from the platform are packed into a 16-slot ring buffer under its own lock and are dispatched on
 * the frame loop. Settings and the saved game are stored as records that begin with a magic number
 * and a version, and both are checked on load.
 */
package unnamed;

import com.ea.monopoly.MonopolyMIDlet;
import com.nokia.mid.ui.DeviceControl;
import com.nokia.mid.ui.FullCanvas;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;

public final class GameCanvas extends FullCanvas implements Runnable
{

    /**
     * Record name for the saved game; settings are stored under their own record name.
     */
    private static final String SAVE_RECORD = "monopoly_savegame.dat";
    private static Display display;
    public static MonopolyMIDlet midlet;
    public static int width;
    public static int height;
    public static GameCanvas instance;
    /**
     * True between pauseGame and resumeGame; key events are dropped while it is set.
     */
    private static boolean paused;
    /**
     * Set by hide notifications and consumed by the next run call, which does the actual pausing.
     */
    private static boolean hideRequested;
    private static boolean showRequested;
    /**
     * Set by stopGame; run then returns without queuing itself again, which ends the frame loop.
     */
    private static boolean stopped;
    public static boolean resumeMessageShown = false;
    public static PixelCanvas screen = null;
    /**
     * Graphics object the current screen wraps; when paint receives a different one, screen is
     * rebuilt.
     */
    private static Graphics lastGraphics = null;
    /**
     * Ring buffer of packed key events; keyQueueHead is the slot of the oldest entry and
     * keyQueueCount the number pending.
     */
    private static int keyQueue[] = new int[16];
    private static int keyQueueHead;
    private static int keyQueueCount;
    private static int languageCount;
    private static Text languageNames[];
    /**
     * Loading progress: steps 0 to 8 each preload one class, and step 9 creates the game.
     */
    public static int loadStep = 0;
    /**
     * Set when a preloaded class is missing; drawLoading then fills the bar in the outline's
     * color.
     */
    private static boolean loadFailed = false;
    private static Rect loadingBar = new Rect();
    private static Style fonts[] = new Style[3];
    private static boolean soundEnabled;
    private static Game game;
    private static Board board;
    public static int gamesPlayed;
    public static int gamesWon;
    public static int gamesPlayedByLevel[] = new int[3];
    public static int gamesWonByLevel[] = new int[3];
    /**
     * Seven option switches, persisted with the statistics in the settings record.
     */
    public static boolean optionFlags[] = new boolean[7];
    /**
     * Current language index; resetSettings sets it to -1.
     */
    public static int language;

    /**
     * Sets the static instance that getCanvasWidth, getCanvasHeight and repaintArea use, so the
     * canvas must exist before any of them is called.
     */
    public GameCanvas(MonopolyMIDlet appMidlet, Display appDisplay)
    {
        midlet = appMidlet;
        display = appDisplay;
        instance = this;
        setFullScreenMode(true);
        width = getCanvasWidth();
        height = getCanvasHeight();
    }

    /**
     * Initializes the platform layer before anything else, then loads settings and counts
     * languages, requests a repaint and queues the first run. Any error ends the MIDlet with a
     * message of "onStart" plus the exception class: exit code 2 for out-of-memory, 1 for anything
     * else.
     */
    public final void startGame()
    {
        Platform.init(40000);
		try
		{
            // loadSettings returns false after it has reset the fields to defaults, so this writes
            // those defaults back to storage.
            if(!loadSettings()){
				saveSettings();
			}
			loadLanguageCount();
			repaintArea(null);
			display.callSerially(this);
		}
		catch(OutOfMemoryError outofmemoryerror)
		{
			midlet.exitMessage = (new StringBuffer()).append("onStart ").append(outofmemoryerror.getClass().getName()).toString();
			midlet.exit(2);
		}
		catch(Throwable throwable)
		{
			midlet.exitMessage = (new StringBuffer()).append("onStart ").append(throwable.getClass().getName()).toString();
			midlet.exit(1);
		}
    }


    /**
     * Saves settings, then saves the game unless the game is in state 7. saveGame errors are
     * swallowed so that the finally block always releases the platform, stops vibration and sets
     * stopped.
     */
    public static void stopGame(){
        saveSettings();
        try
        {
            if(game != null && game.state != 7){
                saveGame();
            }
        }
        catch(Throwable throwable) { }
        finally
        {
			shutdownDevice();
			DeviceControl.stopVibra();
			stopped = true;
        }
    }

    /**
     * Only records the request; resumeGame runs on the next run call, on the display's serial
     * thread.
     */
    public static void markShown()
    {
        showRequested = true;
    }

    public static void markHidden()
    {
        hideRequested = true;
    }

    public final void hideNotify()   
    {
        markHidden();
    }
    
    public final void showNotify()   
    {
        markShown();
    }
    
    /**
     * Clears the request first; the paused check makes a repeated hide notify the platform and the
     * game only once.
     */
    private static void pauseGame()   
    {
        hideRequested = false;
        if(!paused)
        {
            paused = true;
            Platform.pause();
            if(game != null)  
            {
                game.onPause();
            }
        }
    }
    
    /**
     * Clears the request and acts only if paused. Outside game states 40, 41 and 44, it rebuilds
     * the resume dialog from texts 83, 425 and 8 and shows it, and any existing game is always
     * forced to redraw.
     */
    private static void resumeGame()   
    {
        showRequested = false;
        if(paused)
        {
            paused = false;
            if(game != null && game.state != 40 && game.state != 41 && game.state != 44)  
            {
                resumeMessageShown = true;
                game.resumeDialog.clear();
                game.resumeDialog.addText(83);
                game.resumeDialog.addText(425);
                game.resumeDialog.addText(8);
                game.resumeDialog.build();
                game.resumeDialog.show();
            }
            
            if(game != null)  
            {
                game.forceRedraw();
            }
        }
    }
    
    
    /**
     * One call is one frame. The loop keeps going by queuing itself with callSerially, so pausing
     * or stopping only means not doing a frame's work, or not queuing the next call.
     */
    public final void run()
    {
		if(stopped)
		{
			return;
		}
		else {
			// While paused, keep polling until a show or hide request arrives.
			if(paused && !showRequested && !hideRequested)
			{
				display.callSerially(this);
				return;
			}
			// A running canvas that is no longer shown is treated as a hide, so it pauses on this
			// same call.
			if(!paused && !isShown())
			{
				markHidden();
			}
			try
			{
				if(hideRequested)
				{
					// Returns before updating, so no frame logic runs on the call that pauses.
					pauseGame();
					display.callSerially(this);
					return;
				}
				if(showRequested)
				{
					resumeGame();
				}
                // Order matters: the platform updates first, then queued keys reach the game, then
                // the frame advances with the new input.
                Platform.update();
                processKeyQueue();
                updateFrame();
				// If stopped became true during this frame, the loop ends here without queuing
				// another call.
				if(stopped)
				{
					return;
				}
				display.callSerially(this);
				return;
			}
			catch(OutOfMemoryError outofmemoryerror)
			{
				// Same error handling as startGame, with "run" as the message prefix.
				midlet.exitMessage = (new StringBuffer()).append("run ").append(outofmemoryerror.getClass().getName()).toString();
				midlet.exit(2);
			}
			catch(Throwable throwable)
			{
				midlet.exitMessage = (new StringBuffer()).append("run ").append(throwable.getClass().getName()).toString();
				midlet.exit(1);
			}
		}
        
    }
    
    /**
     * A null rect repaints the whole canvas; otherwise only that rectangle is repainted.
     */
    public static void repaintArea(Rect rect)  
    {
        if(rect == null)  
        {
            GameCanvas.instance.repaint();
        } else
        {
            GameCanvas.instance.repaint(rect.x, rect.y, rect.width, rect.height);
        }
    }
    
    public final void paint(Graphics g)
    {
        Graphics graphics = g;
        // The PixelCanvas is rebuilt when none exists yet, when the platform hands over a
        // different Graphics, or when the canvas height no longer matches.
        if(screen == null || lastGraphics != graphics || getCanvasHeight() != screen.height)
        {
			screen = null;
			lastGraphics = graphics;
            screen = new PixelCanvas(graphics, getCanvasWidth(), getCanvasHeight());
        }
        
        // Copies the system clip so paintFrame draws only the area being repainted.
        screen.setAbsoluteClipRect(graphics.getClipX(), graphics.getClipY(), graphics.getClipWidth(), graphics.getClipHeight());
        screen.syncColor();
        paintFrame();
    }
    
    /**
     * Updates the static size and repaints; paint rebuilds the screen itself if the height
     * changed.
     */
    public final void sizeChanged(int newWidth, int newHeight)  
    {
        width = newWidth;
        height = newHeight;
        repaintArea(null);
    }
    
    public static int getCanvasWidth()   
    {
        return instance.getWidth();
    }
    
    public static int getCanvasHeight()  
    {
        return instance.getHeight();
    }
    
    /**
     * Runs on the platform's event thread, so the key is only mapped and queued; the game sees it
     * on the next frame.
     */
    public final void keyPressed(int keyCode)  
    {
        if(paused)
        {
            return;
        } else
        {
            keyCode = Platform.mapKey(keyCode);
            queueKey(keyCode);
            return;
        }
    }
    
    public final void keyReleased(int keyCode)  
    {
        if(paused)
        {
            return;
        } else
        {
            keyCode = Platform.mapKey(keyCode);
            // The top bit marks a key release.
            queueKey(keyCode | 0x80000000);
            return;
        }
    }
    
    /**
     * Writes at the slot after the last pending entry, wrapping at 16. For example, head 14 and
     * count 3 write slot 1. When 16 keys are already pending, the new key is dropped.
     */
    private static void queueKey(int key)  
    {
        synchronized(keyQueue)
        {
            if(keyQueueCount < 16)
            {
                keyQueue[(keyQueueHead + keyQueueCount) % 16] = key;
                keyQueueCount++;
            }
        }
    }
    
    /**
     * Drops every pending key without dispatching it.
     */
    public static void clearKeyQueue()  
    {
        synchronized(keyQueue)
        {
            keyQueueHead = 0;
            keyQueueCount = 0;
        }
    }
    
    /**
     * Drains keys oldest first. Each key is taken under the lock but dispatched outside it, so
     * platform callbacks can keep queuing while the game handles input.
     */
    private static void processKeyQueue()  
    {
        while(true) 
        {
            int key = 0;
            synchronized(keyQueue)
            {
                if(keyQueueCount > 0)
                {
                    key = keyQueue[keyQueueHead];
                    keyQueueCount--;
                    keyQueueHead++;
                    if(keyQueueHead == 16)
                    {
                        keyQueueHead = 0;
                    }
                }
            }
            // 0 is the empty marker, set when nothing was dequeued.
            if(key == 0)
            {
                break;
            }
            if((key & 0x80000000) == 0)
            {
                dispatchKeyPress(key);
            } else
            {
                key &= 0x7fffffff;
                dispatchKeyRelease(key);
            }
        }
    }
    
    /**
     * The packed key carries two 16-bit values, passed to the game separately; for example
     * 0x00030005 gives upperCode 3 and key 5.
     */
    private static void dispatchKeyPress(int key)  
    {
        int upperCode = key >> 16 & 0xffff;
        key &= 0xffff;
        if(game != null)  
        {
            game.handleKeyPressed(upperCode, key);
        }
    }
    
    /**
     * Only the low 16 bits reach the game on release.
     */
    private static void dispatchKeyRelease(int key)  
    {
        key &= 0xffff;
        if(game != null)  
        {
            game.handleKeyReleased(key);
        }
    }
    
    public final void exitApp()  
    {
        midlet.exitMessage = "exit No Error";
        midlet.exit(0);
    }
    
    /**
     * The Board is built first because Game takes it. Once game is non-null, updateFrame ticks the
     * game instead of stepping the loader.
     */
    private static void createGame()  
    {
        board = new Board();
        game = new Game(instance, board);
        game.verify();
    }
    
    /**
     * Returns true when the user still has to pick a language. It also loads every language's name
     * text for the selection list and makes the detected language active.
     */
    public static boolean initLanguage()  
    {
		TextManager.init(midlet);
        boolean needsChoice = false;
        int detected = TextManager.detectLanguage(language);
        // A negative result encodes a language that still has to be chosen.
        if(detected <= -1)
        {
            // Turns the negative code back into an index: -1 gives 0 and -3 gives 2.
            detected = (-1 - detected);
            needsChoice = true;
        } else
        {
            language = detected;
        }
        languageNames = new Text[languageCount];
        for(byte index = 0; index < languageCount; index++)
        {
            languageNames[index] = TextManager.loadText(index, 0, null);
        }

        // With only one language there is nothing to choose, so the detected index is used
        // directly and needsChoice is cleared.
        if(languageCount <= 1)
        {
			language = detected;
            needsChoice = false;
        }
        TextManager.setLanguage(detected);
        return needsChoice;
    }
    
    /**
     * Returns true only when setLanguage accepts the index and the active language really changes;
     * the fonts then switch to that language's font index. Choosing the current language returns
     * false.
     */
    public static boolean changeLanguage(int newLanguage)  
    {
		int previousLanguage = TextManager.getLanguage();
        boolean changed;
        if(changed = TextManager.setLanguage(newLanguage))
        {
            language = newLanguage;
			setAllFontsIndex(TextManager.getFontIndex(language));
        }
        if(TextManager.getLanguage() == previousLanguage){
			changed = false;
		}
        return changed;
    }
    
    public static int getLanguageCount()  
    {
        return languageCount;
    }
    
    public static Text getLanguageText(int i)  
    {
        return languageNames[i];
    }

    private static void loadLanguageCount()  
    {
        // The language count is read from resource 519.
        languageCount = TextManager.countLanguages(Platform.loadResource(519));
    }

    /**
     * Loads the current language's texts before the language list shows them.
     */
    public static void loadTextBank(int bank)
    {
        TextManager.open(bank);
    }

    /**
     * Passes a null buffer to TextManager.loadText.
     */
    public static Text loadTextById(int textId)  
    {
        return TextManager.loadText(textId, null);
    }

    public static Text loadText(int textId, Text buffer)  
    {
        return TextManager.loadText(textId, buffer);
    }
    
    /**
     * Two nulls, or the same object, are equal through the first test; a null and a non-null are
     * not; otherwise the lengths and every character must match.
     */
    public static boolean textEquals(Text text1, Text text2)  
    {
        if(text1 == text2)
        {
            return true;
        }
        if(text1 == null || text2 == null)
        {
            return false;
        }
        if(text1.length != text2.length)
        {
            return false;
        }
        short len = text1.length;
        for(int i = 0; i < len; i++)
        {
            if(text1.charAt(i) != text2.charAt(i))
            {
                return false;
            }
        }

        return true;
    }
    
    /**
     * Returns the first index where text2 occurs in text1, or -1. The same object gives 0. For
     * example, lengths 5 and 2 give lastStart 3, so starts 0 to 3 are tried; the first-character
     * test skips the inner loop for most starts.
     */
    public static int indexOfText(Text text1, Text text2)  
    {
        if(text1 == null || text2 == null)
        {
            return -1;
        }
        if(text1 == text2)
        {
            return 0;
        }
        if(text1.length < text2.length)  
        {
            return -1;
        }
 		// The last start to try is lastStart, where a match ends at text1's last character.
 		int lastStart = text1.length - text2.length;
        for(int j = 0; j <= lastStart; j++)
        {
            if(text1.charAt(j) != text2.charAt(0))  
            {
                continue;
            }
            boolean matched = true;
            for(int k = 0; k < text2.length; k++)
            {
                if(text1.charAt(j + k) == text2.charAt(k))  
                {
                    continue;
                }
                matched = false;
                break;
            }

            if(matched)
            {
                return j;
            }
        }

        return -1;
    }

    /**
     * Builds the three font styles by index, each loaded from a resource pair; fonts 0 and 1 share
     * resource 514.
     */
    public static void initFonts()  
    {
        fonts[2] = new Style(2);
        fonts[2].load(516, 517, 2, false);
        fonts[1] = new Style(1);
        fonts[1].load(513, 514, 2, false);
        fonts[0] = new Style(0);
        fonts[0].load(512, 514, 2, false);
    }
    
    /**
     * Applies the font data index to all three styles, so initFonts must have filled every slot
     * first.
     */
    public static void setAllFontsIndex(int dataIndex)  
    {
        for(int j = 0; j < 3; j++)
        {
            if(fonts != null)
            {
                fonts[j].setFontIndex(dataIndex);
            }
        }

    }
    
    public static Style getFont(int i)  
    {
        return fonts[i];
    }

    /**
     * Reads the elapsed time from the platform timer each frame and passes it to the game's tick.
     * Before the game exists, each frame does one loading step instead, and the canvas is
     * repainted either way.
     */
    private static void updateFrame()  
    {
        Platform.updateTimer();
        int elapsed = Platform.getElapsedTime();
        if(game != null)  
        {
            game.tick(elapsed);
        } else
        if(loadStep == 9)  
        {
            createGame();
        } else
        {
            // Loads one class per frame while the progress bar is shown.
            try
            {
                if(loadStep == 0)  
                {
                    Class.forName("unnamed.PixelCanvas");
                } else
                if(loadStep == 1)  
                {
                    Class.forName("unnamed.Animation");
                } else
                if(loadStep == 2)  
                {
                    Class.forName("unnamed.Menu");
                } else
                if(loadStep == 3)  
                {
                    Class.forName("unnamed.Board");
                } else
                if(loadStep == 4)  
                {
                    Class.forName("unnamed.Dialog");
                } else
                if(loadStep == 5)  
                {
                    Class.forName("unnamed.Style");
                } else
                if(loadStep == 6)  
                {
                    Class.forName("unnamed.ScrollList");
                } else
                if(loadStep == 7)  
                {
                    Class.forName("unnamed.Camera");
                } else
                if(loadStep == 8)  
                {
                    Class.forName("unnamed.Game");
                }
            }
            catch(ClassNotFoundException e)
            {
                // A missing class is only flagged; loading still advances, so the game is created
                // anyway.
                loadFailed = true;
            }
            loadStep++;
        }
        repaintArea(null);
    }
    
    /**
     * Fills the background and draws a bar 10 pixels high at half the canvas height, with a
     * 2-pixel margin on each side. The fill is scaled by step/totalSteps: width 176 gives a
     * 172-pixel bar, and step 4 of 22 fills 172*4/22 = 31 pixels.
     */
    public static void drawLoading(PixelCanvas canvas, int step, int totalSteps)  
    {
        canvas.fillRect(null, 14348512);
        loadingBar.set(2, getCanvasHeight() >> 1, getCanvasWidth() - 4, 10);
        canvas.outlineRect(loadingBar, 16711680);
        loadingBar.width = loadingBar.width * step / totalSteps;
        canvas.fillRect(loadingBar, loadFailed ? 16711680 : 0xff);
    }

    /**
     * Paints the game once it exists; otherwise it paints the loading bar scaled against 22 steps.
     */
    private static void paintFrame()  
    {
        if(game != null)  
        {
            game.paintGame(screen);
        } else
        {
            drawLoading(screen, loadStep, 22);
        }
    }

    /**
     * Disabling sound also stops everything that is playing.
     */
    public static void setSoundEnabled(boolean enabled)  
    {
        soundEnabled = enabled;
        Platform.setSoundEnabled(soundEnabled);
        if(!soundEnabled)  
        {
            resetSound();
        }
    }
    
    public static void loadSound(int slot, int soundId)  
    {
        // The platform call takes the sound id first and the slot second.
        Platform.prepareSound(soundId, slot, 0);
    }

    public static boolean isSoundPlaying(int slot)  
    {
        return Platform.isSoundPlaying(slot);
    }

    public static void playEffect(int slot, int loops)  
    {
        Platform.playEffect(slot, loops);
    }

    public static void resetSound()  
    {
        Platform.stopSounds();
    }

    private static void shutdownDevice()  
    {
        Platform.release();
    }
    
    /**
     * Reads len big-endian ints from the resource. Any failure is rethrown as is through rethrow,
     * so callers see the original exception without a throws clause.
     */
    public static void readIntArray(int[] a, int len, int resId) {
		try {
			DataInputStream dis = Platform.openResource(resId);
			for (int i = 0; i < len; i++) {
				a[i] = dis.readInt();
			}
			dis.close();
		} catch (Throwable throwable) {
			throw rethrow(throwable);
		}
	}

	/**
	 * Fills the matrix row by row, so the resource must hold rows*cols ints in row-major order.
	 */
	public static void readIntMatrix(int a[][], int rows, int cols, int resId) {
		try {
			DataInputStream dis = Platform.openResource(resId);
			for (int i = 0; i < rows; i++) {
				for (int j = 0; j < cols; j++) {
					a[i][j] = dis.readInt();
				}

			}
			dis.close();

		} catch (Throwable th) {
			throw rethrow(th);
		}
	}

    // Rethrows any exception without declaring it.
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // The unchecked cast lets the original throwable propagate unchanged. The method never
        // returns; its return type only lets callers write throw rethrow(...).
        throw (T) thrown;
    }

    /**
     * Writes magic 4387 and version 8, then the board state, into a single record. Returns true
     * only when writeRecord reports 1; any exception gives false, and the stream is closed in
     * every case.
     */
    public static boolean saveGame(){
        DataOutputStream dos = null;
        try{
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            dos = new DataOutputStream(bos);
            dos.writeInt(4387);
            dos.writeInt(8);
            Board.save(dos);
            if(Platform.writeRecord(SAVE_RECORD, 1, bos.toByteArray()) == 1)
                return true;
        }catch(Exception e)
        {
        }
        finally
        {
            Platform.closeStream(dos);
        }
        return false;
    }
    
    public static boolean loadGame(){
        DataInputStream dis;
        dis = null;
        byte[] data;
        try{
            // The test is true only when readRecord returned null, meaning no save exists.
            if((data = Platform.readRecord(SAVE_RECORD, 1)) == null)
                return false;
            ByteArrayInputStream bis = new ByteArrayInputStream(data);
            dis = new DataInputStream(bis);
            // loadGame returns false, with nothing loaded, if the magic or version differs from
            // what saveGame writes.
            int magic = dis.readInt();
            if(magic != 4387)
                return false;
            int version = dis.readInt();
            if(version != 8)
                return false;
            // Board.load must read exactly the fields that Board.save wrote after the header.
            Board.load(dis);
            return true;
        }catch(Exception cex)
        {
            return false;
        }
        finally
        {
            Platform.closeStream(dis);
        }
    }
    
    /**
     * Empties the saved game, so that loadGame finds none.
     */
    public static void clearSave(){
        // With an empty record, loadGame's first readInt fails, and loadGame reports that as
        // false.
        Platform.writeRecord(SAVE_RECORD, 1, new byte[0]);
    }

    /**
     * Default settings: no language chosen (-1), every option on, and all statistics zero.
     */
    private static boolean resetSettings()  
    {
        language = -1;
        for(int i = 0; i < 7; i++)
        {
            optionFlags[i] = true;
        }

        gamesPlayed = 0;
        gamesWon = 0;
        for(int j = 0; j < 3; j++)
        {
            gamesPlayedByLevel[j] = 0;
            gamesWonByLevel[j] = 0;
        }
        return true;
    }
    
    /**
     * Field order must match loadSettings exactly: magic 21074, version 258, games played and won,
     * three pairs of per-level counts, language, then the seven option flags. Returns true only
     * when writeRecord reports 1.
     */
    public static boolean saveSettings(){
        DataOutputStream dos;
        dos = null;
        try{
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            dos = new DataOutputStream(bos);
            dos.writeInt(21074);
            dos.writeInt(258);
            dos.writeInt(gamesPlayed);
            dos.writeInt(gamesWon);
            for(int i = 0; i < 3; i++)
            {
                dos.writeInt(gamesPlayedByLevel[i]);
                dos.writeInt(gamesWonByLevel[i]);
            }

            dos.writeInt(language);
            for(int j = 0; j < 7; j++)
            {
                dos.writeBoolean(optionFlags[j]);
            }

            if(Platform.writeRecord("settings.dat", 1, bos.toByteArray()) == 1)
                return true;
        }catch(Exception e){
            return false;
        }
        finally{
            Platform.closeStream(dos);
        }
        return false;
    }
    
    
	/**
	 * Fields are overwritten while they are read, so a truncated record can leave some of them
	 * changed. It also sets loaded to false, which triggers the reset below. The header is checked
	 * only after the whole record has been read.
	 */
	private static boolean loadSettings(){
        DataInputStream dis;
        boolean loaded = false;
        int magic = 0;
        int version = 0;
        dis = null;
        byte[] data;
        try{
            if((data = Platform.readRecord("settings.dat", 1)) != null)
            {
                ByteArrayInputStream bis = new ByteArrayInputStream(data);
                dis = new DataInputStream(bis);
                magic = dis.readInt();
                version = dis.readInt();
                gamesPlayed = dis.readInt();
                gamesWon = dis.readInt();
                for(int i = 0; i < 3; i++)
                {
                    gamesPlayedByLevel[i] = dis.readInt();
                    gamesWonByLevel[i] = dis.readInt();
                }

                language = dis.readInt();
                for(int j = 0; j < 7; j++)
                {
                    optionFlags[j] = dis.readBoolean();
                }
                loaded = true;
            }
        }catch(Exception cex)
        {
        }
        finally
        {
            Platform.closeStream(dis);
        }
        // A missing record, a read error or a header mismatch all end in defaults, and the method
        // returns false.
        if(!loaded || magic != 21074 || version != 258)
        {
            resetSettings();
            loaded = false;
        }
        return loaded;
    }
    
    
    public static Text concatText(Text text1, Text text2)  
    {
        // Returns text1 with a space and then text2 appended.
        return text1.appendString(" ").appendText(text2);
    }


    public static Text concatNumber(Text text, int number)  
    {
        // Returns text with a space and then the number appended.
        return text.appendString(" ").appendNumber(number);
    }
    
}
