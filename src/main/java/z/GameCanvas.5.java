package z;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Image;

import z.playw.brain.Mid;

public final class GameCanvas extends Canvas
{
  // STATE MACHINE
  //
  public static byte
    menuState   = 0, // working status
    stage       = 0, // state of the thread
    returnStage = 0; // stage restored when going back to the selection

  // selected world and difficulty
  public static byte
    level,
    difficulty;

  // continue mode: 1 single player, 2 multi player
  public static short
    lastSelection = -1;

  // scores reported to the server
  public static short[]
    scores;
  public static short[]
    spices;

  public static boolean
    reloadDialog;

  // active screen
  public static byte
    mode = 0;

  public static int
    viewX,
    viewY,
    viewWidth;

  public static boolean
    paused = false,
    soundLoaded = false;

  public static int
    tickCount = 0;

  public static Image
    splashImg;

  public static int
    boardX,
    boardWidth,
    boardHeight;

  public static boolean
    connected = false;

  public static long
    frameStamp;

  // step of the loading sequence
  public static int
    loadStep = 0;

  // text message
  public static String[]
    messages;

  public static MultiTapKeypad keypad = new MultiTapKeypad(
      "0^1^ABC2^DEF3^GHI4^JKL5^MNO\u00d16^PQRS7^TUV8^WXYZ9^*^#");

  public static TextRenderer
    font;

  public static Image[]
    images;
  public static Sprite[]
    sprites;
  public static TextRenderer[]
    fonts;

  public static int
    dayCounter = 0;

  public static boolean
    loading = false;

  public static byte
    deviceType = 0;

  public static short[]
    state;
  public static int[]
    counters;
  public static boolean[][][]
    cells;
  public static String[]
    labels;
  public static short[]
    highScores;
  public static boolean[]
    unlocked;
  public static short[]
    levelCount;
  public static byte[]
    play;
  public static byte[]
    bgAlpha;

  // data save file name
  public static String
    dataFileName = "cm";

  public static final int[]
    penalties = {-15, -30, -50};

  public static int
    bestScore;

  public static boolean
    canMove = true;

  public static long
    clockMillis = 0L;

  // ANIMATION ENGINE
  //
  public static boolean
    ready = false,
    needsRedraw = false;
  public static long
    frameStart;
  public static int
    frameTime;
  public static int
    fame;

  // messages shown while talking to the server
  public static String[]
    netMessages;

  // ranking entries received from the server
  public static Entry[]
    entries;
  public static int
    currentRecordId;

  public static int
    unitSize   = 1,
    tileSize   = 16,
    bufferSize = 256;

  public TextDialog callback = null;
  public short[] cells2; // command of each menu line
  public byte[] buffing = new byte[100];
  public int saveSlot = -1;
  public boolean hasFocus = false;
  private int cursorLen = 0; // sentence cursor length
  private int msgRow;        // length of guide text
  private int gap;
  private int textTop;
  private int textBottom;
  private int itemHeight;
  private int itemCount;
  private int menuIndex = -1;
  private int cursorPos;
  private int scrollX;
  private int scrollY;
  private int cursor = -1;
  public int lastKey = 0;
  public boolean cheatEnabled = false;

  // wrapper class for ranking data
  private static class Entry
  {
    public int id;       // entry ID
    public String code;  // entry code
    public String name;  // entry name
    public long time;    // entry date
  }

  // move the cell cursor
  private static void moveCursor(char cmd)
  {
    switch (cmd)
    {
    case '\0':
    case '\u0002':
    case '5':
      if (canMove)
      {
        // current grid
        int cell = (state[40] * 3 + state[39]) * 4;
        if (state[cell + 2] == 0)
        {
          if (state[cell + 1] == state[43])
          {
            state[cell + 2] = 5;
            state[43] = (short) (state[43] + 1);
          }
          else
          {
            canMove = false;
            state[cell + 2] = 6;
            state[cell + 3] = 0;
          }
          state[cell + 3] = 0;
        }
      }
      return;
    case '\u0003':
    case '4':
      // wrap to the last column
      if (state[39] == 0)
        state[39] = (short) (state[41] - 1);
      else
        state[39] = (short) (state[39] - 1);
      break;
    case '\u0004':
    case '6':
      if (state[39] == state[41] - 1)
        state[39] = 0;
      else
        state[39] = (short) (state[39] + 1);
      break;
    case '\u0005':
    case '2':
      // wrap to the last row
      if (state[40] == 0)
        state[40] = state[42];
      else
        state[40] = (short) (state[40] - 1);
      break;
    case '\u0006':
    case '8':
      if (state[40] == state[42])
        state[40] = 0;
      else
        state[40] = (short) (state[40] + 1);
      break;
    default:
      return;
    }
  }

  private void handleNavigation(char cmd)
  {
    switch (cmd)
    {
      case '\u0001': // back command, go to main menu
        menuState = 1;
        stage = 0;
        layoutItems();
        break;
      case '\u0005':
      case '2':
        scrollStep(1);
        return;
      case '\u0006':
      case '8':
        scrollStep(0);
        return;
      default:
        break;
    }
  }

  private void handleKeyAction(char cmd)
  {
    switch (cmd)
    {
    case '\0':
    case '\u0002':
    case '5':
      handleCommand(cells2[cursorPos]);
      break;
    case '\u0001': // left command
      switch (menuState)
      {
      case 1:
        if (saveSlot >= 0)
          loadSaveState();
        break;
      default:
        break;
      }
      return;
    case '\u0003':
    case '4':
      return;
    case '\u0004':
    case '6':
      return;
    case '\u0005':
    case '2':
      scrollStep(1);
      return;
    case '\u0006':
    case '8':
      scrollStep(0);
      return;
    // cheat key
    case '3':
      if (cheatEnabled)
      {
        // open all the worlds
        unlocked[0] = true;
        unlocked[1] = true;
        unlocked[2] = true;
        return;
      }
      break;
    case '7': // cheat key
      if (cheatEnabled)
      {
        // open all the levels
        for (int i = 0; i < unlocked.length; i++)
        {
          unlocked[i] = true;
        }
        return;
      }
      break;
    default:
      break;
    }
  }

  private void handleKeyState(char cmd)
  {
    switch (menuState)
    {
    case 1:
    case 6:
    case 7:
      resetSelection();
      break;
    default:
      break;
    }
  }

  // read user input depending which menu is active
  private void drainKeys()
  {
    if (keypad == null)
      return;
    while (keypad.hasPendingKeys)
    {
      // get the input key code
      char cmd = keypad.nextKey();
      // type of the input key
      switch (keypad.keyType)
      {
        case 0:
          checkCheatKey(cmd);
          handleKey(cmd);
          break;
        case 1:
          handleKeyState(cmd);
          break;
        default:
          continue;
      }
      // reset to unused state
      keypad.keyType = -100;
    }
  }

  // reset the value for the cell position cursor
  private void resetSelection()
  {
    menuIndex = -1;
  }

  private void updateMode()
  {
    switch (loadStep)
    {
    case 0:
      loadZedAssets();
      addScore(1);
      return;

    case 1:
      // wait 3 seconds once the canvas is shown
      if (hasFocus && clockMillis - frameStamp > 3000L)
      {
        addScore(1);
        return;
      }
      break;

    case 2:
      if (connected)
      {
        addScore(1);
        return;
      }
      break;

    case 3: // load game configuration
      clearImage();
      loadMidiTracks();
      loadImages();
      loadSaveData();
      loadTextResources();
      setScreen((byte) 4, (byte) 1);
      menuState = 1;
      break;

    default:
      break;
    }
  }

  // animation refreshing
  private void refresh()
  {
    updateScroll();
  }

  private boolean readEntries(ByteArrayInputStream strm) throws IOException
  {
    DataInputStream dis = new DataInputStream(strm);
    // amount of ranking
    byte cnt = dis.readByte();
    if (cnt == 0)
    {
      entries = new Entry[0];
    }
    if (cnt != 0)
    {
      currentRecordId = dis.readInt();
      entries = new Entry[cnt];
      for (int i = 0; i < entries.length; i++)
      {
        entries[i] = new Entry();
        entries[i].id = dis.readInt();
        entries[i].name = Mid.readString(strm);
        byte[] b = new byte[3];
        dis.read(b);
        entries[i].code = new String(b);
        entries[i].time = dis.readLong();
        dis.readInt();
      }
    }
    return true;
  }

  // ask for the player name, then log in
  private boolean verifyServer()
  {
    Mid.playerName = decodeText(netMessages[5], 3, 14);
    if (!Mid.playerName.equals(""))
    {
      return login();
    }
    return false;
  }

  public final void gameLoop()
  {
    keypad.reset();
    frameStart = System.currentTimeMillis();
    frameTime = 0;
    ready = true;

    while (ready)
    {
      needsRedraw = false;
      frameTime = (int) (frameTime + elapsedMillis());

      // one tick every 80 ms
      while (frameTime >= 80 && ready)
      {
        needsRedraw = true;
        tick();
        frameTime -= 80;
      }
      if (needsRedraw)
      {
        repaint();
        serviceRepaints();
      }
      try
      {
        Thread.sleep(5L);
      }
      catch (InterruptedException e)
      {
        e.printStackTrace();
      }
    }
    keypad.reset();
  }

  // save data to nonvolatile memory
  private static void saveSettings()
  {
    try
    {
      ByteArrayOutputStream btst = new ByteArrayOutputStream();
      DataOutputStream dbst = new DataOutputStream(btst);
      // high scores
      for (int i = 0; i < 16; i += 2)
      {
        dbst.writeShort(highScores[i]);
        dbst.writeShort(highScores[i + 1]);
      }
      // level
      for (int i = 0; i < 24; i += 3)
      {
        dbst.writeShort(levelCount[i]);
        dbst.writeShort(levelCount[i + 1]);
        dbst.writeShort(levelCount[i + 2]);
      }
      for (int i = 0; i < 4; i++)
      {
        dbst.writeShort(spices[i]);
      }
      for (int i = 0; i < 8; i++)
      {
        dbst.writeByte(play[i]);
        dbst.writeByte(bgAlpha[i]);
      }
      // level info
      for (int i = 0; i < 24; i++)
        dbst.writeBoolean(unlocked[i]);

      dbst.writeBoolean(reloadDialog);
      Mid.saveRecord(dataFileName, btst);
      dbst.close();
      btst.close();
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }
  }

  private static void writeIntBigEndian(byte[] b, int o, int v)
  {
    b[o]     = (byte) ((v & 0xff000000) >> 24);
    b[o + 1] = (byte) ((v & 0x00ff0000) >> 16);
    b[o + 2] = (byte) ((v & 0x0000ff00) >> 8);
    b[o + 3] = (byte) (v & 0x000000ff);
  }

  private void setFullScreen(boolean fullscreen)
  {
    super.setFullScreenMode(fullscreen);
  }

  private void handleCommand(int cmd)
  {
    if (mode == 3) return;

    if (mode == 17)
    {
      switch (cmd)
      {
        case 49:
          TextDialog.show(0, 1, messages[61].toCharArray(), messages[33].toCharArray(), font, this, 4);
          return;
        case 50:
          TextDialog.show(0, 1, messages[62].toCharArray(), messages[33].toCharArray(), font, this, 4);
          return;
        case 51:
          TextDialog.show(0, 1, messages[63].toCharArray(), messages[33].toCharArray(), font, this, 4);
          return;
        case 52:
          TextDialog.show(0, 1, messages[64].toCharArray(), messages[33].toCharArray(), font, this, 4);
          return;
        case 53:
          TextDialog.show(0, 1, messages[65].toCharArray(), messages[33].toCharArray(), font, this, 4);
          return;
        case 54:
          TextDialog.show(0, 1, messages[66].toCharArray(), messages[33].toCharArray(), font, this, 4);
          return;
        case 55:
          TextDialog.show(0, 1, messages[67].toCharArray(), messages[33].toCharArray(), font, this, 4);
          return;
        case 56:
          TextDialog.show(0, 1, messages[68].toCharArray(), messages[33].toCharArray(), font, this, 4);
          break;
        default:
          break;
      }
      return;
    }
    switch (cmd)
    {
      case 12:
      case 13:
      case 14:
      case 15:
        setScreen((byte) cmd, (byte) 5);
        return;
      case 16:
        setScreen((byte) 16, (byte) 5);
        return;
      case 17:
        setScreen((byte) 7, (byte) 5);
        return;
      case 18:
        setScreen((byte) 2, (byte) 5);
        return;
      case 19:
        setScreen((byte) 6, (byte) 5);
        return;
      case 20:
        if (Mid.platformLinkEnabled)
        {
          try
          {
            if (TextDialog.show(1, 1, messages[46].toCharArray(), messages[20].toCharArray(), font, this, 3) == 1)
            {
              openPlatformLink();
              return;
            }
            setScreen((byte) 0, (byte) 1);
            return;
          }
          catch (Exception e)
          {
            break;
          }
        }
        TextDialog.show(0, 1, messages[47].toCharArray(), messages[22].toCharArray(), font, this, 4);
        break;
      case 21:
        setScreen((byte) 5, (byte) 5);
        return;
      // about dialog
      case 22:
        TextDialog.show(0, 5,
            (messages[37] + "V." + Mid.version + messages[38]).toCharArray(),
            messages[22].toCharArray(), font, this, 4);
        return;
      case 23:
        if (TextDialog.show(1, 1, messages[48].toCharArray(), messages[23].toCharArray(), font, this, 3) == 1)
        {
          menuState = 8;
          return;
        }
        break;
      case 24:
        return;
      case 27:
        setScreen((byte) 4, (byte) 5);
        return;
      case 28:
        setScreen((byte) 3, (byte) 5);
        return;
      // sound on
      case 29:
        Mid.soundEnabled = true;
        playSound((byte) 0, true, true);
        if (saveSlot >= 0)
        {
          loadSaveState();
          return;
        }
        menuState = 4;
        stage = 0;
        return;
      // sound off
      case 30:
        Mid.soundEnabled = false;
        SoundPlayer.getInstance().stop();
        if (saveSlot >= 0)
        {
          loadSaveState();
          return;
        }
        menuState = 4;
        stage = 0;
        return;
      case 31:
        if (sendRequest((byte) 1))
        {
          menuState = 7;
          stage = 0;
          return;
        }
        return;
      case 32:
        if (sendRequest((byte) 3))
        {
          menuState = 7;
          stage = 0;
          return;
        }
        return;
      case 33:
        setScreen((byte) 17, (byte) 5);
        return;
      case 34:
        TextDialog.show(0, 1, messages[36].toCharArray(), messages[34].toCharArray(), font, this, 4);
        return;
      case 39:
        menuState = 2;
        stage = returnStage;
        return;
      case 40:
        if (TextDialog.show(1, 1, messages[88].toCharArray(), messages[23].toCharArray(), font, this, 3) == 1)
        {
          unloadResources();
          loadImages();
          menuState = 1;
          stage = 0;
          setScreen((byte) 0, (byte) 1);
          return;
        }
        return;
      case 41:
        unloadResources();
        loadImages();
        menuState = 1;
        setScreen((byte) 0, (byte) 1);
        return;
      // world choosing
      case 49:
      case 50:
      case 51:
      case 52:
      case 53:
      case 54:
      case 55:
      case 56:
        if (isUnlocked((cmd - 49) * 3 + 0))
        {
          setScreen((byte) 8, (byte) 5);
          level = (byte) (cmd - 49);
          return;
        }
        TextDialog.show(0, 1, messages[91].toCharArray(), messages[cmd].toCharArray(), font, this, 4);
        return;
      // stage choosing
      case 57:
      case 58:
      case 59:
        if (isUnlocked(level * 3 + cmd - 57))
        {
          menuState = 2;
          stage = 0;
          difficulty = (byte) (cmd - 57);
          return;
        }
        TextDialog.show(0, 1, messages[90].toCharArray(), messages[cmd].toCharArray(), font, this, 4);
        return;
      // new single player game
      case 76:
        scores = new short[4];
        NetworkTask.setup(clockMillis, 0, 1, 0);
        clockMillis = 0L;
        for (int i = 0; i < scores.length; i++)
          scores[i] = 0;
        level = -1;
        lastSelection = 1;
        advanceStage();
        return;
      case 77:
        setScreen((byte) 11, (byte) 5);
        lastSelection = 2;
        return;
      case 78:
        menuState = 6;
        stage = 1;
        return;
      case 79:
        menuState = 6;
        stage = 2;
        return;
      case 89:
        menuState = 5;
        stage = 0;
        return;
      case 104:
        menuState = 2;
        stage = 0;
        saveSlot = -1;
        return;
      default:
        return;
    }
    setScreen((byte) 0, (byte) 1);
  }

  // ranking synchronization
  // return false if something wrong, true otherwise
  private boolean sendRequest(byte reqType)
  {
    // verify channel connection
    if (!syncOnline())
      return false;

    NetworkTask networkTask = null;
    try
    {
      boolean broke = false;
      while (!broke)
      {
        networkTask = new NetworkTask(0, new ByteArrayOutputStream());
        Thread strobe = new Thread(networkTask);
        DataOutputStream dos = new DataOutputStream(networkTask.output);
        writeHeader(reqType, dos);

        // start the thread
        strobe.start();
        // wait until the network is complete
        TextDialog.fastMode = true;
        runRequest(netMessages[6], strobe);
        TextDialog.fastMode = false;

        dos.close();
        if (networkTask.status == 0)
        {
          boolean wasOK = readEntries(networkTask.response);
          closeConnection(networkTask);
          return wasOK;
        }
        broke = handleNetResult(networkTask);
        closeConnection(networkTask);
      }
    }
    catch (Exception e)
    {
      showError("-3: " + netMessages[7]);
      closeConnection(networkTask);
      return false;
    }
    closeConnection(networkTask);
    return false;
  }

  // backup the current state for load usage
  private void backup()
  {
    if (saveSlot >= 9)
      return;
    saveSlot++;
    int i = saveSlot * 10;
    buffing[i++] = mode;
    buffing[i++] = deviceType;
    writeIntBigEndian(buffing, i, cursorPos);
    writeIntBigEndian(buffing, i + 4, cursor);
  }

  private int askConfirm(String msg)
  {
    return TextDialog.show(1, 1, msg.toCharArray(), messages[19].toCharArray(), font, this, 3);
  }

  // draw something while waiting network
  private void repaintIfDirty()
  {
    if (loading)
    {
      repaint();
      serviceRepaints();
      dayCounter++;
    }
  }

  // error message on client side
  private void showError(String msg)
  {
    TextDialog.show(0, 1, msg.toCharArray(), messages[19].toCharArray(), font, this, 1);
  }

  public final void showNotify()
  {
  }

  private void runRequest(String prompt, Thread running) throws Exception
  {
    TextDialog.runAndWait(prompt.toCharArray(), messages[19].toCharArray(), font, running, this);
  }

  // read a text of min..max characters from the user
  private String decodeText(String q, int min, int max)
  {
    return TextDialog.readText(q.toCharArray(), messages[19].toCharArray(), font, this, min, max);
  }

  // allow GC to reclaim the font
  public static void clearCache()
  {
    font = null;
    System.gc();
  }

  public final void unloadResources()
  {
    state = null;
    labels = null;
    counters = null;
    for (int i = 0; i < 15; i++)
      sprites[i] = null;

    for (int i = 0; i < 3; i++)
      fonts[i] = null;

    for (int i = 0; i < 22; i++)
      images[i] = null;

    fonts = null;
    sprites = null;
    images = null;
    allocateArrays();
    System.gc();
  }

  private static void clearImage()
  {
    splashImg = null;
    System.gc();
  }

  public static void collectGarbage()
  {
    System.gc();
  }

  private void writeHeader(byte gameData, DataOutputStream dos) throws IOException
  {
    // post header sign
    dos.writeByte(gameData);
    NetworkTask.prepare();
    NetworkTask.writeSession(dos);
    dos.writeByte(5);
    // game version
    dos.write(Mid.toBytes(Mid.gameCode));
    dos.write(Mid.toBytes(Mid.version));
    int score = (saveSlot == -1) ?
                (scores[0] + scores[1] + scores[2] + scores[3]) :
                0;
    dos.writeInt(score);
    dos.writeByte(0);
  }
}
