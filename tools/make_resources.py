#!/usr/bin/env python3
"""Writes the client's resources into src/main/resources/ in the formats its readers take.

The binaries are generated; this file is their readable source. Run it from the project root:
    python3 tools/make_resources.py
GAME_HTTP_PORT (default 5916) is the stand-in's HTTP port that the login address names;
GAME_RES_OUT writes them to another folder (a second client beside the first, on other ports).
Formats (as the code reads them):
- archives /data.o /data1.o /data2.o /sound.o (Decoder): short count, then per entry
  UTF name, int length, the bytes as they are. The text entries (str*.txt, setvar.txt,
  magic.txt) hold "_key:value;" (GameUtil.lookupText); lists are comma-separated.
- packed-int files /connect_b.o /client.o /keys.o (PackedReader): count, then per record its
  length and one value, each in the smallest encoding (00: 6 bits, 01: 14, 10: 30; 11: string).
- window layouts /<id>.ui (WindowManager.loadWndFromFile, Screen/Widget.readFrom and the widget
  readers of LabelItem 2, ChargeItem 4, TextCell 7, PageView 11, GridMenu 12); the strings that
  only GameUtil.isInWhiteList() would read are never present.
- sprite containers /<id>.dat (Sprite, GameWorld): u16 LE length - 1, then the data.
- images /p<id>.p (Glyph.buildImageData): a 25-byte header, RGB565 palette, IDAT and its CRC.
"""
import os, struct, sys, zlib

OUT = os.environ.get('GAME_RES_OUT') or os.path.join(os.path.dirname(os.path.abspath(__file__)), '..', 'src', 'main', 'resources')
HTTP_PORT = int(os.environ.get('GAME_HTTP_PORT', '5916'))


def utf(s):
    b = s.encode('utf-8')
    return struct.pack('>H', len(b)) + b


def write(name, data):
    with open(os.path.join(OUT, name), 'wb') as f:
        f.write(data)


# ---- archives -------------------------------------------------------------------------------
def archive(entries):
    out = struct.pack('>h', len(entries))
    for name, data in entries:
        if isinstance(data, str):
            data = data.encode('utf-8')
        out += utf(name) + struct.pack('>i', len(data)) + data
    return out


def table(**keys):
    """A string-table entry: _key:value; per key (a list is joined with commas)."""
    return ''.join('_%s:%s;\n' % (k, ','.join(v) if isinstance(v, (list, tuple)) else v)
                   for k, v in keys.items())


# ---- packed ints ----------------------------------------------------------------------------
def packed(v):
    if isinstance(v, str):
        b = v.encode('utf-8')
        return bytes([0xC0 | (len(b) >> 8) & 0x3F, len(b) & 0xFF]) + b
    if -32 <= v <= 31:
        return bytes([v & 0x3F])
    if -8192 <= v <= 8191:
        return struct.pack('>H', 0x4000 | (v & 0x3FFF))
    return struct.pack('>I', 0x80000000 | (v & 0x3FFFFFFF))


def packed_file(values):
    out = packed(len(values))
    for v in values:
        body = packed(v)
        out += packed(len(body)) + body
    return out


# ---- window layouts -------------------------------------------------------------------------
# Layouts are drawn for a 240x320 screen; layout mode 7 (Widget.layout) scales sizes and
# positions to the phone's screen.
SCALE = 7

def common(x, y, w, h, nav=(-1, -1, -1, -1), color=0, param=0, link=-1, options=0x08):
    """nav: the neighbour children for left, right, up, down (Widget.getStateId), each an offset
    from the window's thousands base (2015 -> 15), -1 none. options 0x08 = shown at open."""
    return struct.pack('>hhhhhhhhiihb', *nav, x, y, w, h, color, param, link, options)


def label(code, x, y, w, h, text='', icon=0, clip=0, **kw):
    return struct.pack('>ib', code, 2) + utf('') + common(x, y, w, h, **kw) + utf(text) + \
        struct.pack('>ibbbb', icon, clip, 0, 0, SCALE)


def choice(code, x, y, w, h, items='', cell=(60, 20), **kw):
    """An option list (ChargeItem): items "_"-separated, then the two size bytes (cell width,
    height) that ChargeItem.load needs."""
    return struct.pack('>ib', code, 4) + utf('') + common(x, y, w, h, **kw) + b'\0' + utf(items) + \
        struct.pack('>bBB', 2, *cell) + struct.pack('>ib', 0, SCALE)


def textcell(code, x, y, w, h, max_len=16, markup=0, **kw):
    """The byte after COMMON is the text length limit (TextCell.settings[0])."""
    return struct.pack('>ib', code, 7) + utf('') + common(x, y, w, h, **kw) + \
        struct.pack('>b', max_len) + utf('') + struct.pack('>bb', markup, SCALE)


def pageview(code, x, y, w, h, text='', **kw):
    return struct.pack('>ib', code, 11) + utf('') + common(x, y, w, h, **kw) + utf(text) + bytes([SCALE])


def grid(code, x, y, w, h, cols=(60,), rows=(20,), cursor=0, **kw):
    """Column widths (kept as unsigned bytes, so at most 255) and row heights; one cell per
    column and row; cursor = the initially focused cell."""
    return struct.pack('>ib', code, 12) + utf('') + common(x, y, w, h, **kw) + \
        struct.pack('>b', len(cols)) + b''.join(struct.pack('>h', c) for c in cols) + \
        struct.pack('>b', len(rows)) + bytes(rows) + struct.pack('>bbb', 1, cursor, SCALE)


def window(wid, title, widgets, x=0, y=0, w=240, h=320, kind=1, prefix=0, focus=-1, **kw):
    """A window: focus is the child focused at open; nav(right=k) gives the window the focus state
    k, the control that the Back key confirms (the shared back handling of ActionPage's key
    handler), e.g. a window's close label."""
    head = struct.pack('>ib', prefix * 100000000 + wid * 1000, kind) + utf(title) + \
        common(x, y, w, h, options=0, **kw) + struct.pack('>bbbb', focus, 0, 0, SCALE)
    return head + struct.pack('>b', len(widgets)) + b''.join(widgets)


# ---- sprites and images ---------------------------------------------------------------------
# An empty sprite: no images and no modules; Sprite.draw still reads one part count at offset 7.
EMPTY_SPRITE = bytes([7, 0]) + bytes(8)


def body_sprite(image_id, width, height):
    """A unit body placeholder (Sprite.draw): one image slot, one image record (slot, x, y, w, h),
    one module with one part (image 0, drawn width/2 left of and height above the feet) and one
    frame of one tick showing module 0."""
    data = struct.pack('<BHBBH', 1, 1, 1, 1, 5) + struct.pack('>i', image_id) + \
        bytes([0, 0, 0, width, height]) + struct.pack('<BHbb', 1, 0, -(width // 2), -height) + \
        struct.pack('>Bi', 1, 0) + bytes([0, 0])
    return struct.pack('<H', len(data) - 1) + data


def png_strip(colors, size):
    """A plain PNG (RGB) of square cells of the given colours side by side."""
    row = b''.join(bytes(c) * size for c in colors)
    raw = b''.join(b'\0' + row for _ in range(size))
    chunk = lambda t, d: struct.pack('>I', len(d)) + t + d + struct.pack('>I', zlib.crc32(t + d) & 0xFFFFFFFF)
    return b'\x89PNG\r\n\x1a\n' + chunk(b'IHDR', struct.pack('>IIbbbbb', size * len(colors), size, 8, 2, 0, 0, 0)) + \
        chunk(b'IDAT', zlib.compress(raw)) + chunk(b'IEND', b'')


def blank_image(width, height, rgb565=0x0000, transparent=False):
    """A one-colour palette image in the .p format (the client rebuilds the PNG chunks and copies
    the stored CRCs, so they are computed here over the chunks it rebuilds). rgb565 stays below
    0x8000: Glyph reads palette entries as signed shorts."""
    raw = b''.join(b'\0' + bytes(width) for _ in range(height))
    idat = zlib.compress(raw)
    ihdr = struct.pack('>IIbbbbb', width, height, 8, 3, 0, 0, 0)
    pal = struct.pack('>H', rgb565)
    r, g, b = (rgb565 >> 11) * 255 // 31, (rgb565 >> 5 & 0x3F) * 255 // 63, (rgb565 & 0x1F) * 255 // 31
    crc = lambda t, d: zlib.crc32(t + d) & 0xFFFFFFFF
    body = pal + idat + struct.pack('>I', crc(b'IDAT', idat))
    trns = crc(b'tRNS', b'\0') if transparent else 0
    head = struct.pack('>hhbbIIIhHbbb', width, height, 8, 0 if transparent else -1,
                       crc(b'PLTE', bytes([r, g, b])), trns, crc(b'IHDR', ihdr), len(pal), len(body),
                       3, 1, 1 if transparent else 0)
    return head + body


def midi_tone(note=72):
    """A one-note MIDI file (format 0): the note for half a second, then end of track."""
    track = bytes([0x00, 0xC0, 0x00,              # piano
                   0x00, 0x90, note, 100,         # note on
                   0x60, 0x80, note, 0,           # 96 ticks later: note off
                   0x00, 0xFF, 0x2F, 0x00])       # end of track
    return b'MThd' + struct.pack('>IHHH', 6, 0, 1, 96) + b'MTrk' + struct.pack('>I', len(track)) + track


HIDDEN = 0      # options byte of a widget that the code shows itself (select/notifySelected)


def nav(left=-1, right=-1, up=-1, down=-1):
    return dict(nav=(left, right, up, down))


def chain(next_id, gap):
    """Widget.param as ActionPage.onTransition reads it: the full id of the next widget of a
    vertical chain times 100 plus the gap below this one (0: the next one keeps this one's top),
    so the code can show, hide and re-stack a group of widgets."""
    return dict(param=next_id * 100 + gap)


def storage_tabs(temporary):
    """Items of a storage tab list (5004, 4009, 7029). GameEngine.getStorageType compares the
    focused text with buttonStrings[106] (type 1), [48] (type 2), [80] (type 4) and "临时" (type 8),
    so the items are taken from the same table entries."""
    names = [BUTTON_STR[106], BUTTON_STR[48], BUTTON_STR[80]]
    if temporary:
        names.append('临时')
    return '_'.join(names)


# Main menu 3001 of window 3 (MainGameScreen). The player opens it with "主菜单" in the option
# menu of a selected player or NPC (or fire on an NPC further away). Entry 0 opens the bag
# (handleTargetChoice); showMenuTarget compares entries 1-9 with the table entries (TEXT_STR 85,
# the literals, TEXT_STR 168, BUTTON_STR 115, 58, 118, 50, TEXT_STR 169) and shows that group.
MAIN_MENU = ['背包', '人物', '战灵坐骑', '玩法任务', '地图', '社交', '消息', '战斗', '商城', '设置']
# Target menu 3009, shown for a picked player; showMenuAction compares the entries with
# BUTTON_STR 2, 12, 20, 23, 14, TEXT_STR 153 and its literals.
TARGET_MENU = ['查看', '私聊', '组队', '交易', '加为好友', '跟随', '成就', '挑战', '师徒', '拉黑',
               '拒绝交易']


# ---- window layouts: one function per window; each names the code that looks its widgets up ----
def layouts():
    ui = {}
    # 371 music on/off. GameView() opens it; ActionPage key case 371 (getId() % 1000: 1 on, 2 off,
    # 5 shows and focuses the volume list 4, whose choice indexes the soundlov levels) and
    # ActionPage's placement of 371001-371003 (text "是否开启游戏音乐").
    ui[371] = window(371, '音乐/是/否', [
        label(371003, 0, 140, 240, 20, '是否开启游戏音乐'),
        label(371001, 0, 300, 50, 20, '是', **nav(right=5)),
        label(371005, 95, 300, 50, 20, '音量', **nav(left=1, right=2)),
        label(371002, 187, 300, 50, 20, '否', **nav(left=5)),
        choice(371004, 90, 170, 60, 100, items='_'.join(STR['soundlov']), cell=(60, 20),
               options=HIDDEN),
    ], focus=1)
    # 109 start menu. ActionPage.isSelectable case 109 (LabelItems 1..4 with icons), the 109 event
    # case (109002 update, 109003 pay page, 109004 support) and MenuController2 (109001 start).
    ui[109] = window(109, '主菜单/确定/退出', [
        label(109001, 70, 130, 100, 24, '开始游戏', **nav(down=2)),
        label(109002, 70, 160, 100, 24, '版本更新', **nav(up=1, down=3)),
        label(109003, 70, 190, 100, 24, '充值中心', **nav(up=2, down=4)),
        label(109004, 70, 220, 100, 24, '客服中心', **nav(up=3)),
    ], focus=1)
    # 2 login. ActionPage.isSelectable case 2 (2006-2011, 2025 LabelItems; 2015/2016 TextCells;
    # 2020 net type, 2022 line; 2026 GridMenu of saved accounts), ActionPage key case 2 and
    # GameEngine.handleUiEvent (2006 login, 2007 register, 2008-2011, 2015/2016 input, 2025).
    ui[2] = window(2, '登录/确定/返回', [
        label(2020, 20, 40, 200, 20, '接入方式:', **nav(down=15)),
        textcell(2015, 70, 70, 125, 20, max_len=13, **nav(right=25, up=20, down=16)),
        label(2025, 200, 70, 30, 20, '选', **nav(left=15, down=16)),
        textcell(2016, 70, 100, 125, 20, max_len=13, **nav(up=15, down=22)),
        grid(2026, 70, 122, 150, 100, cols=(120, 30), rows=(20,), options=HIDDEN),
        label(2022, 20, 130, 200, 20, '服务器: 无', **nav(up=16, down=6)),
        label(2006, 20, 170, 95, 24, '登录', **nav(right=7, up=22, down=8)),
        label(2007, 125, 170, 95, 24, '快速注册', **nav(left=6, up=22, down=9)),
        label(2008, 20, 205, 95, 22, '注册账号', **nav(right=9, up=6, down=10)),
        label(2009, 125, 205, 95, 22, '官方网站', **nav(left=8, up=7, down=11)),
        label(2010, 20, 235, 95, 22, '接入设置', **nav(right=11, up=8)),
        label(2011, 125, 235, 95, 22, '客服中心', **nav(left=10, up=9)),
    ], focus=15)
    # 10 server list / role list / role creation. ActionPage.isSelectable case 10 and
    # rebuildPlayerPanel (10002-10005 LabelItems, 10007 GridMenu 4x3, 10022/10023 LabelItems),
    # GameMenuHandler.showScreen/fillRolePreview (10008 text, 10016 servers 2 columns, 10024 three
    # role slots, 10026 five caption/value rows), GameEngine role creation (10006 name TextCell),
    # MenuController.switchTab, ActionPage key/event cases 10. Which of them show in which step
    # is set by the window scripts 1503-1505 (SETVAR below), as GameUtil.runSetVarScript reads them.
    ui[10] = window(10, '选择服务器/确定/返回', [
        grid(10016, 10, 40, 220, 20, cols=(150, 70), rows=(20,)),
        label(10008, 10, 40, 220, 20, '', options=HIDDEN),
        label(10023, 10, 70, 220, 20, '', options=HIDDEN),
        grid(10024, 15, 40, 210, 60, cols=(70, 70, 70), rows=(60,), options=HIDDEN,
             **nav(down=26)),
        label(10022, 90, 105, 60, 60, '', options=HIDDEN),
        grid(10026, 40, 170, 160, 100, cols=(60, 100), rows=(20,) * 5, options=HIDDEN,
             **nav(up=24, down=6)),
        textcell(10006, 70, 275, 150, 20, max_len=10, options=HIDDEN, **nav(up=26)),
        # The creation panel, in the place of the details 10026 while the chosen slot is empty
        # (MenuController2.showCreationPanel): the captions of the rows of 10007, whose values
        # rebuildPlayerPanel sets (profession, sex, race, talent) and left/right change. The
        # children painted after 10024 have their clip raised by 25 (Widget.paint): the grid has
        # an empty fifth row and the last caption is taller (centred on its row), so that all four rows show.
        label(10002, 10, 110, 60, 20, '职业', options=HIDDEN),
        label(10003, 10, 130, 60, 20, '性别', options=HIDDEN),
        label(10004, 10, 150, 60, 20, '种族', options=HIDDEN),
        label(10005, 10, 153, 60, 55, '天赋', options=HIDDEN),
        grid(10007, 80, 110, 150, 100, cols=(20, 110, 20), rows=(20,) * 5, options=HIDDEN,
             **nav(up=24, down=6)),
    ], focus=16)
    # 1 dialog. GameMenuHandler.layoutConfirmDialog (1001 PageView heading, 1002 LabelItem body,
    # 1003 TextCell input, 1004/1005 LabelItems ok/cancel, 1006 ChargeItem choices, 1009 TextCell),
    # MainGameScreen (1007/1008 GridMenus), ActionPage event case 2 (1003, 1006). The focus starts
    # on 1004, which GameMenuHandler.handleNetReply treats as 1006 (both go to processResult).
    # Up from the buttons reaches the input 1003, down the choice list 1006 (the focus stays on
    # 1004 when layoutConfirmDialog hides it for a choice list); 1009 is the second input of the
    # binding page's server dialog (Network.showBindDialog links it).
    ui[1] = window(1, '提示/确定/取消', [
        pageview(1001, 10, 110, 220, 20),
        label(1002, 10, 130, 220, 20, ''),
        textcell(1003, 20, 150, 200, 20, max_len=32, options=HIDDEN, **nav(down=4)),
        choice(1006, 70, 150, 100, 60, cell=(100, 20), options=HIDDEN),
        grid(1007, 10, 150, 220, 60, cols=(110, 110), rows=(20,), options=HIDDEN),
        grid(1008, 10, 130, 220, 20, cols=(220,), rows=(20,), options=HIDDEN),
        textcell(1009, 20, 175, 200, 20, max_len=32, options=HIDDEN, **nav(up=3, down=4)),
        label(1004, 20, 200, 60, 20, '确定', **nav(right=5, up=3, down=6)),
        label(1005, 160, 200, 60, 20, '取消', **nav(left=4, up=3, down=6)),
    ], y=100, h=130, focus=4)
    # 50 message box (overlay). GameMenuHandler.showTimedMessage/showStatDetail: 50001 body,
    # 50002 heading, 50003 body under a heading, all PageViews.
    ui[50] = window(50, '', [
        pageview(50001, 10, 125, 220, 30),
        pageview(50002, 10, 125, 220, 20),
        pageview(50003, 10, 145, 220, 30),
    ], kind=0, y=120, h=80)
    # 28 option menu (29 and 30 load this layout too). NetMessageHandler.showOptionMenu and its
    # key handling: 28001 ChargeItem of the options, placed at the focused control, which may be
    # anywhere on the screen (the window clips its children; at 299 high it does not count as a
    # full-screen window that hides the map, WindowManager.isClear).
    ui[28] = window(28, '', [
        choice(28001, 70, 100, 100, 120, cell=(100, 20), link=0x200),
    ], kind=0, y=0, h=299, focus=1)
    # 61 loading. ActionPage.isSelectable case 61: 61003 LabelItem, centred from its text width.
    ui[61] = window(61, '', [
        label(61003, 80, 150, 80, 20, '正在载入...'),
    ], kind=0, y=140, h=40)
    # 3 map HUD (MainGameScreen). MainGameScreen.isSelectable/paint/key handling: 3001 main menu,
    # 3007 its submenu (filled by showMenuTarget) and 3009 target menu, ChargeItems that
    # isSelectable centres and MenuController.setupMenu(..., null) leaves with these items; 3005
    # GridMenu shortcut bar (9 slots), 3006 GridMenu status line, 3015 GridMenu quick menu (at
    # least 11 cells), 3011 and 3020 PageViews.
    ui[3] = window(3, '', [
        grid(3005, 12, 290, 216, 24, cols=(24,) * 9, rows=(24,)),
        grid(3006, 0, 0, 240, 16, cols=(240,), rows=(16,)),
        choice(3001, 70, 60, 100, 200, items='_'.join(MAIN_MENU), cell=(100, 20),
               options=HIDDEN),
        choice(3007, 80, 90, 100, 140, cell=(100, 20), options=HIDDEN),
        choice(3009, 70, 50, 100, 220, items='_'.join(TARGET_MENU), cell=(100, 20),
               options=HIDDEN),
        grid(3015, 20, 100, 200, 120, cols=(50, 50, 50, 50), rows=(40, 40, 40), options=HIDDEN),
        pageview(3011, 10, 200, 220, 60, options=HIDDEN),
        pageview(3020, 10, 40, 220, 60, options=HIDDEN),
    ], kind=0, focus=1)   # the hidden main menu: arrows walk and fire acts on the map
    # (MainGameScreen.markEvent leaves fire alone while the bar 3005 has the focus)

    # ---- windows of the jobs after the map (jobs.md) ----
    # 114 register account (job 4). ActionPage.isSelectable case 114 (LabelItems 114001-114004,
    # TextCell 114009), its key case (TextCells 114006-114009) and GameMenuHandler.setupLoginScreen
    # (hides 114004/114006 and moves 114001 up) and sendCreateRoleRequest (114007-114009).
    ui[114] = window(114, '注册账号/注册/返回', [
        label(114004, 10, 40, 70, 20, '原账号:'),
        textcell(114006, 85, 40, 140, 20, max_len=13, **nav(down=7)),
        label(114001, 10, 70, 70, 20, '账号:'),
        textcell(114007, 85, 70, 140, 20, max_len=13, **nav(up=6, down=8)),
        label(114002, 10, 100, 70, 20, '密码:'),
        textcell(114008, 85, 100, 140, 20, max_len=13, **nav(up=7, down=9)),
        label(114003, 10, 130, 70, 20, '确认密码:'),
        textcell(114009, 85, 130, 140, 20, max_len=13, **nav(up=8)),
    ], focus=7)
    # 253 network type (job 2; login 2010). ActionPage.isSelectable case 253 (LabelItems
    # 253001-253003, GridMenu 253004 of the three names, PageView 253005) and its key case.
    ui[253] = window(253, '接入设置/选择/返回', [
        label(253001, 10, 40, 80, 20, '当前接入:'),
        label(253002, 95, 40, 120, 20, ''),
        label(253003, 10, 70, 80, 20, '请选择:'),
        grid(253004, 95, 70, 120, 60, cols=(120,), rows=(20,) * 3),
        pageview(253005, 10, 140, 220, 100),
    ], focus=4)
    # 199 input box. WindowManager.openInputWnd: 199001 PageView (prompt), 199002 LabelItem.
    ui[199] = window(199, '输入/确定/返回', [
        pageview(199001, 10, 120, 220, 20),
        label(199002, 20, 150, 200, 20, ''),
    ], y=110, h=80, focus=2)
    # 265 amount box. GameMenuHandler.setupHintLayout: 265001 PageView text, LabelItems 265003,
    # 265005, 265007 (icons 6000000, 6030000, 6010000); GameEngine.parseAmount and the trade money
    # input read the number TextCells 265002, 265004 and 265006 beside them.
    ui[265] = window(265, '提示/确定/返回', [
        pageview(265001, 10, 110, 220, 40),
        label(265003, 10, 160, 20, 20, ''),
        textcell(265002, 32, 160, 48, 20, max_len=5, markup=8, **nav(right=4)),
        label(265005, 85, 160, 20, 20, ''),
        textcell(265004, 107, 160, 40, 20, max_len=2, markup=8, **nav(left=2, right=6)),
        label(265007, 155, 160, 20, 20, ''),
        textcell(265006, 177, 160, 40, 20, max_len=2, markup=8, **nav(left=4)),
    ], y=100, h=90, focus=2)
    # 102 details (jobs 48 and others). GameEngine.showDetails / showFlowStatistics: PageView
    # 102001.
    ui[102] = window(102, '详情/确定/返回', [
        pageview(102001, 5, 25, 230, 270),
    ], focus=1)
    # 6 NPC question / team panel (jobs 13, 35). GameEngine.showItemList (6004 PageView text,
    # 6005 TextCell answer shown only when asked for, 6006 ChargeItem options of 24 px rows),
    # ActionPage event case 6 (6002 confirm, 6003 close) and key case 6, MainGameScreen
    # .handleTeamMessage (6005).
    ui[6] = window(6, '对话/确定/关闭', [
        pageview(6004, 10, 125, 220, 60),
        textcell(6005, 20, 190, 200, 20, max_len=20, options=HIDDEN, **nav(down=6)),
        choice(6006, 20, 215, 200, 72, cell=(200, 24), **nav(up=5, down=2)),
        label(6002, 10, 295, 60, 20, '确定', **nav(right=3, up=6)),
        label(6003, 170, 295, 60, 20, '关闭', **nav(left=2, up=6)),
    ], y=120, h=200, focus=6, **nav(right=3))
    # 55 story dialogue (job 13). Opened by Network with the story's records (1608 short 2, int
    # 55): GameEngine.showRecord shows record n (kind 0 narration: both captions hidden, the
    # picture 6890000 above the text; 1 the NPC's line: caption grid 1; 2 the player's line:
    # grid 2 with the player's name) in PageView 3; ActionPage key case 55: Back ends the story,
    # any other key (or a tap) shows the next record.
    ui[55] = window(55, '剧情/继续/结束', [
        grid(55001, 10, 190, 100, 20, cols=(100,), rows=(20,), options=HIDDEN),
        grid(55002, 130, 190, 100, 20, cols=(100,), rows=(20,), options=HIDDEN),
        pageview(55003, 10, 212, 220, 80),
    ], y=180, h=140)
    # 21 chat (job 34). MenuController.openChat/openSummon/refreshList (21001 TextCell, 21010
    # TextCell in private mode, 21003 PageView of lines), ActionPage event case 21 (21004 item
    # link, 21005 close) and key/tick cases 21 (21011, 21012, 21013).
    ui[21] = window(21, '聊天/发送/返回', [
        pageview(21003, 5, 25, 230, 220),
        textcell(21001, 5, 250, 230, 20, max_len=60, **nav(down=4)),
        textcell(21010, 5, 272, 230, 20, max_len=60, options=HIDDEN, **nav(up=1, down=4)),
        label(21004, 5, 296, 60, 20, '物品', **nav(right=5, up=1)),
        label(21005, 175, 296, 60, 20, '关闭', **nav(left=4, up=1)),
        label(21011, 5, 25, 230, 20, '', options=HIDDEN),
        grid(21012, 20, 100, 200, 40, cols=(100, 100), rows=(20, 20), options=HIDDEN),
        grid(21013, 20, 100, 200, 40, cols=(66, 66, 66), rows=(20, 20), options=HIDDEN),
    ], focus=1, **nav(right=5))
    # 22 private messages (job 34). MenuController.openPanel (22003 PageView) and ActionPage key
    # case 22 (GridMenus 22012 with 2 and 22013 with 3 cells a row).
    ui[22] = window(22, '私聊消息/确定/返回', [
        pageview(22003, 5, 25, 230, 260),
        grid(22012, 20, 100, 200, 40, cols=(100, 100), rows=(20, 20), options=HIDDEN),
        grid(22013, 20, 100, 200, 40, cols=(66, 66, 66), rows=(20, 20), options=HIDDEN),
    ], focus=3)
    # 45 auto-path destinations "寻路" (job 8). GameMenuHandler.refreshRecipeGrid (45004 ChargeItem
    # category filter, options 0-3 with 0 = all; 45003 GridMenu rows of mark, name, detail),
    # ActionPage event case 45 (45001 go, 45002 close) and key case 45.
    ui[45] = window(45, '寻路/前往/返回', [
        choice(45004, 10, 25, 220, 20, items='全部_NPC_怪物_传送点', cell=(55, 20), **nav(down=3)),
        grid(45003, 10, 50, 220, 20, cols=(20, 110, 90), rows=(20,), **nav(up=4)),
        label(45001, 10, 296, 60, 20, '前往', **nav(right=2)),
        label(45002, 170, 296, 60, 20, '关闭', **nav(left=1)),
    ], focus=3, **nav(right=2))
    # 5 bag and equipment (jobs 17, 18). MainGameScreen opens it (main menu 3001 entry 0 and quick
    # menu 3015 cell 0 / key 1: getOrOpenWnd(5)), as do GameEngine.handleAction(byte) and window
    # 11's close. ActionPage.isSelectable case 5: 5003 PageView (showCurrencyInfo, three lines),
    # 5005 GridMenu (MenuController.refreshGrid; the cursor is the slot, up to 7 rows of 8 after
    # expansion), 5002 GridMenu of 8 and 5010 GridMenu of 12 equipment cells (refreshSlots /
    # fillIconCells; showItemInfo / mapSlotIndex index them), 5012 GridMenu of reward cells
    # (loadRewardCells: resize(3), shown only when a reward is set), 5001 LabelItem (setItemType,
    # the player's figure). GameEngine.handleAction(byte) casts 5004 to ChargeItem (the storage
    # tab; focus index 3 is "临时"). ActionPage key case 5 (left/right on 5004 refills 5005) and
    # GameEngine.handleAction(int, Screen) act on the active child: 5005 item menu, 5004, 5006
    # sort (1009/56), 5007 expand (dialog, then 1009/61), 5008 (1608/2 280000), 5012 reward cells
    # (1521/72, 88, 89), 5002 and 5010 equipment menus. The button texts are short guesses from
    # what they send.
    ui[5] = window(5, '背包/操作/返回', [
        grid(5002, 8, 22, 44, 80, cols=(22, 22), rows=(20,) * 4, **nav(right=10, down=4)),
        label(5001, 54, 22, 56, 80, ''),
        grid(5010, 112, 22, 66, 80, cols=(22, 22, 22), rows=(20,) * 4,
             **nav(left=2, right=6, down=4)),
        label(5006, 182, 22, 54, 18, '整理', **nav(left=10, down=7)),
        label(5007, 182, 42, 54, 18, '扩充', **nav(left=10, up=6, down=8)),
        label(5008, 182, 62, 54, 18, '礼物', **nav(left=10, up=7, down=12)),
        grid(5012, 182, 82, 54, 20, cols=(18, 18, 18), rows=(20,), options=HIDDEN,
             **nav(left=10, up=8, down=4)),
        choice(5004, 8, 104, 224, 18, items=storage_tabs(True), cell=(56, 18), **nav(up=2, down=5)),
        grid(5005, 16, 124, 208, 126, cols=(26,) * 8, rows=(18,) * 7, **nav(up=4)),
        pageview(5003, 8, 254, 224, 44),
    ], focus=5)

    # 4 item storage (job 19). Opened by the server (1608 sub 1 with the window id, e.g. after
    # talking to a storage NPC); GameMenuHandler.initFields case 4 sets its items 0-8.
    # ActionPage.isSelectable case 4: 4010 GridMenu of the carried items (refreshGrid), 4008
    # PageView (showStorageInfo: sized to its text, then onTransition(4004) lays out the chain
    # 4004, 4008, 4009, 4010, buttons). GameEngine.handleAction(page, key) by active child: 4001 /
    # 4002 page back / forward, 4004 GridMenu of 32 stored items (8 a row, 4 rows; updatePageInfo,
    # findItemAt; initPage resizes it to 40), 4003 LabelItem page counter, 4005 (1009/40), 4006 /
    # 4007 deposit / withdraw money (input box 265), 4009 ChargeItem storage tab (getStorageType,
    # focus index 1 adds 100), 4010, 4011 (1009/150); initPage hides 4005-4007 and 4011.
    # GameEngine.handleClick: the option menu choices. The texts of 4005 and 4011 are guesses (the
    # code only sends 1009/40 and 1009/150).
    ui[4] = window(4, '仓库/操作/返回', [
        label(4001, 8, 22, 50, 18, '上页', **nav(right=2, down=4)),
        label(4003, 95, 22, 50, 18, '1/1'),
        label(4002, 182, 22, 50, 18, '下页', **nav(left=1, down=4)),
        grid(4004, 16, 42, 208, 72, cols=(26,) * 8, rows=(18,) * 4, **chain(4008, 2),
             **nav(up=1, down=9)),
        pageview(4008, 8, 116, 224, 38, **chain(4009, 2)),
        choice(4009, 8, 156, 224, 18, items=storage_tabs(False), cell=(74, 18), **chain(4010, 2),
               **nav(up=4, down=10)),
        grid(4010, 16, 176, 208, 72, cols=(26,) * 8, rows=(18,) * 4, **chain(4005, 4),
             **nav(up=9, down=5)),
        label(4005, 8, 252, 52, 18, '扩充', **chain(4006, 0), **nav(right=6, up=10)),
        label(4006, 64, 252, 52, 18, '存钱', **chain(4007, 0), **nav(left=5, right=7, up=10)),
        label(4007, 120, 252, 52, 18, '取钱', **chain(4011, 0), **nav(left=6, right=11, up=10)),
        label(4011, 176, 252, 56, 18, '整理', **nav(left=7, up=10)),
    ], focus=4)

    # 7 NPC shop (job 20). Opened by the server (1608 sub 1); GameMenuHandler.initFields case 7.
    # ActionPage key case 7 -> GameEngine.handleEvent (7001 GridMenu, active child 18-21, 29, 1, 4)
    # and onPageChange (7001 shop grid of 9 a row, 4 rows a page: findSelectedItem, updatePaging;
    # 7003 page back, 7031 page forward, 7004 bag grid), GameEngine.showItemInfo (7002 PageView,
    # then 7029 is put under it, 7031/7030 params, onTransition(1) lays out the chain 7001, 7003,
    # 7031, 7002, 7029, 7004), updatePaging (7003, 7030 PageView page count in plot mode, shown by
    # the code), getStorageType (7029 ChargeItem), ActionPage event case 7 (7005 options, 7006
    # close, dialog keys 7+1, +2, +7, +103).
    ui[7] = window(7, '商店/操作/关闭', [
        grid(7001, 12, 22, 216, 80, cols=(24,) * 9, rows=(20,) * 4, **chain(7003, 2),
             **nav(down=3)),
        label(7003, 8, 104, 50, 18, '上页', **chain(7031, 0), **nav(right=31, up=1, down=29)),
        pageview(7030, 95, 104, 50, 18, options=HIDDEN, **chain(7002, 1)),
        label(7031, 182, 104, 50, 18, '下页', **chain(7002, 1), **nav(left=3, up=1, down=29)),
        pageview(7002, 8, 123, 224, 48, **chain(7029, 2)),
        choice(7029, 8, 173, 224, 18, items=storage_tabs(False), cell=(74, 18), **chain(7004, 2),
               **nav(up=3, down=4)),
        grid(7004, 16, 193, 208, 72, cols=(26,) * 8, rows=(18,) * 4, **nav(up=29, down=5)),
        label(7005, 8, 278, 60, 18, '操作', **nav(right=6, up=4)),
        label(7006, 172, 278, 60, 18, '关闭', **nav(left=5, up=4)),
    ], focus=1, **nav(right=6))

    # 13 record / collection panel (job 17: "使用" on an item of categories 23 and 51 sends
    # 1009/68 and GameEngine.openLearnText opens window 13). GameEngine.updateDetail /
    # getSelectedRow / fillEntryList / toggleControls: 13001 GridMenu of records (cell i = record
    # i), 13002 GridMenu of 7 cells (0 the "类别" label, 1-6 the slot icons), 13003 PageView,
    # 13004 and 13005 (LabelItem, setEvent) shown by toggleControls after an award. Nothing in the
    # tree calls these methods yet, so the window opens empty.
    ui[13] = window(13, '收集/确定/返回', [
        grid(13001, 30, 24, 180, 56, cols=(30,) * 6, rows=(28, 28)),
        label(13004, 8, 84, 60, 24, '奖励:', options=HIDDEN),
        label(13005, 70, 84, 162, 24, '', options=HIDDEN),
        grid(13002, 20, 112, 180, 24, cols=(36,) + (24,) * 6, rows=(24,)),
        pageview(13003, 8, 140, 224, 150),
    ], focus=1)

    # 11 equipment identification (job 31). Opened by GameEngine.openLearnText (items
    # 3400000100-3400000499: 1009/86, populateItems, initView) and GameMenuHandler.handleEvent
    # (319521-319523). ActionPage.isSelectable case 11 (11001 GridMenu, populateItems,
    # rebuildList), GameEngine.handleSelect / cancelSelection / initView / updateLabels /
    # rebuildList (11003 ChargeItem list, shown by initView; 11002 PageView placed under it;
    # 11006 ChargeItem menu: 0 choose the result (op 93), 1 cancel), GameMenuHandler
    # .updateDetailPanel (11002; it cuts the window's height to the panel's bottom, so 11002 is
    # the lowest widget and the list takes the grid's place), ActionPage event case 11 (11004
    # identify, 11005 close) and key case 11.
    ui[11] = window(11, '装备鉴定/确定/返回', [
        label(11004, 8, 22, 56, 18, '鉴定', **nav(right=5, down=1)),
        choice(11006, 70, 22, 100, 18, items='选定_放弃', cell=(50, 18), options=HIDDEN),
        label(11005, 176, 22, 56, 18, '返回', **nav(left=4, down=1)),
        grid(11001, 16, 44, 208, 96, cols=(26,) * 8, rows=(24,) * 4, **nav(up=4)),
        choice(11003, 8, 44, 224, 20, cell=(224, 20), options=HIDDEN, **nav(up=4)),
        pageview(11002, 8, 144, 224, 96),
    ], focus=1, **nav(right=5))

    # 20 trade with a player (job 22). Opened by the server (1608 sub 1) after an invite 1056/1
    # is accepted. ActionPage.isSelectable case 20 (20003 and 20007 PageViews; guard mode: shows
    # 20010 and 20012, hides 20002 and 20005, params of 20001 and 20004, 20006 up -> 12),
    # GameEngine.showTotalCount (20008 PageView), handleInput by active child (20002 / 20005
    # GridMenus of 6 cells, 20006 money input (box 265), 20010, 20012 guard, 20014 TextCell chat
    # input, 20015 send, 20016 PageView chat lines, 20017 lock, 20018 confirm, 20019 cancel),
    # sendStateUpdate / resetLabels (20017, 20018), splitStack (20007), refreshSlots2 (20002,
    # 20005), addToStash / takeActionOnSlot (20012 LabelItem text), ActionPage key case 20.
    ui[20] = window(20, '交易/确定/取消', [
        label(20001, 8, 22, 60, 18, '对方物品'),
        label(20010, 70, 22, 162, 18, '', options=HIDDEN, **nav(down=12)),
        grid(20002, 30, 42, 180, 28, cols=(30,) * 6, rows=(28,), **nav(down=5)),
        pageview(20003, 8, 72, 224, 18),
        label(20004, 8, 94, 60, 18, '我的物品'),
        label(20012, 70, 94, 162, 18, '添加战灵', options=HIDDEN, **nav(up=10, down=6)),
        grid(20005, 30, 114, 180, 28, cols=(30,) * 6, rows=(28,), **nav(up=2, down=6)),
        label(20006, 8, 144, 50, 18, '金额', **nav(up=5, down=14)),
        pageview(20007, 60, 144, 172, 18),
        pageview(20008, 8, 164, 224, 18),
        pageview(20016, 8, 186, 224, 66),
        textcell(20014, 8, 254, 170, 20, max_len=100, **nav(right=15, up=6, down=17)),
        label(20015, 182, 254, 50, 20, '发送', **nav(left=14, up=6, down=19)),
        label(20017, 8, 278, 70, 18, '锁定', **nav(right=18, up=14)),
        label(20018, 85, 278, 70, 18, '交易', **nav(left=17, right=19, up=14)),
        label(20019, 162, 278, 70, 18, '取消', **nav(left=18, up=15)),
    ], focus=5, **nav(right=19))
    # 8 attributes and stat points (job 24). Opened by GameEngine.handleMenuChoice (function
    # shortcut 2: 1006/21, then getOrOpenWnd(8)). ActionPage.isSelectable case 8 (8008/8009 flags);
    # GameMenuHandler.parseCategory/handleCategorySelect (8001 ChargeItem, its texts
    # 基础/战斗/元素/生活 pick categories 0-3), setupCategoryMenus (8001, 8002, 8012, 8035 neighbours;
    # 8002 styleFlags; window scripts 2001-2003 in SETVAR), refreshSummary (8033, 8015, 8041, 8040
    # LabelItems, 8045 LabelItem gauge, 8043 GridMenu cell 0, 8005 PageView), refreshStatPanel
    # (8008/8009 GridMenus, five rows: names and values; 8011 PageView; 8012 LabelItem),
    # handleAdjustPoints (8010 "+" and 8014 "-" ChargeItems of five rows; the key case copies the
    # row between them on left/right, so 8014 sits left of 8010), showStatDetail (8035, 8036
    # PageViews of categories 1-3, shown by SETVAR 2002/2003), handleDisplayToggle (8036),
    # handleUpgradeCommand (8012 save, 8013 level up, 8050, 8020, and the spirit box: 8021 GridMenu
    # cell 0, 8022-8024, 8025 option menu anchor), ActionPage key case 8 (8042, 8060, 8061) and
    # event case 8 (8007 close). The spirit box is hidden: nothing in the tree fills 8021 (the 1006
    # reply that would is not in Network). 8042/8061 send pages whose purpose the code does not
    # show (137000, 397000); their texts are placeholders. 8004 (ActionPage paint case 8) is read
    # only while a drawable is set, which nothing does; it is left out.
    ui[8] = window(8, '属性/确定/返回', [
        choice(8001, 10, 24, 220, 20, items='基础_战斗_元素_生活', cell=(55, 20), **nav(down=13)),
        label(8033, 10, 48, 165, 18, ''),
        label(8013, 180, 48, 50, 18, '升级', **nav(up=1, down=5)),
        label(8015, 10, 68, 40, 40, ''),
        label(8041, 55, 68, 120, 16, ''),
        grid(8043, 180, 68, 20, 20, cols=(20,), rows=(20,)),
        label(8040, 55, 86, 175, 16, ''),
        label(8045, 55, 104, 120, 8, ''),
        pageview(8002, 10, 113, 220, 4, param=-1),
        pageview(8005, 10, 118, 220, 30, link=16, param=-1, **nav(up=13, down=14)),
        pageview(8035, 10, 48, 220, 110, link=16, param=-1, options=HIDDEN,
                 **nav(up=1, down=36)),
        pageview(8036, 10, 162, 220, 110, link=16, param=-1, options=HIDDEN,
                 **nav(up=35, down=60)),
        grid(8008, 10, 152, 60, 100, cols=(60,), rows=(20,) * 5),
        choice(8014, 75, 152, 25, 100, items='-_-_-_-_-', cell=(25, 20),
               **nav(right=10, up=5, down=12)),
        grid(8009, 105, 152, 75, 100, cols=(75,), rows=(20,) * 5),
        choice(8010, 185, 152, 25, 100, items='+_+_+_+_+', cell=(25, 20),
               **nav(left=14, up=5, down=12)),
        pageview(8011, 10, 256, 165, 18),
        label(8012, 180, 256, 50, 18, '保存点数', **nav(up=10, down=60)),
        label(8060, 10, 278, 36, 18, '洗点', **nav(right=20, up=12)),
        label(8020, 47, 278, 36, 18, '法术', **nav(left=60, right=50, up=12)),
        label(8050, 84, 278, 36, 18, '说明', **nav(left=20, right=42, up=12)),
        label(8042, 121, 278, 36, 18, '功能一', **nav(left=50, right=61, up=12)),
        label(8061, 158, 278, 36, 18, '功能二', **nav(left=42, right=7, up=12)),
        label(8007, 195, 278, 36, 18, '关闭', **nav(left=61, up=12)),
        grid(8021, 10, 300, 30, 18, cols=(30,), rows=(18,), options=HIDDEN),
        label(8022, 45, 300, 35, 18, '查看', options=HIDDEN, **nav(right=23, up=60)),
        label(8023, 82, 300, 35, 18, '资料', options=HIDDEN, **nav(left=22, right=24, up=60)),
        label(8024, 119, 300, 35, 18, '培养', options=HIDDEN, **nav(left=23, right=25, up=60)),
        label(8025, 156, 300, 35, 18, '操作', options=HIDDEN, **nav(left=24, up=60)),
    ], focus=1, **nav(right=7))

    # 122 point reallocation "洗点" (job 25). Opened only by an id from elsewhere (a shortcut's
    # window id in GameEngine.handleMenuChoice, or the server's 1608/1 naming window 122).
    # ActionPage.isSelectable case 122 (children 8 and 10 flags, 9 position), GameEngine
    # .fillInputRows (8 GridMenu of three columns: name, value, change; 20 GridMenu of five
    # "输入" cells), showStatSummary (1 PageView; 8 columns 1 and 2), allocateStat (10 ChargeItem of
    # two cells a row: even index adds, odd removes; 20 row = typed value), ActionPage key case 122
    # (10 and 20 keep the same row; 9 confirm -> showConfirmPrompt) and the input-box case 122.
    ui[122] = window(122, '洗点/确定/返回', [
        pageview(122001, 10, 25, 220, 100, param=-1),
        grid(122008, 10, 130, 128, 100, cols=(48, 40, 40), rows=(20,) * 5),
        choice(122010, 142, 130, 40, 100, items='+_-_+_-_+_-_+_-_+_-', cell=(20, 20),
               **nav(right=20, down=9)),
        grid(122020, 186, 130, 44, 100, cols=(44,), rows=(20,) * 5, **nav(left=10, down=9)),
        label(122009, 70, 240, 100, 20, '确定洗点', **nav(up=10)),
    ], focus=10)

    # 120 shortcut list "按键设置" (job 26). Opened by MainGameScreen.handleMenuAction ("按键设置"
    # of the 设置 menu) through GameEngine.fillPartyList(null, 3), and by AutoHuntPanel
    # .onMenuClick (278062). ActionPage.isSelectable case 120 -> fillPartyList (6 GridMenu header
    # cells 0 and 1; 5 GridMenu of three columns: icon, label, key name, resized to the shortcut
    # count); ActionPage key case 120 (MenuController2.confirmSetting on the focused 5).
    ui[120] = window(120, '按键设置/确定/返回', [
        grid(120006, 10, 25, 220, 20, cols=(150, 70), rows=(20,)),
        grid(120005, 10, 47, 220, 24, cols=(24, 126, 70), rows=(24,)),
    ], focus=5)

    # 121 shortcut assign (job 26). GameEngine.openShortcutWindow opens it (items 0 and 1, title
    # from KEYNAME); ActionPage.isSelectable case 121 (121005 flags, 121004 GridMenu cursor 2);
    # GameEngine.buildItemList (121007 ChargeItem tabs 技能/物品/功能, read while focused; 121006
    # GridMenu header cells 0 and 2; 121004 GridMenu rows of icon in column 0 and name in
    # column 2; 121005 deselected), sendPartnerAction (121004/121005 GridMenus, row = cursor /
    # columns) and refreshIfReady; ActionPage event case 121 (121006). 121005 is never shown.
    ui[121] = window(121, '快捷键/确定/返回', [
        choice(121007, 10, 25, 219, 20, items='技能_物品_功能', cell=(73, 20), **nav(down=4)),
        grid(121006, 10, 48, 220, 20, cols=(40, 10, 170), rows=(20,)),
        grid(121004, 10, 70, 220, 24, cols=(40, 10, 170), rows=(24,), **nav(up=7)),
        grid(121005, 10, 70, 220, 24, cols=(40, 10, 170), rows=(24,), options=HIDDEN,
             **nav(up=7)),
    ], focus=7)

    # 278 auto-battle settings (job 12). Opened by MainGameScreen (quick menu 9, "自动战斗" of the
    # 状态 menu, dialog action 3+67 of AutoHuntPanel.showAutoMenu). ActionPage.isSelectable case
    # 278 (LabelItem 62 text), AutoHuntPanel.fillMenu/onMenuClick (LabelItems 57-60 skill
    # toggles, 61 auto attack, 62 opens window 120; GridMenu 70 of four rows: item cell and its
    # label), ActionPage key case 278 (child 2 must exist: while shown, confirm only closes).
    ui[278] = window(278, '自动战斗/确定/返回', [
        grid(278070, 10, 30, 150, 100, cols=(30, 120), rows=(25,) * 4),
        label(278057, 165, 32, 65, 20, '不使用', **nav(down=58)),
        label(278058, 165, 57, 65, 20, '不使用', **nav(up=57, down=59)),
        label(278059, 165, 82, 65, 20, '不使用', **nav(up=58, down=60)),
        label(278060, 165, 107, 65, 20, '不使用', **nav(up=59, down=61)),
        label(278061, 10, 140, 220, 22, '开始自动战斗', **nav(up=60, down=62)),
        label(278062, 10, 168, 220, 22, '自动设置', **nav(up=61)),
        label(278002, 10, 196, 220, 20, '', options=HIDDEN),
    ], focus=57)

    # 398 fate system "命格系统" (job 32). Opened by MainGameScreen.handleMenuAction ("命格系统" of
    # the 状态 menu). ActionPage.isSelectable case 398 -> GameEngine.openEquipPanel (4 LabelItem
    # portrait; 3 and 5 GridMenus of four slots each, kinds 51-54 and 55-58; 6 GridMenu of the fate
    # items, storage type 100, refreshGrid/pickItem), onButtonClick by focused type (1 player,
    # 2 spirit picker via window 47, 6 list, 7 1009/162, 8 1009/166, 9 1009/61), showUnsealHint
    # (3, 5), onMenuAction2 (event case 398). The code does not show the requests' purpose: the
    # stand-in opens the fate storage 399 for 7, 8 keeps a placeholder; 9 sends the expand
    # request of job 17.
    ui[398] = window(398, '命格系统/确定/返回', [
        label(398004, 10, 28, 48, 48, ''),
        label(398001, 70, 28, 50, 20, '人物', **nav(right=2, down=3)),
        label(398002, 130, 28, 50, 20, '战灵', **nav(left=1, down=3)),
        grid(398003, 70, 54, 104, 26, cols=(26,) * 4, rows=(26,), **nav(up=1, down=5)),
        grid(398005, 70, 84, 104, 26, cols=(26,) * 4, rows=(26,), **nav(up=3, down=6)),
        grid(398006, 10, 116, 220, 130, cols=(44,) * 5, rows=(26,) * 5, param=-1,
             **nav(up=5, down=7)),
        label(398007, 10, 252, 70, 20, '命格仓库', **nav(right=8, up=6)),
        label(398008, 85, 252, 70, 20, '功能二', **nav(left=7, right=9, up=6)),
        label(398009, 160, 252, 70, 20, '扩充', **nav(left=8, up=6)),
    ], focus=3)

    # 399 fate storage (job 32). Opened only by an id from elsewhere (the server's 1608/1: the
    # stand-in's answer to 398's 命格仓库, 1009/162; or a shortcut's window id). ActionPage.isSelectable case 399 (9 PageView currency via
    # GameEngine.showCurrencyInfo; 8 GridMenu of storage type 101 via refreshGrid and
    # onTransition), GameEngine.onItemTouch by focused type (8 picked item -> 1009/179 or /59;
    # 6, 7, 11 -> 1009/164, /165, /169; texts are placeholders). Grids 1-5 that onItemTouch reads
    # with a null check are left out: nothing in the tree fills them.
    ui[399] = window(399, '命格/确定/返回', [
        pageview(399009, 10, 25, 220, 50),
        grid(399008, 10, 80, 220, 156, cols=(44,) * 5, rows=(26,) * 6, param=-1,
             **nav(down=6)),
        label(399006, 10, 244, 70, 20, '功能一', **nav(right=7, up=8)),
        label(399007, 85, 244, 70, 20, '功能二', **nav(left=6, right=11, up=8)),
        label(399011, 160, 244, 70, 20, '功能三', **nav(left=7, up=8)),
    ], focus=8)
    # 47 spirit / mount list (job 27). MountPanelController.createPanel/createPanelWithFlag/
    # setupPanel (47004 GridMenu, 47008 and 47009 placed under it, hidden in style 2),
    # loadMountList/fillMountRows (47004 two cells a row: icon LabelItem and text PageView of
    # width column 1 - 16; 47008 PageView capacity line; 47009 takes the focus when the list is
    # empty), getSelectedIndex/handleInteract (47004; focus on 47009 sends 1006/31), ActionPage
    # key case 47. Opened from the HUD quick menu entry 4 and the menu "战灵坐骑" > "战灵列表".
    # Back goes to the window's focus state, the hidden 47002, whose event closes it (event case 47).
    ui[47] = window(47, '战灵列表/操作/返回', [
        grid(47004, 10, 25, 220, 45, cols=(44, 176), rows=(45,), **nav(down=9)),
        pageview(47008, 10, 75, 150, 20),
        label(47009, 170, 75, 60, 20, '扩充', **nav(up=4)),
        label(47002, 0, 0, 0, 0, '', options=HIDDEN),
    ], focus=4, **nav(right=2))

    # 242 spirit / mount detail (job 27). MountPanelController.applyMountState (opened by the
    # 1130/1 reply; 242004 icon LabelItem; PageViews 242005, 242006, 242015, 242016; chain 15
    # shown, laid out; 242013 hidden; chain 25 and 242030 hidden; 242020/242021 nav; 242041
    # shown in view mode 1), refreshStatRows (GridMenus 242007 names and 242009 values, five
    # rows; PageView 242011 points), showAttributeTabs (ChargeItems 242001 tabs 1, 2 and 242014
    # option 2 renamed for mounts; 242040 LabelItem), updateTabs (chain 15, chain 7, 242013),
    # updateMountStats/setInfoText (242013 PageView, 242020/242021 PageViews), openLearnPanel
    # (chain 25, 242030), handleAction by focused widget (1 tabs 1127/41,43,46,44; 14 options:
    # 223000, 1127/11, skills, rename/release menu; 8/10 the -/+ ChargeItems of five rows; 12
    # submit 1128; 25/26 skill pages; 28 skill GridMenu, three cells a row; 29, 30, 40, 41 server
    # pages) and ActionPage key case 242 (8/10 keep their rows in step, 28 pages).
    # Chain 15: 15 16 5 6 11 | 7 9 8 10 | 12 40 29 (the tail from 7 is the point editing part).
    ui[242] = window(242, '战灵属性/操作/返回', [
        choice(242001, 10, 22, 220, 20, items='属性_资质_天赋_成长', cell=(55, 20),
               **nav(down=14)),
        choice(242014, 10, 44, 220, 20, items='培养_信息_战技_操作', cell=(55, 20),
               **nav(up=1, down=8)),
        label(242004, 10, 68, 40, 40, ''),
        pageview(242015, 55, 68, 175, 18, **chain(242016, 2)),
        pageview(242016, 55, 88, 175, 18, **chain(242005, 2)),
        pageview(242005, 55, 108, 175, 18, **chain(242006, 2)),
        pageview(242006, 55, 128, 175, 18, **chain(242011, 4)),
        pageview(242011, 10, 150, 220, 18, **chain(242007, 4)),
        grid(242007, 10, 172, 60, 100, cols=(60,), rows=(20,) * 5, **chain(242009, 0)),
        grid(242009, 75, 172, 100, 100, cols=(100,), rows=(20,) * 5, **chain(242008, 0)),
        choice(242008, 180, 172, 20, 100, items='-_-_-_-_-', cell=(20, 20),
               **nav(right=10, up=14, down=12), **chain(242010, 0)),
        choice(242010, 205, 172, 20, 100, items='+_+_+_+_+', cell=(20, 20),
               **nav(left=8, up=14, down=12), **chain(242012, 3)),
        label(242012, 10, 275, 60, 20, '确定', **nav(right=40, up=8), **chain(242040, 0)),
        label(242040, 80, 275, 80, 20, '战灵洗点', **nav(left=12, right=29, up=10),
              **chain(242029, 0)),
        label(242029, 170, 275, 60, 20, '说明', **nav(left=40, up=10)),
        label(242041, 10, 112, 40, 20, '详情', options=HIDDEN, **nav(up=14)),
        label(242025, 55, 68, 55, 20, '技能', options=HIDDEN, **nav(right=26, up=14),
              **chain(242026, 0)),
        label(242026, 115, 68, 55, 20, '特技', options=HIDDEN, **nav(left=25, right=30, up=14)),
        label(242030, 175, 68, 55, 20, '学习', options=HIDDEN, **nav(left=26, up=14)),
        pageview(242013, 55, 92, 175, 198, options=HIDDEN, **nav(up=14)),
        grid(242028, 55, 92, 175, 60, cols=(60, 60, 55), rows=(20,) * 3, options=HIDDEN,
             **nav(up=25)),
        pageview(242020, 50, 92, 4, 198, options=HIDDEN),
        pageview(242021, 232, 92, 4, 198, options=HIDDEN),
    ], focus=1)

    # 17 gem inlay / removal (job 28). GameEngine.setupInlayDialog (17001 GridMenu item: icon 0,
    # text 1, slot icon 2, slot text 3; 17002 LabelItem arrow icon; 17003 GridMenu gems, two cells
    # a row, resized to 2 or 3 rows; 17004 confirm and 17005 cost caption LabelItems; 17006
    # PageView; 17007 LabelItem; chain from 17001 laid out), handleInlay by focused widget (1, 3,
    # 8 GridMenu slot picker shown by select, 4 confirm), attachGem/fillGemCounts (17001/17003),
    # handleReplaceOrClear, ActionPage event and key cases 17. Opened by the server in its mode
    # (1608/2 17: item 1, 2932 removal), Network sets it up (setupInlayDialog).
    ui[17] = window(17, '宝石镶嵌/操作/返回', [
        grid(17001, 10, 28, 220, 72, cols=(40, 180), rows=(36, 36), **nav(down=3),
             **chain(17002, 2)),
        label(17002, 100, 102, 40, 18, '', **chain(17003, 2)),
        grid(17003, 10, 122, 220, 72, cols=(40, 180), rows=(36, 36), **nav(up=1, down=4),
             **chain(17005, 5)),
        label(17005, 10, 199, 220, 18, '镶嵌消耗:', **chain(17006, 2)),
        pageview(17006, 10, 219, 220, 20, **chain(17007, 2)),
        label(17007, 10, 241, 220, 18, '', **chain(17004, 5)),
        label(17004, 80, 264, 80, 22, '确定镶嵌', **nav(up=3)),
        grid(17008, 20, 122, 200, 80, cols=(30, 170), rows=(20,) * 4, options=HIDDEN),
    ], focus=1)

    # 93 item picker (job 28/29): MenuController.open lists the bag's items on it for a window
    # that picks one (returnPick), and the server opens it (1608/1) for its own pages. ActionPage
    # key case 93 (MenuController.updateDetail: the focused grid and 93004 PageView), the hint-menu code of ActionPage (93005 GridMenu cell position,
    # lookupItem 93005/93004), GameEngine.getStorageType (93006 ChargeItem tab text), ActionPage
    # event case 93 (senders 93001 send, 93002 close). No focus state: Back closes it.
    ui[93] = window(93, '选择物品/确定/返回', [
        choice(93006, 10, 25, 220, 20, items='背包_临时', cell=(110, 20), **nav(down=5)),
        grid(93005, 12, 50, 216, 144, cols=(36,) * 6, rows=(36,) * 4, **nav(up=6, down=1)),
        pageview(93004, 10, 200, 220, 60),
        label(93001, 20, 268, 60, 20, '提交', **nav(right=2, up=5)),
        label(93002, 160, 268, 60, 20, '关闭', **nav(left=1, up=5)),
    ], focus=5)

    # 67 equipment append "追加" (job 29). GameEngine.applyEnchantData (1521/24 reply:
    # buildItemDescription puts the icon in cell 0 of GridMenus 67005 and 67010; PageViews
    # 67006 and 67012 the two levels; 67008 rate; ChargeItem 67007 tabs 普通/特殊; ChargeItem
    # 67009 material lines; 67005's down nav set to 67007; chains from 67005 and 67001 laid out),
    # addItemToSlot (focus on 67005), handleSlotAction (5 slot menu, 9 material view, 10 view,
    # 11 submit 1521/29), showSuccessInfo (7, 8, 9), ActionPage key and event cases 67.
    ui[67] = window(67, '装备追加/确定/返回', [
        pageview(67001, 10, 25, 220, 20, '放入装备后选择追加方式', **chain(67005, 5)),
        grid(67005, 10, 50, 40, 40, cols=(40,), rows=(40,), **nav(down=10), **chain(67006, 0)),
        pageview(67006, 55, 50, 175, 60, **chain(67010, 5)),
        grid(67010, 10, 115, 40, 40, cols=(40,), rows=(40,), **nav(up=5, down=7),
             **chain(67012, 0)),
        pageview(67012, 55, 115, 175, 60, **chain(67007, 5)),
        choice(67007, 10, 180, 120, 20, items='普通_特殊', cell=(60, 20), **nav(up=10, down=9),
               **chain(67008, 3)),
        pageview(67008, 10, 203, 220, 20, **chain(67009, 3)),
        choice(67009, 10, 226, 220, 40, cell=(220, 20), **nav(up=7, down=11), **chain(67011, 3)),
        label(67011, 90, 269, 60, 20, '追加', **nav(up=9)),
    ], focus=5)

    # 58 equipment fusion "融合" (job 29). ActionPage.isSelectable case 58 (58001 PageView text)
    # and GameEngine.resetSlots (GridMenus 58002 main and 58003 secondary, icon and text cells;
    # 58005 PageView cost; chain from 58001 laid out), showConsumeInfo/onItemSelected (focused
    # grid 2 or 3, 58005, 58004's down nav), handleItemAction by focused widget (2, 3 pickers, 4
    # fuse 1521/28 or /92, 5 link view), ActionPage key case 58.
    ui[58] = window(58, '装备融合/确定/返回', [
        pageview(58001, 10, 25, 220, 50, **chain(58002, 5)),
        grid(58002, 10, 80, 220, 40, cols=(40, 180), rows=(40,), **nav(down=3),
             **chain(58003, 5)),
        grid(58003, 10, 125, 220, 40, cols=(40, 180), rows=(40,), **nav(up=2, down=4),
             **chain(58004, 6)),
        label(58004, 90, 171, 60, 22, '融合', **nav(up=3, down=5), **chain(58005, 6)),
        pageview(58005, 10, 199, 220, 40, **nav(up=4)),
    ], focus=2)

    # 251 enchant list "附魔" (job 29). ActionPage key case 251 (251003 GridMenu, one entry a
    # row, the order indexes itemList2 / 3), GameEngine.showMagicInfo (251004 PageView),
    # handleStringAction (251003), ActionPage event case 251.
    ui[251] = window(251, '装备附魔/操作/返回', [
        grid(251003, 10, 25, 220, 120, cols=(220,), rows=(24,) * 5, **nav(down=4)),
        pageview(251004, 10, 150, 220, 140, **nav(up=3)),
    ], focus=3)

    # 51 gem and material compose (job 30). GameMenuHandler.clearRecipe (51001 GridMenu source:
    # icon, text; 51002 LabelItem arrow icon; 51003 GridMenu result and charm, two cells a row,
    # resized to one row for materials; 51010 LabelItem rate; chain from 51003 laid out),
    # setSlotColors (51005-51007), refreshResultPreview (51001 column 1 width, 51003 cells 2/3,
    # 51010), handleUnitCommand by focused widget (1 picker, 3 charm, 5-7 count 3/4/5, 8 once,
    # 9 all), ActionPage key and event cases 51.
    ui[51] = window(51, '宝石合成/操作/返回', [
        grid(51001, 10, 28, 220, 40, cols=(40, 180), rows=(40,), **nav(down=5)),
        label(51005, 10, 73, 70, 20, '3个合成', **nav(right=6, up=1, down=3)),
        label(51006, 85, 73, 70, 20, '4个合成', **nav(left=5, right=7, up=1, down=3)),
        label(51007, 160, 73, 70, 20, '5个合成', **nav(left=6, up=1, down=3)),
        label(51002, 100, 98, 40, 20, ''),
        grid(51003, 10, 123, 220, 80, cols=(40, 180), rows=(40, 40), **nav(up=5, down=8),
             **chain(51010, 5)),
        label(51010, 10, 208, 220, 20, '成功率：0%', **chain(51008, 8)),
        label(51008, 20, 236, 90, 22, '合成', **nav(right=9, up=3), **chain(51009, 0)),
        label(51009, 130, 236, 90, 22, '全部合成', **nav(left=8, up=3)),
    ], focus=1)

    # 375 refining "制炼" (job 33). MainGameScreen menu "状态" > "制炼" opens it (and sends 1608/2
    # 272021); ActionPage.isSelectable case 375 (items 0, 1); GameMenuHandler.refreshItemList /
    # changePage (375003 GridMenu of 48 cells a page, PageView 375007 page text, 375006),
    # onButtonClick by focused widget (1 ChargeItem switches 375003 and its paging 375005-375007
    # against GridMenu 375004; 3 recipe menu; 4 sends 272022; 5/6 page back and forward).
    ui[375] = window(375, '制炼/操作/返回', [
        choice(375001, 10, 22, 220, 20, items='切换列表', cell=(220, 20), **nav(down=3)),
        grid(375003, 12, 45, 216, 216, cols=(36,) * 6, rows=(27,) * 8, **nav(up=1, down=5)),
        grid(375004, 12, 45, 216, 216, cols=(216,), rows=(24,) * 9, options=HIDDEN,
             **nav(up=1)),
        label(375005, 10, 266, 60, 20, '上一页', **nav(right=6, up=3)),
        pageview(375007, 90, 266, 60, 20),
        label(375006, 170, 266, 60, 20, '下一页', **nav(left=5, up=3)),
    ], focus=3)
    # 12 relations list (job 36). GameEngine.setRelationType/openMenu/showPage (MainGameScreen
    # "正式好友/临时好友/黑名/仇人", shortcut windows 12) and GameMenuHandler.initFields case 12:
    # 12001 ChargeItem tabs (focusIndex 0-3 = 正式好友, 临时好友, 黑名, 仇人), 12007 GridMenu
    # header of 3 cells (setHeaderRow), 12008 GridMenu rows of 3 cells, 7 rows a page (showPage
    # resizes it and shows or hides it, onMenuAction reads indices[0] / 3); ActionPage key case
    # 12 (OK: openMenu on 12001 or 12008; left/right on 12008 turn the page), event case 12.
    ui[12] = window(12, '好友/选项/返回', [
        choice(12001, 10, 28, 220, 20, items='正式好友_临时好友_黑名_仇人', cell=(55, 20),
               **nav(down=8)),
        grid(12007, 10, 52, 220, 20, cols=(90, 60, 70), rows=(20,)),
        grid(12008, 10, 74, 220, 140, cols=(90, 60, 70), rows=(20,) * 7, options=HIDDEN,
             **nav(up=1)),
    ], focus=1)
    # 15 nearby players (job 37). GameEngine.openActionMenu (quick menu 6 队伍 -> 邀请加入,
    # MainGameScreen texts[17]/buttons[45], shortcut windows 15) and buildItemList (15004 GridMenu
    # of 3 cells a row: name, career, level; 15003's down and 15004's up links set by the code;
    # 15002 TextCell cleared and focused when empty), handlePlayerQuery (ActionPage key case 15:
    # 15002 input, 15003 search, 15004 row -> option menu of 15005's texts), GameMenuHandler
    # .initFields case 15 (item 0). 15005 ChargeItem is only a list of option texts (setItems by
    # action; these defaults serve action -1, matched by handleTradeAction).
    ui[15] = window(15, '附近玩家/确定/返回', [
        textcell(15002, 10, 28, 150, 20, max_len=20, **nav(right=3, down=4)),
        label(15003, 170, 28, 60, 20, '查找', **nav(left=2, down=4)),
        grid(15004, 10, 54, 220, 20, cols=(100, 60, 60), rows=(20,), **nav(up=3)),
        choice(15005, 70, 100, 100, 60, items='查看信息_加为好友_私聊', cell=(100, 20),
               options=HIDDEN),
    ], focus=4)
    # 80 team members (job 35). MainGameScreen.handleMenuAction "队员列表" (quick menu 6 队伍);
    # GameMenuHandler.fillTeamList: 80007 GridMenu, 5 cells a member (number, name, career,
    # level, empty); ActionPage key case 80 (MenuController.handleKey: 1608/2 80007 + cell) and
    # event case 80.
    ui[80] = window(80, '队员列表/确定/返回', [
        grid(80007, 10, 30, 220, 20, cols=(25, 85, 50, 40, 20), rows=(20,)),
    ], focus=7)
    # 81 team applicants (job 35). MainGameScreen.handleMenuAction texts[41] ("申请列表");
    # ActionPage.isSelectable case 81 -> GameMenuHandler.refreshMenuView: 81013 GridMenu, 4 cells
    # a record (number, name, Menpai, level), shown when there are records, else 81018 is shown;
    # ActionPage key case 81 -> handleMessage (81013: option menu of 81014's texts, 81018: clear
    # the list), event case 81 -> handleTeamAction (options 0-5 of 81014, which it hides again).
    ui[81] = window(81, '申请列表/确定/返回', [
        grid(81013, 10, 30, 220, 20, cols=(25, 85, 60, 50), rows=(20,), **nav(down=18)),
        label(81018, 80, 260, 80, 22, '清空列表', options=HIDDEN, **nav(up=13)),
        choice(81014, 70, 100, 100, 120, items='同意_拒绝_查看_私聊_加为好友_清空列表',
               cell=(100, 20), options=HIDDEN),
    ], focus=13)
    # 82 join a team (job 35). MainGameScreen.handleMenuAction texts[59]/buttons[116] ("加入队伍",
    # after 1023/50); GameMenuHandler.handleMenuKey (ActionPage key case 82: 82006 marked and
    # item 0 of 0 opens the option menu of 82007's texts; back from 82007 returns to 82006) and
    # handleTargetMenu (event case 82: 82006 GridMenu, the second cell of the row holds the id and
    # name; options 0-3). The rows come from the server (GameUtil.fillGridItems).
    ui[82] = window(82, '加入队伍/确定/返回', [
        grid(82006, 10, 30, 220, 20, cols=(30, 120, 70), rows=(20,)),
        choice(82007, 70, 100, 100, 80, items='申请入队_查看信息_私聊_加为好友', cell=(100, 20),
               options=HIDDEN),
    ], focus=6)
    # 190 quest list (jobs 13, 15). Reply 1612 (quick menu 5 任务 -> 已接任务/可接任务 sends
    # 1612/2) -> MenuBuilder.buildMenu/fillMenu: 190006 ChargeItem of entries, 190007 ChargeItem
    # header (page 2 only; onTransition(7)), title "page/pages".
    # A server page (link -26858, ActionPage's generic path): fire on a line offers its link's
    # options (Screen.hints, from the 1612 reply; ActionPage.handleCellTap, the choice sent by
    # handlePendingOption as 1608/2 190006), Back closes it (onEnter).
    ui[190] = window(190, '任务/确定/返回', [
        choice(190007, 10, 28, 220, 20, cell=(220, 20)),
        choice(190006, 10, 50, 220, 240, cell=(220, 20)),
    ], focus=6, link=-26858)
    # 139 bind phone / e-mail (job 4). MainGameScreen.handleMenuAction texts[204] (sends 1055/7);
    # ActionPage event case 139: 139011/139012 send 1608/2 (id, 0); the server dialog's code
    # 139003 reads the active LabelItem's text ("绑定手机" sends 1055/10, "绑定邮箱" 1055/11).
    ui[139] = window(139, '账号绑定/确定/返回', [
        label(139011, 70, 130, 100, 24, '绑定手机', **nav(down=12)),
        label(139012, 70, 165, 100, 24, '绑定邮箱', **nav(up=11)),
    ], focus=11)
    # names defined (window, label, choice, textcell, pageview, grid, nav, HIDDEN).
    #
    # 23 system settings (job 45), local: ActionPage.isSelectable case 23 (MenuController.openMenu
    # shows the current settings in the choices), key case 23 (fire: MenuController.applySettings
    # takes the choices; back: GameUtil.saveSystemSettings into "LW_OL_SystemSet_New", which
    # RecordStoreUtil.init reads at start): 23001 chat lines on the map (零-五 = 0-5), 23002 team panel,
    # 23003 labels over the units (shown, hidden).
    ui[23] = window(23, '系统设置/确定/返回', [
        label(23011, 10, 40, 90, 20, '聊天行数'),
        choice(23001, 100, 40, 130, 20, items='零_一_二_三_四_五', cell=(21, 20), **nav(down=2)),
        label(23012, 10, 70, 90, 20, '队伍面板'),
        choice(23002, 100, 70, 130, 20, items='显示_隐藏', cell=(60, 20), **nav(up=1, down=3)),
        label(23013, 10, 100, 90, 20, '头顶信息'),
        choice(23003, 100, 100, 130, 20, items='显示_隐藏', cell=(60, 20), **nav(up=2)),
        label(23014, 10, 140, 220, 20, '左右键选择，确定键应用，返回键保存'),
    ], focus=1)
    # 119 sworn title (job 41). Opened by the server's sworn group (1178 byte 0; GameWorld.bList,
    # 2 to 5 members, picks the count word). ActionPage.isSelectable case 119 (item 0 the first
    # suffix; GridMenu 9 of the "SwornStr" suffixes), key case 119 -> GameEngine.handleStage by the
    # focused child: 119002 TextCell prefix (all Chinese), 119005 shows grid 119009, a cell of it
    # sets LabelItem 119004 and the PageView 119007 preview, 119008 sends 1178/0.
    ui[119] = window(119, '结拜称号/确定/返回', [
        label(119011, 10, 35, 80, 20, '称号前缀'),
        textcell(119002, 90, 35, 140, 20, max_len=4, **nav(down=5)),
        label(119012, 10, 65, 80, 20, '称号后缀'),
        label(119004, 90, 65, 140, 20, ''),
        label(119005, 10, 95, 100, 22, '选择后缀', **nav(up=2, down=8)),
        pageview(119007, 10, 125, 220, 20),
        label(119008, 10, 160, 100, 22, '提交', **nav(up=5)),
        grid(119009, 120, 95, 110, 110, cols=(110,), rows=(22,) * 5, options=HIDDEN, **nav(up=5)),
    ], focus=2)
    # Not written here (nothing in the code looks up one of their widgets):
    #   46  area map: drawn by ActionPage.drawWorldMap/onTick and GameEngine.setStatus/selectMode/
    #       handleTap; no child is looked up (event case 46 only compares typeId % 100).
    #   210 world map: drawn and driven by SaveData (initMap/paintMap/followLink/showMoveMenu); no
    #       child is looked up.
    #   233 point shops: only the command id 233030 is sent (1608/2); no client code for window 233.
    #
    # "Opened by the server (1608 (1, N))" below: Network.dispatch case 1608 sub 1 sets
    # WindowManager.cachedUiData = msg.getBytes(2), which is null when the message carries no layout
    # bytes, and getOrOpenWnd(N) then reads the local /N.ui written here.
    # 87 notices and guide (job 48). Nothing in the tree opens it by id (WindowManager.openWnd
    # only sets reloadFlag for 87); the server opens it with 1608 (1, 87) and no layout bytes.
    # ActionPage key case 87: GridMenus 87006 (2 columns: cursor jumps to cells 2 and 4, row 3
    # must lie on the page, the last two cells send 1533/5 and 1527/5, cell 2 sends 1527/4) and
    # 87008 (cell 0 never sends, cells 1.. send 88010 with MenuController.counts[sel - 1], which
    # has 8 entries; the last two send 88000/0 and 88000/1); up from the first row of either
    # grid moves to the other; back from a shown 87003 (deselect) goes back to the grids.
    ui[87] = window(87, '提示/确定/返回', [
        grid(87008, 10, 30, 220, 66, cols=(110, 110), rows=(22, 22, 22), **nav(down=6)),
        grid(87006, 10, 105, 220, 96, cols=(110, 110), rows=(24,) * 4, **nav(up=8)),
        pageview(87003, 10, 205, 220, 85, options=HIDDEN),
    ], focus=6)
    # 92 notice board (job 48). Opened by the server (1608 (1, 92)). ActionPage.isSelectable
    # case 92 (GridMenu 92004 addFlags(1)), key case 92 (MenuController2.moveOption/confirmOption
    # move and send the cursor of 92004), event case 92 (92001 sends 1608/2 (92001, 0),
    # 92002 closes).
    ui[92] = window(92, '公告栏/确定/返回', [
        grid(92004, 10, 30, 220, 120, cols=(220,), rows=(24,) * 5, **nav(down=1)),
        label(92001, 10, 290, 70, 22, '查看', **nav(right=2, up=4)),
        label(92002, 160, 290, 70, 22, '关闭', **nav(left=1, up=4)),
    ], focus=4, **nav(right=2))
    # 228 farm plots (job 42). Opened by the server (1608 (1, 228)). ActionPage event case 228
    # (228001 GridMenu row -> 2408/2, 3, 5 or 9; 228004 -> 2408/10; 228005 -> 2408/4), paint
    # case 228 (GridMenu 1 cells 0-8, GridMenu 3 cell 0), GameEngine.initPanels(b 0) and
    # refreshView(b 0, 1) (GridMenus 1 with 9 cells, 2 and 3 with one cell; LabelItems 4, 5).
    ui[228] = window(228, '农场/确定/返回', [
        grid(228001, 60, 35, 120, 120, cols=(40, 40, 40), rows=(40, 40, 40), **nav(down=3)),
        grid(228003, 60, 170, 24, 24, cols=(24,), rows=(24,), **nav(up=1, down=4)),
        grid(228002, 90, 170, 60, 24, cols=(60,), rows=(24,)),
        label(228004, 20, 215, 90, 24, '购买', **nav(right=5, up=3)),
        label(228005, 130, 215, 90, 24, '升级土地', **nav(left=4, up=3)),
    ], focus=1)
    # 229 sowing: seed quality, refresh, submit, seed type, sow (job 42). Opened by the server
    # (1608 (1, 229)). ActionPage.isSelectable case 229 (GridMenus 1-5 one cell each, PageView 6,
    # LabelItems 7, 8, 10, GridMenu 11), event case 229 (229001-229005 quality, 229007/229008
    # -> 2408/6, 229010 -> 2408/8, 229011 seed-type menu -> 2408/2) and GameEngine.refreshView
    # (b 2/7: GridMenu 11, PageViews 6, 9, 12; select/deselect 8).
    ui[229] = window(229, '播种/确定/返回', [
        grid(229001, 20, 35, 24, 24, cols=(24,), rows=(24,), **nav(right=2, down=11)),
        grid(229002, 65, 35, 24, 24, cols=(24,), rows=(24,), **nav(left=1, right=3, down=11)),
        grid(229003, 110, 35, 24, 24, cols=(24,), rows=(24,), **nav(left=2, right=4, down=11)),
        grid(229004, 155, 35, 24, 24, cols=(24,), rows=(24,), **nav(left=3, right=5, down=11)),
        grid(229005, 200, 35, 24, 24, cols=(24,), rows=(24,), **nav(left=4, down=11)),
        pageview(229006, 10, 65, 220, 20),
        grid(229011, 10, 90, 220, 22, cols=(220,), rows=(22,), **nav(up=1, down=7)),
        pageview(229012, 10, 115, 220, 20),
        pageview(229009, 10, 140, 220, 20),
        label(229007, 10, 180, 65, 24, '刷新', **nav(right=8, up=11)),
        label(229008, 87, 180, 65, 24, '提交', **nav(left=7, right=10, up=11)),
        label(229010, 165, 180, 65, 24, '播种', **nav(left=8, up=11)),
    ], focus=1)
    # 252 crystal shop "仙晶商店" (job 21). The menu entry 商城 (MainGameScreen.handleMenuAction,
    # level >= 10) sends 1508/1; the reply that opens 252 is not in the tree (1608 (1, 252)
    # opens it). GameEngine.updateLayout (ChargeItem 1 of the eight groups that
    # ActionPage.routeEvent keys 28-35 pick, ChargeItem 2 of the goods whose height must hold a
    # 23 px row, PageView 3, GridMenu 4, children 5/6/7 placed above 3, LabelItem 7 page "n/m"),
    # checkScroll (types 1, 2, 4, 5 previous page, 6 next page), findPagedItem, getRecentItem/
    # fillRecentSlots (GridMenu 4), ActionPage key case 252 and event case 252.
    ui[252] = window(252, '仙晶商店/确定/返回', [
        choice(252001, 0, 25, 240, 40, items='分类1_分类2_分类3_分类4_分类5_分类6_分类7_分类8',
               cell=(60, 20), **nav(down=2)),
        choice(252002, 0, 66, 240, 157, cell=(100, 23), **nav(up=1, down=5)),
        label(252005, 10, 225, 60, 20, '上一页', **nav(right=6, up=2, down=4)),
        label(252007, 90, 225, 60, 20, ''),
        label(252006, 170, 225, 60, 20, '下一页', **nav(left=5, up=2, down=4)),
        pageview(252003, 0, 247, 240, 20),
        grid(252004, 0, 267, 240, 30, cols=(30,) * 8, rows=(30,), **nav(up=5)),
    ], focus=1)
    # 372 rare-item auction "珍品竞拍" (job 23). The menu entry 珍品竞拍 sends 1009/154; the reply
    # that opens 372 is not in the tree (1608 (1, 372) opens it). GameMenuHandler.handleOffer by
    # the focused child's local id (1 bid menu, 2 1009/159, 3 1608/2 395000, 4 1032/2), paint
    # case 372 (PageView 6 countdown, PageView 8 null-checked), ActionPage key and event case 372.
    ui[372] = window(372, '珍品竞拍/确定/返回', [
        pageview(372008, 10, 30, 220, 150),
        pageview(372006, 10, 185, 220, 20),
        label(372001, 20, 215, 90, 24, '竞价', **nav(right=2, down=3)),
        label(372002, 130, 215, 90, 24, '一口价', **nav(left=1, down=4)),
        label(372003, 20, 250, 90, 24, '说明', **nav(right=4, up=1)),
        label(372004, 130, 250, 90, 24, '物品', **nav(left=3, up=2)),
    ], focus=1)
    # 151 window opened by using a bag item of category 62 (GameEngine.openLearnText,
    # getOrOpenWnd(151)). ActionPage key case 151: on focus 151009 up/down fill PageView 151003
    # (MenuController.refreshList(-1): typeId + 3) with the read messages; fire sends 1608/2
    # (focused id, 0); '#' sets chat step 7; back closes. Event case 151 sends the same 1608/2.
    ui[151] = window(151, '消息/确定/返回', [
        pageview(151003, 10, 30, 220, 230),
        label(151009, 10, 270, 220, 22, '确定'),
    ], focus=9)
    # 220 notice list (the map's hint box "按9键查看"; MainGameScreen key 9 or a tap on the hint
    # box opens it). GameMenuHandler.fillRecordList (GridMenu 1 resized to one row per record,
    # PageView 3 text, 2 colour, 4 shown when record[3] > 0) and handleSelection (type 1 shows
    # the record, 2 sends 1608/2 296000, 4 sends 1145); ActionPage key case 220.
    ui[220] = window(220, '消息提醒/确定/返回', [
        grid(220001, 10, 30, 220, 100, cols=(220,), rows=(20,) * 5, **nav(down=3)),
        pageview(220003, 10, 135, 220, 130, **nav(up=1, down=2)),
        label(220002, 10, 275, 80, 22, '更多', **nav(right=4, up=3)),
        label(220004, 150, 275, 80, 22, '领取', options=HIDDEN, **nav(left=2, up=3)),
    ], focus=1)
    # 72 recharge amounts (job 43). GameEngine.initFields case 72 (items4.length of GridMenu
    # 72021 for script 7201) and ActionPage.isSelectable case 72 (72021 addFlags); key case 72
    # (left/right: the grid's own step plus MenuController2.scroll, one row of two cells a press;
    # confirm opens the 72007 dialog); event case 72 (72007 sends 1519/1 with the row start cell
    # of 72021; LabelItems 72010 confirm, 72011 close).
    ui[72] = window(72, '充值/确定/返回', [
        grid(72021, 20, 40, 200, 160, cols=(100, 100), rows=(20,) * 8, **nav(down=10)),
        label(72010, 20, 290, 60, 20, '确定', **nav(right=11, up=21)),
        label(72011, 160, 290, 60, 20, '关闭', **nav(left=10, up=21)),
    ], focus=21, **nav(right=11))
    # 96 recharge slots (job 43). ActionPage event case 96 and the shared code after the switch
    # (96001 dialog key: GridMenu 96010 order / column count picks the sharedItems row for
    # 1519/3; LabelItems 96001 support link, 96002 close); key case 96 (MenuController2.select /
    # apply send 1608/2 with the focused id).
    ui[96] = window(96, '充值/确定/返回', [
        grid(96010, 20, 40, 200, 160, cols=(120, 80), rows=(20,) * 8, **nav(down=1)),
        label(96001, 20, 290, 60, 20, '客服', **nav(right=2, up=10)),
        label(96002, 160, 290, 60, 20, '关闭', **nav(left=1, up=10)),
    ], focus=10, **nav(right=2))
    # 78 pay page: prepaid card, SMS, WAP (job 43). ActionPage event case 78 (dialog keys 78002 /
    # 78003 with the focused id 78018: 1511 with TextCells 78013 card and 78015 password, or the
    # SMS of a sharedItems row; 78002 with 78004 focused: the WAP pay URL, then exit; LabelItems
    # 78001 (1608/2) and 78002 (item 0: close or reset 78015)); key case 78 (MenuController2.open).
    ui[78] = window(78, '充值/确定/返回', [
        textcell(78013, 20, 50, 200, 20, max_len=20, **nav(down=15)),
        textcell(78015, 20, 80, 200, 20, max_len=20, **nav(up=13, down=18)),
        label(78018, 20, 120, 95, 22, '确定', **nav(right=4, up=15, down=1)),
        label(78004, 125, 120, 95, 22, 'WAP充值', **nav(left=18, up=15, down=2)),
        label(78001, 20, 290, 60, 20, '选择', **nav(right=2, up=18)),
        label(78002, 160, 290, 60, 20, '返回', **nav(left=1, up=4)),
    ], focus=13, **nav(right=2))
    # 110 pay notice, visit the site and exit (job 43). ActionPage.isSelectable case 110 (PageView
    # 110002 sized to its text), MenuController2.handleConfirmAction and event case 110 (110002
    # key: LabelItem 110001 "访问官网" opens the site, other text the support URL; then exit).
    ui[110] = window(110, '充值说明/选择/返回', [
        pageview(110002, 10, 40, 220, 40, '充值请访问官网'),
        label(110001, 70, 250, 100, 22, '访问官网'),
    ], focus=1)
    # 702 carrier game points: balance, help, records (job 44). MiniHttpClient.parseResponse
    # (QueryBalanceResp, ChargeUpResp, QueryChargeResp / QueryConsumeRecordResp) and showPointHelp:
    # PageView 702001 text, LabelItem 702002 moved under it; key case 702 sends 1608/2.
    ui[702] = window(702, '点数/确定/返回', [
        pageview(702001, 10, 30, 220, 200),
        label(702002, 90, 240, 60, 20, '返回'),
    ], focus=2)
    # 57 server item panel "card bag" (job 50). ActionPage.isSelectable case 57 (GridMenus
    # 57003-57010 setFlag / addFlags); key case 57 (notifySelected 57020, handleItemMenu);
    # GameMenuHandler.handleItemMenu / handleDialogResponse / handleEquipSelect (row start cells
    # of 57004, 57006, 57008, 57010; cell 0 of 57003 and 57006; column 2 LabelItem of a 57004
    # row; LabelItem 57001 message; 57020 and 57021 the focused buttons); event case 57 (57001
    # dialog key: 1107/44 from the rows of 57004, 3 columns; 57002 close); ActionPage.checkEntry.
    ui[57] = window(57, '操作/确定/返回', [
        label(57001, 10, 25, 220, 20, '', options=HIDDEN),
        grid(57003, 10, 25, 220, 20, cols=(110, 110), rows=(20,), **nav(down=4)),
        grid(57004, 10, 50, 220, 80, cols=(100, 60, 60), rows=(20,) * 4, **nav(up=3, down=5)),
        grid(57005, 10, 135, 220, 20, cols=(110, 110), rows=(20,), **nav(up=4, down=6)),
        grid(57006, 10, 160, 220, 20, cols=(110, 110), rows=(20,), **nav(up=5, down=7)),
        grid(57007, 10, 185, 220, 20, cols=(110, 110), rows=(20,), **nav(up=6, down=8)),
        grid(57008, 10, 210, 220, 20, cols=(110, 110), rows=(20,), **nav(up=7, down=9)),
        grid(57009, 10, 235, 220, 20, cols=(110, 110), rows=(20,), **nav(up=8, down=10)),
        grid(57010, 10, 260, 220, 20, cols=(110, 110), rows=(20,), **nav(up=9, down=20)),
        label(57020, 10, 290, 60, 20, '确定', **nav(right=21, up=10)),
        label(57021, 90, 290, 60, 20, '选择', **nav(left=20, right=2, up=10)),
        label(57002, 170, 290, 60, 20, '关闭', **nav(left=21, up=10)),
    ], focus=4, **nav(right=2))
    # 9 item choice, 1009/153 (job 50). ActionPage.isSelectable case 9 (soft keys while window 11
    # is open), event case 9 (LabelItem 9004: option menu of the page's commands) and key case 9
    # (LabelItem 9005 focused: its buffer[0] goes with 1009/153; back closes, or returns to 5).
    ui[9] = window(9, '选择/确定/返回', [
        label(9004, 20, 140, 200, 22, '选项', **nav(down=5)),
        label(9005, 20, 170, 200, 22, '确定', **nav(up=4)),
    ], y=120, h=80, focus=5)
    # 19 give an item, 1009/81 (job 50). ActionPage.isSelectable case 19 and
    # GameEngine.refreshPanels (MenuController.refreshGrid: GridMenu 19002 of the bag, PageView
    # 19004 the item's name), GameEngine.getStorageType (ChargeItem 19001 storage tab),
    # handleBagSelect / handleBagOption / refreshBag (19002 cursor, LabelItem 19003 recipient
    # buffer), event case 19 (19002 dialog key: 1009/81 with 19003; 19022 split count).
    ui[19] = window(19, '赠送/确定/返回', [
        label(19003, 10, 25, 220, 20, ''),
        choice(19001, 10, 50, 220, 20, items='背包', cell=(60, 20), **nav(down=2)),
        grid(19002, 20, 75, 200, 160, cols=(40,) * 5, rows=(40,) * 4, **nav(up=1)),
        pageview(19004, 10, 240, 220, 40),
    ], focus=2)
    # 600 activation list, 1103/35, 33 and 37 (job 50). GameEngine.handleItemCommand (key case
    # 600): GridMenu 600002 focused: its cell's two values; GridMenu 600003 (2 columns): the
    # LabelItem of column 1, its buffer[0].
    ui[600] = window(600, '激活/确定/返回', [
        grid(600002, 10, 30, 220, 80, cols=(55,) * 4, rows=(40, 40), **nav(down=3)),
        grid(600003, 10, 120, 220, 80, cols=(150, 70), rows=(20,) * 4, **nav(up=2)),
    ], focus=2)
    # 601 activation list, 1103/34 and 36 (job 50). GameEngine.handleActivatePet (key case 601):
    # 601002 focused sends 1608/2 376009; GridMenu 601004 (4 columns): the LabelItem of column 1
    # ("激活" or not) and its two values.
    ui[601] = window(601, '激活/确定/返回', [
        label(601002, 10, 30, 100, 20, '培养', **nav(down=4)),
        grid(601004, 10, 60, 220, 120, cols=(70, 50, 50, 50), rows=(20,) * 6, **nav(up=2)),
    ], focus=4)
    # 128 a confirmation with a table of players (job 49), opened by the server with its rows
    # (Network: 1608/2 128). ActionPage.isSelectable case 128 (PageView 128001 flag 2),
    # GameEngine.populateTable (GridMenu 128002 of 3 columns: name, level, career; PageView 128003
    # under it; 128004 and 128005 below it), key case 128 (128004: 1604 with window 90's id and
    # kind, or 1157/5 without window 90; 128005: 1157/4 without window 90; both close it).
    ui[128] = window(128, '确认/确定/返回', [
        pageview(128001, 10, 30, 220, 100),
        grid(128002, 10, 40, 220, 20, cols=(90, 60, 70), rows=(20,)),
        pageview(128003, 10, 60, 220, 20),
        label(128004, 40, 80, 60, 20, '确定', **nav(right=5)),
        label(128005, 140, 80, 60, 20, '取消', **nav(left=4)),
    ], focus=4)
    # 74 newbie guide (job 50). WindowManager.paint: while window 74 is on top and the player's
    # level is at most 10, the marked widget 74002 is framed and pointed at.
    ui[74] = window(74, '指引/确定/返回', [
        label(74002, 70, 150, 100, 22, '确定'),
    ], focus=2)
    # 116 scrolling story text with skip (job 50). ActionPage.isSelectable case 116 (GridMenu
    # 116002 gets the "跳过" cell 0) and ActionPage paint case 116 (116001 frames the text);
    # key case 116 (MenuController.confirmAmount sends 1608/2).
    ui[116] = window(116, '剧情/确定/跳过', [
        label(116001, 10, 40, 220, 230, ''),
        grid(116002, 170, 290, 60, 20, cols=(60,), rows=(20,)),
    ], focus=2)
    return ui


# ---- string tables --------------------------------------------------------------------------
def indexed(entries):
    """A comma list long enough for the highest index the code uses; unused slots stay empty.
    GameUtil.splitToVector drops one leading comma and a trailing empty entry, so the first and
    the last entry must not be empty (an unused entry 0 is written as "-")."""
    top = max(entries)
    for text in entries.values():
        assert text and ',' not in text and ';' not in text, text
    return [entries.get(i, '-' if i == 0 else '') for i in range(top + 1)]


# Config.buttonStrings (data.o str1.txt _buttonstr). Entries the code compares with menu texts
# must differ from each other. The bag's item menu (GameEngine.handleMenuCommand) compares 4 (move),
# 5 (drop), 8 (sell anywhere, 1009/59), 142 (split) and otherStrings 387 (feed a spirit); the shop's
# bag side (GameEngine.handleAction(Screen)) sells on 10.
BUTTON_STR = {
    0: '确定', 1: '返回', 2: '查看', 3: '使用', 4: '移动', 5: '丢弃', 6: '选择', 8: '出售',
    9: '购买', 10: '出售', 12: '私聊', 13: '删除', 14: '拉黑', 19: '取出', 20: '交易', 23: '加为好友',
    41: '移除', 42: '买入', 43: '卖出', 44: '存入', 45: '添加好友', 48: '背包二', 50: '商城',
    57: '赠送', 58: '消息', 62: '自动', 78: '寻路', 80: '背包三', 82: '聊天', 85: '好友',
    95: '快捷键', 105: '人物详情', 106: '背包一', 108: '改名', 109: '放生', 113: '收信', 114: '演武场',
    115: '社交', 116: '挂机', 118: '战斗', 120: '活动', 132: '礼包', 133: '注册账号', 141: '取消',
    142: '拆分', 145: '合成',
    # the farm's tree and seed qualities 1-4 (GameEngine.refreshView: 145 + quality); 150 follows a
    # level on window 15 (GameEngine.buildItemList) and is window 229's take-the-best label 229008
    146: '普通', 147: '优秀', 148: '精良', 149: '史诗', 150: '级', 151: '决斗', 152: '开启', 153: '关闭',
}
# Config.textStrings (data.o str2.txt _text_str). 131 is the duel that window 15's action 13
# lists ("切磋", GameEngine.handleTradeAction: 1107/29).
TEXT_STR = {
    3: '等级', 5: '帮派事务', 6: '确定', 7: '属性', 16: '物品', 17: '附近玩家', 21: '查看信息',
    22: '加为好友', 23: '拉黑', 24: '物品交易', 25: '战灵交易', 41: '申请列表', 43: '区域地图',
    57: '创建队伍', 58: '自动加入', 59: '加入队伍', 60: '拒绝组队', 62: '操作成功', 63: '操作失败',
    65: '私聊', 68: '邀请组队', 69: '小地图', 72: '状态', 73: '没有可用的物品', 83: '不显示',
    84: '显示', 85: '人物', 86: '好友', 87: '队伍', 92: '帮派', 96: '防御', 97: '生命',
    109: '还需要', 110: '个材料', 111: '背包已满', 112: '确认操作吗', 113: '邮件', 118: '师徒',
    119: '师父', 120: '徒弟', 121: '队长', 122: '队员', 131: '切磋', 133: '使用物品', 148: '确定放生',
    151: '确认', 153: '跟随', 154: '名称', 155: '等级', 156: '属性', 157: '取消跟随',
    167: '坐骑', 168: '地图', 169: '设置', 170: '退出游戏', 198: '提示', 204: '账号绑定',
    205: '世界地图',
}
LOGIN_URL = 'http://127.0.0.1:%d/' % HTTP_PORT
# Config.otherStrings (data2.o str5.txt _other_str); entry 5 is the login server URL.
OTHER_STR = {
    0: '网络游戏', 1: '欢迎进入游戏', 3: '附近没有玩家', 5: LOGIN_URL, 6: '名称:', 10: '类别',
    14: '金钱', 16: '背包已满', 17: '物品不足', 32: '还缺少', 35: '银两：', 47: '请先锁定交易',
    50: '请先选择', 51: '条件一未满足', 52: '条件二未满足', 69: '第', 73: '提示', 99: '邀请入队',
    118: '等级', 123: '攻击', 124: '防御', 127: '提示', 128: '功能暂未开放', 130: '已开启',
    131: '已关闭',
    # the farm's seed qualities 0-4 (ActionPage window 229: 146 + quality)
    146: '普通', 147: '优秀', 148: '精良', 149: '史诗', 150: '传说', 152: '请稍候', 162: '确定删除', 163: '吗?', 167: '原',
    # an equipment's quality (GameEngine.buildItemDescription: 177 + the code's last digit - 5)
    177: '普通', 178: '优秀', 179: '精良', 180: '史诗', 181: '传说',
    189: '数量须在1到999之间', 255: '品质', 302: '邀请加入', 326: '自动邀请',
    327: '拒绝组队', 347: '赠送', 349: '修理全部', 351: 'CMWAP', 352: 'CMNET', 360: '普通',
    361: '精良', 366: '条件一:', 367: '条件二:', 371: '请输入账号', 372: '请输入密码', 373: '请输入内容',
    374: '请输入名字', 375: '请输入角色名', 376: '账号不能为空', 377: '账号只能是字母和数字',
    378: '密码不能为空', 379: '密码只能是字母和数字', 387: '喂食', 396: '已发送', 398: '选择',
    400: '提示', 401: '选择服务器', 402: '选择角色', 403: '创建角色', 405: '需要等级', 411: '价格',
    425: '屏蔽世界', 426: '屏蔽门派', 427: '屏蔽队伍', 428: '提示', 442: '充值说明', 443: '请选择',
    474: '附近没有可邀请的玩家', 475: '储备金', 479: '耐久:', 483: '已设置', 487: '费用', 491: '级', 492: '级需要',
    493: '个', 494: '个材料', 519: '放入', 554: '设置成功', 560: '系统设置', 562: '提示',
    583: '请填写完整', 588: '注册账号', 589: '注册', 590: '成功', 596: '已使用', 621: '删除角色',
    622: '进入游戏', 645: '加入世家', 646: '创建世家', 647: '世家信息', 648: '世家成员',
    649: '世家任务', 650: '世家商店', 651: '世家仓库', 652: '离开世家',
}
# Config.petStrings (data1.o str3.txt _PETSTR): GameEngine compares petStrings[36].substring(2, 4)
# with a menu text ("使用").
PET_STR = {36: '宠物使用'}
# Config.roleAttrs (data1.o str4.txt _role_attr_str): GameEngine shows entries 7-11.
ROLE_ATTR_STR = {7: '力量', 8: '体质', 9: '敏捷', 10: '智力', 11: '精神'}
# player_attr (str4.txt): 0-1 sex, 3-8 careers (attribute id + 3), 14-15 races,
# 16-27 the names sent with role creation (GameEngine slotIndexes) and shown by rebuildPlayerPanel.
PLAYER_ATTR = ['女', '男', '无', '战士', '法师', '道士', '刺客', '弓手', '医师', '', '', '', '',
               '', '人族', '仙族', '天赋一', '天赋二', '天赋三', '天赋四', '天赋五', '天赋六',
               '天赋七', '天赋八', '天赋九', '天赋十', '天赋十一', '天赋十二']

# Window scripts (data.o setvar.txt, GameUtil.runSetVarScript/runScript; ids below 1000 are
# relative to the window). GameMenuHandler.showScreen runs 1503 (server list), 1504 (server
# chosen, waiting for the role list) and 1505 (role list) on window 10.
SETVAR = {
    '1503': 'disactive/2,3,4,5,6,7,22,24,26',
    '1504': 'disactive/2,3,4,5,6,7,22,24,26',
    '1505': 'activeCtrl/24,26,22@disactive/2,3,4,5,6,7@setFocusControl/10024',
    # GameMenuHandler.setupCategoryMenus on window 8, category 0 (2001), 1 (2002) and 2-3 (2003):
    # show one category's widgets and hide the other's; fId sets 8035's down neighbour.
    '2001': 'activeCtrl/5,8,9,10,11,12,13,14,15,33,40,41,43,45@disactive/35,36',
    '2002': 'activeCtrl/35,36@disactive/5,8,9,10,11,12,13,14,15,33,40,41,43,45@fId/35,-1,36,-1,-1',
    '2003': 'activeCtrl/35@disactive/36,5,8,9,10,11,12,13,14,15,33,40,41,43,45@fId/35,-1,60,-1,-1',
}
# Window items (data.o setvar1.txt), read by GameMenuHandler.initFields through
# GameUtil.runWindowScript(window, id * 100 + 1, null, "setvar1") for the windows it does not set
# up itself: "N/type,value" sets window item N (0 IntItem, 2 ByteValue, 4 BoolItem, 6 Vector,
# 7 LongValue).
SETVAR1 = {
    # window 1 (dialogs): item 0 the keep-open flag WindowManager.openDialog reads, item 1 the
    # LongValue time that ActionPage's dialog keys check (0: no time-out), item 2 the request code
    # GameMenuHandler.processResult sends (0: the client's own dialog, handled by its window), item 4
    # the count GameMenuHandler.handleConfirm (取消, the right soft key) reads (0: to its window)
    '101': '0/4,false@1/7,0@2/0,0@4/0,0',
    '801': '0/2,0@3/6,0',   # window 8: mode 0 = player; the category entries
    '8201': '0/0,0',   # window 82: item 0, the list's mode (0: teams to join)
    # window 57: item 0 the panel's action (100: a member's warehouse rights, confirmed with
    # 1107/44), items 1 and 2 the hint and equipment flags (off)
    '5701': '0/0,100@1/0,0@2/0,0',
    '12001': '0/0,3',   # window 120: item 0 (fillPartyList hooks it)
    '5101': '3/0,3',   # window 51: item 3, the materials a compose takes (3, 4 or 5)
    '12101': '0/0,0@1/0,0',   # window 121: items 0 and 1 (openShortcutWindow hooks both)
    # window 122: player/spirit flag, spirit id, cost per point, changed count, cost cap, cost
    '12201': '0/4,false@2/0,0@3/0,0@4/0,0@5/0,0@6/0,0',
}

# data1.o str3.txt tables of the jobs on the map. Texts use the client's colour marks "*N".
STR3 = dict(
    # GameEngine storage and trade checks (texts[37..50]).
    otherStr=indexed({37: '金额超出上限', 38: '携带金钱不足，现有', 39: '携带金钱',
                      45: '绑定物品无法交易', 46: '任务物品无法交易', 47: '是贵重物品，确定交易吗？',
                      50: '无法再添加'}),
    # GameEngine shop/bag/inlay texts: 0 quantity prompt, 1 failure, 2 "拥有" + currency,
    # 3/4 the shop's sale confirm (GameEngine.handleAction(Screen)) and price, 5-10 inlay tips
    # (str_tips[10] + [5..9]), 12-14 removal rows,
    # 16 window 19's give (handleBagOption compares it with the choice its bag menu lists as
    # otherStrings 347; 1009/81), 17 its refusal.
    otherStr_2=indexed({0: '请输入数量', 1: '操作失败', 2: '拥有', 3: '确定出售', 4: '价格',
                        5: '装备', 6: '请先放入装备', 7: '宝石', 8: '幸运符', 9: '宝石',
                        10: '请放入', 12: '请放入装备', 13: '请选择宝石', 14: '请放入摘除符', 16: '赠送',
                        17: '该物品无法赠送'}),
    # 0/1/5 field names, 4 the colour reset that GameUtil.colorize appends, 6 a mount choice,
    # 7-11 the five stat names of window 8, 14-16 storage texts.
    OftenUsedStr=indexed({0: '名称', 1: '等级', 4: '*0', 5: '品质', 6: '召唤', 7: '力量',
                          8: '体质', 9: '敏捷', 10: '智力', 11: '精神', 14: '数量', 15: '吗',
                          16: '？'}),
    ColorStr=['*%d' % i for i in range(10)],   # GameUtil.colorize(id, text): "*id" + text + "*0"
    StoreStr=indexed({7: '存入金钱'}),
    SwornStr=['兄弟', '姐妹', '金兰', '知己', '伙伴'],   # window 119 suffix list
    # shortcut key names, in the order of GameEngine.selectByKey's slots (digits 1-9, *, #, 0)
    KEYNAME=['1', '2', '3', '4', '5', '6', '7', '8', '9', '*', '#', '0'],
    EquipName=indexed({0: '武器', 1: '头盔', 2: '衣服', 3: '护腕', 4: '腰带', 5: '鞋子',
                       6: '项链', 7: '戒指', 8: '护符', 9: '披风', 10: '饰品', 11: '坐骑',
                       12: '法宝', 13: '时装', 19: '特殊装备'}),
    Menpai=['门派一', '门派二', '门派三', '门派四', '门派五', '门派六', '无'],
    PETSTR=indexed(PET_STR),
)

STR = dict(
    sz1=['一', '二', '三', '四', '五', '六', '七', '八', '九', '十'],   # line names: region[serverId] + "线"
    cmnet=['CMWAP', 'CMNET', 'WIFI'],   # 0 gateway/other_str[5], 1 direct (/connect_b.o), 2
    soundlov=['20', '40', '60', '80', '100'],   # volume levels of window 371's list
    creatrole=['名字', '等级', '门派', '外形', '性别'],   # five captions of window 10's role info
    # the six professions' sects, then the looks from index 6 (fillRolePreview: the face's tens
    # digit, 1-6, less 1; its ones digit, the sex byte 1 or 2, plus 5)
    creatrolemenpai=['门派一', '门派二', '门派三', '门派四', '门派五', '门派六', '外形一', '外形二',
                     '外形三', '外形四', '外形五', '外形六', '外形七', '外形八', '外形九', '外形十'],
    # the exit dialog's choices (MainGameScreen action 3+9): 0 back to login after the countdown,
    # 1 the line list, 2 the community (1062/3), 3 quit (the community dialog or 1062/3)
    exit=['返回登录', '切换分线', '游戏社区', '退出游戏'],
    pinfo='请输入',   # window 6 answer prompt (ActionPage event case 6)
    u5911=LOGIN_URL + 'account', bbs1=LOGIN_URL + 'bbs1', bbs2=LOGIN_URL + 'bbs2',
    u591=LOGIN_URL + 'service',
    # AutoHuntPanel on window 278: attackaction [0]/[1] the 278061 label and the message when auto
    # attack starts/stops, [2]/[3] the skill toggles 278057-278060 off/on (MainGameScreen actions
    # 3+68/3+63 show [0]/[1]); autoattackmsg when it starts and as showAutoMenu's question;
    # isnoattackmenu the showAutoMenu dialogs ([0] stop question, [1]/[2] its buttons, [4]/[5]
    # the start dialog's buttons; [3] is not read).
    # MainGameScreen.showMenuTarget: the 战斗 group of the main menu (each has a branch in
    # handleMenuAction; 决斗 and 演武场 are BUTTON_STR 151 and 114).
    attackmenu=['PK模式', '切磋', '挑战玩家', '挑战规则', '决斗', '演武场', '单人竞技场', '武道会',
                '武神坛', '世家争霸战', '山庄战争', '帮派战争', '帮派城战'],
    attackaction=['开始自动战斗', '停止自动战斗', '不使用', '使用'],
    autoattackmsg='自动战斗将攻击附近的怪物',
    isnoattackmenu=['是否停止自动战斗？', '停止', '设置', '-', '开始', '取消'],
)


def string_archives():
    data = archive([
        ('str.txt', table(**STR)),
        ('setvar.txt', table(**SETVAR)),
        ('setvar1.txt', table(**SETVAR1)),
        # GameUtil.loadInfoTable (GameView.run at start) reads lines of space-separated ints
        # (id, three ignored, then values); a missing or empty table stops the game thread.
        ('magic.txt', table(info='0 0 0 0')),
        ('str1.txt', table(buttonstr=indexed(BUTTON_STR))),
        ('str2.txt', table(text_str=indexed(TEXT_STR))),
    ])
    data1 = archive([
        ('str3.txt', table(**STR3)),
        ('str4.txt', table(role_attr_str=indexed(ROLE_ATTR_STR), player_attr=PLAYER_ATTR)),
    ])
    data2 = archive([('str5.txt', table(other_str=indexed(OTHER_STR)))])
    return {'data.o': data, 'data1.o': data1, 'data2.o': data2}


# Images (id: width, height) read without a null check, each with the code that reads it.
BLANK_IMAGES = {
    # NetMessageHandler.drawSplash: without the logo it returns before each step, so the splash
    # sequence (fade-in, the two text lines, fade-out) never runs.
    5890000: (120, 60),
    6700000: (120, 10),   # GameView map-loading bar (the gradient under it shows the progress)
    42: (20, 20), 43: (20, 20),   # ActionPage paint of window 109 (getHeight of both)
    57: (60, 64),   # MainGameScreen.isSelectable: HUD bar size (width, height - 10)
    # GameUtil.drawProgressCell (revive countdown, auto-hunt, GameMenuHandler progress):
    # bar 26/27 and the side pairs 28/29, 30/31, 32/33, 34/35, 36/37, 38/39.
    26: (100, 8), 27: (100, 8), 28: (4, 8), 29: (4, 8), 30: (4, 8), 31: (4, 8), 32: (4, 8),
    33: (4, 8), 34: (4, 8), 35: (4, 8), 36: (4, 8), 37: (4, 8), 38: (4, 8), 39: (4, 8),
    5521616: (16, 16),   # ActionInfo.measureHeight
    # GridMenu paint of item cells: corner marks.
    7120000: (8, 8), 7130000: (8, 8), 7140000: (8, 8), 7150000: (8, 8),
    5580000: (240, 20), 6200000: (240, 12),   # MainGameScreen.drawTopStatus: top and bottom bar
    6520000: (100, 20),   # MainGameScreen.drawTopStatus: the selected target's frame (hp/mp bars)
    6890000: (40, 40),   # GameEngine.showRecord: the narrator's picture on window 55 (paint case 55)
    6230000: (70, 20),   # GameMenuHandler.paintTeamList: a team member's row on the HUD
}


# ---- everything -----------------------------------------------------------------------------
def main():
    os.makedirs(OUT, exist_ok=True)
    for wid, data in layouts().items():
        write('%d.ui' % wid, data)
    for name, data in string_archives().items():
        write(name, data)
    # GameWorld.loadDataFiles reads these eight at start (a missing one stops the game thread).
    for n in (1031, 1032, 1033, 1034, 1035):
        write('%d.dat' % n, EMPTY_SPRITE)
    # Sprite 1001, the body of the player, the other units (Network) and the NPCs (recordD), and
    # the two action sets ActionController swaps into its data (GameWorld.dataB, dataC): a plain
    # figure-sized placeholder (image 1001) standing on the unit's position.
    for n in (1001, 1011, 1021):
        write('%d.dat' % n, body_sprite(1001, 14, 28))
    write('p1001.p', blank_image(14, 28, rgb565=0x4A7F))
    # GameView.loadKeyMap: slots 0-8 the action keys, 9-18 the digits (an identity map).
    write('keys.o', packed_file([-7, -6, -3, -4, -1, -2, -5, 42, 35] + list(range(48, 58))))
    # NetMessageHandler.loadClientId: name, version, (ignored), revision.
    write('client.o', packed_file(['NOKIA_N73', 311, 1, 1]))
    # NetMessageHandler.getServerAddress: the login server 127.0.0.1 and the stand-in's HTTP port.
    write('connect_b.o', packed_file([127, 0, 0, 1, HTTP_PORT]))
    # SoundPlayer.loadSound: window 371's "on" plays s1.mid; MapManager.playMusic s2-s4.mid.
    write('sound.o', archive([('s1.mid', midi_tone()), ('s2.mid', midi_tone(67)),
                              ('s3.mid', midi_tone(64)), ('s4.mid', midi_tone(60))]))
    # Map tile image 1 (Glyph.loadImage "m" + id), the one tile that the stand-in's map draws: a
    # plain dark placeholder.
    write('m1.p', blank_image(20, 20, rgb565=0x2945))
    # Item icons (Item.loadIcon: icon n is cell n % 100, 16 pixels wide, of image 5000000 +
    # n % 10000 / 100 * 10000 + 1616): one plain square for each icon group the stand-in's items
    # use (0 equipment, 100 usable items, 200 materials).
    for group, rgb565 in ((0, 0x7BEF), (1, 0x2C4A), (2, 0x6A40)):
        write('p%d.p' % (5001616 + group * 10000), blank_image(16, 16, rgb565=rgb565))
    # The world map's tile strip (SaveData.initMap reads /1701.png; tile n is the 20 px cell n of
    # the strip, drawn for cell value n + 1): flat placeholder colours, the towns (values 1, 2)
    # light, the land (3 on) green.
    write('1701.png', png_strip([(0xC8, 0xA0, 0x50)] * 2 + [(0x30, 0x70, 0x30)] * 45, 20))
    # The farm (GameEngine.initPanels/refreshView, ActionPage window 229): plain squares for the
    # plots (closed, yellow and red soil), the money tree, the seed and the five seed qualities.
    for image_id, size, rgb565 in ((7212828, 28, 0x3186), (7222828, 28, 0x7BE0), (7202828, 28, 0x7800),
                                   (753602, 28, 0x2C4A), (7251616, 16, 0x4E0A), (7201616, 16, 0x6B4D),
                                   (7231616, 16, 0x07E0), (7221616, 16, 0x001F), (7241616, 16, 0x780F),
                                   (7211616, 16, 0x7BC0)):
        write('p%d.p' % image_id, blank_image(size, size, rgb565=rgb565))
    # Transparent placeholders for images the code dereferences without a null check.
    for image_id, (width, height) in BLANK_IMAGES.items():
        write('p%d.p' % image_id, blank_image(width, height, transparent=True))


if __name__ == '__main__':
    main()
