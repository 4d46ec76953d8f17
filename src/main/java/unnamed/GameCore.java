/*
 * Sets up and holds the application's shared state. The constructor creates the record stores,
 * helpers and display. loadResources then loads images into static fields, reads named binary
 * sections from /sys.dat, fills the message and alert tables from XML and builds gameView, raising
 * loadProgress as it goes. showGame works only after loadResources, because gameView is created
 * there. Static helpers read data sections, look up texts and application properties, format times
 * and draw random numbers, and shutdown releases stores, timer and player before the midlet exits.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.Calendar;
import java.util.Hashtable;
import java.util.Random;
import java.util.Stack;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Image;

import ru.syteria.tourychat.TouryChat;

public final class GameCore {
	public static Display display;
	public static ScreenCanvas gameView;
	public static Hashtable messages;
	public static Hashtable alerts;
	public static Image[] whiteCorners;
	public static Image[] menuIcons;
	public static Image[] menuIconsSelected;
	public static Image[] emoticonImages;
	public static Image[] triangleImages;
	public static Image crownImage;
	public static Image coinImage;
	public static Image newGreenImage;
	public static Image questionRedImage;
	public static Image broadcastImage;
	public static Image peopleImage;
	public static Image gameImage;
	/**
	 * Opened in the constructor; shutdown closes each one and sets the field to null, so no store
	 * is usable after it.
	 */
	public static RecordStoreWrapper gotouryStore;
	public static RecordStoreWrapper gotouryPriceStore;
	public static RecordStoreWrapper gotouryPriceRestoreStore;
	/**
	 * Grows by 5 or 20 per finished step, to 65, during loadResources and is then set to 100; an
	 * image that fails to load skips the image steps still ahead of it.
	 */
	public int loadProgress = 0;
	public MidiPlayer midiPlayer;
	public ChatOptions options;
	public ChatSession session;
	public ProfileStore contactManager;
	public RoomList connection = null;
	public ResourceLoader settings;
	public ResourceLoader servicesConfig;
	public ResourceLoader chatConfig;
	public Avatar avatar;
	private static Random random = new Random();
	public static Image loaderAnimation = null;

	public GameCore() {
		// This object becomes BaseScreen.canvas, which RoomScene uses to open /sys.dat, and
		// screens start from an empty stack.
		BaseScreen.screenStack = new Stack();
		BaseScreen.canvas = this;
		GameCore.messages = new Hashtable();
		GameCore.alerts = new Hashtable();
		GameCore.gotouryStore = new RecordStoreWrapper("gotoury");
		GameCore.gotouryPriceStore = new RecordStoreWrapper("gotoury_price");
		GameCore.gotouryPriceRestoreStore = new RecordStoreWrapper("gotoury_price_restore");
		this.midiPlayer = new MidiPlayer();
		this.options = new ChatOptions();
		this.session = new ChatSession(this);
		this.contactManager = new ProfileStore(this);
		this.settings = new ResourceLoader();
		this.servicesConfig = new ResourceLoader();
		this.chatConfig = new ResourceLoader();
		GameCore.display = Display.getDisplay(TouryChat.midlet);
	}

	public final void loadResources() {
		Image fontImage = null;
		Image menuSymbols = null;
		short[] fontCoords = null;
		short[] menuCoords = null;
		// Every image loads in this one try block, so the first missing file stops all loads after
		// it; fields not yet reached keep their earlier values, and fontImage or menuSymbols stay
		// null if the failure comes first.
		try {
			fontImage = Image.createImage("/font.png");
			this.loadProgress += 5;
			menuSymbols = Image.createImage("/sym_menu.png");

			GameCore.loaderAnimation = Image.createImage("/LoaderAnimation.png");
			GameCore.whiteCorners = new Image[4];
			GameCore.whiteCorners[0] = Image.createImage("/WhiteCornerLT.png");
			GameCore.whiteCorners[1] = Image.createImage("/WhiteCornerRT.png");
			GameCore.whiteCorners[2] = Image.createImage("/WhiteCornerLB.png");
			GameCore.whiteCorners[3] = Image.createImage("/WhiteCornerRB.png");
			this.loadProgress += 5;

			GameCore.menuIcons = new Image[5];
			GameCore.menuIcons[0] = Image.createImage("/Chat.png");
			GameCore.menuIcons[1] = Image.createImage("/My.png");
			GameCore.menuIcons[2] = Image.createImage("/Wap.png");
			GameCore.menuIcons[3] = Image.createImage("/Options.png");
			GameCore.menuIcons[4] = Image.createImage("/Exit.png");
			GameCore.menuIconsSelected = new Image[5];
			GameCore.menuIconsSelected[0] = Image.createImage("/ChatSelected.png");
			GameCore.menuIconsSelected[1] = Image.createImage("/MySelected.png");
			GameCore.menuIconsSelected[2] = Image.createImage("/WapSelected.png");
			GameCore.menuIconsSelected[3] = Image.createImage("/OptionsSelected.png");
			GameCore.menuIconsSelected[4] = Image.createImage("/ExitSelected.png");

			this.loadProgress += 5;
			GameCore.crownImage = Image.createImage("/Crown.png");
			GameCore.coinImage = Image.createImage("/Coin.png");
			GameCore.newGreenImage = Image.createImage("/NewGreen.png");
			// loaded but not kept
			Image.createImage("/NewRed.png");

			GameCore.questionRedImage = Image.createImage("/QuestionRed.png");
			GameCore.broadcastImage = Image.createImage("/broadcast.png");
			GameCore.peopleImage = Image.createImage("/people.png");
			GameCore.gameImage = Image.createImage("/game.png");
			this.loadProgress += 5;

			// Holds 21 images, as many as TextFont.smileys has entries; the last two reuse the
			// crown and coin images instead of loading new files.
			GameCore.emoticonImages = new Image[21];
			GameCore.emoticonImages[0] = Image.createImage("/EmoSmile.png");
			GameCore.emoticonImages[1] = Image.createImage("/EmoSad.png");
			GameCore.emoticonImages[2] = Image.createImage("/EmoLol.png");
			GameCore.emoticonImages[3] = Image.createImage("/EmoAngry.png");
			GameCore.emoticonImages[4] = Image.createImage("/EmoWink.png");
			GameCore.emoticonImages[5] = Image.createImage("/EmoAstonish.png");
			GameCore.emoticonImages[6] = Image.createImage("/EmoBlush.png");
			GameCore.emoticonImages[7] = Image.createImage("/EmoCool.png");
			GameCore.emoticonImages[8] = Image.createImage("/EmoHeart.png");
			GameCore.emoticonImages[9] = Image.createImage("/EmoKiss.png");
			GameCore.emoticonImages[10] = Image.createImage("/EmoSceptic.png");
			GameCore.emoticonImages[11] = Image.createImage("/EmoSleep.png");
			GameCore.emoticonImages[12] = Image.createImage("/love2.png");
			GameCore.emoticonImages[13] = Image.createImage("/nolove.png");
			GameCore.emoticonImages[14] = Image.createImage("/attack1.png");
			GameCore.emoticonImages[15] = Image.createImage("/attack2.png");
			GameCore.emoticonImages[16] = Image.createImage("/defence.png");
			GameCore.emoticonImages[17] = Image.createImage("/dead.png");
			GameCore.emoticonImages[18] = Image.createImage("/win.png");
			GameCore.emoticonImages[19] = GameCore.crownImage;
			GameCore.emoticonImages[20] = GameCore.coinImage;
			this.loadProgress += 5;
			GameCore.triangleImages = new Image[3];
			GameCore.triangleImages[0] = Image.createImage("/1triangle.png");
			GameCore.triangleImages[1] = Image.createImage("/2triangles.png");
			GameCore.triangleImages[2] = Image.createImage("/3triangles.png");
			this.loadProgress += 5;
		} catch(IOException e) {
			e.printStackTrace();
		}

		short[] spriteCoords = null;
		int[] palette = null;
		DataInputStream stream = this.openResource("/sys.dat");
		int[] keyCodes = null;
		String[] keys = new String[5];
		keys[0] = "coorFont";
		keys[1] = "coorSymMenu";
		keys[2] = "boySprite";
		keys[3] = "keyCodeDef";
		keys[4] = "palette";
		Object[] section;
		// Each pass reads one section. Sections not in keys come back with a null payload and
		// match none of the names, and the loop ends when readNextSection returns null at the end
		// of the data. A key absent from the file leaves its array null.
		for(section = GameCore.readNextSection(stream, keys); section != null; section = GameCore.readNextSection(stream, keys)) {
			String name = (String)section[0];
			if (name.equals("coorFont")) {
				fontCoords = (short[])section[1];
			}
			else if(name.equals("coorSymMenu")) {
				menuCoords = (short[])section[1];
			}
			else if(name.equals("boySprite")) {
				spriteCoords = (short[])section[1];
			}
			else if(name.equals("keyCodeDef")) {
				keyCodes = (int[])section[1];
			}
			else if(name.equals("palette")) {
				palette = (int[])section[1];
			}
		}
		try {
			stream.close();
		} catch(IOException e) {
		}

		this.loadProgress += 5;

		// The false flag adds to the tables without clearing them; a missing or malformed file
		// only leaves entries out, and lookups then fall back to the empty string.
		this.loadXml("/mess.xml", GameCore.messages, false);
		this.loadXml("/alert.xml", GameCore.alerts, false);
		this.settings.load(AvatarParts.avatarPartNames);
		this.loadProgress += 20;
		this.servicesConfig.load(new String[]{"PrServices"});
		this.loadProgress += 5;

		this.chatConfig.load(new String[]{"PrChat"});
		this.loadProgress += 5;

		// The font image and the coorFont coordinates come from the steps above and are null if
		// their load failed.
		GameCore.gameView = new ScreenCanvas(fontImage, fontCoords, 176, 208);
		GameCore.gameView.setTiles(menuSymbols, menuCoords);
		GameCore.gameView.setKeyCodes(keyCodes);
		GameCore.gameView.defaultMode = GameCore.display.numAlphaLevels();
		int index = 0;
		// Copies exactly renderer.palette.length values, so the palette section in /sys.dat must
		// hold at least that many ints.
		while(index < GameCore.gameView.renderer.palette.length) {
			GameCore.gameView.renderer.palette[index] = palette[index];
			++index;
		}

		CommandSet.initCommands();
		Commands.init();
		this.avatar = new Avatar(this, spriteCoords);
		this.loadProgress = 100;
	}

	/**
	 * Valid only after loadResources, since gameView is created there; the main menu screen is
	 * constructed before gameView becomes the current display.
	 */
	public static void showGame() {
		new MainMenuScreen(true, true);
		GameCore.display.setCurrent(GameCore.gameView);
	}

	/**
	 * Scans forward from the stream's current position and stops right after the first section
	 * named key, returning its payload, or null if the stream ends first. Each call consumes the
	 * stream, so several lookups on one stream succeed only in the order the sections are stored,
	 * which RoomScene's reads of ground, wall and slots rely on.
	 */
	public static Object readSection(DataInputStream stream, String key) {
		Object result = null;
		String[] keys = new String[1];
		keys[0] = key;
		Object[] section;
		for(section = GameCore.readNextSection(stream, keys); section != null; section = GameCore.readNextSection(stream, keys)) {
			if(((String)section[0]).equals(key)) {
				result = section[1];
				break;
			}
		}

		return result;
	}

	/**
	 * Reads one section: name, element size, element count and data.
	 * Sections whose name is not in keys are skipped and returned with a null payload.
	 * Returns null once the stream cannot be read.
	 */
	private static Object[] readNextSection(DataInputStream stream, String[] keys) {
		try {
			// An end of stream here or anywhere inside a section throws, so a section cut off
			// mid-data is dropped along with its partial payload.
			String name = DataInputStream.readUTF(stream);
			int elementSize = stream.readInt();
			int count = stream.readInt();
			// Example: a section of ten shorts has elementSize 2 and count 10, giving 20 bytes to
			// skip when its name is not wanted.
			int byteLength = count * elementSize;
			boolean wanted = false;
			int keyIndex = 0;
			while(keyIndex < keys.length) {
				String key = keys[keyIndex];
				if(key.equals(name)) {
					wanted = true;
					break;
				}
				keyIndex++;
			}

			Object[] section = new Object[2];
			section[0] = name;
			if(!wanted) {
				stream.skip(byteLength);
				section[1] = null;
				return section;
			}
			// The element size picks the array type; a size other than 1, 2 or 4 leaves the
			// payload null and reads none of its elements.
			if(elementSize == 1) {
				section[1] = new byte[count];
			}
			else if(elementSize == 2) {
				section[1] = new short[count];
			}
			else if(elementSize == 4) {
				section[1] = new int[count];
			}
			for(int index = 0; index < count; index++) {
				if(elementSize == 1) {
					((byte[])section[1])[index] = stream.readByte();
				}
				else if(elementSize == 2) {
					((short[])section[1])[index] = stream.readShort();
				}
				else if(elementSize == 4) {
					((int[])section[1])[index] = stream.readInt();
				}
			}
			return section;
		} catch(IOException ie) {
			return null;
		}
	}

	/**
	 * Never returns null: a key absent from the message table gives the empty string, as getAlert
	 * does for alerts.
	 */
	public static String getMessage(String key) {
		String value;
		if((value = ((String)GameCore.messages.get(key))) == null) {
			value = "";
		}

		return value;
	}

	public static String getAlert(String key) {
		String value;
		if((value = ((String)GameCore.alerts.get(key))) == null) {
			value = "";
		}

		return value;
	}

	/**
	 * Options are saved before anything is torn down; after that the store fields are nulled, the
	 * canvas timer is stopped and the MIDI player is released before the midlet exits.
	 */
	public final void shutdown() {
		this.options.save();
		Display.getDisplay(TouryChat.midlet).setCurrent(null);
		GameCore.gotouryStore.close();
		GameCore.gotouryStore = null;
		GameCore.gotouryPriceStore.close();
		GameCore.gotouryPriceStore = null;
		GameCore.gotouryPriceRestoreStore.close();
		GameCore.gotouryPriceRestoreStore = null;
		GameCore.gameView.stopTimer();
		this.midiPlayer.release();
		TouryChat.exitMidlet();
	}

	/**
	 * Formats the current local time as "(HH:MM:SS)", with each part padded to two digits.
	 */
	public static String getTimeStamp() {
		Calendar calendar = Calendar.getInstance();
		StringBuffer buffer = new StringBuffer(8);
		int hour = calendar.get(Calendar.HOUR);
		int minute = calendar.get(Calendar.MINUTE);
		int second = calendar.get(Calendar.SECOND);
		buffer.append("(");
		// Calendar.HOUR runs 0 to 11, so adding 12 for PM gives 0 to 23: 3:05:09 PM becomes
		// "(15:05:09)" and 12:30:00 AM becomes "(00:30:00)".
		if(calendar.get(Calendar.AM_PM) == Calendar.PM) {
			hour += 12;
		}

		if(hour < 10) {
			buffer.append('0');
		}

		buffer.append(hour);
		buffer.append(':');
		if(minute < 10) {
			buffer.append('0');
		}

		buffer.append(minute);
		buffer.append(':');
		if(second < 10) {
			buffer.append('0');
		}

		buffer.append(second);
		buffer.append(")");
		return buffer.toString().trim();
	}

	/**
	 * Returns a value from min to max inclusive and needs max >= min; randomInt(1, 6) takes a
	 * non-negative value modulo 6, giving 0 to 5, then adds 1.
	 */
	public static int randomInt(int min, int max) {
		return min + Math.abs(GameCore.random.nextInt()) % (max + 1 - min);
	}

	/**
	 * Keeps the first amount line-break characters and turns every later \n or \r into a space;
	 * each character counts on its own, so \r\n uses up two. Example: "a\nb\nc" with amount 1
	 * becomes "a\nb c". A negative amount never reaches zero, so nothing is replaced.
	 */
	public static String replaceNewlinesAfter(String string, int amount) {
		if(string == null) {
			return string;
		}
		if(string.length() <= 0) {
			return string;
		}
		StringBuffer buffer = new StringBuffer(string);
		int remaining = amount;
		for(int index = 0; index < buffer.length(); index++) {
			if(buffer.charAt(index) == '\n' || buffer.charAt(index) == '\r') {
				if(remaining == 0) {
					buffer.setCharAt(index, ' ');
				}
				else {
					--remaining;
				}
			}
		}
		return buffer.toString();
	}

	/**
	 * MIDlet.getAppProperty returns null for an undefined attribute; only getDeliveryId below
	 * substitutes a default.
	 */
	public static String getConfig() {
		return TouryChat.midlet.getAppProperty("Config");
	}

	public static String getVersion() {
		return TouryChat.midlet.getAppProperty("MIDlet-Version");
	}

	/**
	 * Reads message key 300: "en" gives 3, "ru" gives 0, and anything else, including a missing
	 * key, gives -1.
	 */
	public static Byte getLanguageCode() {
		String language = GameCore.getMessage("300");
		if(language.compareTo("en") == 0) {
			return new Byte (((byte)3));
		}

		if(language.compareTo("ru") == 0) {
			return new Byte (((byte)0));
		}

		return new Byte (((byte)-1));
	}

	public static String getServerUrl() {
		return TouryChat.midlet.getAppProperty("Server_URL_347");
	}

	public static String getProxyUrl() {
		return TouryChat.midlet.getAppProperty("Proxy_URL_347");
	}

	public static String getDeliveryId() {
		String deliveryId = TouryChat.midlet.getAppProperty("Delivery-ID");
		if(deliveryId != null) {
			return deliveryId;
		}

		return "Unknown";
	}

	/**
	 * When flag is true the table is cleared first; both calls in loadResources pass false, so the
	 * tables are never cleared here.
	 */
	private void loadXml(String string, Hashtable hashtable, boolean flag) {
		if(flag) {
			hashtable.clear();
		}

		try {
			DataInputStream inputStream = this.openResource(string);
			XmlParserFactory.create().createRequest().parse(inputStream, new StringTableParser(hashtable));
		} catch(Exception ie) {
			// a missing or broken resource leaves the table as it is
		}
	}

	/**
	 * Paths are absolute resource names such as /sys.dat; each call opens a new stream, which
	 * callers close themselves, as loadResources and initRoomData do.
	 */
	public final DataInputStream openResource(String path) {
		return new DataInputStream(getClass().getResourceAsStream(path));
	}
}
