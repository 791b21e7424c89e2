#!/usr/bin/env python3
"""Writes the game's binary data into src/main/resources/bin (big-endian, as DataInputStream
reads it). Run from the project's root after changing a table here.

- uiform_1.bin (UiData.load): texts (slot count, slots as char/command/argument triples, UTF
  string), then groups of UI elements, 18 shorts each.
- uires_1.bin and anim.bin (GameCanvas.loadAnimations): a count and a spare short, then per
  animation its images (width, height, anchor x, palette colour; blank placeholders) and its
  frames of steps (ticks << 10 | image, per-step value).
- level_1.bin (GameCanvas.loadLevel): the tile map (columns, rows, tile width and height, one byte
  a tile, 0 floor), then the objects' records in id order.
"""
import os
import struct

OUT = os.path.join("src", "main", "resources", "bin")


def shorts(*values):
    return struct.pack(">%dh" % len(values), *values)


def utf(text):
    raw = text.encode("utf-8")
    return struct.pack(">H", len(raw)) + raw


def animation(images, frames):
    """images: (w, h, anchor, colour); frames: lists of (ticks, image, value) steps."""
    out = shorts(len(images))
    for image in images:
        out += shorts(*image)
    out += shorts(len(frames), sum(len(f) for f in frames) * 2)
    for steps in frames:
        out += shorts(len(steps))
        for ticks, image, value in steps:
            out += shorts(ticks << 10 | image, value)
    return out


def bank_file(animations):
    return shorts(len(animations), 0) + b"".join(animations)


def steps(count, ticks, image, values=(0,)):
    return [(ticks, image, values[i % len(values)]) for i in range(count)]


def write(name, data):
    with open(os.path.join(OUT, name), "wb") as f:
        f.write(data)


# ---- UI: uiform_1.bin and uires_1.bin

def element(anim=-1, frame=0, override=-1, fill=-1, border=-1, text=-1, rect=(0, 0, 0, 0), kind=0):
    return shorts(0, 0, anim, frame, override, fill, border, 0, text, *rect, kind, 0, 0, 0, 0)


def uiform():
    texts = [("HP", [0, 2, 1, 2, 3, 0]), ("MP", [0, 2, 2, 2, 3, 0])]
    out = shorts(len(texts))
    for text, slots in texts:
        out += shorts(len(slots), *slots) + utf(text)
    groups = [[element()] for _ in range(10)]
    bar = [element(fill=10, border=11, rect=(0, 280, 240, 40)),
           element(anim=0, frame=4, rect=(2, 2, 16, 16)),
           element(text=0, rect=(20, 2, 100, 16)),
           element(text=1, rect=(120, 2, 100, 16)),
           element(), element()]
    bar += [element(border=5, rect=(3 + i * 39, 282, 36, 36)) for i in range(6)]
    groups.append(bar)
    # UiData.drawAnimByTime: each 500 of time picks one of these (animation, frame)
    icons = [element() for _ in range(28)]
    icons[1] = element(anim=0, frame=0)  # drug icons, time 500 + icon
    icons[2] = element(anim=0, frame=2)  # large digits
    icons[3] = element(anim=0, frame=1)  # small digits, time 1000 + glyph
    icons[6] = element(anim=0, frame=3)  # skill icons, time 2500 + skill
    icons[24] = element(anim=0, frame=1)
    icons[25] = element(anim=0, frame=1)
    groups.append(icons)
    out += shorts(len(groups))
    for group in groups:
        out += shorts(len(group)) + b"".join(group)
    return out


def uires():
    images = [(14, 14, 7, 2 + i % 8) for i in range(9)]     # 0-8 drug icons
    images += [(5, 8, 2, 1), (7, 10, 3, 1)]                 # 9 small, 10 large glyph
    images += [(16, 16, 8, c) for c in (3, 7, 8)]          # 11-13 skill icons by style
    images += [(12, 12, 6, 4), (10, 10, 5, 8)]              # 14-15 ornament
    frames = [[(1, i, 0) for i in range(9)],
              steps(19, 1, 9),
              steps(19, 1, 10),
              [(1, 11 + s // 5, 0) for s in range(15)],
              [(3, 14, 0), (3, 15, 0), (3, 14, 0), (3, 15, 0)]]
    return bank_file([animation(images, frames)])


# ---- animation banks: anim.bin

def drops():
    images = [(10, 10, 5, 5), (8, 10, 4, 6), (8, 8, 4, 4)]
    return animation(images, [[(4, i, 0), (4, i, 0)] for i in range(3)])


def face():
    return animation([(12, 12, 6, 4)], [steps(4, 3, 0)])


def hero(color):
    images = [(16, 28, 8, color), (16, 28, 8, color), (26, 28, 8, color), (16, 24, 8, color),
              (30, 28, 8, color), (28, 10, 14, color), (22, 32, 11, color),
              (30, 40, 15, 4), (24, 32, 12, 6), (34, 40, 17, 7), (34, 40, 17, 9), (34, 40, 17, 4)]
    frames = {}
    for f in range(3):
        frames[f] = steps(2, 6, 0, (1, 0))                      # idle
        frames[3 + f] = steps(4, 2, 1, (3,))                    # walk
        frames[6 + f] = steps(4, 2, 1, (6,))                    # run
        for row in range(5):                                    # attack rows 0-4
            frames[9 + row * 3 + f] = [(2, 2 if row < 2 else 4, 0), (2, 2 if row < 2 else 4, 0),
                                       (3, 2 if row < 2 else 4, 0), (3, 0, 0)]
        for stage in range(3):                                  # charge stages
            frames[24 + stage * 3 + f] = steps(3, 3, 4)
        for row in range(3):                                    # hurt: knock back distances
            frames[33 + row * 3 + f] = steps(4, 2, 3, (1, 1, 0, 0))
        frames[42 + f] = steps(4, 4, 5)                         # death
        frames[48 + f] = steps(3, 3, 6)                         # into secondary mode
        frames[51 + f] = steps(2, 6, 6)                         # secondary idle
        frames[54 + f] = steps(4, 2, 6, (3,))                   # secondary walk
        frames[57 + f] = steps(4, 2, 6, (6,))                   # secondary run
        frames[60 + f] = steps(3, 3, 0)                         # out of secondary mode
    frames[63] = steps(6, 3, 7)                                 # level up
    frames[64] = steps(4, 3, 8)                                 # drug taken
    for f, image in ((69, 10), (70, 9), (71, 11)):              # status overlays
        frames[f] = steps(4, 3, image)
    return animation(images, [frames.get(f, steps(1, 4, 0)) for f in range(72)])


def enemy(color, table):
    images = [(16, 28, 8, color), (16, 28, 8, color), (28, 28, 8, color), (16, 24, 8, color),
              (28, 10, 14, color), (20, 30, 10, color)]
    return animation(images, table)


def melee_unit():
    t = {}
    for f in range(3):
        t[f] = steps(4, 3, 0, (2, 2, 1, 1))
        t[3 + f] = steps(4, 3, 1, (2,))
        for kind in range(4):
            t[6 + kind * 3 + f] = [(3, 2, 0), (3, 2, 0), (4, 2, 0), (3, 0, 0)]
        t[18 + f] = steps(4, 2, 3, (1, 1, 0, 0))
        t[21 + f] = steps(4, 2, 3, (2, 1, 1, 0))
        t[24 + f] = steps(3, 4, 5)
        t[27 + f] = steps(4, 4, 4)
    return enemy(2, [t[f] for f in range(30)])


def ranged_unit():
    t = {}
    for f in range(3):
        t[f] = steps(4, 3, 0, (2, 2, 1, 1))
        t[3 + f] = steps(4, 3, 1, (2,))
        t[6 + f] = [(3, 2, 0), (3, 2, 0), (4, 2, 0), (3, 0, 0)]
        t[9 + f] = steps(4, 2, 5, (2, 1, 1, 0))
        for sub in range(3):
            t[12 + sub * 3 + f] = steps(4, 2, 3, (1, 1, 0, 0))
        t[21 + f] = steps(4, 4, 4)
    return enemy(3, [t[f] for f in range(24)])


def shield_unit():
    attack = [(2, 2, 0)] * 5 + [(3, 0, 0)]
    table = [steps(2, 6, 0, (1, 0)), steps(4, 3, 1, (2,)), attack, attack, attack,
             steps(4, 4, 5), steps(4, 2, 3, (1, 1, 0, 0)), steps(4, 4, 4)]
    return enemy(8, table)


def npc():
    images = [(14, 26, 7, 6), (14, 26, 7, 6), (20, 26, 10, 9)]
    table = [steps(2, 6, 0, (1, 0))] * 3 + [steps(4, 3, 1, (1,))] * 3 + [steps(4, 4, 2)]
    return animation(images, table)


def trap():
    return animation([(16, 16, 8, 11), (24, 8, 12, 11)], [steps(1, 4, 0), steps(4, 3, 1)])


# ---- the level: level_1.bin

def record(length, values):
    r = [0] * length
    for index, value in values.items():
        r[index] = value
    return r


def unit(type_, oid, bank, x, y, facing, extra):
    values = {0: type_, 1: oid, 2: 24, 6: bank, 7: 0, 8: x, 9: y, 10: 16, 11: 28, 12: 20, 15: facing,
              22: 2, 25: 80, 26: 120, 27: 40, 28: 30, 29: 20, 30: 80, 31: 50, 32: 10, 33: 14, 34: 4,
              35: 20, 36: 2, 37: 20, 39: 30, 40: 15, 41: 60, 42: 0, 43: 2, 44: 30, 53: -1, 55: -1,
              57: 60, 58: 60}
    values.update(extra)
    return record(59, values)


def level():
    cols, rows, tile = 30, 30, 16
    tiles = bytearray(cols * rows)
    for c in range(cols):
        tiles[c] = tiles[(rows - 1) * cols + c] = 1
    for r in range(rows):
        tiles[r * cols] = tiles[r * cols + cols - 1] = 1
    for c in range(8, 12):                      # a block of wall in the field
        for r in range(14, 16):
            tiles[r * cols + c] = 1
    objects = [
        record(21, {0: 0, 1: 0, 2: 24, 6: 2, 7: 2, 8: 120, 9: 120, 10: 16, 11: 28, 12: 20, 15: 3,
                    16: 3, 19: 6}),
        unit(1, 1, 6, 300, 130, 0, {41: 100, 53: 11}),
        unit(2, 2, 7, 330, 320, 0, {53: 1}),
        unit(3, 3, 7, 130, 400, 1, {}),
        unit(4, 4, 8, 400, 230, 0, {35: 30, 37: 30, 57: 80}),
        record(21, {0: 5, 1: 5, 6: 9, 7: 2, 8: 60, 9: 200, 10: 14, 11: 26, 12: 6, 15: 3, 16: 1,
                    19: 9, 20: 2}),
        record(21, {0: 6, 1: 6, 6: 9, 7: 0, 8: 200, 9: 60, 10: 14, 11: 26, 15: 0, 16: 1}),
        record(21, {0: 7, 1: 7, 6: 9, 7: 0, 8: 240, 9: 60, 10: 14, 11: 26, 15: 0}),
        record(21, {0: 8, 1: 8, 6: 9, 7: 0, 8: 280, 9: 60, 10: 14, 11: 26, 15: 0}),
        record(21, {0: 9, 1: 9, 6: -1, 8: 60, 9: 300, 15: 10, 16: 350, 17: 6, 18: 700, 19: 3, 20: 4}),
        record(21, {0: 9, 1: 10, 6: -1, 8: 200, 9: 300, 15: 9, 16: 140, 17: -1, 18: 210, 19: -1,
                    20: 5}),
        record(27, {0: 11, 1: 11, 6: -1, 8: 300, 9: 200, 10: 160, 11: 160, 15: 1, 16: 4, 17: 8,
                    18: -1, 19: 6, 20: 7, 21: 0, 22: 1, 23: 1, 24: 1, 25: 1, 26: -1}),
        record(21, {0: 10, 1: 12, 2: 0, 6: 10, 8: 420, 9: 420, 10: 48, 11: 48, 15: 0, 16: 8,
                    19: 12, 20: 60}),
    ]
    out = shorts(cols, rows, tile, tile) + bytes(tiles) + shorts(len(objects))
    for r in objects:
        out += shorts(len(r), *r)
    return out


if __name__ == "__main__":
    os.makedirs(OUT, exist_ok=True)
    write("uiform_1.bin", uiform())
    write("uires_1.bin", uires())
    write("anim.bin", bank_file([drops(), face()] + [hero(c) for c in (1, 9, 7, 8)]
                                + [melee_unit(), ranged_unit(), shield_unit(), npc(), trap()]))
    write("level_1.bin", level())
