/*
 * Runs a tabbed menu whose tabs are the InfoPanel pages in items. selectedIndex picks the page
 * that is shown, and the shared InfoPanel.margin says whether keys move between tabs (0) or go to
 * that page (1). onEnter sets that mode and links the previous screen, and update and
 * handleTouchInput change the selection. tick forwards clicks to the page and counts down the
 * shared cooldown. renderIfActive draws the tab list, the close header, the page and the soft-key
 * labels, and back (pointer-up command 0) returns to the previous screen or shows the UI
 * controller.
 */
package unnamed;

public final class ItemMenu3 extends BaseScreen {
    public int selectedIndex;
    public ObjectList items = new ObjectList((byte) 0);
    /**
     * Static, so every menu shares one label; each constructor call replaces it with one bound to
     * the newest menu.
     */
    private static HudLabel header;
    /**
     * Shared by all menus: reset to 10 on entry, on a tab change in key mode and while a splash or
     * dialog is up, otherwise lowered by one per tick down to 0.
     */
    public static int cooldown = 0;
    public static int headerX = 0;
    public static int headerY = 0;
    public boolean suspended;
    /** The screen entered from this menu while it is open (closed by a touch-screen back). */
    public BaseScreen child;
    /** Icon drawn beside the close header of the menu (the revive icon of the death menu). */
    public ImageUtil icon;

    public ItemMenu3() {
        header = new HudLabel(Resources.hudSprites, 0, this);
        headerX = GameMain.screenWidth - 55;
        headerX = InfoPanel.getInstance().leftX + 398 - 11;
        // Example: screenHeight 320 with sideMargin 0 gives 132 / 2 + 8 = 74, then 66 after the
        // shift below; screenHeight 200 gives 14, raised to 15, then 7.
        headerY = (GameMain.screenHeight - 188) / 2 + 8 - InfoPanel.sideMargin;
        if (headerY < 15) {
            headerY = 15;
        }

        headerY -= 8;
        if (GameMain.isTouchScreen) {
            header.setLabel(headerX, headerY, GameHud.smallCloseButton, "");
        }
    }

    public final void update() {
        if (GameMain.splashScreen.active || GameMain.currentDialog != null || GameMain.overlay != null) {
            return;
        }

      // mode 0: the tab list has the focus, otherwise the selected panel does
      if (InfoPanel.margin == 0) {
        // Keeps the shared cooldown at 10 for as long as the tab list has the focus.
        cooldown = 10;
        this.leftWidget = null;
        this.middleWidget = null;
        this.rightWidget = header;
        int previousIndex = this.selectedIndex;
        if (GameMain.keyHeld[2]) {
           --this.selectedIndex;
           GameMain.clearAllKeys();
           // A finished item-window result is dropped whenever the tab moves, so the next page
           // starts with empty slots.
           if (ItemWindow.completed) {
              ItemWindow.rightItem = null;
              ItemWindow.leftItem = null;
              ItemWindow.targetItem = null;
              ItemWindow.completed = false;
           }
        } else if (GameMain.keyHeld[8]) {
           ++this.selectedIndex;
           GameMain.clearAllKeys();
           if (ItemWindow.completed) {
              ItemWindow.rightItem = null;
              ItemWindow.leftItem = null;
              ItemWindow.targetItem = null;
              ItemWindow.completed = false;
           }
        } else if (GameMain.keyHeld[4] || GameMain.keyHeld[6]) {
           GameMain.clearAllKeys();
           GameMain.clearFlags();
           this.activatePanel();
        }

        this.selectedIndex = ActionBar.clampIndex(this.selectedIndex, this.items.size() - 1, true);
        // A new tab starts scrolled to the top.
        if (previousIndex != this.selectedIndex) {
           scrollView.posY = 0;
        }

        InfoPanel panel;
        // Pages of kind 7 and 11 are opened as soon as they are selected, without waiting for a
        // focus key.
        if ((panel = this.currentPanel()).kind == 7 || panel.kind == 11) {
           panel.open();
        }

        super.update();
     } else {
        ActionBar bar = this.currentPanel();
        if (!GameMain.splashScreen.active && GameMain.currentDialog == null && bar != null) {
           // In page mode this runs even when an overlay is up, since the overlay check above
           // returns early.
           bar.update();
           // The page that has the focus takes the keys (its selection and its soft keys).
           bar.handleNavKeys();
        }

     }
  }

  public final boolean isEnabled() {
     return !NetworkHandler.waiting;
  }

  public final void onShow() {
  }

  public final void onEnter(BaseScreen previous) {
     cooldown = 10;
     super.show();
     if (GameMain.isTouchScreen) {
        InfoPanel.margin = 1;
        InfoPanel panel = this.currentPanel();
        if (panel != null) {
           panel.open();
        }

        InfoPanel.spareCount = 0;
        this.rightWidget = header;
     } else {
        InfoPanel.margin = 0;
     }

     GameMain.hudLayer.previousScreen = previous;
     // Records this menu as the child of an enclosing menu, so that menu knows which screen was
     // entered from it.
     if (previous instanceof ItemMenu3 && previous != this) {
        ((ItemMenu3) previous).child = this;
     }
  }

  public final boolean isFocusable() {
     return true;
  }

  public final void setItems(ObjectList items) {
     // The list held until now is emptied before the field is switched to the new list.
     this.items.clear();
     this.items = items;
  }

  /**
   * Returns the first page, in list order, whose isActive is true, or null when none is.
   */
  public final InfoPanel findActive() {
     for (int i = 0; i < items.size(); i++) {
        InfoPanel panel;
        if ((panel = (InfoPanel) items.get(i)).isActive()) {
           return panel;
        }
     }

     return null;
  }

  public final void tick() {
     if (previousScreen != null) {
        // A suspended menu always keeps the screen beneath it ticking; otherwise that screen ticks
        // only if it runs in the background.
        if (suspended) {
           previousScreen.tick();
        } else if (previousScreen.runsInBackground()) {
           previousScreen.tick();
        }
     }

     InfoPanel panel;
     // The page gets its click only while this menu is the focusable HUD screen and no splash or
     // dialog is up.
     if ((panel = currentPanel()) != null
        && !GameMain.splashScreen.active
        && GameMain.currentDialog == null
        && GameMain.hudLayer.isFocusable()
        && GameMain.hudLayer.screenId == screenId) {
        panel.onClick();
     }

     if (!GameMain.splashScreen.active && GameMain.currentDialog == null) {
        if (cooldown > 0) {
           cooldown--;
        }
     } else {
        cooldown = 10;
     }
  }

  public final InfoPanel currentPanel() {
    // Pulls an index past the end back to the last tab; an index below zero is left as it is.
    if (this.selectedIndex >= this.items.size()) {
        this.selectedIndex = this.items.size() - 1;
    }

    InfoPanel panel = (InfoPanel)this.items.get(this.selectedIndex);
    return panel;
 }

  public final void handleTouchInput() {
    if (GameMain.splashScreen.active || GameMain.currentDialog != null || GameMain.overlay != null) {
       return;
    }

    InfoPanel panel;
    if ((panel = this.currentPanel()) == null) {
       return;
    }

    // While a page of kind 10 has a nonzero item-window state, touches are ignored entirely.
    if (panel.kind == 10 && ItemWindow.state != 0) {
       return;
    }

    ItemMenu3 menu = this;
    int tabsBottom;
    // When the tab column would reach the bottom line, it is drawn 15 pixels higher while the
    // first tab is selected.
    if ((tabsBottom = Layout.tabsTop + Layout.tabsHeight + Constants.lineHeight - 5) - InfoPanel.sideMargin >= GameMain.screenHeight - Constants.lineHeight) {
        if (menu.selectedIndex == 0) {
           Layout.tabsShift = -15;
        } else {
           Layout.tabsShift = 0;
        }
    }

    byte tabCount = (byte) this.items.size();
    int tab = 0;

    while (tab < tabCount) {
        // Tab hit boxes are 30 by 24 pixels, one every 30 pixels down; tab 2 spans tabsTop + 67 to
        // tabsTop + 91.
        if (!GameMain.isHeldInRect(Layout.tabsRight - 30, Layout.tabsTop + 7 + tab * 30, 30, 24, 0)) {
           ++tab;
           continue;
        }

        int touchedTab = tab;
        int newIndex;
        if ((newIndex = ActionBar.clampIndex(tab, tabCount - 1, false)) != this.selectedIndex) {
           if (ItemWindow.completed) {
              ItemWindow.rightItem = null;
              ItemWindow.leftItem = null;
              ItemWindow.targetItem = null;
              ItemWindow.completed = false;
           }

           cooldown = 10;
           this.selectedIndex = newIndex;
           this.activatePanel();
           // Re-read so the touch below goes to the newly selected page.
           panel = this.currentPanel();
        }

        // Clearing the held touch keeps the same press from reaching the page below.
        GameMain.touchHeld[0] = false;
        break;
     }

     panel.handleTouchInput();
     super.handleTouchInput();
  }

  private void activatePanel() {
     // Puts the menu in page mode before opening the page.
     InfoPanel.margin = 1;
     InfoPanel panel;
     (panel = this.currentPanel()).open();
  }

  public final void onKey(int key) {
    InfoPanel panel;
    (panel = this.currentPanel()).onKey(key);
    super.onKey(key);
 }

  public final void onPointerUp(int command, int arg) {
    switch (command) {
       case 0:
          // Back goes to the UI controller when there is nothing to return to or the previous
          // screen is the HUD layer itself.
          if (this.previousScreen == null
             || this.previousScreen == GameMain.hudLayer
             || GameMain.hudLayer == GameMain.menuPanel) {
             GameMain.uiController.show();
             return;
          }

          if (this.previousScreen != null) {
             // Re-enters the previous screen with its own predecessor, so the chain of screens
             // stays linked.
             this.previousScreen.onEnter(this.previousScreen.previousScreen);
          }

          return;
       default:
    }
 }

  public final void renderIfActive(Canvas graphics) {
    InfoPanel activePanel;
    if ((activePanel = this.currentPanel()) != null) {
       ActionBar.prepareFrame(graphics);
       InfoPanel.getInstance().drawList(graphics, this.selectedIndex, this.items);
       header.setLabel(headerX, headerY, GameHud.smallCloseButton, "");
       if (this.icon != null) {
          // The icon sits 20 pixels left of the close button.
          graphics.drawImage(this.icon, headerX - 20, headerY + 8, 3);
       }
       activePanel.renderIfActive(graphics);
       InfoPanel.getInstance()
          .drawToolbar(
             graphics,
             InfoPanel.getInstance().leftX + 169,
             InfoPanel.getInstance().topY - 25
          );
       ActionBar.prepareFrame(graphics);
       if (!GameMain.splashScreen.active
          && GameMain.currentDialog == null
          && GameMain.overlay == null
          && GameMain.hudLayer.isFocusable()
          && GameMain.hudLayer.screenId == screenId) {
          // Soft-key labels: the touch bar on touch screens, this menu's labels in tab mode,
          // otherwise the page's own.
          if (GameMain.isTouchScreen) {
             super.paintBar(graphics);
          } else if (InfoPanel.margin == 0) {
             this.paintLabels(graphics);
          } else {
             activePanel.paintLabels(graphics);
          }
       } else {
          cooldown = 10;
       }

       // The arrow bubble is drawn for the page's kind only when its stage is not negative, the
       // page kind is nonzero and no splash, dialog or overlay is up.
       if (GameScene.arrowSprite.stage >= 0
          && !GameMain.splashScreen.active
          && GameMain.currentDialog == null
          && GameMain.overlay == null
          && activePanel.kind != 0) {
          GameScene.arrowSprite.drawBubble(graphics, null, activePanel.kind);
       }
    }
 }
}
