/*
 * Shows a full-screen splash while the canvas decodes its own resources, then hands control to the
 * MIDlet's game start. The constructor runs loadResources. loadResources uses loadKey and
 * decryptBlob, which rely on the in-class SHA-1 and RC4 routines, to fill lookupStrings and build
 * the splash image. run, started by startThread, repaints at frameDelay pacing until baseKey
 * reaches startTime, then bumps cursor so paint stops drawing and calls releaseGame. The static
 * checksum checks hash decoded lookupStrings entries against stored constants, offset by the
 * current baseKey. The remaining helpers drive game drawing and messages through Board, Resources
 * and the dialog and menu fields.
 */
package unnamed;

import com.ea.monopoly.MonopolyMIDlet;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

public class Game extends Canvas implements Runnable {
   public Rect[] cells;
   public Rect activePlayer;
   public boolean isPaused;
   public boolean fullRedraw;
   private int baseSpeed;
   private int frameCounter;
   private boolean initialized;
   private Board gameState;
   private Menu cellRenderer;
   public boolean inputLocked;
   public boolean paused;
   public Dialog cursorSprite;
   public CommandQueue audio;
   public Camera camera;
   public int phaseTimer;
   public int animTick;
   public int[] counters;
   public int[] itemCounts;
   private int moveIndex;
   private int offsetX;
   public int heightHint;
   public int hintCount;
   public int currentTab;
   public int bonusCount;
   public int bannerTimer;
   public int[][] collisionGrid;
   public int elapsedTime;
   private ScrollList cache;
   public Animation font;
   public Style headerBox;
   public int displayValue;
   public int bonus;
   public int screenWidth;
   private int clipHeight;
   private static Text baseTile;
   private static String[] lookupStrings;
   private static byte[] encodedData;
   private int decodeIndex = 0;
   private int frameDelay = 64;
   private long startTime = 2048L;
   private static long baseKey;
   private static MIDlet midlet;
   private Image hudFont;
   private byte blobVersion = 2;
   private final byte[] rcState = new byte[256];
   private int moveDirection;
   private int rcJ;
   private int digestA;
   private int digestB;
   private int digestC;
   private int digestD;
   private int accelerationRate;
   private long byteCount;
   private int bufferLength;
   private byte[] buffer;
   private int[] schedule;
   private static int cursor;
   private static byte[] decoderTable;
   private static int checksumB = 987902690;
   private static int checksum = 19526;

   /**
    * Each showMessage overload only forwards to cursorSprite; the x and y forms pass a position
    * through unchanged.
    */
   private void showMessage(int textId) {
      this.cursorSprite.show(textId);
   }

   private void showMessage(Text text) {
      this.cursorSprite.show(text);
   }

   private void showMessage(int textId, int x, int y) {
      this.cursorSprite.show(textId, x, y);
   }

   private void showMessage(Text text, int x, int y) {
      this.cursorSprite.show(text, x, y);
   }

   /**
    * An amount of zero returns before anything happens, and with skipAnimation true nothing is
    * done here either. After the animation, signal 17 fires when the local player pays and 18 when
    * it receives. A transfer from the local player to itself signals only 17 because of the early
    * return.
    */
   public final void transferMoney(int from, int to, int amount, boolean skipAnimation) {
      if (amount == 0) {
         return;
      }

      if (!skipAnimation) {
         this.cellRenderer.animateTransfer(from, to, 750, 750, amount);
         if (from == Board.localPlayer()) {
            this.signal(17);
            return;
         }

         if (to == Board.localPlayer()) {
            this.signal(18);
         }
      }
   }

   /**
    * Default-named players map to text 259, and others map to 250 plus nameIndex, so nameIndex 3
    * gives text 253.
    */
   public final Text getPlayerName() {
      int textId;
      if (Board.currentPlayer().usesDefaultName) {
         textId = 259;
      } else {
         textId = 250 + Board.currentPlayer().nameIndex;
      }

      return Resources.getText(textId);
   }

   public final int getScreenWidth() {
      return Resources.getWidth();
   }

   public final int getScreenHeight() {
      return Resources.getHeight();
   }

   public final void clearAndRefresh() {
      Resources.clear();
      this.refresh();
      Resources.flush();
   }

   /**
    * Both flags are set before refresh so that this refresh draws everything instead of only
    * changed parts.
    */
   public final void forceRedraw() {
      this.isPaused = true;
      this.fullRedraw = true;
      this.refresh();
      Resources.flush();
   }

   // Fits the row spacing to the screen width, based on the widest of texts 413..416.
   private void layoutRows() {
      int widest = 0;

      // Texts of length one or less are ignored, and a null headerBox leaves widest at 0.
      for (int textId = 413; textId <= 416; ++textId) {
         if (this.headerBox != null && Resources.getText(textId).length > 1 && this.headerBox.stringWidth(Resources.getText(textId)) > widest) {
            widest = this.headerBox.stringWidth(Resources.getText(textId));
         }
      }

      // frameCounter is the label column width (widest plus 75), and baseSpeed is the spacing per
      // additional player, starting at 30.
      this.frameCounter = 75 + widest;
      this.baseSpeed = 30;
      int total;
      // Example with 4 players, widest 60 and screenWidth 176: total is 30*3+135=225, which is at
      // least 173, so baseSpeed drops by 1+52/3=18 to 12, giving 171, which fits.
      if ((total = this.baseSpeed * (Board.playerCount() - 1) + this.frameCounter) >= this.screenWidth - 3) {
         this.baseSpeed -= 1 + (total - this.screenWidth + 3) / (Board.playerCount() - 1);
      }

      if (this.font != null) {
         this.font.select(19);
         // The layout is marked unusable when the spacing is under half the height of font style
         // 19.
         if (this.baseSpeed < this.font.getHeight() >> 1) {
            this.initialized = false;
            return;
         }

         this.initialized = true;
         return;
      }

      this.initialized = true;
   }

   private void resetScroll() {
      // The first cell's current and target both jump to clipHeight, so no scroll animation runs;
      // clearScroll does the same with 0.
      this.cells[0].current = this.cells[0].target = this.clipHeight;
      this.offsetX = 0;
      this.moveIndex = 0;
   }

   private void clearScroll() {
      Rect first = this.cells[0];
      this.cells[0].target = 0;
      first.current = 0;
      this.offsetX = 0;
      this.moveIndex = 0;
   }

   private Text formatWithBase(int textId) {
      return Resources.format(textId, baseTile);
   }

   private void update() {
   }

   public Game(MIDlet app, int width, int height) {
      // baseKey is static and counts splash time, so it must be zeroed for each new canvas before
      // run starts counting.
      baseKey = 0L;
      midlet = app;
      // Resources are loaded before the canvas becomes current, so the first paint already has the
      // image and strings.
      this.loadResources();
      this.setFullScreenMode(true);
      Display.getDisplay(midlet).setCurrent(this);
   }

   // Splash loop: runs until the accumulated frame time reaches startTime, then hands over to the MIDlet.
   public void run() {
      while (baseKey < this.startTime) {
         // While the canvas is hidden, the loop spins without advancing baseKey, so splash time
         // only counts shown frames.
         if (this.isShown()) {
            long startMillis = System.currentTimeMillis();
            this.update();
            this.repaint();
            this.serviceRepaints();
            int frameMillis = (int)(System.currentTimeMillis() - startMillis);
            // baseKey advances by frameDelay per frame whatever the real duration, so frameDelay
            // 64 and startTime 2048 end the loop after 32 shown frames.
            if (frameMillis < this.frameDelay) {
               try {
                  Thread.sleep((long)(this.frameDelay - frameMillis));
               } catch (Exception ignored) {
               }

               baseKey = baseKey + (long)this.frameDelay;
            } else {
               baseKey = baseKey + (long)this.frameDelay;
            }
         }
      }

      // cursor is raised before releaseGame so any later paint skips the splash drawing;
      // exceptions from the hand-over are swallowed.
      this.markSuspended();

      try {
         this.releaseGame();
      } catch (Exception ignored) {
      }
   }

   public void startThread() {
      Thread t = new Thread(this);
      t.start();
   }

   public void paint(Graphics g) {
      if (cursor < 1) {
         // Each splash paint unscrambles one more lookupStrings entry, so the first 20 entries are
         // decoded over the first 20 painted frames.
         if (this.decodeIndex < 20) {
            lookupStrings[this.decodeIndex] = this.unscramble(lookupStrings[this.decodeIndex]);
            ++this.decodeIndex;
         }

         g.setColor(0);
         g.fillRect(0, 0, this.getWidth(), this.getHeight());
         g.setColor(16777215);
         if (this.hudFont != null) {
            // Anchor 3 centres the image on both axes.
            g.drawImage(this.hudFont, this.getWidth() / 2, this.getHeight() / 2, 3);
         }

         // The decoderTable bytes are drawn as outlined text in the top-left corner.
         drawOutlinedText(g, new String(decoderTable), 2, 2);
      }
   }

   private void loadResources() {
      try {
         encodedData = this.loadKey();
         int index = 0;

         for(int i = 0; i < lookupStrings.length; ++i) {
            // Each entry becomes the decimal text of a big-endian int read from the next four blob
            // bytes.
            lookupStrings[i] = "".concat(String.valueOf((encodedData[index] & 255) << 24 | (encodedData[index + 1] & 255) << 16 | (encodedData[index + 2] & 255) << 8 | encodedData[index + 3] & 255));
            index += 4;
         }

         // The image is built from the blob bytes after offset 80, and the blob is dropped right
         // after. A null image or any exception destroys the MIDlet.
         this.hudFont = Image.createImage(encodedData, 80, encodedData.length - 80);
         encodedData = null;
         if (this.hudFont == null) {
            midlet.notifyDestroyed();
         }
      } catch (Exception e) {
         encodedData = null;
         midlet.notifyDestroyed();
      }

   }

   private byte[] loadKey() {
      try {
         // The 16-byte key joins two unscrambled 8-character strings, each taken as exactly 8
         // bytes. Any exception yields null, which sends loadResources into its destroy path.
         byte[] key = new byte[16];
         System.arraycopy(this.unscramble("69e14>5d").getBytes(), 0, key, 0, 8);
         System.arraycopy(this.unscramble("ghd6b1f4").getBytes(), 0, key, 8, 8);
         return this.decryptBlob(key, encodedData);
      } catch (Exception e) {
         return null;
      }
   }

   // RC4-decrypts the blob with a SHA-1 derived key and checks its trailing SHA-1 digest.
   private byte[] decryptBlob(byte[] key, byte[] blob) {
      int len = blob.length;
      // The blob needs at least 36 bytes, as 8 header, 8 for the two fields and 20 digest, and its
      // first byte must equal blobVersion. Header bytes 1 to 7 are hashed with the key, and that
      // digest becomes the RC4 key.
      if (len >= 36 && blob[0] == this.blobVersion) {
         this.sha1Reset();
         this.sha1Update(blob, 1, 7);
         this.sha1Update(key, 0, key.length);
         this.initCipher(this.sha1Digest());
         byte[] payload = new byte[len - 8];
         this.rc4Crypt(blob, 8, payload, 0, len - 8);
         this.sha1Reset();
         this.sha1Update(blob, 0, 8);
         // The last 20 decrypted bytes must equal SHA-1 over the 8-byte header plus the decrypted
         // body before them, or the blob is rejected.
         this.sha1Update(payload, 0, len - 28);
         byte[] check = this.sha1Digest();

         for(int i = 0; i < 20; ++i) {
            if (check[i] != payload[len - 28 + i]) {
               throw new IllegalArgumentException();
            }
         }

         // The decrypted body starts with the output length, then a flag that must be -1; the data
         // follows at offset 8.
         int blobLength = readInt(payload, 0);
         int blobFlag = readInt(payload, 4);
         byte[] result = new byte[blobLength];
         if (blobFlag == -1) {
            System.arraycopy(payload, 8, result, 0, len - 36);
            return result;
         } else {
            throw new IllegalArgumentException();
         }
      } else {
         throw new IllegalArgumentException();
      }
   }

   /**
    * Four black copies offset by one pixel, followed by a white copy on top, outline the text.
    * Anchor 20 is top-left.
    */
   private static final void drawOutlinedText(Graphics g, String text, int x, int y) {
      g.setColor(0);
      g.drawString(text, x, y - 1, 20);
      g.drawString(text, x - 1, y, 20);
      g.drawString(text, x + 1, y, 20);
      g.drawString(text, x, y + 1, 20);
      g.setColor(16777215);
      g.drawString(text, x, y, 20);
   }

   // RC4 key schedule.
   private void initCipher(byte[] key) {
      int i;
      for(i = 0; i < 256; ++i) {
         this.rcState[i] = (byte)i;
      }

      int j = 0;

      for(i = 0; i < 256; ++i) {
         // rcState holds signed bytes, so the & 255 brings the sum back to an index from 0 to 255.
         j = j + this.rcState[i] + key[i % key.length] & 255;
         byte tmp = this.rcState[i];
         this.rcState[i] = this.rcState[j];
         this.rcState[j] = tmp;
      }

      // The keystream indices are reset so that rc4Crypt starts a fresh stream after each key
      // schedule.
      this.moveDirection = 0;
      this.rcJ = 0;
   }

   /**
    * The two indices are saved back to moveDirection and rcJ, so consecutive calls continue one
    * keystream instead of restarting it.
    */
   private void rc4Crypt(byte[] input, int inOff, byte[] output, int outOff, int count) {
      int dir = this.moveDirection;
      int rj = this.rcJ;

      for(int n = 0; n < count; ++n) {
         dir = dir + 1 & 255;
         rj = rj + this.rcState[dir] & 255;
         byte tmp = this.rcState[dir];
         this.rcState[dir] = this.rcState[rj];
         this.rcState[rj] = tmp;
         output[outOff + n] = (byte)(input[inOff + n] ^ this.rcState[this.rcState[dir] + this.rcState[rj] & 255]);
      }

      this.moveDirection = dir;
      this.rcJ = rj;
   }

   private String unscramble(String s) {
      char[] chars = new char[s.length()];
      s.getChars(0, s.length(), chars, 0);
      int shift = 0;

      for(int i = 0; i < chars.length; ++i) {
         // Each character is decremented by one and then XORed with its position, 0 for the first
         // character, 1 for the second, and so on.
         chars[i] = (char)(chars[i] - 1 ^ shift++);
      }

      return new String(chars);
   }

   private final void sha1Reset() {
      // These are the SHA-1 initial state words, and accelerationRate holds the fifth word, E.
      this.digestA = 1732584193;
      this.digestB = -271733879;
      this.digestC = -1732584194;
      this.digestD = 271733878;
      this.accelerationRate = 0;
      this.byteCount = 0L;
      this.bufferLength = 0;
      this.accelerationRate = -1009589776;
      // The buffer and schedule are allocated here and released by sha1Final, so sha1Reset must
      // precede every hash.
      this.buffer = new byte[64];
      this.schedule = new int[80];
   }

   // SHA-1 compression of one 64-byte block.
   private void sha1Block(byte[] data, int offset) {
      int[] w = this.schedule;

      int k;
      for(k = 0; k < 16; offset += 4) {
         // Words are read big-endian; only the top byte is left unmasked because shifting it by 24
         // discards its sign-extension.
         w[k] = data[offset] << 24 | (data[offset + 1] & 255) << 16 | (data[offset + 2] & 255) << 8 | data[offset + 3] & 255;
         ++k;
      }

      // The 80-word schedule comes from XORing four earlier words and rotating left by one.
      for(k = 16; k < 80; ++k) {
         int temp = w[k - 3] ^ w[k - 8] ^ w[k - 14] ^ w[k - 16];
         w[k] = temp << 1 | temp >>> 31;
      }

      int a = this.digestA;
      int b = this.digestB;
      int c = this.digestC;
      int d = this.digestD;
      int acceleration = this.accelerationRate;

      int i;
      // SHA-1 uses four rounds of 20 steps, each with its own mixing function and constant,
      // rotating a, b, c, d and E.
      for(i = 0; i < 20; ++i) {
         int temp = (a << 5 | a >>> 27) + (b & c | ~b & d) + acceleration + w[i] + 1518500249;
         acceleration = d;
         d = c;
         c = b << 30 | b >>> 2;
         b = a;
         a = temp;
      }

      while(i < 40) {
         int temp = (a << 5 | a >>> 27) + (b ^ c ^ d) + acceleration + w[i] + 1859775393;
         acceleration = d;
         d = c;
         c = b << 30 | b >>> 2;
         b = a;
         a = temp;
         ++i;
      }

      while(i < 60) {
         int temp = (a << 5 | a >>> 27) + (b & c | b & d | c & d) + acceleration + w[i] - 1894007588;
         acceleration = d;
         d = c;
         c = b << 30 | b >>> 2;
         b = a;
         a = temp;
         ++i;
      }

      while(i < 80) {
         int temp = (a << 5 | a >>> 27) + (b ^ c ^ d) + acceleration + w[i] - 899497514;
         acceleration = d;
         d = c;
         c = b << 30 | b >>> 2;
         b = a;
         a = temp;
         ++i;
      }

      this.digestA += a;
      this.digestB += b;
      this.digestC += c;
      this.digestD += d;
      this.accelerationRate += acceleration;
      // byteCount actually counts bits, adding 512 per 64-byte block, because sha1Final uses it
      // directly as the length field.
      this.byteCount += 512L;
   }

   private final void sha1Final(byte[] out, int offset) {
      byte[] buf = this.buffer;
      if (buf != null) {
         int len = this.bufferLength;
         // Example: after one full block and 12 buffered bytes, bitCount is 512+96=608.
         long bitCount = this.byteCount + (long)(len << 3);
         buf[len++] = -128;
         int i;
         // If the 0x80 marker leaves no room for the 8-byte length, the block is zero-filled and
         // compressed, and the length goes in an extra block.
         if (len > 56) {
            for(i = len; i < 64; ++i) {
               buf[i] = 0;
            }

            this.sha1Block(buf, 0);
            len = 0;
         }

         for(i = len; i < 56; ++i) {
            buf[i] = 0;
         }

         writeInt(buf, 56, (int)(bitCount >> 32));
         writeInt(buf, 60, (int)bitCount);
         this.sha1Block(buf, 0);
         // With buffer set to null, a second call only writes the same finished digest again.
         this.buffer = null;
         this.schedule = null;
      }

      writeInt(out, offset, this.digestA);
      writeInt(out, offset + 4, this.digestB);
      writeInt(out, offset + 8, this.digestC);
      writeInt(out, offset + 12, this.digestD);
      writeInt(out, offset + 16, this.accelerationRate);
   }

   private final byte[] sha1Digest() {
      byte[] digest = new byte[20];
      this.sha1Final(digest, 0);
      return digest;
   }

   private final void sha1Update(byte[] data, int offset, int length) {
      // A partly filled buffer is topped up and compressed first. Whole 64-byte blocks are then
      // hashed straight from data, and the tail is buffered. If the input cannot fill the buffer,
      // it is simply appended.
      if (this.bufferLength > 0) {
         int space = 64 - this.bufferLength;
         if (length >= space) {
            System.arraycopy(data, offset, this.buffer, this.bufferLength, space);
            this.sha1Block(this.buffer, 0);
            this.bufferLength = 0;
            offset += space;
            length -= space;
         }
      }

      while(length >= 64) {
         this.sha1Block(data, offset);
         offset += 64;
         length -= 64;
      }

      System.arraycopy(data, offset, this.buffer, this.bufferLength, length);
      this.bufferLength += length;
   }

   /**
    * writeInt writes big-endian, the counterpart of readInt, which masks every byte to avoid sign
    * extension.
    */
   private static void writeInt(byte[] out, int off, int value) {
      out[off] = (byte)(value >>> 24);
      out[off + 1] = (byte)(value >>> 16);
      out[off + 2] = (byte)(value >>> 8);
      out[off + 3] = (byte)value;
   }

   private static int readInt(byte[] data, int offset) {
      return (data[offset] & 255) << 24 | (data[offset + 1] & 255) << 16 | (data[offset + 2] & 255) << 8 | data[offset + 3] & 255;
   }

   /**
    * A midlet that is not a MonopolyMIDlet makes these casts throw ClassCastException, which run
    * swallows.
    */
   public void releaseGame() {
      ((MonopolyMIDlet)midlet).initGame();
      ((MonopolyMIDlet)midlet).startGame();
   }

   private void markSuspended() {
      ++cursor;
   }

   public static boolean checkChecksumA() {
      // Each check returns true on a mismatch. The result uses the current baseKey, so it depends
      // on how far the splash loop has run.
      return checksum != hashString(lookupStrings[14]) - baseKey;
   }

   public static boolean checkChecksumB() {
      return checksumB != hashString(lookupStrings[8]) - baseKey;
   }

   /**
    * The bytes are hashed from last to first as hash*147 XOR byte, starting at 147, so an empty
    * string yields 147.
    */
   private static final int hashString(String text) {
      byte[] bytes = text.getBytes();
      int hash = 147;

      try {
         int index = bytes.length;

         while(index > 0) {
            --index;
            hash = hash * 147 ^ bytes[index];
         }

         return hash;
      } catch (Exception e) {
         return hash;
      }
   }
}
