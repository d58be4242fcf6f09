/*
 * A map unit that sorts itself into a type by id range, loads hp, max hp and mp from its attribute
 * vector by type, and paints itself in layers each frame. paint first picks one body layer from
 * the unit's flags, statuses and effect sprites. It then draws the name plate (level icon, name,
 * count text, status label), the target icon, a head icon or the shared aura, and a health gauge.
 * The cached count and label texts share one buffer and are rebuilt at most once every five
 * seconds. The static tryMove helpers probe nearby tiles in a fixed order and report the first
 * free one through the shared pendingX and pendingY fields.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

// 地图上的角色对象类
public class BattleUnit extends MapObject {
    public Glyph statusIcon;           // 头顶状态图标
	private static Sprite auraEffect = null;         // 光环效果精灵（全局共享）
    
    /**
     * Shared by every unit; paint draws it just left of the count text.
     */
    private static Glyph rankIcon = new Glyph(5640000);
	/**
	 * Shared by every unit: paint creates it on the first frame that needs it and sets it back to
	 * null whenever the player is not sending.
	 */
	private static Glyph targetIcon;
    public Glyph levelIcon;
    private byte unitState;                     // 角色当前状态
    public int unitIndex;                  // 角色索引编号
	/**
	 * Read by paint for every unit: with 1 the display name is tried first for the label slot, and
	 * with 2 a status label is built even for units that are not the selected target.
	 */
	public static byte 	mode = 0;                            // 显示模式
	public boolean visible;
    public String displayName;              // 头顶显示名称
	private int		pendingValue = 0;                            // 待处理数值
	public boolean isLocked;              // 是否已锁定
    public MapObject parentNode;         // 父节点
	public int ownerId;                   // 所属玩家ID
	public static boolean  debugMode = false;
	
	private long createdTime;                   // 创建时间
	private boolean introDone;                  // 入场动画是否播放完毕
    
	private Sprite topEffect;        // 上层状态效果精灵
    private Sprite bottomEffect;     // 下层状态效果精灵
    private byte rank;                // 等级
	public byte stance;              // 角色姿态

	private static String sideLabels[] = {" \u76df", " \u654c"};
    private String labelText;             // 状态标签文本
    private String infoText;              // 数量信息文本
    /**
     * Both infoText and labelText are built in this one buffer, and each rebuild first sets its
     * length to 0, so the two texts never mix.
     */
    private StringBuffer textBuffer;           // 文本拼接缓冲区
    /**
     * Starts at 0, so the first paint that reaches the label code rebuilds the text at once,
     * because the current time minus 0 is far above 5000.
     */
    private long lastLabelTime;               // 标签文本上次更新时间
    private long lastInfoTime;                // 信息文本上次更新时间
    public Sprite statusSprite;               // status effect sprite drawn in place of the body
    public Sprite skillSprite;                // skill effect sprite drawn in place of the body
    public Sprite idleSprite;                 // layer drawn while hidden (flag 0x8)
    public Sprite moveSprite;                 // layer drawn under status 4

    /**
     * Builds a unit with an explicit id, and classifyId sets its type: id 500000 gives type 4 and
     * id 2000000 gives type 64.
     */
    public BattleUnit(int x, int y, int unitId, String name, int maxHealth) {
        this.statusIcon = null;
        this.unitState = 0;
        this.unitIndex = 0;
		this.visible = false;
		
        this.displayName = "";
		this.pendingValue = 0;
		this.isLocked = false;
		
		this.ownerId = 0;
		
	
		this.introDone = false;
	
		this.rank = 1;
		this.stance = 4;
        this.labelText = "";
        this.infoText = "";
        this.textBuffer = new StringBuffer();
        this.lastLabelTime = 0L;
        this.lastInfoTime = 0L;
        this.initBase(x, maxHealth);
        this.placeAt(y, x, 0);
        this.unitId = unitId;
        this.type = classifyId(this.unitId);
        this.name = name;
        this.attributes = new Vector<Variant>(3);
        this.nameColor = Config.colorTable[0];
        this.nameStyle = 0;
        this.createdTime = System.currentTimeMillis();
    }

    /**
     * Builds a type 4 unit on the shared GameWorld.recordA template with the given sprite id, a
     * ten-slot attribute vector and name colour colorTable[4].
     */
    public BattleUnit(int spriteId) {
        this.statusIcon = null;
        this.unitState = 0;
        this.unitIndex = 0;
		this.visible = false;
		
        this.displayName = "";
		this.pendingValue = 0;
		this.isLocked = false;
		
		this.ownerId = 0;
		
		
		this.introDone = false;
		
		this.rank = 1;
		this.stance = 4;
        this.labelText = "";
        this.infoText = "";
        this.textBuffer = new StringBuffer();
        this.lastLabelTime = 0L;
        this.lastInfoTime = 0L;
        this.setTemplate(GameWorld.recordA);
        this.sprite.id = spriteId;
        this.attributes = new Vector<Variant>(10);
        this.type = 4;
        this.nameColor = Config.colorTable[4];
        this.nameStyle = 0;
        this.createdTime = System.currentTimeMillis();
    }

    /**
     * Copies sprite, name and ownerId from another unit and takes the type from the new id.
     * createdTime is not set here, so it stays 0 and a type 1 copy ends its intro wait on its
     * first painted frame.
     */
    public BattleUnit(BattleUnit template, int unitId) {
        this.statusIcon = null;
        this.unitState = 0;
        this.unitIndex = 0;
		this.visible = false;
		
        this.displayName = "";
		this.pendingValue = 0;
		this.isLocked = false;
		
		this.ownerId = 0;
		
		
		this.introDone = false;
		
		this.rank = 1;
		this.stance = 4;
        this.labelText = "";
        this.infoText = "";
        this.textBuffer = new StringBuffer();
        this.lastLabelTime = 0L;
        this.lastInfoTime = 0L;
        this.setTemplate(template.sprite);
        this.name = template.name;
        this.unitId = unitId;
        this.type = classifyId(this.unitId);
        this.attributes = new Vector<Variant>(3);
        this.nameColor = Config.colorTable[0];
        this.nameStyle = 0;
        this.ownerId = template.ownerId;
    }

    /**
     * Ids 400001..699999 give 4, 1000000..999999999 give 64, and 1000000000 and up give 2. Every
     * other id, such as 700000 or any negative id, keeps the default 64.
     */
    public static byte classifyId(int unitId) {
        byte typeFlag = 64;
        if (unitId >= 400001 && unitId <= 699999) {
            typeFlag = 4;
        } else if (unitId >= 1000000 && unitId <= 999999999) {
            typeFlag = 64;
        } else if (unitId >= 1000000000) {
            typeFlag = 2;
        }
        return typeFlag;
    }

    /**
     * The aura sprite is static, so it is loaded once, by the first unit that has a bit of mask
     * 0x2000800 set, and every later unit reuses it.
     */
    public final void initAuraEffect() {
        int flags = this.flags;
        if ((flags & 0x2000800) != 0 && auraEffect == null) {
            auraEffect = Sprite.loadSprite("7621", Config.pathParts[3], 0);
            auraEffect.setFrame(0);
        }
    }

    /**
     * Drops the idle layer and marks the controller released. Types 1 and 64 also have their
     * controller mode reset and their queued actions cleared. The screen-wide countdown flag is
     * cleared for any unit.
     */
    public final void releaseResources() {
        if (this.idleSprite != null) {
            this.idleSprite = null;
        }
		this.controller.released = true;
		if((this.type == 1) || (this.type  == 64))
		{
			if(this.controller != null)	this.controller.mode = 0;
			this.controller.clearAllActions();
		}
		MainGameScreen.getInstance().countdownActive = false;
    }

    /**
     * Slot indices depend on the type, and elementAt throws if the vector is too short; type 64,
     * for example, needs at least 25 elements. Type 1 sets hp and maxHp from the same slot 10 and
     * leaves mp alone, and types 8 and 16 change nothing.
     */
    public final void loadAttributes() {
        if (this.type == 1) {
            this.hp = this.maxHp = ((Variant)this.attributes.elementAt(10)).getValue();
		}
        else if (this.type  == 64) {
            this.hp = ((Variant)this.attributes.elementAt(22)).getValue();
            this.maxHp = ((Variant)this.attributes.elementAt(23)).getValue();
			this.mp = ((Variant)this.attributes.elementAt(24)).getValue();
        } else if (this.type == 2) {
            this.hp = ((Variant)this.attributes.elementAt(10)).getValue();
            this.maxHp = ((Variant)this.attributes.elementAt(11)).getValue();
            this.mp = ((Variant)this.attributes.elementAt(12)).getValue();
        } else if (this.type == 4) {
            this.hp = ((Variant)this.attributes.elementAt(6)).getValue();
            this.maxHp = ((Variant)this.attributes.elementAt(7)).getValue();
			this.mp = 0;
        }
    }


	public final void paint(Graphics g) {
		int localX = MapManager.getInstance().toViewX(this.x);
		int localY = MapManager.getInstance().toViewY(this.y);
		// Text rows start 38 pixels above the unit's view position plus one small-font line; later
		// steps move this up further for skill sprites.
		int textY = localY - 38 - Config.smallFont.getHeight();
		int flags = this.flags;
		
		// C类角色属性未加载完整，或处于隐藏状态时不绘制
		if (this.type  == 4 && this.attributes.size() < 16
			|| this.hasStatus(4601) && this.controller.hidden && !(this instanceof AutoHuntPanel)) {
			return;
		}

		// The type is kept here so the head-icon step at the end can test it after all the
		// drawing.
		byte objectState = this.type;
		if (objectState == 2) {
			if (this.topEffect != null) {
				this.topEffect.draw(localX, localY, g);
				this.topEffect.advanceFrame();
			}
			if (this.bottomEffect != null) {
				this.bottomEffect.draw(localX, localY, g);
				this.bottomEffect.advanceFrame();
			}
		}

		// 主体绘制：根据状态、状态效果、技能效果选择精灵层
		if (this.isRenderable() && (this.flags & 8) == 0 && !this.hasStatus(4) && !this.hasStatus(5) && (this.flags & 0x20000000) == 0 && (this.flags & 8) == 0) {
			// A type 1 unit draws no body for its first 6000 ms. The frame that passes the limit
			// only sets introDone, and the next frame falls through to the sprite branches.
			if (!this.introDone && this.type == 1) {
				long now = System.currentTimeMillis();
				if (now - this.createdTime > 6000L) {
					this.introDone = true;
				}
			} else if (this.statusSprite != null) {
				this.statusSprite.advanceFrame();
				this.statusSprite.draw(localX, localY, g);
			} else if (this.skillSprite != null && this.controller.currentSkill == 0 && MainGameScreen.slowMotionEnabled) {
				this.skillSprite.advanceFrame();
				this.skillSprite.draw(localX, localY, g);
				textY -= 25;
			} else {
				super.drawBody(g, localX, localY);
			}
		} else if ((this.flags & 8) != 0 && this.type == 1
				|| this.type == 64 && !GameWorld.player.hasStatus(4100)) {
			if (this.type == 64 && (this.flags & 8) != 0 && GameWorld.player.hasStatus(4100)) {
				return;
			}
			super.drawLayer(this.idleSprite, g, localX, localY, (byte) 1);
		} else if (this.hasStatus(4)) {
			super.drawLayer(this.moveSprite, g, localX, localY, (byte) 2);
		}

		if ((flags & 0x1000000) != 0) {
			Sprite effect = null;
			if (effect != null) {
				effect.draw(localX + 15, textY + 30, g);
			}
		}

		// 名牌区域
		int zOrderY = 0;
		short extraY = 0;
		boolean mainVisible = this.isVisibleToLocal();

		// A type 4 unit lifts its name by attribute 13: a value of 12 gives extraY -12.
		if (this.type  == 4) {
			Variant nameOffsetVar = (Variant)this.attributes.elementAt(13);
			int nameOffset = nameOffsetVar.getValue();
			extraY = (short) -nameOffset;
		}

		if ((mainVisible && MainGameScreen.menuMode != 3) || this.type  == 4) {
			boolean drawNameBg = false;
			if ((this.flags & 8) == 0 || !GameWorld.player.hasStatus(4100)
				|| this.type == 4) {
				// centerX sits half the name width plus 2 to the right of the unit: a 40-pixel
				// name gives localX + 22.
				int nameWidth = Config.smallFont.stringWidth(this.name) / 2;
				int centerX = localX + nameWidth + 2;
				int padIdx = this.rank;
				boolean show = true;

				if (this.type == 1 && !MainGameScreen.rightPanelVisible) {
					show = false;
				} else if (this.type == 64) {
					if ((flags & 0x200000) != 0 && !MainGameScreen.minimapVisible) {
						show = false;
					}
				} else if (this.type == 4 && !MainGameScreen.chatVisible) {
					show = false;
				} else if ((this.type == 8 || this.type == 16)
						&& !MainGameScreen.statusVisible) {
					show = false;
				}

				// By operator precedence, type 4 enters this block even when show is false; the
				// name step then checks chatVisible again for it.
				if (show && this.type == 64 && (this.flags & 8) == 0 || this.type == 4
						|| this instanceof AutoHuntPanel && (this.flags & 8) == 0) {
					// ① 等级图标
					if (padIdx > 0) {
						// The icon is created on one frame and first drawn on the next. Rank 3
						// gives Glyph(6800000), and a rank of 0 or less drops the icon.
						if (this.levelIcon != null) {
							this.levelIcon.draw(g, centerX, textY - 15, 0);
						} else {
							this.levelIcon = new Glyph(6770000 + padIdx * 10000);
						}
					} else if (this.levelIcon != null) {
						this.levelIcon = null;
					}

					// ② 角色名字
					if (MainGameScreen.menuMode != 1 && MainGameScreen.menuMode != 3
						|| this instanceof AutoHuntPanel) {
						// A unit whose sprite failed to load always gets its name drawn, skipping
						// the chat visibility check below.
						if (this.sprite != null && this.sprite.failed) {
							super.drawName(g, localX, textY + extraY);
						} else {
							boolean canDraw = true;
							if (this.type == 4 && !MainGameScreen.chatVisible) {
								canDraw = false;
							}
							if (canDraw) {
								super.drawName(g, localX, textY + extraY);
							}
						}
						drawNameBg = true;
					}

					// ③ 数量信息（仅本地玩家时更新文本）
					if (this.isMarked(this)) {
						int numX = localX - Config.smallFont.stringWidth(this.name) - 7;
						int numY = textY - 14;
						numX = numX + Config.smallFont.stringWidth(this.name) / 3;

						// The count text changes only on the local player's own unit; any other
						// marked unit keeps its last infoText, which starts as an empty string.
						if (System.currentTimeMillis() - this.lastInfoTime > 5000L) {
							this.lastInfoTime = System.currentTimeMillis();
							this.textBuffer.setLength(0);
	
							if (this.unitId == GameWorld.player.unitId) {
								// With the sign bit of the player's flags set, Config.pageSize is
								// subtracted: 12 units and a pageSize of 5 give "7/" followed by
								// the suffix.
								if ((GameWorld.player.flags & Integer.MIN_VALUE) != 0) {
									GameUtil.appendNumber(this.textBuffer, GameWorld.unitList.size() - Config.pageSize);
								} else {
									GameUtil.appendNumber(this.textBuffer, GameWorld.unitList.size());
								}
								this.textBuffer.append("/");
								this.textBuffer.append(Config.unitSuffix);
								this.infoText = this.textBuffer.toString();
							}
						}
						GameUtil.drawShadowText(g, this.infoText,
								numX - Config.smallFont.stringWidth(this.infoText) + 10, numY - 5, Config.smallFont, this.nameColor, this.nameStyle);
						rankIcon.draw(g, numX - Config.smallFont.stringWidth(this.infoText) - rankIcon.getWidth(), numY, 0);
					}

					// ④ 状态标签
					if (mode == 1 && this.drawDisplayName(g, localX, textY)) {
						zOrderY = Config.smallFont.getHeight();
					} else {
						int statusY = textY - 22;
						boolean canDrawStatus = true;

						// Types 4, 2 and 8 never get a status label, and status 0 means no label
						// for any type.
						if (this.type != 4 && this.type != 2 && this.type != 8) {
							byte status = this.getStatus();
							if (status == 0) {
								canDrawStatus = false;
							} else {
								// The label is rebuilt at most every 5000 ms. Type 1 uses text 38,
								// and other types use text 16 only in mode 2 or while they are the
								// selected target.
								if (System.currentTimeMillis() - this.lastLabelTime > 5000L) {
									this.lastLabelTime = System.currentTimeMillis();
									this.textBuffer.setLength(0);
	
									this.textBuffer.append("[");
	
									// A 类角色显示标记文本
									if (this.type == 1) {
										this.textBuffer.append(this.getText(38));
									}
									// mode==2 或当前目标为本角色
									else if (mode == 2 || (MapObject.selectedTarget != null && MapObject.selectedTarget.getId() == this.unitId)) {
										this.textBuffer.append(this.getText(16));
									} else {
										canDrawStatus = false;
									}
	
									if (canDrawStatus) {
										this.textBuffer.append("]");
	
										// The status byte is shifted by 8 to index rankNames:
										// status 2 reads rankNames[10].
										String stateText = Config.rankNames[status + 8];
										this.textBuffer = this.textBuffer.append(stateText);
										this.labelText = this.textBuffer.toString();
									}
								}
	
								// Checked every frame, so a unit that is no longer the target
								// hides its cached label before the next rebuild.
								if (this.type != 1 && mode != 2 && (MapObject.selectedTarget == null || MapObject.selectedTarget.getId() != this.unitId)) {
									canDrawStatus = false;
								}
								if (canDrawStatus) {
									String labelText2 = this.labelText;
									int strX = localX - Config.smallFont.stringWidth(labelText2) / 2;
									int strY = statusY - Config.smallFont.getHeight();
	
									// drawShadowText is given its own colour, so the previous
									// Graphics colour is saved and put back afterwards.
									int savedColor = g.getColor();
	
									GameUtil.drawShadowText(g, labelText2, strX, strY + 8, Config.smallFont, Config.colorTable[6], 0);
	
									g.setColor(savedColor);
								}
							}
						} else {
							canDrawStatus = false;
						}
						// The display name is also tried as a fallback here, and either drawing
						// raises the head icon by one line.
						if (canDrawStatus || this.drawDisplayName(g, localX, textY)) {
							zOrderY = Config.smallFont.getHeight();
						}
					}
				}
			}

			// 未绘制名字时补绘 C 类角色名字
			if (!drawNameBg && MainGameScreen.menuMode != 3 && this.type  == 4) {
				if (MainGameScreen.chatVisible) {
					super.drawName(g, localX, textY + extraY);
				}
			}
		}

		// 目标头顶图标
		if (GameWorld.player.sending) {
			if (GameWorld.player.hasEquippedRow1(this.getId()) || GameWorld.player.hasEquippedRow2(this.getId())) {
				if (targetIcon != null) {
					targetIcon.draw(g, localX + 14, textY, 0);
				} else {
					targetIcon = new Glyph(5501616, 2);
				}
			}
		} else {
			targetIcon = null;
		}

		// Type 4 units get the engine's marker when attribute 15 is 1 and the engine reports them
		// as marked.
		if (this.type  == 4 && ((Variant)this.attributes.elementAt(15)).getValue() == 1 && GameEngine.getInstance().isMarked(this)) {
			GameEngine.getMarker().draw(g, localX, localY - Config.smallFont.getHeight(), 2);
		}

		// 头顶状态图标或光环
		if (objectState != 4) {
			if (this.statusIcon != null) {
				this.statusIcon.draw(g, localX - (this.statusIcon.getWidth() >> 1), textY - zOrderY - 20 - this.statusIcon.getHeight(), 0);
			} else if ((flags & 0x2000800) != 0 && auraEffect != null) {
				auraEffect.draw(localX, textY - zOrderY + 55, g);
				auraEffect.advanceFrame();
			}
		}

		// 生命值条
		if ((this.flags & 8) == 0 && MainGameScreen.menuMode != 3 && this.type  != 1 || this.type  == 4) {
			// This test leaves out slowMotionEnabled, so the gauge can move up 25 pixels even on
			// frames where the skill sprite was not drawn.
			if (this.skillSprite != null && this.controller.currentSkill == 0) {
				extraY -= 25;
			}
			if (this.type  == 4) {
				// A type 4 gauge is hidden by flag 0x20, and the gauge of any other type needs
				// menuVisible.
				if ((this.flags & 0x20) == 0) {
					this.drawHealthBar(g, localX - 10, localY + extraY - 50);
				}
			} else if (MainGameScreen.menuVisible) {
				this.drawHealthBar(g, localX - 10, localY + extraY - 50);
			}
		}

		this.drawTooltip(g);
		this.drawWarning(g);
	}

    /**
     * Refreshes hp and maxHp from their getters before drawing a 20 by 4 gauge 10 pixels above y;
     * nothing is drawn when max hp is 0 or negative.
     */
    private void drawHealthBar(Graphics g, int x, int y) {
        this.hp = this.getHp();
        this.maxHp = this.getMaxHp();
        if (this.maxHp > 0) {
            GameUtil.drawGauge(g, x, y - 10, 20, 4, this.hp, this.maxHp,
                    Config.colorTable[2],
                    0x3e3e3e, true);
        }
    }

    /**
     * In odd menu modes such as 1 or 3, only the selected target passes; in even modes every unit
     * passes.
     */
    protected boolean isVisibleToLocal() {
		if ((MainGameScreen.menuMode & 1 ) != 0 && (MapObject.selectedTarget == null || MapObject.selectedTarget.getId() != this.unitId))  { // 奇数模式下仅当前目标可见
			return false;
		}
		return true;
    }

    /**
     * Mode 4 shows every unit, and modes 2 and 3 show only type 4 units.
     */
    protected boolean isRenderable() {
        if (MainGameScreen.menuMode == 4) {
            return true;
        }
        if (MainGameScreen.menuMode >= 2 && (MainGameScreen.menuMode == 3 || MainGameScreen.menuMode == 2) && this.type != 4) {
            return false;
        }
        return true;
    }

    // 标志位 0x40 置位时显示数量信息
    protected boolean isMarked(BattleUnit unit) {
        if ((unit.flags & 64 ) != 0)  {
            return true;
        }
        return false;
    }

    /**
     * The id comes from int slot 0 of the unit's record, which can differ from the unitId field.
     */
    public int getId() {
        return this.readInt(0);
    }

    public String getTitle() {
		if(this.type == 2) return this.getText(8);
        if(this.type == 4) return this.getText(1);
        return this.getText(10);
    }

    public short getBonus() {
        if (this.type == 64) {
            return this.readShort(9);
        }
        return 0;
    }

    public String loadDisplayName() {
        this.displayName = this.getText(20);
        return this.displayName;
    }

    /**
     * This byte selects the status label; 0 suppresses the label.
     */
    public byte getStatus() {
        return this.readByte(14);
    }

    /**
     * Types 2 and 4 read int slot 2, and every other type reads int slot 1.
     */
    public int getValue() {
        if(this.type == 2) return this.readInt(2);
        else if(this.type == 4) return this.readInt(2);
        return this.readInt(1);
    }

    /** Sets rank (the level byte); the player's panel starts at 1. */
    protected final void setRank(byte rank) {
        this.rank = rank;
    }

    /** The level is the value getValue reads (the player: attribute 3). */
    public short getLevel() {
        return (short)this.getValue();
    }

    public void setNameColor(int color, int style) {
        this.nameColor = color;
        this.nameStyle = 0;
    }

	public byte getFlag() {
        return this.readByte(21);
    }
	
    /**
     * Calls the inherited tryMove that takes a byte and a boolean, not the static tile probe of
     * this class.
     */
    public final boolean onAction(byte actionType, boolean isMirrored, int offsetX, int offsetY) {
        return super.tryMove(actionType, isMirrored, offsetX, offsetY);
    }

	// 绘制头顶显示名称
	private boolean drawDisplayName(Graphics graphics, int offsetX, int offsetY) {
		if (!MainGameScreen.teamVisible) {
			return false;
		}
		if (this.displayName.equals("")) {
			return false;
		}
		String name = this.displayName;
		int strWidth = Config.smallFont.stringWidth(name);
		int halfWidth = strWidth / 2;
		int baseY = offsetY - Config.smallFont.getHeight();
		
		GameUtil.drawShadowText(graphics, name, offsetX - halfWidth, baseY - 10, Config.smallFont, Config.colorTable[6], 0);
		return true;
	}

	// 更新位置并通知关联单位
	public void updatePosition(int tileX, int tileY) {
		super.updatePosition(tileX, tileY);
		HuntingUnit hunter = this.huntingUnit;
		if (hunter != null && !hunter.isLocked()) {
			hunter.attachTo(this.facing, this.x, this.y, this);
		}
	}

    public final void deselect() {
		this.controller.resetState();
    }

	/**
	 * Keycode entries move both axes: from (10,10) with keyCodes[5] and deltaY 2 the tile tested
	 * is (12,12), while code 10001 tests (10,12).
	 */
	private static boolean tryMove(int fromX, int fromY, int dir, int deltaY) {
		int newX = fromX, newY = fromY;

		if (dir == Config.keyCodes[5]) {
			newY += deltaY;
			newX += deltaY;
		} else if (dir == Config.keyCodes[4]) {
			newY -= deltaY;
			newX -= deltaY;
		} else if (dir == Config.keyCodes[2]) {
			newX -= deltaY;
			newY += deltaY;
		} else if (dir == Config.keyCodes[3]) {
			newX += deltaY;
			newY -= deltaY;
		} else if (dir == 10001) {
			newY += deltaY;
		} else if (dir == 10000) {
			// Direction codes 10000 to 10003 move along a single axis only, while the
			// Config.keyCodes entries move on both axes at once. An unknown code leaves the
			// position unchanged, so the start tile itself is tested.
			newX -= deltaY;
		} else if (dir == 10002) {
			newY -= deltaY;
		} else if (dir == 10003) {
			newX += deltaY;
		}
	
		// The result is true when the computed tile is not blocked, and only then are pendingX
		// and pendingY overwritten. Callers read that tile from these static fields, so
		// they are shared by every unit and are only meaningful right after a true result.
		if (!MapManager.getInstance().isBlocked(newX, newY)) {
			pendingX = newX;
			pendingY = newY;
			return true;
		}
		return false;
	}
	
	public static int pendingX = 0;
	public static int pendingY = 0;
	
	/**
	 * The requested direction itself is never tested, only three alternatives: for keyCodes[5]
	 * these are keyCodes[4], keyCodes[2] and keyCodes[3], in that order. The fourth probe passes
	 * 0, and unless 0 matches a keycode, tryMove then tests the start tile.
	 */
	public static boolean tryMoveAround(int fromX, int fromY, int dir, int deltaY) {
		short[] offsets = new short[4];
		
		// Raw direction values 0 to 3 are accepted as aliases beside the Config.keyCodes
		// entries. Any other value returns false before any tile is tested.
		if (dir == Config.keyCodes[5] || dir == 0) {
			offsets[0] = Config.keyCodes[4];
			offsets[1] = Config.keyCodes[2];
			offsets[2] = Config.keyCodes[3];
		} else if (dir == Config.keyCodes[4] || dir == 2) {
			offsets[0] = Config.keyCodes[5];
			offsets[1] = Config.keyCodes[2];
			offsets[2] = Config.keyCodes[3];
		} else if (dir == Config.keyCodes[2] || dir == 3) {
			offsets[0] = Config.keyCodes[3];
			offsets[1] = Config.keyCodes[5];
			offsets[2] = Config.keyCodes[4];
		} else if (dir == Config.keyCodes[3] || dir == 1) {
			offsets[0] = Config.keyCodes[2];
			offsets[1] = Config.keyCodes[5];
			offsets[2] = Config.keyCodes[4];
		} else if (dir == 10001) {
			offsets[0] = 10002;
			offsets[1] = Config.keyCodes[4];
			offsets[2] = Config.keyCodes[3];
		} else if (dir == 10000) {
			offsets[0] = 10003;
			offsets[1] = Config.keyCodes[5];
			offsets[2] = Config.keyCodes[3];
		} else if (dir == 10002) {
			offsets[0] = 10001;
			offsets[1] = Config.keyCodes[5];
			offsets[2] = Config.keyCodes[2];
		} else if (dir == 10003) {
			offsets[0] = 10000;
			offsets[1] = Config.keyCodes[4];
			offsets[2] = Config.keyCodes[2];
		} else {
			return false;
		}
		
		offsets[3] = 0;
		for (int i = 0; i < 4; i++) {
			if (tryMove(fromX, fromY, offsets[i], deltaY)) {
				return true;
			}
		}
		return false;
	}
	
	// 按固定的三个方向依次尝试移动 3 格
	public static boolean tryMoveBack(int fromX, int fromY, int dir) {
		short[] offsets = new short[3];
		offsets[0] = 10003;
		offsets[1] = Config.keyCodes[5];
		offsets[2] = Config.keyCodes[3];

		for (int i = 0; i < 3; i++) {
			if (tryMove(fromX, fromY, offsets[i], 3)) {
				return true;
			}
		}
		return false;
	}
	
	// 设置状态效果精灵
	public final void setStateEffect(int effectId) {
		if (effectId == 0) {
			if (this instanceof AutoHuntPanel) {
				this.statusSprite = null;
				GameWorld.removedUnits.removeAllElements();
			}
			return;
		}
	
		// Lookup order: sprite set 7 first, then set 0 with the id stamped on it, and
		// setupDefaults when no data is loaded, the sprite failed and registerId returns false.
		// Only a sprite that has data is reset to frame 0.
		this.statusSprite = Sprite.getSprite(effectId, 0, 7);
		if (this.statusSprite == null || this.statusSprite.data == null) {
			if (this.statusSprite == null) {
				this.statusSprite = Sprite.getSprite(effectId, 0, 0);
			}
			this.statusSprite.id = effectId;
			if (this.statusSprite.data == null && this.statusSprite.failed && !ResourceStore.registerId(effectId)) {
				Sprite.setupDefaults(effectId, 0);
			}
		} else {
			this.statusSprite.setFrame(0);
		}
	}
	
	// 设置技能效果精灵
	public final void setSkillEffect(int effectId) {
		if (effectId == 0) {
			this.skillSprite = null;
			return;
		}
	
		// Asking again for the current skill id returns early, so the running animation is neither
		// reloaded nor restarted.
		if (this.skillSprite != null && this.skillSprite.id == effectId) {
			return;
		}
	
		this.skillSprite = Sprite.getSprite(effectId, 90023, 7);
		if (this.skillSprite == null || this.skillSprite.data == null) {
			if (this.skillSprite == null) {
				this.skillSprite = Sprite.getSprite(effectId, 0, 0);
			}
			this.skillSprite.id = effectId;
			if (this.skillSprite.data == null && this.skillSprite.failed && !ResourceStore.registerId(effectId)) {
				Sprite.setupDefaults(effectId, 0);
			}
		} else {
			// A freshly loaded skill sprite receives the body's first 34 image ids, so it shows
			// the unit's own look. copyFrames assumes that sprite has at least as many ids as
			// the skill sprite, up to 34.
			this.copyFrames();
			this.skillSprite.setFrame(0);
		}
	}
	
	// 从角色精灵复制基础图像帧到技能精灵
	public final void copyFrames() {
		if (this.skillSprite.ids != null) {
			for (int i = 0; i < this.skillSprite.ids.length; i++) {
				if (i < 34) {
					this.skillSprite.ids[i] = this.sprite.ids[i];
				}
			}
			this.copyExtraFrames();
		}
	}
	
	// 将角色精灵索引 34-37 的帧复制到技能精灵索引 37-40
	public final void copyExtraFrames() {
		// Needs at least 41 skill ids and 38 body ids; otherwise no extra ids are copied.
		if (this.skillSprite != null && this.skillSprite.ids != null
				&& this.skillSprite.ids.length > 40 && this.sprite.ids.length > 37) {
			this.skillSprite.ids[37] = this.sprite.ids[34];
			this.skillSprite.ids[38] = this.sprite.ids[35];
			this.skillSprite.ids[39] = this.sprite.ids[36];
			this.skillSprite.ids[40] = this.sprite.ids[37];
		}
	}
	
	// 加载上下层效果精灵
	public final void loadEffects(int effectId) {
		this.topEffect = GameUtil.loadRewardSprite(effectId, 0);
		this.bottomEffect = GameUtil.loadRewardSprite(effectId, 1);
	}

	/**
	 * Unit templates by template id (GameWorld.getTemplateUnit): each an AnimSet of Variants,
	 * 1 the name, 2 the kind, 14 the extra value, 16 the template id.
	 */
	public static AnimSet templates = new AnimSet();

	/** The template this unit was made from. */
	public int templateId;

	/** Takes up the sprite just stored in sprite (GameWorld.assignSprite): shows its first frame. */
	public final void applySprite() {
		if (this.sprite != null) {
			this.sprite.setFrame(0);
		}
	}

    /** True when the player may attack this unit (the HUD then offers attack, 1101/14). */
    public boolean attackable;
}
