#!/usr/bin/env python3
"""Writes the client's resources into src/main/resources/ in the formats its readers take.

The binaries are generated; this file is their readable source. Run it from the project root:
    python3 tools/make_resources.py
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

OUT = os.path.join(os.path.dirname(os.path.abspath(__file__)), '..', 'src', 'main', 'resources')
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
    head = struct.pack('>ib', prefix * 100000000 + wid * 1000, kind) + utf(title) + \
        common(x, y, w, h, options=0, **kw) + struct.pack('>bbbb', focus, 0, 0, SCALE)
    return head + struct.pack('>b', len(widgets)) + b''.join(widgets)


# ---- sprites and images ---------------------------------------------------------------------
EMPTY_SPRITE = bytes([6, 0]) + bytes(7)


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


def midi_tone():
    """A one-note MIDI file (format 0): note 72 for half a second, then end of track."""
    track = bytes([0x00, 0xC0, 0x00,              # piano
                   0x00, 0x90, 72, 100,           # note on
                   0x60, 0x80, 72, 0,             # 96 ticks later: note off
                   0x00, 0xFF, 0x2F, 0x00])       # end of track
    return b'MThd' + struct.pack('>IHHH', 6, 0, 1, 96) + b'MTrk' + struct.pack('>I', len(track)) + track


HIDDEN = 0      # options byte of a widget that the code shows itself (select/notifySelected)


def nav(left=-1, right=-1, up=-1, down=-1):
    return dict(nav=(left, right, up, down))


# ---- window layouts: one function per window; each names the code that looks its widgets up ----
def layouts():
    ui = {}
    # 371 music on/off. GameView() opens it; ActionPage key case 371 (getId() % 1000: 1 on, 2 off)
    # and ActionPage's placement of 371001-371003 (text "是否开启游戏音乐").
    ui[371] = window(371, '音乐/是/否', [
        label(371003, 0, 140, 240, 20, '是否开启游戏音乐'),
        label(371001, 0, 300, 50, 20, '是', **nav(right=2)),
        label(371002, 187, 300, 50, 20, '否', **nav(left=1)),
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
        grid(2026, 70, 92, 150, 100, cols=(120, 30), rows=(20,), options=HIDDEN),
        textcell(2016, 70, 100, 125, 20, max_len=13, **nav(up=15, down=22)),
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
        label(10002, 10, 70, 60, 20, '性别', options=HIDDEN, **nav(up=6, down=3)),
        label(10003, 10, 95, 60, 20, '门派', options=HIDDEN, **nav(up=2, down=4)),
        label(10004, 10, 120, 60, 20, '外形', options=HIDDEN, **nav(up=3, down=5)),
        label(10005, 10, 145, 60, 20, '属性', options=HIDDEN, **nav(up=4, down=7)),
        grid(10007, 80, 70, 150, 100, cols=(20, 110, 20), rows=(25,) * 4, options=HIDDEN,
             **nav(up=5)),
    ], focus=16)
    # 1 dialog. GameMenuHandler.layoutConfirmDialog (1001 PageView heading, 1002 LabelItem body,
    # 1003 TextCell input, 1004/1005 LabelItems ok/cancel, 1006 ChargeItem choices, 1009 TextCell),
    # MainGameScreen (1007/1008 GridMenus), ActionPage event case 2 (1003, 1006).
    ui[1] = window(1, '提示/确定/取消', [
        pageview(1001, 10, 110, 220, 20),
        label(1002, 10, 130, 220, 20, ''),
        textcell(1003, 20, 150, 200, 20, max_len=32, options=HIDDEN),
        choice(1006, 70, 150, 100, 60, cell=(100, 20), options=HIDDEN),
        grid(1007, 10, 150, 220, 60, cols=(110, 110), rows=(20,), options=HIDDEN),
        grid(1008, 10, 130, 220, 20, cols=(220,), rows=(20,), options=HIDDEN),
        textcell(1009, 20, 150, 200, 20, max_len=32, options=HIDDEN),
        label(1004, 20, 180, 60, 20, '确定', **nav(right=5)),
        label(1005, 160, 180, 60, 20, '取消', **nav(left=4)),
    ], y=100, h=120)
    # 50 message box (overlay). GameMenuHandler.showTimedMessage/showStatDetail: 50001 body,
    # 50002 heading, 50003 body under a heading, all PageViews.
    ui[50] = window(50, '', [
        pageview(50001, 10, 125, 220, 30),
        pageview(50002, 10, 125, 220, 20),
        pageview(50003, 10, 145, 220, 30),
    ], kind=0, y=120, h=80)
    # 28 option menu (29 and 30 load this layout too). NetMessageHandler.showOptionMenu and its
    # key handling: 28001 ChargeItem of the options.
    ui[28] = window(28, '', [
        choice(28001, 70, 100, 100, 120, cell=(100, 20)),
    ], kind=0, y=100, h=120, focus=1)
    # 61 loading. ActionPage.isSelectable case 61: 61003 LabelItem, centred from its text width.
    ui[61] = window(61, '', [
        label(61003, 80, 150, 80, 20, '正在载入...'),
    ], kind=0, y=140, h=40)
    # 3 map HUD (MainGameScreen). MainGameScreen.isSelectable/paint/key handling: 3001, 3007, 3009
    # ChargeItem menus, 3005 GridMenu shortcut bar (9 slots), 3006 GridMenu status line,
    # 3015 GridMenu quick menu (at least 11 cells), 3011 and 3020 PageViews.
    ui[3] = window(3, '', [
        grid(3005, 12, 290, 216, 24, cols=(24,) * 9, rows=(24,)),
        grid(3006, 0, 0, 240, 16, cols=(240,), rows=(16,)),
        choice(3001, 70, 80, 100, 160, cell=(100, 20), options=HIDDEN),
        choice(3007, 80, 90, 100, 140, cell=(100, 20), options=HIDDEN),
        choice(3009, 70, 80, 100, 160, cell=(100, 20), options=HIDDEN),
        grid(3015, 20, 100, 200, 120, cols=(50, 50, 50, 50), rows=(40, 40, 40), options=HIDDEN),
        pageview(3011, 10, 200, 220, 60, options=HIDDEN),
        pageview(3020, 10, 40, 220, 60, options=HIDDEN),
    ], kind=0)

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
    # 265 hint box. GameMenuHandler.setupHintLayout: 265001 PageView text, LabelItems 265003,
    # 265005, 265007 (icons 6000000, 6030000, 6010000).
    ui[265] = window(265, '提示/确定/返回', [
        pageview(265001, 10, 110, 220, 40),
        label(265003, 20, 160, 60, 20, '', **nav(right=5)),
        label(265005, 90, 160, 60, 20, '', **nav(left=3, right=7)),
        label(265007, 160, 160, 60, 20, '', **nav(left=5)),
    ], y=100, h=90, focus=3)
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
    ], y=120, h=200, focus=6)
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
    ], focus=1)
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
    ], focus=3)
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
# must differ from each other.
BUTTON_STR = {
    0: '确定', 1: '返回', 2: '查看', 3: '使用', 4: '丢弃', 5: '装备', 6: '选择', 8: '拆分',
    9: '出售', 10: '修理', 12: '卸下', 13: '交易', 14: '放入', 19: '取出', 20: '组队', 23: '好友',
    41: '镶嵌', 42: '买入', 43: '卖出', 44: '存入', 45: '取回', 48: '上一页', 50: '商城',
    57: '赠送', 58: '背包', 62: '自动', 78: '技能', 80: '下一页', 82: '邮件', 85: '队伍',
    95: '快捷键', 105: '属性', 106: '宠物', 108: '同意', 109: '拒绝', 113: '收信', 114: '演武场',
    115: '消息', 116: '挂机', 118: '排行', 120: '活动', 132: '礼包', 133: '画面设置', 141: '取消',
    142: '删除', 145: '合成', 150: '提交', 151: '决斗', 152: '开启', 153: '关闭',
}
# Config.textStrings (data.o str2.txt _text_str).
TEXT_STR = {
    3: '等级', 5: '社交', 6: '确定', 7: '人物', 16: '物品', 17: '正式好友', 21: '查看信息',
    22: '加为好友', 23: '交易请求', 24: '邀请组队', 25: '系统', 41: '帮助', 43: '技能栏',
    57: '我的队伍', 58: '地图', 59: '挂机设置', 60: '自动寻路', 62: '操作成功', 63: '操作失败',
    65: '私聊', 68: '分解', 69: '小地图', 72: '包裹', 73: '没有可用的物品', 83: '不显示',
    84: '显示', 85: '状态', 86: '好友', 87: '附近玩家', 92: '攻击', 96: '防御', 97: '生命',
    109: '还需要', 110: '个材料', 111: '背包已满', 112: '确认操作吗', 113: '邮件', 118: '家族',
    119: '师父', 120: '徒弟', 121: '队长', 122: '队员', 131: '玩家', 133: '使用物品', 148: '说明',
    151: '确认', 153: '跟随', 154: '名称', 155: '等级', 156: '属性', 157: '取消跟随',
    167: '坐骑', 168: '任务', 169: '设置', 170: '退出游戏', 198: '提示', 204: '游戏帮助',
    205: '快捷设置',
}
LOGIN_URL = 'http://127.0.0.1:%d/' % HTTP_PORT
# Config.otherStrings (data2.o str5.txt _other_str); entry 5 is the login server URL.
OTHER_STR = {
    0: '网络游戏', 1: '欢迎进入游戏', 3: '操作成功', 5: LOGIN_URL, 6: '名称:', 10: '类别',
    14: '金钱', 16: '背包已满', 17: '物品不足', 32: '还缺少', 35: '说明', 47: '等级不足',
    50: '金钱不足', 51: '操作成功', 52: '操作失败', 69: '第', 73: '提示', 99: '查看资料',
    118: '品质', 123: '攻击', 124: '防御', 127: '提示', 128: '功能暂未开放', 130: '已开启',
    131: '已关闭', 152: '请稍候', 162: '确定要', 163: '吗?', 167: '原', 177: '全部', 178: '装备',
    179: '材料', 180: '宝石', 181: '其他', 189: '正在跳转', 255: '耐久', 302: '队伍', 326: '自动战斗',
    327: '守护', 347: '装备', 349: '修理全部', 351: 'CMNET', 352: 'CMWAP', 360: '普通',
    361: '精良', 366: '名称:', 367: '说明:', 371: '请输入账号', 372: '请输入密码', 373: '请输入内容',
    374: '请输入名字', 375: '请输入角色名', 376: '账号不能为空', 377: '账号只能是字母和数字',
    378: '密码不能为空', 379: '密码只能是字母和数字', 387: '全部修理', 396: '已发送', 398: '选择',
    400: '提示', 401: '选择服务器', 402: '选择角色', 403: '创建角色', 405: '需要等级', 411: '效果',
    425: '屏蔽世界', 426: '屏蔽门派', 427: '屏蔽队伍', 428: '提示', 442: '充值说明', 443: '请选择',
    474: '未绑定', 475: '价格', 479: '特效', 483: '已设置', 487: '数量', 491: '级', 492: '级需要',
    493: '个', 494: '个材料', 519: '放入', 554: '设置成功', 560: '系统设置', 562: '提示',
    583: '请稍候', 588: '注册账号', 589: '注册', 590: '成功', 596: '已使用', 621: '切换分线',
    622: '返回登录', 645: '加入世家', 646: '创建世家', 647: '世家信息', 648: '世家成员',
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
    '1505': 'activeCtrl/24,26,22,6@disactive/2,3,4,5,7@setFocusControl/10024',
}

# data1.o str3.txt tables of the jobs on the map. Texts use the client's colour marks "*N".
STR3 = dict(
    # GameEngine storage and trade checks (texts[37..50]).
    otherStr=indexed({37: '金额超出上限', 38: '携带金钱不足，现有', 39: '携带金钱',
                      45: '绑定物品无法交易', 46: '任务物品无法交易', 47: '是贵重物品，确定交易吗？',
                      50: '无法再添加'}),
    # GameEngine shop/bag/inlay texts: 0 quantity prompt, 1 failure, 2 "拥有" + currency,
    # 3/4 buy confirm and price, 5-10 inlay tips (str_tips[10] + [5..9]), 12-14 removal slots,
    # 16 the bag menu choice compared in handleBagOption, 17 its refusal.
    otherStr_2=indexed({0: '请输入数量', 1: '操作失败', 2: '拥有', 3: '确定购买', 4: '价格',
                        5: '装备', 6: '请先放入装备', 7: '宝石', 8: '幸运符', 9: '宝石',
                        10: '请放入', 12: '摘除符', 13: '摘除符', 14: '摘除符', 16: '分解',
                        17: '该物品无法分解'}),
    # 0/1/5 field names, 4 the colour reset that GameUtil.colorize appends, 6 a mount choice,
    # 7-11 the five stat names of window 8, 14-16 storage texts.
    OftenUsedStr=indexed({0: '名称', 1: '等级', 4: '*0', 5: '品质', 6: '召唤', 7: '力量',
                          8: '体质', 9: '敏捷', 10: '智力', 11: '精神', 14: '数量', 15: '吗',
                          16: '？'}),
    ColorStr=['*%d' % i for i in range(10)],   # GameUtil.colorize(id, text): "*id" + text + "*0"
    StoreStr=indexed({7: '存入金钱'}),
    SwornStr=['兄弟', '姐妹', '金兰', '知己', '伙伴'],   # window 119 suffix list
    KEYNAME=['1', '2', '3', '4', '5', '6', '7', '8', '9', '0', '*', '#'],   # shortcut key names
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
    creatrolemenpai=['门派一', '门派二', '门派三', '门派四', '门派五', '外形一', '外形二', '外形三',
                     '外形四', '外形五', '外形六', '外形七', '外形八', '外形九', '外形十'],
    exit=['返回登录', '访问官网', '退出游戏'],   # MainGameScreen.onMenuChoice 0, 1, 2
    pinfo='请输入',   # window 6 answer prompt (ActionPage event case 6)
    u5911=LOGIN_URL + 'account', bbs1=LOGIN_URL + 'bbs1', bbs2=LOGIN_URL + 'bbs2',
    u591=LOGIN_URL + 'service',
)


def string_archives():
    data = archive([
        ('str.txt', table(**STR)),
        ('setvar.txt', table(**{'%s' % k: v for k, v in SETVAR.items()})),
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
}


# ---- everything -----------------------------------------------------------------------------
def main():
    os.makedirs(OUT, exist_ok=True)
    for wid, data in layouts().items():
        write('%d.ui' % wid, data)
    for name, data in string_archives().items():
        write(name, data)
    # GameWorld.loadDataFiles reads these eight at start (a missing one stops the game thread).
    for n in (1001, 1011, 1021, 1031, 1032, 1033, 1034, 1035):
        write('%d.dat' % n, EMPTY_SPRITE)
    # GameView.loadKeyMap: slots 0-8 the action keys, 9-18 the digits (an identity map).
    write('keys.o', packed_file([-7, -6, -3, -4, -1, -2, -5, 42, 35] + list(range(48, 58))))
    # NetMessageHandler.loadClientId: name, version, (ignored), revision.
    write('client.o', packed_file(['NOKIA_N73', 311, 1, 1]))
    # NetMessageHandler.getServerAddress: the login server 127.0.0.1 and the stand-in's HTTP port.
    write('connect_b.o', packed_file([127, 0, 0, 1, HTTP_PORT]))
    # SoundPlayer.loadSound: window 371's "on" plays s1.mid.
    write('sound.o', archive([('s1.mid', midi_tone())]))
    # Transparent placeholders for images the code dereferences without a null check.
    for image_id, (width, height) in BLANK_IMAGES.items():
        write('p%d.p' % image_id, blank_image(width, height, transparent=True))


if __name__ == '__main__':
    main()
