import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.media.Manager;
import javax.microedition.rms.RecordStore;

/**
 * The game screen and its loop: the level's objects, the camera, the keys and the save.
 */
public final class GameCanvas extends Canvas implements Runnable {
	/**
	 * The tick, in milliseconds.
	 */
	public static final int TICK = 70;
	/**
	 * Ticks a second.
	 */
	public static final double scale = 1000D / TICK;

	public static Hero player;
	/**
	 * Every object of the level by its id (attrs[1]), the hero at 0, then the drops spawned in
	 * play.
	 */
	public static Actor[] actors = new Actor[0];
	public static int actorCount;
	/**
	 * actors' indexes from the back of the view to the front, the order they are painted in.
	 */
	public static short[] actorOrder = new short[0];
	/**
	 * Per object type (attrs[0]): bit 1 when the hero's strikes reach it.
	 */
	public static final byte[] actorFlags = { 0, 1, 1, 1, 1, 0, 0, 0, 0, 0, 0, 0, 0 };
	public static final Animation[] animBanks = new Animation[11];
	private static final AnimFrame[] bankImages = new AnimFrame[11];
	/**
	 * The event counters that scenes, waypoints and NPCs set and read.
	 */
	public static int[] counters = new int[32];
	public static int frame;
	public static int cameraMode;
	public static boolean cameraFlipX;
	public static boolean cameraFlipY;
	/**
	 * Off, equipItem refuses a locked item (type 5) at once; on, it finds no slot for one.
	 */
	public static boolean useLocked;
	/**
	 * Whether the hero is out of reach of projectiles.
	 */
	public static boolean blockActions;
	/**
	 * The palette of the placeholder images and the UI.
	 */
	public static final int[] palette = { 0x000000, 0xffffff, 0xe03030, 0x30a0e0, 0xf0d020, 0xc0c0c0, 0x60e060,
			0x8060e0, 0xe08030, 0x40e0e0, 0x303048, 0xa0a0a0 };
	private static final int[] textColors = { 0xffffff, 0xff6060, 0x60a0ff, 0xffff40 };
	/**
	 * 1 on the tick a strike of the hero landed: the view flashes.
	 */
	private static int mode;

	private boolean running;

	public GameCanvas() {
		this.setFullScreenMode(true);
		startGame();
	}

	/**
	 * Loads the data and the level, then the saved game if there is one.
	 */
	public static final void startGame() {
		new UiData();
		Hero.loadSlotRects();
		int[] ids = new int[animBanks.length];
		for (int i = 0; i < ids.length; i++) {
			ids[i] = i;
		}
		loadAnimations("anim.bin", ids, animBanks, bankImages);
		Animation.setStacks(bankImages);
		try {
			loadLevel("level_1.bin");
			if (!load()) {
				newGame();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static final DataInputStream openResource(String name) {
		return new DataInputStream(GameCanvas.class.getResourceAsStream("/bin/" + name));
	}

	/**
	 * Reads the animations ids of file into into, their images into images.
	 */
	public static final void loadAnimations(String file, int[] ids, Animation[] into, AnimFrame[] images) {
		try {
			DataInputStream in = openResource(file);
			int count = in.readShort();
			in.readShort();
			for (int i = 0; i < count; i++) {
				AnimFrame frames = new AnimFrame();
				Animation animation = Animation.read(in, i, frames);
				for (int j = 0; j < ids.length; j++) {
					if (ids[j] == i) {
						into[i] = animation;
						images[i] = frames;
					}
				}
			}
			in.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	private static Actor create(int type) {
		switch (type) {
		case 0:
			return new Hero();
		case 1:
			return new MeleeEnemy();
		case 2:
		case 3:
			return new RangedEnemy(type - 2);
		case 4:
			return new ShieldEnemy();
		case 5:
		case 6:
		case 7:
		case 8:
			return new Npc(type - 5);
		case 9:
			return new Waypoint();
		case 10:
			return new FallingTrap();
		case 11:
			return new Scene();
		default:
			return new Drop();
		}
	}

	/**
	 * The map, then each object's record; the records come in id order.
	 */
	public static final void loadLevel(String file) throws IOException {
		DataInputStream in = openResource(file);
		MapView.load(in);
		actors = new Actor[0];
		actorOrder = new short[0];
		int count = in.readShort();
		for (int i = 0; i < count; i++) {
			short[] record = Collision.readShorts(in);
			Actor actor = create(record[0]);
			actor.attrs = record;
			addActor(actor);
		}
		in.close();
		player = (Hero) actors[0];
		counters = new int[counters.length];
		frame = 0;
		Scene.setDefaultBounds(0, 0, MapView.getWidth(), MapView.getHeight());
		Scene.clearActive();
		for (int i = 0; i < actors.length; i++) {
			actors[i].initAttributes();
		}
		// the enemies of a scene are its targets
		for (int i = 0; i < actors.length; i++) {
			if (actors[i] instanceof CombatUnit && findActor(actors[i].stats[29]) instanceof Scene) {
				((Scene) findActor(actors[i].stats[29])).addTarget(actors[i]);
			}
		}
	}

	/**
	 * What the hero starts a new game with: two swords worn, potions, and the skill bar.
	 */
	private static void newGame() {
		player.clearBags();
		player.resetSkillSlots();
		player.addEquipment(0);
		player.addEquipment(1);
		player.equipItem(0, 1);
		player.equipItem(1, 0);
		player.addDrugs(0, 3);
		player.addDrugs(1, 2);
		player.bindSkill(0, 0);
		player.bindDrugToSlot(Hero.drugBag[0], 1);
		player.bindSkill(2, 2);
		player.bindDrugToSlot(Hero.drugBag[3], 3);
	}

	/**
	 * Appends an object; its id is its index.
	 */
	public static final void addActor(Actor actor) {
		int n = actors.length;
		Actor[] grown = new Actor[n + 1];
		short[] order = new short[n + 1];
		System.arraycopy(actors, 0, grown, 0, n);
		System.arraycopy(actorOrder, 0, order, 0, n);
		grown[n] = actor;
		order[n] = (short) n;
		actor.attrs[1] = (short) n;
		actors = grown;
		actorOrder = order;
		actorCount = n + 1;
	}

	public static final Actor findActor(int id) {
		return id >= 0 && id < actors.length ? actors[id] : null;
	}

	/**
	 * One tick: the keys, the hero's buffs, every object in play, then the paint order and the
	 * camera.
	 */
	public static final void tick(int width, int height) {
		frame++;
		InputState.update();
		player.tickBuffs();
		for (int i = 0; i < actors.length; i++) {
			if (!actors[i].hasFlag(256)) {
				actors[i].advance();
			}
		}
		for (int i = 1; i < actorOrder.length; i++) {
			short id = actorOrder[i];
			int j = i;
			for (; j > 0 && actors[actorOrder[j - 1]].attrs[9] > actors[id].attrs[9]; j--) {
				actorOrder[j] = actorOrder[j - 1];
			}
			actorOrder[j] = id;
		}
		Camera.follow(player, width, height);
	}

	public static final void setMode(int newMode) {
		mode = newMode;
	}

	public static final int colorOf(int sign) {
		return textColors[sign];
	}

	public static final Font fontOf(int sign) {
		return Font.getFont(Font.FACE_SYSTEM, sign == 0 ? Font.STYLE_PLAIN : Font.STYLE_BOLD, Font.SIZE_SMALL);
	}

	/**
	 * A tone of the phone: sound picks the note, for duration milliseconds.
	 */
	public static final void playSound(int sound, int duration) {
		try {
			Manager.playTone(60 + sound * 2, duration, 80);
		} catch (Exception e) {
			// a phone without tones stays silent
		}
	}

	public final void start() {
		this.running = true;
		new Thread(this).start();
	}

	public final void stop() {
		this.running = false;
	}

	public final void run() {
		while (this.running) {
			long start = System.currentTimeMillis();
			tick(this.getWidth(), this.getHeight());
			this.repaint();
			this.serviceRepaints();
			long rest = TICK - (System.currentTimeMillis() - start);
			try {
				Thread.sleep(rest > 0 ? rest : 1);
			} catch (InterruptedException e) {
				return;
			}
		}
	}

	protected final void paint(Graphics g) {
		int w = this.getWidth();
		int h = this.getHeight();
		g.setColor(0);
		g.fillRect(0, 0, w, h);
		int ox = Camera.getOffsetX();
		int oy = Camera.getOffsetY();
		MapView.paint(g, ox, oy, w, h);
		for (int i = 0; i < actorOrder.length; i++) {
			Actor a = actors[actorOrder[i]];
			if (!a.hasFlag(256)) {
				a.paint(g, a.attrs[8] - ox, a.attrs[9] - oy);
			}
		}
		UiData.drawElementFull(g, 10, 0, -1, UiData.getBorderColor(10, 0), -1, null);
		UiData.drawElement(g, 10, 1);
		UiData.drawElementFull(g, 10, 2, -1, -1, -1, "HP " + player.stats[4] + "/" + player.stats[5]);
		UiData.drawElementFull(g, 10, 3, -1, -1, -1, "MP " + player.stats[6] + "/" + player.stats[7]);
		for (int i = 0; i < Hero.slotRects.length; i++) {
			UiData.drawElementFull(g, 10, 6 + i, -1, UiData.getBorderColor(10, 6 + i), -1, null);
		}
		player.drawSlots(g);
		if (mode == 1) {
			g.setColor(0xffffff);
			g.drawRect(0, 0, w - 1, h - 1);
			mode = 0;
		}
	}

	/**
	 * The keys as InputState bits: 2 4 6 8 and the arrows walk (1 up, 2 down, 4 left, 8 right),
	 * fire attacks (16384), 5 is the other attack key (128), * the camera (16), and 1 3 7 9 0 #
	 * the six skill-bar slots.
	 */
	private int keyBit(int keyCode) {
		switch (keyCode) {
		case KEY_NUM2:
			return 1;
		case KEY_NUM8:
			return 2;
		case KEY_NUM4:
			return 4;
		case KEY_NUM6:
			return 8;
		case KEY_NUM5:
			return 128;
		case KEY_STAR:
			return 16;
		case KEY_NUM1:
			return 32;
		case KEY_NUM3:
			return 64;
		case KEY_NUM7:
			return 256;
		case KEY_NUM9:
			return 512;
		case KEY_NUM0:
			return 1024;
		case KEY_POUND:
			return 2048;
		}
		switch (this.getGameAction(keyCode)) {
		case UP:
			return 1;
		case DOWN:
			return 2;
		case LEFT:
			return 4;
		case RIGHT:
			return 8;
		case FIRE:
			return 16384;
		default:
			return 0;
		}
	}

	protected final void keyPressed(int keyCode) {
		InputState.press(this.keyBit(keyCode));
	}

	protected final void keyReleased(int keyCode) {
		InputState.release(this.keyBit(keyCode));
	}

	/**
	 * Writes the game to the record store "save".
	 */
	public static final void save() throws Exception {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(bytes);
		player.save(out);
		player.saveSkillSlots(out);
		Collision.writeInts(counters, out);
		out.writeShort(actors.length);
		for (int i = 1; i < actors.length; i++) {
			actors[i].writeState(out);
		}
		byte[] data = bytes.toByteArray();
		RecordStore store = RecordStore.openRecordStore("save", true);
		if (store.getNumRecords() == 0) {
			store.addRecord(data, 0, data.length);
		} else {
			store.setRecord(1, data, 0, data.length);
		}
		store.closeRecordStore();
	}

	/**
	 * Brings back the saved game over the loaded level; false when there is none.
	 */
	public static final boolean load() throws Exception {
		RecordStore store;
		try {
			store = RecordStore.openRecordStore("save", false);
		} catch (Exception e) {
			return false;
		}
		byte[] data = store.getNumRecords() > 0 ? store.getRecord(1) : null;
		store.closeRecordStore();
		if (data == null) {
			return false;
		}
		DataInputStream in = new DataInputStream(new ByteArrayInputStream(data));
		player.load(in);
		player.applyWeaponType(player.countEquipState(player.equipped)); // the weapons' colours
		player.reapplyEquipment();
		player.loadSkillSlots(in);
		counters = Collision.readInts(in);
		int count = in.readShort();
		for (int i = 1; i < count; i++) {
			if (i >= actors.length) {
				Drop.spawn((byte) 0, 0);
			}
			actors[i].readState(in);
			if (actors[i] instanceof Scene && actors[i].attrs[3] == 1) {
				((Scene) actors[i]).updateBounds((Scene) actors[i]);
			}
		}
		return true;
	}
}
