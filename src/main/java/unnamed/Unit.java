/*
 * Holds a monster unit that picks its animation table by type, draws itself each frame and runs
 * its per-tick behaviour. The constructor chooses one of four frame tables by typeId. render reads
 * that table by mode, facing and frameIndex to cut one cell out of the weapon item's sprite sheet.
 * update runs the base update, sends a presence packet at intervals and sets facing from velocity.
 * While the unit is visible and alive, update also chooses between idle, think and chase, then
 * applies the terrain under its sensor point. drawHealthBar is static and works on any entity.
 */
package unnamed;

public final class Unit extends Monster {

    private int shakeOffset;

    /**
     * Frame table read as [mode][direction row][frame]; render divides each entry by 3 for the
     * sprite column and takes the remainder for the row.
     */
    private static byte[][][] terrainCostsA = {
        {
            {0, 0, 1, 1, 2, 2},
            {1, 1, 0, 0, 2, 2},
            {2, 2, 0, 0, 1, 1}
        },
        {
            {0, 0, 1, 1, 2, 2},
            {1, 1, 0, 0, 2, 2},
            {2, 2, 0, 0, 1, 1}
        },
        {
            {2, 2, 2, 3, 3, 3},
            {2, 2, 2, 3, 3, 3},
            {2, 2, 2, 3, 3, 3}
        },
        {
            {4, 4, 4, 4, 4, 4},
            {4, 4, 4, 4, 4, 4},
            {4, 4, 4, 4, 4, 4}
        },
        {
            {4, 4, 4, 4, 4, 4},
            {4, 4, 4, 4, 4, 4},
            {4, 4, 4, 4, 4, 4}
        }
    };
    private static byte[][][] terrainCostsB = {
        {
            {0, 0, 1, 1, 0, 0, 2, 2},
            {1, 1, 0, 0, 2, 2, 0, 0},
            {2, 2, 0, 0, 1, 1, 0, 0}
        },
        {
            {0, 0, 1, 1, 0, 0, 2, 2},
            {1, 1, 0, 0, 2, 2, 0, 0},
            {2, 2, 0, 0, 1, 1, 0, 0}
        },
        {
            {2, 2, 2, 2, 3, 3, 3, 3},
            {2, 2, 2, 2, 3, 3, 3, 3},
            {2, 2, 2, 2, 3, 3, 3, 3}
        },
        {
            {4, 4, 4, 4, 4, 4, 4, 4},
            {4, 4, 4, 4, 4, 4, 4, 4},
            {4, 4, 4, 4, 4, 4, 4, 4}
        },
        {
            {4, 4, 4, 4, 4, 4, 4, 4},
            {4, 4, 4, 4, 4, 4, 4, 4},
            {4, 4, 4, 4, 4, 4, 4, 4}
        }
    };
    private static byte[][][] terrainCostsC = {
        {
            {0, 0, 1, 1, 2, 2},
            {1, 1, 0, 0, 2, 2},
            {2, 2, 0, 0, 1, 1}
        },
        {
            {0, 0, 1, 1, 2, 2},
            {1, 1, 0, 0, 2, 2},
            {2, 2, 0, 0, 1, 1}
        },
        {
            {2, 2, 2, 3, 3, 3},
            {2, 2, 2, 3, 3, 3},
            {2, 2, 2, 3, 3, 3}
        },
        {
            {4, 4, 4, 4, 4, 4},
            {4, 4, 4, 4, 4, 4},
            {4, 4, 4, 4, 4, 4}
        },
        {
            {4, 4, 4, 4, 4, 4},
            {4, 4, 4, 4, 4, 4},
            {4, 4, 4, 4, 4, 4}
        }
    };
    private static byte[][][] terrainCostsD = {
        {
            {0, 0, 0, 1, 1, 1},
            {1, 1, 1, 0, 0, 0},
            {0, 0, 0, 1, 1, 1}
        },
        {
            {2, 2, 2, 5, 5, 5},
            {5, 5, 5, 2, 2, 2},
            {2, 2, 2, 5, 5, 5}
        },
        {
            {2, 2, 2, 3, 3, 3},
            {2, 2, 2, 3, 3, 3},
            {2, 2, 2, 3, 3, 3}
        },
        {
            {4, 4, 4, 4, 4, 4},
            {4, 4, 4, 4, 4, 4},
            {4, 4, 4, 4, 4, 4}
        },
        {
            {4, 4, 4, 4, 4, 4},
            {4, 4, 4, 4, 4, 4},
            {4, 4, 4, 4, 4, 4}
        }
    };

    /**
     * Counts ticks spent in mode 0 or 1 while engaged, reset after 50.
     */
    private short idleTicks2;
    /** Ticks since the unit spawned. */
    public int spawnTicks;
    public int attackTimer;
    /** Clock time the unit last told the server it is in view. */
    public long lastPingTime;
    /** In a fight with the player: idle ticks count toward a taunt. */
    public boolean engaged;
    public boolean pingDisabled;
    /** Hunts the player instead of wandering around home. */
    public boolean aggressive;
    /** Offset of the point where the walk grid is sampled. */
    public int sensorX;
    public int sensorY;
    /** Ticks until the head icon is asked for again. */
    public int requestTimer;
    /** Extra height of the title label. */
    public int baseY;
    /**
     * Set once the unit has been in mode 4 while engaged; it is never cleared here.
     */
    private boolean hitFlag;

    public Unit(int unitId, int itemId, int typeId, String displayName, int x, int y, int maxHp, int level, byte facing) {
        this.shakeOffset = 0;
        this.facing = facing;
        this.spawnTicks = 0;
        this.typeId = typeId;
        this.kind = 1;
        this.id = unitId;
        this.itemId = itemId;
        this.homeX = x;
        this.homeY = y;
        this.x = x;
        this.y = y;
        this.name = displayName;
        this.maxHp = maxHp;
        this.hp = maxHp;
        this.level = (short) level;
        this.directions = 0;
        this.ticks = 0;
        // Negative frame size tells render to measure the sprite sheet on first draw.
        this.frameHeight = -1;
        this.frameWidth = -1;
        this.scale = 5;
        this.stepSize = 3;
        this.sightRange = 48;
        this.attackTimer = 0;
        this.labelOffset = -2;
        // Random value from MathUtil.randomRange(60, 85).
        this.patience = MathUtil.randomRange(60, 85);
        this.hearRange = 46;
        // Types 3 and 8 share the first table; type 8 also hears farther. Types 5 and 19 share a
        // table with eight frames per row. Any other type leaves walkMap as the base class set it.
        switch (typeId) {
            case 3:
                {
                    this.walkMap = terrainCostsA;
                    break;
                }
            default:
                {
                    break;
                }
            case 8:
                {
                    this.walkMap = terrainCostsA;
                    this.hearRange = 80;
                    break;
                }
            case 5:
            case 19:
                {
                    this.walkMap = terrainCostsB;
                    break;
                }
            case 10:
                {
                    this.walkMap = terrainCostsC;
                    break;
                }
            case 20:
                {
                    this.walkMap = terrainCostsD;
                    break;
                }
        }
        // Starting the ping clock now delays the first presence packet by a full interval.
        this.lastPingTime = Clock.now();
        this.updateNameFlag();
    }

    public final void render(Canvas graphics) {
        if (!this.hidden) {
            // The head label and icon appear only for team 2 and only once the shared icon has
            // arrived; update requests it until then.
            if (this.team == 2 && Entity.headIcon != null) {
                ActionBar.drawText(graphics, Entity.headLabel,
                        this.x, this.y - this.bodyHeight - this.shakeOffset - this.frameHeight - 20 - 30, 2);
                graphics.drawImage(Entity.headIcon,
                        this.x, this.y - this.bodyHeight - this.knockback - this.frameHeight - 20, 33);
            }
            this.drawShadow(graphics, this.x, this.y);
            this.drawStatus(graphics, this.x, this.y);
            this.drawOverlay(graphics);
            Item3 weapon = ItemRegistry.get((short) this.itemId);
            int actionIndex = this.mode;
            // A mode beyond the table's range falls back to the first action.
            if (actionIndex > this.walkMap.length - 1) {
                actionIndex = 0;
            }
            // wrap the frame counter once it runs past the current frame sequence
            if (this.frameIndex > this.walkMap[actionIndex][this.directions > 2 ? 2 : this.directions].length - 1) {
                this.frameIndex = 0;
            }
            if (weapon.sprite != null) {
                // The sheet is split into 2 columns and 3 rows, so the frame size is measured once
                // and cached.
                if (this.frameWidth < 0) {
                    this.frameHeight = ImageUtil.getHeight(weapon.sprite.image) / 3;
                    this.frameWidth = ImageUtil.getWidth(weapon.sprite.image) / 2;
                }
                int spriteColumn = this.walkMap[actionIndex][this.directions > 2 ? 2 : this.directions][this.frameIndex] / 3;
                // An entry of 4 gives column 1 and row 1; an entry of 2 gives column 0 and row 2.
                int spriteRow = this.walkMap[actionIndex][this.directions > 2 ? 2 : this.directions][this.frameIndex] % 3;
                // Direction 3 reads row 2, the same row as direction 2, and passes transform 2
                // instead of 0.
                graphics.drawRegion(weapon.sprite, spriteColumn * this.frameWidth, spriteRow * this.frameHeight, this.frameWidth, this.frameHeight, this.directions > 2 ? 2 : 0, this.x, this.y - this.bodyHeight - this.knockback, 33);
                this.drawnImage = true;
            } else {
                this.drawnImage = false;
            }
            // baseY raises or lowers the title by its own amount, on top of the frame height.
            this.drawLabel(graphics, this.x - 1, this.y - this.labelOffset - this.bodyHeight + this.baseY - this.frameHeight - 20, 2);
            this.drawBubble(graphics, this.x, this.y);
            this.drawEffects(graphics);
            super.render(graphics);
        }
    }

    public final void update() {
        super.update();
        if (this.engaged) {
            if (this.mode == 0 || this.mode == 1) {
                // The result of randomBelow is not used; the counter simply resets once it passes
                // 50 ticks.
                ++this.idleTicks2;
                if (this.idleTicks2 > 50) {
                    MathUtil.randomBelow(10);
                    this.idleTicks2 = 0;
                }
            }
        }
        if (!this.pingDisabled) {
            long currentTime = Clock.now();
            // A presence packet with the unit id goes out at most once per 5000 of Clock.now(),
            // unless pingDisabled is set.
            if (currentTime - this.lastPingTime >= 5000L) {
                this.lastPingTime = currentTime;
                PacketSender.getInstance().sendShortIndex((short) this.id);
            }
        }
        this.updateFacing();
        if (this.mode == 4 && this.engaged) {
            if (!this.hitFlag) {
                this.hitFlag = true;
            }
        }
        this.updateTimers();
        // In mode 4 the head label rises by 3 per tick up to 11 (3, 6, 9, 11) and drops back to 0
        // in any other mode.
        if (this.mode == 4) {
            this.shakeOffset += 3;
            if (this.shakeOffset > 11) {
                this.shakeOffset = 11;
            }
        } else {
            this.shakeOffset = 0;
        }
        // Movement logic and terrain run only while the unit is visible and alive, so off-screen
        // units freeze in place.
        if (Entity.isVisible(this) && !this.dead) {
            this.tickState();
            // Modes 2, 3 and 4 skip all movement choice. An aggressive, unstunned unit idles
            // during cooldown (unless rooted) and otherwise thinks (unless flying). Any other unit
            // chases unless rooted.
            if (this.mode != 4 && this.mode != 3 && this.mode != 2) {
                if (this.aggressive && !this.stunned) {
                    if (this.cooldown > 0) {
                        if (!this.rooted) {
                            this.updateIdle();
                        }
                    } else if (!this.isFlying()) {
                        this.think();
                    }
                } else if (!this.rooted) {
                    this.chase();
                }
            }
            // The walk grid is sampled at the position shifted by the sensor offset, not at the
            // unit's feet.
            int terrainConstraint = GameMain.playerManager.tileAt(this.sensorX + this.x, this.y + this.sensorY);
            if (!this.rooted) {
                this.applyTerrain(this.ticks, terrainConstraint);
            }
            if (this.team == 2) {
                if (Entity.headIcon == null) {
                    if (this.requestTimer > 0) {
                        --this.requestTimer;
                    }
                    // Each team-2 unit asks for the head icon every 120 ticks until it arrives.
                    if (this.requestTimer <= 0) {
                        PacketSender.getInstance().sendShortCode((short) 9999);
                        this.requestTimer = 120;
                    }
                }
            }
        }
    }

    /**
     * Draws a bar under a given y, centred on the entity. It holds a grey background, an optional
     * second layer from GameScene's target values and a colour fill for hp. For monsters it adds
     * the elite badge and level number.
     */
    public static void drawHealthBar(Entity entity, int targetBarY, Canvas g) {
        if (entity != null) {
            if (entity.maxHp > 0) {
                int centerX = entity.x;
                int barHeight = 3;
                int halfHeight = 0;
                int barX = centerX - halfHeight;
                int barY = targetBarY - halfHeight;
                // Bar width follows the frame width less 18, clamped to 30..50. An unmeasured
                // frame width of -1 gives -19 and so 30.
                int barWidth = entity.frameWidth - 18;
                if (barWidth < 30) {
                    barWidth = 30;
                }
                if (barWidth > 50) {
                    barWidth = 50;
                }
                g.setColor(-11523546);
                g.fillRect(barX - barWidth / 2, barY, barWidth, barHeight);
                if (entity.hp > 0) {
                    // The product is taken in long so a large hp times the width cannot overflow.
                    // Width 40 with hp 25 of 100 fills 10 pixels, and any hp above 0 shows at
                    // least 1.
                    long filledWidth = (long) barWidth * entity.hp;
                    int barWidthInt = (int) (filledWidth / entity.maxHp);
                    if (barWidthInt < 1) {
                        barWidthInt = 1;
                    } else if (barWidthInt > barWidth) {
                        barWidthInt = barWidth;
                    }
                    int[] colorPalette = {-13201974, -10389511, -15093625, -13649630, -4149951, -3907535, -2997150, -2604841, -54707, -8237222};
                    byte colorIndexValue = Entity.colorIndex;
                    // This layer is drawn before the hp fill so the hp colour covers its shared
                    // part. It shows only when targetHpA is positive and targetHpC differs from
                    // targetHpB.
                    if (GameScene.targetHpA > 0 && GameScene.targetHpC != GameScene.targetHpB) {
                        g.setColor(-1581346);
                        long cValue = (long) barWidth * GameScene.targetHpC;
                        long outerBarWidth = cValue / GameScene.targetHpA;
                        if (outerBarWidth < 1L) {
                            outerBarWidth = 1L;
                        } else if (outerBarWidth > barWidth) {
                            outerBarWidth = barWidth;
                        }
                        g.fillRect(barX - barWidth / 2, barY, (int) outerBarWidth, barHeight);
                    }
                    // The colour index is clamped to the ten palette entries; indices 8 and 9 also
                    // flash white on every fifth frame.
                    if (colorIndexValue < 0) {
                        colorIndexValue = 0;
                    }
                    if (colorIndexValue > 9) {
                        colorIndexValue = 9;
                    }
                    g.setColor(colorPalette[colorIndexValue]);
                    g.fillRect(barX - barWidth / 2, barY, barWidthInt, barHeight);
                    if (colorIndexValue > 7) {
                        if (GameMain.frameCounter % 5 == 0) {
                            g.setColor(-1);
                            g.fillRect(barX - barWidth / 2, barY, barWidthInt, barHeight);
                        }
                    }
                }
                if (entity.kind == 1) {
                    Monster monster = (Monster) entity;
                    if (monster != null) {
                        if (monster.eliteLevel > -1) {
                            // Badges are 10-pixel rows in the board image, one per elite level,
                            // placed left of the bar.
                            g.drawRegion(ActionBar.boardImage, 0, monster.eliteLevel * 10, 10, 10, 0, barX - barWidth / 2, barY - 11, 0);
                        }
                        short unitLevel = entity.level;
                        // Levels under 10 get a leading zero, so 7 shows as "07".
                        Constants.getFont(entity.fontKey).drawString(g, unitLevel < 10 ? new StringBuffer("0").append(unitLevel).toString() : new StringBuffer().append(unitLevel).toString(), barX + barWidth / 2, barY - 10, 1);
                    }
                }
            }
        }
    }


    /** Faces the way the unit walks (0 down, 1 up, 2 left, 3 right). */
    public void updateFacing() {
        // Horizontal velocity wins over vertical, and zero velocity keeps the last facing.
        if (this.velX < 0) {
            this.directions = 2;
        } else if (this.velX > 0) {
            this.directions = 3;
        } else if (this.velY < 0) {
            this.directions = 1;
        } else if (this.velY > 0) {
            this.directions = 0;
        }
    }

    public void drawShadow(Canvas g, int px, int py) {
        if (Entity.shadowImage != null && Entity.shadowImage.image != null) {
            g.drawImage(Entity.shadowImage, px, py, javax.microedition.lcdui.Graphics.VCENTER | javax.microedition.lcdui.Graphics.HCENTER);
        }
    }

    /** The icon of the worst status on the unit (stun, freeze, poison, burn) above its head. */
    public void drawStatus(Canvas g, int px, int py) {
        // Only one icon shows, chosen in the order stun, freeze, poison, burn.
        int icon = this.stunned ? 0 : this.frozen ? 1 : this.poisoned ? 2 : this.burning ? 3 : -1;
        if (icon >= 0 && Entity.statusIcons[icon] != null && Entity.statusIcons[icon].image != null) {
            g.drawImage(Entity.statusIcons[icon], px, py - this.frameHeight - 12,
                    javax.microedition.lcdui.Graphics.BOTTOM | javax.microedition.lcdui.Graphics.HCENTER);
        }
    }

    /** The unit's title (bosses and named monsters) over its name. */
    public void drawLabel(Canvas g, int px, int py, int anchor) {
        if (this.title != null && this.title.length() > 0) {
            ActionBar.drawText(g, this.title, px, py - 12, anchor);
        }
    }

    /** The chat bubble, kept above the head. */
    public void drawBubble(Canvas g, int px, int py) {
        if (this.tooltip != null) {
            this.tooltip.setPosition(px, py - this.frameHeight - 30);
            this.tooltip.renderIfActive(g);
        }
    }

    /** A short white flash over the body when a hit lands. */
    public void drawEffects(Canvas g) {
        // The flash lasts 150 of frameTime after hitStartTime and is skipped until the frame size
        // is known.
        if (this.inCombat && GameMain.frameTime - this.hitStartTime < 150L && this.frameWidth > 0) {
            g.setTranslucentColor(0xFFFFFF);
            g.fillRect(this.x - this.frameWidth / 2, this.y - this.frameHeight, this.frameWidth, this.frameHeight);
        }
    }
}
