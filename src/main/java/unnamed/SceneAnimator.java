/*
 * Loads scene records from a packed resource, lays out and animates their entries, turns key
 * presses into focus moves, value changes and scene changes, and draws the scene each frame. The
 * constructor reads the record offset table once, and initScene parses one record into the shared
 * scene Widget, loads its images and sets state 1. advanceTime moves the scene through states 1
 * and 2 after loading, state 3 while it accepts input, and state 4 after setPhase has picked the
 * next record; it calls updateAll on every tick and loads the chosen record once state 4 finishes.
 * drawAll renders the current scene. GameEngine.applyEvent is called back with a bit code wherever
 * a scene or entry flag asks for one. Most state is static, so only one scene is active at a time.
 */
package unnamed;

import lanredex.GameMIDlet;

import java.io.DataInputStream;
import java.io.IOException;

public class SceneAnimator {
    private GameMIDlet midlet = null;
    private GameCanvas graphics = null;
    private Strings resources = null;
    public GameEngine world = null;
    /**
     * Scratch space for reading the two-byte little-endian offsets in loadOffsets.
     */
    public static byte[] tempBytes = new byte[4];
    private static byte entryCount;
    /**
     * Holds entryCount + 1 record start positions, so record i spans offsets[i] up to offsets[i +
     * 1].
     */
    private static short[] offsets = null;
    /**
     * Holds one record at a time. loadOffsets sizes it to the largest gap between adjacent
     * offsets, so any record fits.
     */
    private static byte[] buffer = null;
    /**
     * The single scene that advanceTime, updateAll and drawAll work on. Each constructor call
     * replaces it with an empty Widget.
     */
    private static Widget scene;
    /**
     * Scratch values for the entry being drawn, written just before each draw call.
     */
    private static short frame;
    /**
     * Written while a scrolling text list is drawn and read when entries 21 and 22 are drawn, so
     * an indicator placed before the list in entry order shows the previous frame's value.
     * loadRecord resets it to 0.
     */
    private static short scrollState;
    private static short left;
    private static short top;
    private static byte anchor;
    private static int textColor;
    /**
     * Indexed by a target record index. animateEntry stores the current cursor here before it
     * moves to that record, and a timerA of -1 later reads the value back through the cursor.
     */
    private static byte[] variables = new byte[29];
    /**
     * Last font passed to setFontStyle and its height. Font ids with bit 2048 never change them,
     * so entries with such ids use the previous height.
     */
    private static int currentFont = 0;
    private static int fontHeight = 0;
    /**
     * advanceTime sets this after each update; drawAll clears it, and so does advanceTime when the
     * scene is about to be replaced.
     */
    public static boolean repaintPending = false;
    public static int elapsedTime = 0;
    public static int frameCounter = 0;

    public SceneAnimator(GameMIDlet midlet, GameCanvas graphics, Strings resources) {
        this.midlet = midlet;
        this.graphics = graphics;
        this.resources = resources;
        scene = new Widget();
        // The offset table must exist before loadRecord runs, because loadRecord indexes offsets
        // and fills buffer.
        loadOffsets();
    }

    public void onShow() {}

    public void onHide() {}

    // Reads the record offset table and sizes the record buffer to the largest record.
    public void loadOffsets() {
        try {
            // The resource name is string 29 of resources. The stream holds a count byte followed
            // by count + 1 offsets.
            DataInputStream resourceAsStream = new DataInputStream(midlet.getClass().getResourceAsStream(resources.getString(29)));
            int maxDelta = 0;
            entryCount = (byte) resourceAsStream.read();
            offsets = new short[entryCount + 1];
            for (int index = 0; index <= entryCount; index++) {
                resourceAsStream.readFully(tempBytes, 0, 2);
                // Offsets are little-endian: the bytes 0x34, 0x12 give 0x1234, which is 4660.
                offsets[index] = (short) (((tempBytes[1] & 0xFF) << 8) + (tempBytes[0] & 0xFF));
                if (index > 0) {
                    // The largest gap is the largest record. With offsets 0, 40, 100 and 130 the
                    // buffer gets 60 bytes.
                    int delta = offsets[index] - offsets[index - 1];
                    if (delta > maxDelta) {
                        maxDelta = delta;
                    }
                }
            }
            resourceAsStream.close();
            buffer = new byte[maxDelta];
        } catch (IOException iOException) {}
    }

    /**
     * Parses record index into widget. All multi-byte values are little-endian, and the fields
     * come in a fixed order that depends on flag bits read earlier in the same record, so adding a
     * field moves every field after it. widget.entries are reused from scene to scene, so any
     * field that a record leaves out for an entry keeps its value from the previous scene.
     */
    public void loadRecord(Widget widget, int index) {
        // State 0 marks the widget as unloaded while it is refilled; initScene sets it to 1
        // afterwards.
        widget.state = 0;
        try {
            DataInputStream resourceAsStream = new DataInputStream(midlet.getClass().getResourceAsStream(resources.getString(29)));
            short start = offsets[index];
            // Each call reopens the resource and skips ahead to the record start instead of
            // keeping a stream open.
            resourceAsStream.skipBytes(start);
            int size = offsets[index + 1] - start;
            resourceAsStream.readFully(buffer, 0, size);
            resourceAsStream.close();
            scrollState = 0;
            widget.focus = -1;
            int pos = 0;
            // The header has six single bytes (entry count, pendingTicks, cursor, phase, focus
            // index, last index), then seven 32-bit values for the clear colour and the six key
            // masks, then a flags byte. The entry count must not exceed the 16 entries that Widget
            // preallocates.
            widget.entryCount = buffer[pos++];
            widget.pendingTicks = buffer[pos++];
            widget.cursor = buffer[pos++];
            widget.phase = buffer[pos++];
            widget.focusIndex = buffer[pos++];
            widget.lastIndex = buffer[pos++];
            widget.clearColor = ((buffer[pos + 3] & 0xFF) << 24) + ((buffer[pos + 2] & 0xFF) << 16) + ((buffer[pos + 1] & 0xFF) << 8) + (buffer[pos + 0] & 0xFF); pos += 4;
            widget.keyUp = ((buffer[pos + 3] & 0xFF) << 24) + ((buffer[pos + 2] & 0xFF) << 16) + ((buffer[pos + 1] & 0xFF) << 8) + (buffer[pos + 0] & 0xFF); pos += 4;
            widget.keyDown = ((buffer[pos + 3] & 0xFF) << 24) + ((buffer[pos + 2] & 0xFF) << 16) + ((buffer[pos + 1] & 0xFF) << 8) + (buffer[pos + 0] & 0xFF); pos += 4;
            widget.keyPrev = ((buffer[pos + 3] & 0xFF) << 24) + ((buffer[pos + 2] & 0xFF) << 16) + ((buffer[pos + 1] & 0xFF) << 8) + (buffer[pos + 0] & 0xFF); pos += 4;
            widget.keyNext = ((buffer[pos + 3] & 0xFF) << 24) + ((buffer[pos + 2] & 0xFF) << 16) + ((buffer[pos + 1] & 0xFF) << 8) + (buffer[pos + 0] & 0xFF); pos += 4;
            widget.keyActivate = ((buffer[pos + 3] & 0xFF) << 24) + ((buffer[pos + 2] & 0xFF) << 16) + ((buffer[pos + 1] & 0xFF) << 8) + (buffer[pos + 0] & 0xFF); pos += 4;
            widget.keyBack = ((buffer[pos + 3] & 0xFF) << 24) + ((buffer[pos + 2] & 0xFF) << 16) + ((buffer[pos + 1] & 0xFF) << 8) + (buffer[pos + 0] & 0xFF); pos += 4;
            widget.flags = buffer[pos++];
            // Scene flag 16 requests event 16 as soon as the header is read, before the strings
            // and entries are parsed.
            if ((widget.flags & 16) == 16) {
                world.applyEvent(scene, 0, 16);
            }
            int stringCount = buffer[pos++];
            // A count of zero or less reads nothing.
            while (stringCount-- > 0) {
                // Each string has a 16-bit slot key, a length byte, and that many bytes decoded
                // with the platform default charset into resources.entries[key].
                short key = (short) (((buffer[pos + 1] & 0xFF) << 8) + (buffer[pos + 0] & 0xFF));
                pos += 2;
                byte length = buffer[pos++];
                resources.entries[key] = new String(buffer, pos, length);
                pos += length;
            }
            // The byte table that drawAll uses for stat insertion is replaced for each record. A
            // count of zero or less leaves it null.
            resources.bytes = null;
            byte byteCount = buffer[pos++];
            if (byteCount > 0) {
                resources.bytes = new byte[byteCount];
                for (int index2 = 0; index2 < byteCount; index2++) {
                    resources.bytes[index2] = buffer[pos++];
                }
            }
            for (int index2 = 0; index2 < widget.entryCount; index2++) {
                // Each entry starts with flags, id, x, y, anchor, minPhase, phaseCount, phase and
                // baseOffset. A block chosen by the low two flag bits follows (1 image, 2 text, 3
                // line). After that come optional animation, link, clip and timer blocks, each
                // guarded by a leading byte or mask.
                Entry entry = widget.entries[index2];
                entry.flags = buffer[pos++];
                entry.id = (short) (((buffer[pos + 1] & 0xFF) << 8) + (buffer[pos + 0] & 0xFF));
                pos += 2;
                entry.x = (short) (((buffer[pos + 1] & 0xFF) << 8) + (buffer[pos + 0] & 0xFF));
                pos += 2;
                entry.y = (short) (((buffer[pos + 1] & 0xFF) << 8) + (buffer[pos + 0] & 0xFF));
                pos += 2;
                entry.anchor = buffer[pos++];
                entry.minPhase = buffer[pos++];
                entry.phaseCount = buffer[pos++];
                entry.phase = buffer[pos++];
                entry.baseOffset = buffer[pos++];
                // When the header's focus index is -1, the first entry with the focusable bit 16
                // takes focus.
                if (widget.focusIndex == -1 && (entry.flags & 16) == 16) {
                    widget.focusIndex = (byte) index2;
                }
                // Bit 64 gets companion bit 128, which lets drawAll draw the entry on its first
                // pass. Once that pass clears bit 128, the entry is skipped.
                if ((entry.flags & 64) == 64) {
                    entry.flags = (byte) (entry.flags | 128);
                }
                // For image entries, speedX holds animation and unloading bits and speedY holds a
                // target phase. Text and line entries get speedX 0, so the image-only bits tested
                // in flushScene and drawAll stay clear for them.
                if ((entry.flags & 3) == 1) {
                    entry.speedX = buffer[pos++];
                    entry.speedY = buffer[pos++];
                    entry.moveMode = (byte) 0;
                } else if ((entry.flags & 3) == 2) {
                    entry.moveMode = buffer[pos++];
                    entry.speedX = (byte) 0;
                    // Text bit 32 marks a command label: only linkMask follows, and the added bit
                    // 64 makes the next updateAll pass it to setCommandLabel once. Otherwise the
                    // record supplies a font, a focus font, three colours, a start value for
                    // elapsed, and moveStep, the entry's offset into the byte table.
                    if ((entry.moveMode & 32) == 32) {
                        entry.linkMask = ((buffer[pos + 3] & 0xFF) << 24) + ((buffer[pos + 2] & 0xFF) << 16) + ((buffer[pos + 1] & 0xFF) << 8) + (buffer[pos + 0] & 0xFF); pos += 4;
                        entry.moveMode = (byte) (entry.moveMode | 64);
                    } else {
                        entry.font = (short) (((buffer[pos + 1] & 0xFF) << 8) + (buffer[pos + 0] & 0xFF));
                        pos += 2;
                        entry.focusFont = (short) (((buffer[pos + 1] & 0xFF) << 8) + (buffer[pos + 0] & 0xFF));
                        pos += 2;
                        entry.color = ((buffer[pos + 3] & 0xFF) << 24) + ((buffer[pos + 2] & 0xFF) << 16) + ((buffer[pos + 1] & 0xFF) << 8) + (buffer[pos + 0] & 0xFF); pos += 4;
                        entry.focusColor = ((buffer[pos + 3] & 0xFF) << 24) + ((buffer[pos + 2] & 0xFF) << 16) + ((buffer[pos + 1] & 0xFF) << 8) + (buffer[pos + 0] & 0xFF); pos += 4;
                        entry.altColor = ((buffer[pos + 3] & 0xFF) << 24) + ((buffer[pos + 2] & 0xFF) << 16) + ((buffer[pos + 1] & 0xFF) << 8) + (buffer[pos + 0] & 0xFF); pos += 4;
                        entry.elapsed = ((buffer[pos + 3] & 0xFF) << 24) + ((buffer[pos + 2] & 0xFF) << 16) + ((buffer[pos + 1] & 0xFF) << 8) + (buffer[pos + 0] & 0xFF); pos += 4;
                        entry.moveStep = buffer[pos++];
                    }
                } else if ((entry.flags & 3) == 3) {
                    entry.extraX = (short) (((buffer[pos + 1] & 0xFF) << 8) + (buffer[pos + 0] & 0xFF));
                    pos += 2;
                    entry.extraY = (short) (((buffer[pos + 1] & 0xFF) << 8) + (buffer[pos + 0] & 0xFF));
                    pos += 2;
                    entry.color = ((buffer[pos + 3] & 0xFF) << 24) + ((buffer[pos + 2] & 0xFF) << 16) + ((buffer[pos + 1] & 0xFF) << 8) + (buffer[pos + 0] & 0xFF); pos += 4;
                    entry.moveMode = (byte) 0;
                    entry.speedX = (byte) 0;
                }
                entry.animFlags = buffer[pos++];
                // The animation block holds the start position extraX/extraY, drawX/drawY, three
                // 32-bit values and elapsed. layoutEntry applies animFlags bit 1 in state 2 and
                // bit 2 in state 4, and extraV is how long the entry keeps state 4 waiting.
                if (entry.animFlags != 0) {
                    entry.extraX = (short) (((buffer[pos + 1] & 0xFF) << 8) + (buffer[pos + 0] & 0xFF));
                    pos += 2;
                    entry.extraY = (short) (((buffer[pos + 1] & 0xFF) << 8) + (buffer[pos + 0] & 0xFF));
                    pos += 2;
                    entry.drawX = (short) (((buffer[pos + 1] & 0xFF) << 8) + (buffer[pos + 0] & 0xFF));
                    pos += 2;
                    entry.drawY = (short) (((buffer[pos + 1] & 0xFF) << 8) + (buffer[pos + 0] & 0xFF));
                    pos += 2;
                    entry.extraZ = ((buffer[pos + 3] & 0xFF) << 24) + ((buffer[pos + 2] & 0xFF) << 16) + ((buffer[pos + 1] & 0xFF) << 8) + (buffer[pos + 0] & 0xFF); pos += 4;
                    entry.extraW = ((buffer[pos + 3] & 0xFF) << 24) + ((buffer[pos + 2] & 0xFF) << 16) + ((buffer[pos + 1] & 0xFF) << 8) + (buffer[pos + 0] & 0xFF); pos += 4;
                    entry.extraV = ((buffer[pos + 3] & 0xFF) << 24) + ((buffer[pos + 2] & 0xFF) << 16) + ((buffer[pos + 1] & 0xFF) << 8) + (buffer[pos + 0] & 0xFF); pos += 4;
                    entry.elapsed = ((buffer[pos + 3] & 0xFF) << 24) + ((buffer[pos + 2] & 0xFF) << 16) + ((buffer[pos + 1] & 0xFF) << 8) + (buffer[pos + 0] & 0xFF); pos += 4;
                }
                entry.linkType = buffer[pos++];
                // Each entry with linkType bit 1 becomes lastIndex, so the last such entry is the
                // focus marker. A linkType of exactly 1 carries no link data. Any other nonzero
                // value reads the position, anchor and frame target that the marker takes when
                // this entry gains focus.
                if (entry.linkType != 0) {
                    if ((entry.linkType & 1) == 1) {
                        widget.lastIndex = (byte) index2;
                    }
                    if (entry.linkType != 1) {
                        entry.linkX = (short) (((buffer[pos + 1] & 0xFF) << 8) + (buffer[pos + 0] & 0xFF));
                        pos += 2;
                        entry.linkY = (short) (((buffer[pos + 1] & 0xFF) << 8) + (buffer[pos + 0] & 0xFF));
                        pos += 2;
                        entry.linkAnchor = buffer[pos++];
                        entry.linkSpeed = buffer[pos++];
                    }
                }
                entry.clipFlags = buffer[pos++];
                if (entry.clipFlags != 0) {
                    entry.clipX = (short) (((buffer[pos + 1] & 0xFF) << 8) + (buffer[pos + 0] & 0xFF));
                    pos += 2;
                    entry.clipY = (short) (((buffer[pos + 1] & 0xFF) << 8) + (buffer[pos + 0] & 0xFF));
                    pos += 2;
                    entry.clipWidth = (short) (((buffer[pos + 1] & 0xFF) << 8) + (buffer[pos + 0] & 0xFF));
                    pos += 2;
                    entry.clipHeight = (short) (((buffer[pos + 1] & 0xFF) << 8) + (buffer[pos + 0] & 0xFF));
                    pos += 2;
                }
                // timerMask is always present, and its bits choose which mapped keys affect the
                // entry. When it is nonzero, a second key mask (timerValue), a target record
                // (timerA), a stat index (timerIndex) and timerValueB follow.
                entry.timerMask = (short) (((buffer[pos + 1] & 0xFF) << 8) + (buffer[pos + 0] & 0xFF));
                pos += 2;
                if (entry.timerMask != 0) {
                    entry.timerValue = ((buffer[pos + 3] & 0xFF) << 24) + ((buffer[pos + 2] & 0xFF) << 16) + ((buffer[pos + 1] & 0xFF) << 8) + (buffer[pos + 0] & 0xFF); pos += 4;
                    entry.timerA = buffer[pos++];
                    entry.timerIndex = buffer[pos++];
                    entry.timerValueB = ((buffer[pos + 3] & 0xFF) << 24) + ((buffer[pos + 2] & 0xFF) << 16) + ((buffer[pos + 1] & 0xFF) << 8) + (buffer[pos + 0] & 0xFF); pos += 4;
                    // Bit 64 starts the entry at the phase stored in stats[timerIndex];
                    // animateEntry keeps that stat updated through timerMask bit 128.
                    if ((entry.timerMask & 64) == 64) {
                        entry.phase = (byte) GameEngine.stats[entry.timerIndex];
                    }
                }
                // triggers bits request engine events: 1 on every update, 2 after the entry is
                // updated, 4 when its value changes or it is selected, and 8 after it is drawn.
                entry.triggers = buffer[pos++];
            }
        } catch (IOException iOException) {}
    }

    /**
     * Returns true when nothing is loaded. For a loaded scene, it stores the confirmed choice,
     * releases images, requests the scene's event 64 and drops the record's tables. It then
     * returns true only when widget.phase, which is the next record chosen by setPhase, is not
     * negative.
     */
    public boolean flushScene(Widget widget) {
        if (widget.state == 0) {
            return true;
        }
        // animateEntry sets focus to the entry that confirmed a choice, and that entry's
        // timerValueB is written to stats[timerIndex]. The entry is read from scene, which is the
        // widget every caller in this class passes.
        if (widget.focus != -1) {
            Entry entry = scene.entries[scene.focus];
            GameEngine.stats[entry.timerIndex] = entry.timerValueB;
        }
        for (int index = 0; index < scene.entryCount; index++) {
            Entry entry = widget.entries[index];
            // Image bit 32 releases what initScene loaded: only id for a strip (bit 8), otherwise
            // id through id + phaseCount - 1.
            if ((entry.speedX & 32) == 32) {
                graphics.unloadImage(entry.id);
                if ((entry.speedX & 8) == 0) {
                    for (int k = 1; k < entry.phaseCount; k++) {
                        graphics.unloadImage(entry.id + k);
                    }
                }
            }
        }
        if ((widget.flags & 64) == 64) {
            world.applyEvent(widget, 0, 64);
        }
        resources.bytes = null;
        resources.clear();
        // For example, setPhase(scene, -2) leaves phase at -2, so this returns false and
        // advanceTime reports false without loading a record.
        if (widget.phase >= 0 && widget.state != 0) {
            System.gc();
            graphics.freeMemory = Runtime.getRuntime().freeMemory();
            return true;
        }
        return false;
    }

    /**
     * Parses a record, loads its images, remaps its anchors and lays it out, then sets state 1.
     * Any previous scene must be flushed first, because loadRecord overwrites the entry ids that
     * flushScene uses to release images.
     */
    public void initScene(Widget widget, int index) {
        loadRecord(widget, index);
        for (int index2 = 0; index2 < widget.entryCount; index2++) {
            Entry entry = widget.entries[index2];
            if ((entry.flags & 3) == 1) {
                // Image id 0 is never loaded, but the extra frames from id + 1 onward still are.
                if (entry.id != 0) {
                    graphics.loadImage(entry.id, entry.id);
                }
                // A strip (speedX bit 8) is one image that holds every frame; otherwise each frame
                // is its own image. For example, id 40 with phaseCount 3 loads 40, 41 and 42.
                if ((entry.speedX & 8) == 0) {
                    for (int k = 1; k < entry.phaseCount; k++) {
                        graphics.loadImage(entry.id + k, entry.id + k);
                    }
                }
            }
            // Remaps the six low record bits of anchor into Graphics anchor bits: 1→16, 2→2,
            // 4→32, 8→4, 16→1, 32→8. For example, anchor 5 (1|4) becomes 48. Higher bits are
            // dropped.
            byte keyBits = (byte) 0;
            if ((entry.anchor & 1) == 1) {
                keyBits = (byte) (keyBits | 16);
            }
            if ((entry.anchor & 2) == 2) {
                keyBits = (byte) (keyBits | 2);
            }
            if ((entry.anchor & 4) == 4) {
                keyBits = (byte) (keyBits | 32);
            }
            if ((entry.anchor & 8) == 8) {
                keyBits = (byte) (keyBits | 4);
            }
            if ((entry.anchor & 16) == 16) {
                keyBits = (byte) (keyBits | 1);
            }
            if ((entry.anchor & 32) == 32) {
                keyBits = (byte) (keyBits | 8);
            }
            entry.anchor = keyBits;
            // linkAnchor gets the same remapping as anchor, because moveFocus copies it into the
            // marker's anchor.
            byte moveBits = (byte) 0;
            if ((entry.linkAnchor & 1) == 1) {
                moveBits = (byte) (moveBits | 16);
            }
            if ((entry.linkAnchor & 2) == 2) {
                moveBits = (byte) (moveBits | 2);
            }
            if ((entry.linkAnchor & 4) == 4) {
                moveBits = (byte) (moveBits | 32);
            }
            if ((entry.linkAnchor & 8) == 8) {
                moveBits = (byte) (moveBits | 4);
            }
            if ((entry.linkAnchor & 16) == 16) {
                moveBits = (byte) (moveBits | 1);
            }
            if ((entry.linkAnchor & 32) == 32) {
                moveBits = (byte) (moveBits | 8);
            }
            entry.linkAnchor = moveBits;
            // loadRecord left the state at 0, so only layoutEntry's text stacking takes effect
            // here.
            layoutEntry(widget, index2);
        }
        System.gc();
        // On its next call, advanceTime sees state 1, restarts timing and moves to state 2.
        widget.state = (byte) 1;
    }

    /**
     * Moves focus among entries with bit 16, wrapping at both ends, and moves the marker to the
     * newly focused entry. A step of 0 leaves focus where it is but still highlights it and places
     * the marker; advanceTime relies on this when it enters state 3. If no other entry is
     * focusable, the search comes back to the start and focus stays put.
     */
    public void moveFocus(Widget widget, int step) {
        if (widget.focusIndex == -1) {
            return;
        }
        widget.entries[widget.focusIndex].flags = (byte) (widget.entries[widget.focusIndex].flags & -33);
        // Example: with 5 entries, focus 1 and step -1, the search checks index 0, wraps -1 to 4,
        // then checks 3 and 2, and stops at the first entry with bit 16 or on reaching 1.
        for (int index = widget.focusIndex + step; index != widget.focusIndex; index += step) {
            if (index < 0) {
                index = widget.entryCount - 1;
            } else if (index >= widget.entryCount) {
                index = 0;
            }
            if ((widget.entries[index].flags & 16) == 16) {
                widget.focusIndex = (byte) index;
                break;
            }
        }
        Entry entry = widget.entries[widget.focusIndex];
        entry.flags = (byte) (entry.flags | 32);
        // The marker moves only when the newly focused entry has linkType bit 2. Clearing bit 8
        // shows the marker, and setting accum to 0 restarts its frame timing.
        if (widget.lastIndex != -1 && (entry.linkType & 2) == 2) {
            Entry marker = widget.entries[widget.lastIndex];
            marker.x = entry.linkX;
            marker.y = entry.linkY;
            marker.clipX = entry.linkX;
            marker.clipY = entry.linkY;
            marker.anchor = entry.linkAnchor;
            marker.flags = (byte) (marker.flags & -9);
            marker.accum = 0;
            // linkType bit 4 animates the marker's frames toward linkSpeed. speedX bit 2 runs the
            // frames until phase equals speedY, and bit 4 runs them backwards when focus moved
            // backwards.
            if ((entry.linkType & 4) == 4) {
                marker.speedY = entry.linkSpeed;
                marker.speedX = (byte) (marker.speedX & -5);
                marker.speedX = (byte) (marker.speedX | 2);
                if (step < 0) {
                    marker.speedX = (byte) (marker.speedX | 4);
                }
            }
            // Marker linkType bit 8 drags the next entry along, offset by the marker's own linkX
            // and linkY and sharing its flags and animation. lastIndex + 1 must therefore be a
            // real entry.
            if ((marker.linkType & 8) == 8) {
                Entry markerTail = widget.entries[widget.lastIndex + 1];
                markerTail.x = (short) (marker.x + marker.linkX);
                markerTail.y = (short) (marker.y + marker.linkY);
                markerTail.clipX = markerTail.x;
                markerTail.clipY = markerTail.y;
                markerTail.anchor = marker.linkAnchor;
                markerTail.flags = marker.flags;
                markerTail.speedY = marker.speedY;
                markerTail.speedX = marker.speedX;
                markerTail.accum = 0;
            }
        }
    }

    /**
     * Starts the change to record phase. It hides the marker and its tail, removes the highlight,
     * restarts elapsed and relays out every entry in the current state before switching to state
     * 4. advanceTime loads the record once no entry reports pendingTicks.
     */
    public void setPhase(Widget widget, byte phase) {
        if (widget.lastIndex != -1) {
            Entry entry = widget.entries[widget.lastIndex];
            entry.flags = (byte) (entry.flags | 8);
            if ((entry.linkType & 8) == 8) {
                Entry tail = widget.entries[widget.lastIndex + 1];
                tail.flags = (byte) (tail.flags | 8);
            }
        }
        if (widget.focusIndex != -1) {
            Entry focused = widget.entries[widget.focusIndex];
            focused.flags = (byte) (focused.flags & -33);
        }
        for (int index = 0; index < widget.entryCount; index++) {
            widget.entries[index].elapsed = 0;
            layoutEntry(widget, index);
        }
        widget.state = (byte) 4;
        widget.phase = phase;
    }

    /**
     * Turns pressed keys into one set of action bits using the scene's key masks: up gives 1, down
     * 2, prev 260 (4 | 256), next 520 (8 | 512), activate 16 and back 32. heldKeys is tested in
     * that order and only the first match counts; currentKeys is tested for prev or next only when
     * nothing matched. For example, heldKeys that match both down and activate give 2.
     */
    public int mapKeys(Widget widget) {
        int keys = 0;
        if ((graphics.heldKeys & widget.keyUp) != 0) {
            keys |= 1;
        } else {
            if ((graphics.heldKeys & widget.keyDown) != 0) {
                keys |= 2;
            } else {
                if ((graphics.heldKeys & widget.keyPrev) != 0) {
                    keys |= 260;
                } else {
                    if ((graphics.heldKeys & widget.keyNext) != 0) {
                        keys |= 520;
                    } else {
                        if ((graphics.heldKeys & widget.keyActivate) != 0) {
                            keys |= 16;
                        } else {
                            if ((graphics.heldKeys & widget.keyBack) != 0) {
                                keys |= 32;
                            } else {
                                if ((graphics.currentKeys & widget.keyPrev) != 0) {
                                    keys |= 256;
                                } else {
                                    if ((graphics.currentKeys & widget.keyNext) != 0) {
                                        keys |= 512;
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        // Releasing prev or next zeroes moveBudget, so the next press steps the phase at once
        // rather than waiting out the repeat delay.
        if ((graphics.keyState & (widget.keyPrev | widget.keyNext)) != 0) {
            widget.moveBudget = 0;
        }
        return keys;
    }

    /**
     * Applies mapped keys to one entry. With keyMaskB 0, the entry reacts to keyMask filtered by
     * its timerMask. Otherwise it reacts only when heldKeys matches keyMaskB, and then acts as if
     * timerMask & 19 had been pressed, or 1 when that is empty.
     */
    public void animateEntry(Widget widget, byte entryIndex, int keyMask, int keyMaskB) {
        int keys;
        Entry entry = widget.entries[entryIndex];
        if (keyMaskB == 0) {
            keys = keyMask & entry.timerMask;
            if ((entry.timerMask & 768) != 0) {
                entry.moveStep = (byte) 0;
            }
        } else {
            if ((graphics.heldKeys & keyMaskB) != 0) {
                keys = entry.timerMask & 19;
                if (keys == 0) {
                    keys = 1;
                }
            } else {
                return;
            }
        }
        if (keys == 0) {
            return;
        }
        byte stepX = (byte) 0;
        byte stepY = (byte) 0;
        // Bits 256 and 512 step the phase up or down within 0 to phaseCount - 1 without wrapping,
        // and moveBudget sets the repeat delay. The first step sets moveBudget to 1, advanceTime
        // then adds timeStep while it is between 1 and 127, and the next step waits until it
        // reaches 128. With timeStep 50, the budget goes 1, 51, 101, 151, so the second step comes
        // three updates after the first.
        if ((keys & 256) == 256) {
            if (entry.phase < entry.phaseCount - 1 && (widget.moveBudget == 0 || widget.moveBudget >= 128)) {
                widget.moveBudget++;
                entry.phase = (byte) (entry.phase + 1);
            }
        } else if ((keys & 512) == 512) {
            if (entry.phase > 0 && (widget.moveBudget == 0 || widget.moveBudget >= 128)) {
                widget.moveBudget++;
                entry.phase = (byte) (entry.phase - 1);
            }
        }
        // Bit 4 moves focus by +1 and bit 8 by -1. Bit 16 steps the phase by +1 and bit 32 by -1.
        if ((keys & 12) != 0) {
            stepX = (byte) ((keys & 4) == 4 ? 1 : -1);
        }
        if ((keys & 48) != 0) {
            stepY = (byte) ((keys & 16) == 16 ? 1 : -1);
        }
        // Key 1 on an entry whose timerMask has both 1 and 2048 steps the value instead of
        // selecting. Otherwise key 1 or key 2 selects: it records the focus for flushScene,
        // requests event 4 and starts the change to another record.
        if ((keys & 1) == 1 && (entry.timerMask & 2049) == 2049) {
            stepY = (byte) 1;
        } else if ((keys & 3) != 0) {
            if ((entry.timerMask & 128) == 128) {
                widget.focus = entryIndex;
            }
            if ((entry.triggers & 4) == 4) {
                world.applyEvent(widget, entryIndex, 4);
            }
            // A non-negative timerA is the target record, and the current cursor is stored under
            // it. A timerA of -1 returns to the record stored under the current cursor, and any
            // other negative value is passed on as the phase, which makes flushScene return false.
            // Example: with cursor 3 and timerA 7, variables[7] becomes 3 and the scene moves to
            // 7; in a scene whose cursor is 7, timerA -1 then moves to 3.
            if (entry.timerA < 0) {
                setPhase(widget, entry.timerA == -1 ? variables[widget.cursor] : entry.timerA);
            } else {
                variables[entry.timerA] = widget.cursor;
                setPhase(widget, entry.timerA);
            }
        }
        if (stepX != 0) {
            moveFocus(widget, stepX);
        }
        if (stepY != 0) {
            // The phase wraps within minPhase to minPhase + phaseCount - 1. With minPhase 2 and
            // phaseCount 3, 4 + 1 becomes 2 and 2 - 1 becomes 4.
            entry.phase = (byte) (entry.phase + stepY);
            if (entry.phase < entry.minPhase) {
                entry.phase = (byte) (entry.phase + entry.phaseCount);
            } else if (entry.phase >= entry.phaseCount + entry.minPhase) {
                entry.phase = entry.minPhase;
            }
            if ((entry.timerMask & 128) == 128) {
                GameEngine.stats[entry.timerIndex] = entry.phase - entry.minPhase;
            }
            if ((entry.triggers & 4) == 4) {
                world.applyEvent(widget, entryIndex, 4);
            }
            // Bit 1024 relays out every entry and puts the scene back in state 1, so advanceTime
            // runs through state 2 again.
            if ((entry.timerMask & 1024) == 1024) {
                for (int index = 0; index < widget.entryCount; index++) {
                    layoutEntry(widget, index);
                }
                widget.state = (byte) 1;
            }
        }
    }

    /**
     * Runs one update of the scene. Keys are acted on only in state 3 when heldKeys is nonzero,
     * except for entries whose timerMask has 256 or 512, which are animated on every update.
     * Focusable entries are skipped in the loop, and only the focused one is animated, after all
     * the others.
     */
    public void updateAll() {
        Widget widget = scene;
        boolean triggered = false;
        if (widget.state == 3) {
            if (graphics.heldKeys != 0) {
                triggered = true;
            }
        }
        int keyMask = mapKeys(widget);
        // layoutEntry recounts pendingTicks during this pass, and advanceTime keeps waiting while
        // the count is above zero.
        widget.pendingTicks = 0;
        for (byte index = 0; index < widget.entryCount; index++) {
            Entry entry = widget.entries[index];
            if ((entry.triggers & 1) == 1) {
                world.applyEvent(widget, index, 1);
            }
            if ((entry.moveMode & 64) == 64) {
                entry.moveMode = (byte) (entry.moveMode & -65);
                // Bit 64, set in loadRecord, passes linkMask and id to setCommandLabel once and is
                // then cleared.
                midlet.setCommandLabel(entry.linkMask, entry.id);
            }
            if (triggered || (entry.timerMask & 768) != 0) {
                if (entry.timerMask != 0 && (entry.flags & 16) == 0) {
                    animateEntry(widget, index, keyMask, 0);
                }
                if (entry.timerValue != 0) {
                    animateEntry(widget, index, keyMask, entry.timerValue);
                }
            }
            layoutEntry(widget, index);
            // When keys were handled, the focused entry's event 2 waits until after the loop, so
            // that it follows the entry's own animation.
            if ((triggered && widget.focusIndex == index) || (entry.triggers & 2) != 2) {
                continue;
            }
            world.applyEvent(widget, index, 2);
        }
        if (triggered && widget.focusIndex != -1) {
            Entry entry = widget.entries[widget.focusIndex];
            if (entry.timerMask != 0) {
                animateEntry(widget, widget.focusIndex, keyMask, 0);
                if ((entry.triggers & 2) == 2) {
                    world.applyEvent(widget, widget.focusIndex, 2);
                }
            }
        }
    }

    /**
     * Picks the text colour: flag 4 uses altColor, a highlighted entry (32) uses focusColor, and
     * any other uses color.
     */
    public int selectColor(Entry entry) {
        if ((entry.flags & 4) == 4) {
            return entry.altColor;
        }
        return (entry.flags & 32) == 32 ? entry.focusColor : entry.color;
    }

    /**
     * Sets one entry's drawing position for the current scene state, after first stacking text
     * entries. In state 2 for entries with animFlags bit 1, and in state 4 for entries with bit 2,
     * the entry stays at x, y and may hold state 4 open. In states 1 and 3, and for the remaining
     * entries in states 2 and 4, the entry snaps into place. In state 0 only the stacking applies.
     */
    public void layoutEntry(Widget widget, int index) {
        Entry entry = widget.entries[index];
        // Stacking reads entries[index - 1], so entry 0 must not be a stacked text entry. Bit 8
        // adds baseOffset + fontHeight, while bit 16 alone adds 0 and lines the entry up with the
        // previous one. For example, a previous y of 40 with baseOffset 2 and fontHeight 14 gives
        // 56.
        if ((entry.flags & 3) == 2 && (entry.moveMode & 33) == 0 && (entry.moveMode & 24) != 0) {
            short fontId = (entry.flags & 32) == 32 ? entry.focusFont : entry.font;
            if (fontId != currentFont && (fontId & 2048) != 2048) {
                graphics.setFontStyle(fontId);
                currentFont = fontId;
                fontHeight = graphics.getFontSize();
            }
            int offset = 0;
            if ((entry.moveMode & 8) == 8) {
                offset = entry.baseOffset + fontHeight;
            }
            // stacks this text entry below the previous one
            int previous = index - 1;
            entry.y = (short) (widget.entries[previous].y + offset);
            entry.extraY = (short) (widget.entries[previous].extraY + offset);
            entry.linkY = (short) (widget.entries[previous].linkY + offset);
        }
        if (widget.state != 1 && widget.state != 3 && (widget.state != 2 || (entry.animFlags & 1) != 0) && (widget.state != 4 || (entry.animFlags & 2) != 0)) {
            // Each entry with extraV > 0 counts once per update while elapsed is below extraV.
            // With extraV 300 and timeStep 50, it counts at elapsed 0 through 250, six updates,
            // and the record loads on the seventh.
            if (widget.state == 4 && entry.extraV > 0) {
                if (entry.elapsed - entry.extraV < 0) {
                    entry.drawX = entry.x;
                    entry.drawY = entry.y;
                    widget.pendingTicks = (byte) (widget.pendingTicks + 1);
                }
                entry.elapsed += widget.timeStep;
            }
            if (widget.state == 2) {
                entry.drawX = entry.x;
                entry.drawY = entry.y;
            }
            return;
        }
        // On a snap, state 1 with animFlags bit 1 places the entry at its start position, and
        // every other case places it at x, y. elapsed restarts unless moveMode bit 1 is set, and
        // clipFlags bit 2 makes the clip origin follow the drawing position.
        if (widget.state == 1 && (entry.animFlags & 1) == 1) {
            entry.drawX = entry.extraX;
            entry.drawY = entry.extraY;
        } else {
            entry.drawX = entry.x;
            entry.drawY = entry.y;
        }
        if ((entry.moveMode & 1) == 0) {
            entry.elapsed = 0;
        }
        if ((entry.clipFlags & 2) == 2) {
            entry.clipX = entry.drawX;
            entry.clipY = entry.drawY;
        }
    }

    /**
     * Draws entries in index order, so later entries cover earlier ones. Entries with bit 8 are
     * hidden and skipped.
     */
    public void drawAll() {
        Widget widget = scene;
        // Clearing the cached font makes the first text entry set its own font, unless its font id
        // is 0.
        currentFont = 0;
        boolean clipActive = false;
        graphics.setClipRect(0, 0, 0, 0);
        if ((widget.flags & 2) == 2) {
            graphics.clearScreen(widget.clearColor);
        }
        for (int index = 0; index < widget.entryCount; index++) {
            Entry entry = widget.entries[index];
            // Flags & 192 equal to 64 means an entry drawn only once has already had its pass.
            if ((entry.flags & 192) != 64) {
                entry.flags = (byte) (entry.flags & -129);
                // entries 21 and 22 are only shown while the list has lines hidden above or below
                if (entry.id == 21) {
                    entry.flags = (byte) (entry.flags | 8);
                    if ((scrollState & 1) == 1) {
                        entry.flags = (byte) (entry.flags & -9);
                    }
                } else if (entry.id == 22) {
                    entry.flags = (byte) (entry.flags | 8);
                    if ((scrollState & 2) == 2) {
                        entry.flags = (byte) (entry.flags & -9);
                    }
                }
                if ((entry.flags & 8) != 8) {
                    if ((entry.clipFlags & 1) == 1) {
                        // An entry whose clip rectangle is rejected is not drawn at all. clipFlags
                        // bit 4 keeps that clip for the following unclipped entries.
                        if (!graphics.setClipRect(entry.clipX, entry.clipY, entry.clipWidth, entry.clipHeight)) {
                            continue;
                        }
                        clipActive = (entry.clipFlags & 4) == 0;
                    } else if (clipActive) {
                        graphics.setClipRect(0, 0, 0, 0);
                        clipActive = false;
                    }
                    if ((entry.flags & 3) == 1) {
                        if ((entry.speedX & 8) == 8) {
                            frame = entry.id;
                            // In a strip, the image is shifted left so that frame phase lands at
                            // drawX. For example, phase 2 with baseOffset 16 and drawX 100 gives
                            // left 68.
                            left = (short) (entry.drawX - (entry.phase * entry.baseOffset));
                            top = entry.drawY;
                            anchor = entry.anchor;
                        } else {
                            frame = (short) (entry.id + entry.phase);
                            left = entry.drawX;
                            top = entry.drawY;
                            anchor = entry.anchor;
                        }
                        // When stats[12] is 1, image drawing is suppressed, but the frame timing
                        // and unloading below still run.
                        if (GameEngine.stats[12] != 1) {
                            graphics.drawImageById(frame, left, top, anchor);
                        }
                        // A frame step happens when accum passes 25, and 25 is then subtracted,
                        // with at most one step per draw. For example, timeStep 30 steps once and
                        // leaves 5. Bit 1 loops the frames forever, while bit 2 stops them at
                        // phase speedY.
                        if ((entry.speedX & 3) != 0) {
                            entry.accum += widget.timeStep;
                            if (entry.accum > 25 && (entry.phase != entry.speedY || (entry.speedX & 1) == 1)) {
                                entry.accum -= 25;
                                if ((entry.speedX & 4) == 4) {
                                    entry.phase = (byte) (entry.phase - 1);
                                    if (entry.phase < entry.minPhase) {
                                        entry.phase = (byte) (entry.phase + entry.phaseCount);
                                    }
                                } else {
                                    entry.phase = (byte) (entry.phase + 1);
                                    if (entry.phase >= entry.phaseCount + entry.minPhase) {
                                        entry.phase = entry.minPhase;
                                    }
                                }
                            }
                        }
                        // Bit 16 shows the image for a single drawn frame, then releases it and
                        // hides the entry.
                        if ((entry.speedX & 16) == 16) {
                            graphics.unloadImage(entry.id);
                            if ((entry.speedX & 8) == 0) {
                                for (int k = 1; k < entry.phaseCount; k++) {
                                    graphics.unloadImage(entry.id + k);
                                }
                            }
                            entry.flags = (byte) (entry.flags | 8);
                        }
                    } else if ((entry.flags & 3) == 2) {
                        if ((entry.moveMode & 32) == 32) {
                            continue;
                        }
                        short fontId = (entry.flags & 32) == 32 ? entry.focusFont : entry.font;
                        if (fontId != currentFont && (fontId & 2048) != 2048) {
                            graphics.setFontStyle(fontId);
                            currentFont = fontId;
                            fontHeight = graphics.getFontSize();
                        }
                        // moveMode 1 draws a scrolling list starting at line phase. scrollState bit
                        // 1 means lines are hidden above, and bit 2 means lines remain below. Lines
                        // wholly above the top are skipped, and drawing stops past clipY +
                        // clipHeight when clipHeight > 0.
                        if ((entry.moveMode & 1) == 1) {
                            frame = entry.phase;
                            left = entry.x;
                            top = entry.y;
                            anchor = entry.anchor;
                            textColor = selectColor(entry);
                            scrollState = 0;
                            if (frame > 0) {
                                scrollState |= 1;
                            }
                            // Line spacing is baseOffset plus the font height, or baseOffset + 5
                            // for font ids with bit 2048, whose height is never read.
                            short step = (short) (entry.baseOffset + fontHeight);
                            if ((fontId & 2048) == 2048) {
                                step = (short) (entry.baseOffset + 5);
                            }
                            do {
                                if (frame >= entry.phaseCount) {
                                    break;
                                }
                                if (top + step > 0) {
                                    // Font bit 1024 adds a shadow at +1,+1, drawn first in colour
                                    // 0.
                                    if ((fontId & 1024) == 1024) {
                                        graphics.drawText(frame + entry.id, left + 1, top + 1, anchor, 0);
                                    }
                                    graphics.drawText(frame + entry.id, left, top, anchor, textColor);
                                }
                                frame++;
                                top += step;
                            } while (entry.clipHeight <= 0 || top <= entry.clipY + entry.clipHeight);
                            if (frame < entry.phaseCount) {
                                scrollState |= 2;
                            }
                        } else {
                            short textId = (short) (entry.id + entry.phase);
                            if ((entry.moveMode & 2) == 0) {
                                frame = textId;
                            } else {
                                // inserts the referenced stat values into the text
                                StringBuffer buffer = new StringBuffer(resources.getString(textId));
                                // From moveStep, the byte table holds one group per phase: a
                                // count, then that many pairs of insert position and stat index.
                                // Example: with bytes 1, 5, 3, 2, 0, 7, 4, 8 and phase 1, the
                                // first group is skipped and stats[7] goes in at 0, then stats[8]
                                // at 4 in the grown text.
                                int pos = entry.moveStep;
                                byte[] table = resources.bytes;
                                byte count = table[pos];
                                pos++;
                                for (int phase = entry.phase; phase > 0; phase--) {
                                    pos += count * 2;
                                    count = table[pos];
                                    pos++;
                                }
                                while (count > 0) {
                                    count = (byte) (count - 1);
                                    buffer.insert(table[pos], GameEngine.stats[table[pos + 1]]);
                                    pos += 2;
                                }
                                // The merged text is stored in string slot 0 and drawn from there,
                                // so slot 0 is overwritten on each such draw.
                                frame = (short) 0;
                                resources.entries[frame] = buffer.toString();
                            }
                            anchor = entry.anchor;
                            left = entry.drawX;
                            top = entry.drawY;
                            if ((fontId & 1024) == 1024) {
                                textColor = 0;
                                graphics.drawText(frame, left + 1, top + 1, anchor, textColor);
                            }
                            textColor = selectColor(entry);
                            graphics.drawText(frame, left, top, anchor, textColor);
                        }
                    } else if ((entry.flags & 3) == 3) {
                        graphics.drawLine(entry.extraX, entry.extraY, entry.x, entry.y, entry.color);
                    }
                    // Event 8 follows each visible entry that was drawn; entries left by a
                    // rejected clip or by the command-label skip get no event.
                    if ((entry.triggers & 8) == 8) {
                        world.applyEvent(widget, index, 8);
                    }
                }
            }
        }
        if ((scene.flags & 128) == 128) {
            world.applyEvent(scene, 0, 128);
        }
        repaintPending = false;
    }

    /**
     * Returns false when no scene is loaded or when the next record index is negative, and true
     * otherwise, including while it is waiting. dt becomes the step for this update, except that
     * the update leaving state 1 uses 0 so that it starts from rest.
     */
    public boolean advanceTime(int dt) {
        if (scene.state == 0) {
            return false;
        }
        scene.timeStep = dt;
        if (scene.state == 1) {
            scene.timeStep = 0;
            scene.moveBudget = 0;
            scene.state = (byte) 2;
        }
        if (scene.moveBudget > 0 && scene.moveBudget < 128) {
            scene.moveBudget += scene.timeStep;
        }
        updateAll();
        repaintPending = true;
        if ((scene.flags & 32) == 32) {
            world.applyEvent(scene, 0, 32);
        }
        // While any entry is still counting, the state stays unchanged and the next call
        // continues.
        if (scene.pendingTicks > 0) {
            return true;
        }
        if (scene.state == 2) {
            // At the end of state 2, scene flag 1 goes straight to the change to the header's
            // phase record. Without it, the scene becomes interactive, and a zero moveFocus
            // highlights the focus and places the marker.
            if ((scene.flags & 1) == 1) {
                setPhase(scene, scene.phase);
            } else {
                scene.state = (byte) 3;
                moveFocus(scene, 0);
            }
        } else if (scene.state == 4) {
            repaintPending = false;
            // At the end of state 4, the old scene is released and the record named by phase is
            // loaded, which restarts the cycle at state 1.
            if (!flushScene(scene)) {
                return false;
            }
            initScene(scene, scene.phase);
        }
        return true;
    }

    /**
     * Loads record index only once world is set, because flushing and loading can call
     * world.applyEvent.
     */
    public void restart(int index) {
        if (world != null) {
            flushScene(scene);
            initScene(scene, index);
        }
    }

    public int getCursor() {
        return scene.cursor;
    }

    /**
     * Releases the current scene's images and string tables without loading another record.
     */
    public void reset() {
        flushScene(scene);
    }

    /**
     * One scene. Its 16 entries are created once and refilled by each record. The state stays 0
     * until initScene finishes.
     */
    class Widget {
        public byte state;
        public byte focus;
        public int timeStep;
        public int moveBudget;
        public byte entryCount;
        public byte pendingTicks;
        public byte cursor;
        public byte phase;
        public byte focusIndex;
        public byte lastIndex;
        public int clearColor;
        public int keyUp;
        public int keyDown;
        public int keyPrev;
        public int keyNext;
        public int keyActivate;
        public int keyBack;
        public byte flags;
        public Entry[] entries;

        {
            this.entries = new Entry[16];
            for (int index = 0; index < 16; index++) {
                this.entries[index] = new Entry();
            }
            this.state = (byte) 0;
        }
    }

    /**
     * One scene element. What its fields mean depends on flags & 3; for example, speedX holds
     * animation bits for images and is 0 for text and lines.
     */
    class Entry {
        public byte flags;
        public short id;
        public short x;
        public short y;
        public byte anchor;
        public byte minPhase;
        public byte phaseCount;
        public byte phase;
        public byte baseOffset;
        public byte speedX;
        public byte speedY;
        public byte moveMode;
        public byte moveStep;
        public int linkMask;
        public short font;
        public short focusFont;
        public int color;
        public int focusColor;
        public int altColor;
        public byte animFlags;
        public short extraX;
        public short extraY;
        public short drawX;
        public short drawY;
        public int extraZ;
        public int extraW;
        public int extraV;
        public int elapsed;
        public byte linkType;
        public short linkX;
        public short linkY;
        public byte linkAnchor;
        public byte linkSpeed;
        public int accum;
        public byte clipFlags;
        public short clipX;
        public short clipY;
        public short clipWidth;
        public short clipHeight;
        public short timerMask;
        public int timerValue;
        public byte timerA;
        public byte timerIndex;
        public int timerValueB;
        public byte triggers;
    }
}
