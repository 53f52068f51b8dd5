import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Writes /mnu.bin, the menu records that SceneAnimator reads, in the layout of its loadOffsets and
 * loadRecord. Run from the project root: java tools/MenuRecords.java src/main/resources/mnu.bin
 *
 * The file is a record count, count + 1 little-endian shorts giving each record's start (the last
 * one the end of the file), then the records. Ids are indices of the Strings table: 12 to 28 are
 * images, and a record may put its own strings in slots 83 to 111.
 */
public class MenuRecords {

	// Anchors as a record stores them; initScene turns them into Graphics anchors.
	static final int TOP = 1;
	static final int VCENTER = 2;
	static final int BOTTOM = 4;
	static final int LEFT = 8;
	static final int HCENTER = 16;
	static final int RIGHT = 32;

	// Key masks of GameCanvas.keyToMask.
	static final int UP = 1;
	static final int DOWN = 2;
	static final int RIGHT_KEY = 4;
	static final int LEFT_KEY = 8;
	static final int FIRE = 16;
	static final int KEY_2 = 128;
	static final int KEY_4 = 512;
	static final int KEY_5 = 1024;
	static final int KEY_6 = 2048;
	static final int KEY_8 = 8192;
	static final int SOFT_RIGHT = 262144;
	static final int SOFT_LEFT = 524288;

	// Entry flags: the kind in the low two bits, 8 hidden, 16 focusable.
	static final int IMAGE = 1;
	static final int TEXT = 2;
	static final int LINE = 3;
	static final int HIDDEN = 8;
	static final int FOCUSABLE = 16;

	// Record flags: 1 leaves by itself for its phase, 2 clears the screen, 16 and 64 raise the
	// load and leave events.
	static final int AUTO_LEAVE = 1;
	static final int CLEAR = 2;
	static final int LOAD_EVENT = 16;
	static final int LEAVE_EVENT = 64;

	// timerMask bits: 1 leave for timerA, 4/8 move the focus, 16/32 cycle the phase, 64 start the
	// phase from stats[timerIndex], 128 write it there, 256/512 step a list.
	static final int LEAVE = 1;
	static final int MOVE = 4 | 8;
	static final int CYCLE = 16 | 32;
	static final int FROM_STAT = 64;
	static final int TO_STAT = 128;
	static final int SCROLL = 256 | 512;
	// The timer fields are only read after a nonzero mask, and an entry keeps what an earlier
	// record gave it, so every entry writes them; nothing reads this bit.
	static final int NO_TIMER = 4096;

	// Fonts, as GameCanvas.setFontStyle reads them.
	static final int SMALL = 0x2;
	static final int SMALL_BOLD = 0x22;
	static final int MEDIUM = 0x102;
	static final int MEDIUM_BOLD = 0x122;
	static final int LARGE_BOLD = 0x222;

	static final int WHITE = 0xFFFFFF;
	static final int GREY = 0xB0B0B0;
	static final int YELLOW = 0xFFD000;
	static final int NAVY = 0x102040;

	// Stats shared with GameEngine: the chosen level, and the run's time as four digits.
	static final int LEVEL_STAT = 1;
	static final int TIME_STAT = 4;
	static final int QUIT_STAT = 12;

	static final int EVENT_RUN = 4;

	static class Entry {
		int flags, id, x, y, anchor, minPhase, phaseCount = 1, phase, baseOffset;
		int speedX, speedY;
		int moveMode, linkMask, font, focusFont, color, focusColor, moveStep;
		int toX, toY;
		int hold;
		int linkType, linkX, linkY, linkAnchor;
		int clipX, clipY, clipWidth, clipHeight;
		int timerMask = NO_TIMER, key, timerA, timerIndex, timerValueB;
		int triggers;

		Entry timer(int mask, int key, int timerA, int timerIndex, int timerValueB) {
			this.timerMask = mask;
			this.key = key;
			this.timerA = timerA;
			this.timerIndex = timerIndex;
			this.timerValueB = timerValueB;
			return this;
		}

		Entry frames(int count, int width) {
			this.phaseCount = count;
			this.baseOffset = width;
			return this;
		}

		Entry clip(int x, int y, int width, int height) {
			this.clipX = x;
			this.clipY = y;
			this.clipWidth = width;
			this.clipHeight = height;
			return this;
		}

		Entry link(int x, int y, int anchor) {
			this.linkType = 2;
			this.linkX = x;
			this.linkY = y;
			this.linkAnchor = anchor;
			return this;
		}

		Entry trigger(int event) {
			this.triggers = event;
			return this;
		}

		void write(Record to) {
			ByteArrayOutputStream out = to.entries;
			out.write(flags);
			short16(out, id);
			short16(out, x);
			short16(out, y);
			out.write(anchor);
			out.write(minPhase);
			out.write(phaseCount);
			out.write(phase);
			out.write(baseOffset);
			// The kind-specific fields follow, chosen by the low two bits of flags.
			if ((flags & 3) == IMAGE) {
				out.write(speedX);
				out.write(speedY);
			} else if ((flags & 3) == TEXT) {
				out.write(moveMode);
				// moveMode 32 makes the entry a soft-key label: the mask takes the place of the
				// font and colour fields.
				if ((moveMode & 32) == 32) {
					int32(out, linkMask);
				} else {
					short16(out, font);
					short16(out, focusFont);
					int32(out, color);
					int32(out, focusColor);
					int32(out, color);
					int32(out, 0);
					out.write(moveStep);
				}
			} else if ((flags & 3) == LINE) {
				short16(out, toX);
				short16(out, toY);
				int32(out, color);
			}
			// animFlags 2 holds the entry at its place for hold time units while the record leaves.
			out.write(hold > 0 ? 2 : 0);
			if (hold > 0) {
				short16(out, x);
				short16(out, y);
				short16(out, x);
				short16(out, y);
				int32(out, 0);
				int32(out, 0);
				int32(out, hold);
				int32(out, 0);
			}
			out.write(linkType);
			// linkType 0 or 1 writes nothing more; only 2 carries a position and anchor.
			if (linkType > 1) {
				short16(out, linkX);
				short16(out, linkY);
				out.write(linkAnchor);
				out.write(0);
			}
			// A zero clip width means no clip: the flag byte is 0 and no rectangle follows.
			out.write(clipWidth > 0 ? 1 : 0);
			if (clipWidth > 0) {
				short16(out, clipX);
				short16(out, clipY);
				short16(out, clipWidth);
				short16(out, clipHeight);
			}
			short16(out, timerMask);
			if (timerMask != 0) {
				int32(out, key);
				out.write(timerA);
				out.write(timerIndex);
				int32(out, timerValueB);
			}
			out.write(triggers);
			to.count++;
		}
	}

	static class Record {
		ByteArrayOutputStream entries = new ByteArrayOutputStream();
		ByteArrayOutputStream strings = new ByteArrayOutputStream();
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		int count, stringCount, cursor, phase, flags, clearColor;
		int keyUp, keyDown, keyPrev, keyNext, keyActivate, keyBack;

		Record(int cursor, int flags, int clearColor) {
			this.cursor = cursor;
			this.flags = flags;
			this.clearColor = clearColor;
		}

		// The six key slots, in mapKeys order: up and down leave, prev and next move the focus
		// forward and back (and step a list), activate and back cycle the phase.
		Record keys(int up, int down, int prev, int next, int activate, int back) {
			keyUp = up;
			keyDown = down;
			keyPrev = prev;
			keyNext = next;
			keyActivate = activate;
			keyBack = back;
			return this;
		}

		void string(int slot, String text) {
			short16(strings, slot);
			// The length is a single byte, so a text holds at most 255 characters.
			strings.write(text.length());
			strings.write(text.getBytes(), 0, text.length());
			stringCount++;
		}

		byte[] toBytes() {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			// The entry count is one byte, so a record holds at most 255 entries.
			out.write(count);
			out.write(0);
			out.write(cursor);
			out.write(phase);
			out.write(-1);
			out.write(-1);
			int32(out, clearColor);
			int32(out, keyUp);
			int32(out, keyDown);
			int32(out, keyPrev);
			int32(out, keyNext);
			int32(out, keyActivate);
			int32(out, keyBack);
			out.write(flags);
			out.write(stringCount);
			out.write(strings.toByteArray(), 0, strings.size());
			// The byte table is prefixed by its size; R3 uses it for the time insertions.
			out.write(bytes.size());
			out.write(bytes.toByteArray(), 0, bytes.size());
			out.write(entries.toByteArray(), 0, entries.size());
			return out.toByteArray();
		}
	}

	/**
	 * Little-endian: 0x1234 writes 0x34, then 0x12.
	 */
	static void short16(ByteArrayOutputStream out, int value) {
		out.write(value & 0xFF);
		out.write((value >> 8) & 0xFF);
	}

	/**
	 * Low short first: 0xFFD000 writes 00 D0 FF 00.
	 */
	static void int32(ByteArrayOutputStream out, int value) {
		short16(out, value);
		short16(out, value >> 16);
	}

	static Entry image(int id, int x, int y, int anchor) {
		Entry entry = new Entry();
		entry.flags = IMAGE;
		entry.id = id;
		entry.x = x;
		entry.y = y;
		entry.anchor = anchor;
		return entry;
	}

	static Entry text(int id, int x, int y, int anchor, int font, int color) {
		Entry entry = new Entry();
		entry.flags = TEXT;
		entry.id = id;
		entry.x = x;
		entry.y = y;
		entry.anchor = anchor;
		entry.font = font;
		entry.focusFont = font;
		entry.color = color;
		entry.focusColor = color;
		return entry;
	}

	// A focusable menu line; its link places the marker beside it.
	static Entry item(int id, int y, int timerA) {
		// y + 4 puts the marker at rows 44, 62, 80, 98 and 116 for lines at 40, 58, 76, 94 and
		// 112.
		Entry entry = text(id, 88, y, HCENTER | TOP, MEDIUM, GREY).link(34, y + 4, LEFT | TOP);
		entry.flags |= FOCUSABLE;
		entry.focusFont = MEDIUM_BOLD;
		entry.focusColor = YELLOW;
		// timerA is where the line leaves to: R2, R3, R4 or R5, or -2 for Exit, a negative phase
		// that ends the session.
		return entry.timer(LEAVE | MOVE, 0, timerA, 0, 0);
	}

	static Entry line(int x, int y, int toX, int toY, int color) {
		Entry entry = new Entry();
		entry.flags = LINE;
		entry.x = x;
		entry.y = y;
		entry.toX = toX;
		entry.toY = toY;
		entry.color = color;
		return entry;
	}

	// Labels a soft key with string id, or blanks it with -1.
	static Entry softKey(int softKey, int id) {
		Entry entry = text(id, 0, 0, 0, 0, 0);
		entry.moveMode = 32;
		entry.linkMask = softKey;
		return entry;
	}

	// A heading and the line under it.
	static void heading(Record record, int id) {
		text(id, 88, 6, HCENTER | TOP, LARGE_BOLD, WHITE).write(record);
		line(16, 28, 160, 28, YELLOW).write(record);
	}

	// A marker that shows beside the focused entry once the record is interactive.
	static void marker(Record record) {
		Entry marker = image(14, 34, 44, LEFT | TOP);
		marker.flags |= HIDDEN;
		marker.linkType = 1;
		marker.write(record);
	}

	// A heading over count lines of the string table from first; Up/Down and 2/8 scroll them, the
	// arrows show while lines are hidden above or below, and "Back" returns.
	static Record list(int cursor, int id, int first, int count) {
		Record record = new Record(cursor, CLEAR, NAVY).keys(0, 0, DOWN | KEY_8, UP | KEY_2, 0, 0);
		heading(record, id);
		// The clip keeps the scrolled lines inside the 128 rows below the heading.
		Entry lines = text(first, 84, 34, HCENTER | TOP, SMALL, WHITE).frames(count, 4).clip(0, 34, 168, 128);
		lines.moveMode = 1;
		lines.timer(SCROLL, 0, 0, 0, 0).write(record);
		image(21, 172, 34, RIGHT | TOP).write(record);
		image(22, 172, 162, RIGHT | BOTTOM).write(record);
		softKey(SOFT_LEFT, -1).write(record);
		softKey(SOFT_RIGHT, 153).timer(LEAVE, SOFT_RIGHT, -1, 0, 0).write(record);
		return record;
	}

	public static void main(String[] args) throws IOException {
		// Seven records, R0 to R6. Each array index equals that record's cursor, as RulesTest
		// checks.
		Record[] records = new Record[7];

		// R0 Title: the title art, held a moment while the record leaves by itself for R1.
		Record title = records[0] = new Record(0, AUTO_LEAVE | CLEAR, 0);
		// Phase 1 is where R0 leaves for by itself: R1.
		title.phase = 1;
		Entry art = image(12, 88, 88, HCENTER | VCENTER);
		art.hold = 512;
		art.write(title);
		softKey(SOFT_LEFT, -1).write(title);
		softKey(SOFT_RIGHT, -1).write(title);

		// R1 Main Menu: the marker follows the focus, which the record keeps while another is
		// shown; Free Skate begins a run; Exit writes 1 to the quit stat as the record leaves for a
		// negative phase, which ends the session.
		Record menu = records[1] = new Record(1, CLEAR | LOAD_EVENT | LEAVE_EVENT, NAVY).keys(FIRE | KEY_5 | SOFT_LEFT, 0, DOWN | KEY_8, UP | KEY_2, 0, 0);
		heading(menu, 123);
		item(124, 40, 2).write(menu);
		item(125, 58, 3).trigger(EVENT_RUN).write(menu);
		item(130, 76, 4).write(menu);
		item(140, 94, 5).write(menu);
		item(149, 112, -2).timer(LEAVE | MOVE | TO_STAT, 0, -2, QUIT_STAT, 1).write(menu);
		marker(menu);
		softKey(SOFT_LEFT, 147).write(menu);
		softKey(SOFT_RIGHT, -1).write(menu);

		// R2 Choose Level: Left/Right cycle the level's name and its frame of the arenas strip,
		// both kept in the level stat and started from it; "Start" begins a run.
		Record level = records[2] = new Record(2, CLEAR, NAVY).keys(0, 0, 0, 0, RIGHT_KEY | KEY_6, LEFT_KEY | KEY_4);
		heading(level, 174);
		// The clip shows one frame of the strip at a time, each 64 by 48 and spaced 64 apart.
		Entry arenas = image(16, 56, 40, LEFT | TOP).frames(6, 64).clip(56, 40, 64, 48);
		arenas.speedX = 8;
		arenas.timer(CYCLE | FROM_STAT, 0, 0, LEVEL_STAT, 0).write(level);
		// Six phases, one for each level, matching the strip's six frames.
		Entry name = text(175, 88, 100, HCENTER | TOP, MEDIUM_BOLD, YELLOW).frames(6, 0);
		// Only the name has TO_STAT, so it alone stores the choice.
		name.timer(CYCLE | FROM_STAT | TO_STAT, 0, 0, LEVEL_STAT, 0).write(level);
		image(13, 24, 102, LEFT | TOP).write(level);
		image(14, 144, 102, LEFT | TOP).write(level);
		// Start leaves for R3 and raises EVENT_RUN, which starts a run in GameEngine.applyEvent.
		softKey(SOFT_LEFT, 148).timer(LEAVE, SOFT_LEFT, 3, 0, 0).trigger(EVENT_RUN).write(level);
		softKey(SOFT_RIGHT, 153).timer(LEAVE, SOFT_RIGHT, -1, 0, 0).write(level);

		// R3 Run HUD, drawn over the world: the level's name, and the run's time inserted into
		// its own ":" as mm:ss; "Menu" pauses.
		Record hud = records[3] = new Record(3, 0, 0);
		hud.string(83, ":");
		// The table holds a count of 4, then pairs of text position and stat index. Positions 0,
		// 1, 3 and 4 put the digits around the ":" at 2, as in 01:15.
		hud.bytes.write(4);
		for (int digit = 0; digit < 4; digit++) {
			hud.bytes.write(digit < 2 ? digit : digit + 1);
			hud.bytes.write(TIME_STAT + digit);
		}
		image(18, 0, 0, LEFT | TOP).write(hud);
		text(175, 4, 3, LEFT | TOP, SMALL_BOLD, WHITE).frames(6, 0).timer(FROM_STAT, 0, 0, LEVEL_STAT, 0).write(hud);
		Entry time = text(83, 172, 3, RIGHT | TOP, SMALL_BOLD, WHITE);
		time.moveMode = 2;
		time.write(hud);
		// "Menu" leaves for R6, Game Paused.
		softKey(SOFT_LEFT, 151).timer(LEAVE, SOFT_LEFT, 6, 0, 0).write(hud);
		softKey(SOFT_RIGHT, -1).write(hud);

		// R4 Help and R5 About: scrolling lists of the string table's lines.
		records[4] = list(4, 130, 183, 110);
		records[5] = list(5, 140, 293, 36);

		// R6 Game Paused: Continue goes back to the run, End Run ends it.
		Record paused = records[6] = new Record(6, CLEAR, NAVY).keys(FIRE | KEY_5 | SOFT_LEFT, 0, DOWN | KEY_8, UP | KEY_2, 0, 0);
		heading(paused, 37);
		// Continue leaves for R3. End Run leaves for R1 and raises EVENT_RUN, which ends the run
		// that is on.
		item(38, 40, 3).write(paused);
		item(41, 58, 1).trigger(EVENT_RUN).write(paused);
		marker(paused);
		softKey(SOFT_LEFT, 147).write(paused);
		softKey(SOFT_RIGHT, -1).write(paused);

		ByteArrayOutputStream file = new ByteArrayOutputStream();
		ByteArrayOutputStream data = new ByteArrayOutputStream();
		file.write(records.length);
		// The header is the count byte plus count + 1 shorts: 1 + 2 * 8 = 17 for seven records, so
		// R0 starts at 17.
		int start = 1 + 2 * (records.length + 1);
		for (int i = 0; i < records.length; i++) {
			// Offsets are 16-bit, so the file must stay under 65536 bytes.
			short16(file, start + data.size());
			byte[] record = records[i].toBytes();
			data.write(record, 0, record.length);
		}
		// The extra offset marks the end of the file, so the last record's length is known.
		short16(file, start + data.size());
		data.writeTo(file);
		FileOutputStream out = new FileOutputStream(args[0]);
		file.writeTo(out);
		out.close();
	}
}
