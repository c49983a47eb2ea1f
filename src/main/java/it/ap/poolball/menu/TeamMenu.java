/*
 * Match setup screen for two teams: each team's player can be toggled between human and a computer
 * level, and the screen opens upgrade, play and back views. The four settings are saved to and
 * restored from a PropertyStore through createExtras and loadExtras, and refreshItems rebuilds the
 * labels from them. The backdrop is the main menu scene drawn over black.
 */
package it.ap.poolball.menu;

import it.ap.layer.platform.graphics.CanvasPainter;
import it.ap.layer.platform.graphics.SolidColor;
import it.ap.layer.platform.graphics.image.BitmapImage;
import it.ap.layer.platform.graphics.geom.RectShape;
import it.ap.physics.audio.EngineHolder;
import it.ap.poolball.model.PropertyStore;
import it.ap.poolball.view.BaseView;
import it.ap.poolball.hud.CommandSink;

public class TeamMenu extends MenuScreen {
  /**
   * Player settings cycle between 0 (human) and 1; team levels start at 4 and change here only
   * through loadExtras.
   */
  private int p1 = 0;
  private int p2 = 1;
  private int t1 = 4;
  private int t2 = 4;

  private static String playerLabel(int level) {
      // Level 0 reads as human; 2 would read as computer level 2.
      return level == 0?"human":"computer level " + level;
  }

  @Override
  protected final PropertyStore createExtras() {
      PropertyStore p;
      (p = super.createExtras()).putInt("p1", this.p1);
      p.putInt("p2", this.p2);
      p.putInt("t1", this.t1);
      p.putInt("t2", this.t2);
      return p;
  }

  @Override
  protected final void activate(int index) {
      // Indexes follow the labels in refreshItems; 0, 3 and 6 only play the button sound.
      switch(index) {
          case 1:
              // Toggles 0 to 1 and 1 back to 0, then rebuilds the labels and forces a redraw so
              // the new text shows.
              ++this.p1;
              if(this.p1 > 1) {
                  this.p1 = 0;
              }

              this.refreshItems();
              this.requestRedraw(true);
              break;
          case 2:
              this.context.showView(BaseView.instantiate(UpgradeScreen.class.getName(), this.context, this.layer), false);
              break;
          case 4:
              ++this.p2;
              if(this.p2 > 1) {
                  this.p2 = 0;
              }

              this.refreshItems();
              this.requestRedraw(true);
              break;
          case 5:
              this.context.showView(BaseView.instantiate(UpgradeScreen.class.getName(), this.context, this.layer), false);
              break;
          case 7:
              this.context.showView(BaseView.instantiate(CommandSink.class.getName(), this.context, this.layer), false);
              break;
          case 8:
              // Back returns to the calling view, passing true where the forward views pass false.
              this.context.showView(this.caller, true);
      }

      EngineHolder.getCurrent().playButton();
  }

  @Override
  protected final void loadExtras(PropertyStore props) {
      this.p1 = props.getInt("p1");
      this.p2 = props.getInt("p2");
      this.t1 = props.getInt("t1");
      this.t2 = props.getInt("t2");
  }

  @Override
  public final void keyPressed(int keyCode) {
      super.keyPressed(keyCode);
      switch(keyCode) {
          // Key code 14 returns to the caller after the base class has handled the key; other
          // codes do nothing more.
          case 14:
              this.context.showView(this.caller, true);
              return;
          default:
      }
  }

  @Override
  public final void refreshItems() {
      this.labels = new String[]{"_RED TEAM", "Player : " + playerLabel(this.p1), "Team level : " + this.t1, "_BLUE TEAM", "Player : " + playerLabel(this.p2), "Team level : " + this.t2, "", "Play", "Back"};
      this.selectedIndex = -1;
  }

  @Override
  public final BitmapImage buildScreen() {
      if(this.cachedScreen == null || this.wasForced()) {
          this.cachedScreen = new BitmapImage(this.getWidth(), this.getHeight(), 1);
          CanvasPainter g = this.cachedScreen.getPainter();
          RectShape bounds = new RectShape(0.0D, 0.0D, this.getWidth(), this.getHeight());
          g.setPaintStyle(new SolidColor(0));
          g.fillShape(bounds);
          // The full-size scene is drawn over the black fill on each rebuild, and a new scene
          // bitmap is painted each time.
          g.drawBitmap(MainMenu.createScene(this), 0, 0);
      }

      return this.cachedScreen;
  }

  /**
   * @return the p1
   */
  public final int getP1() {
      return p1;
  }

  /**
   * @return the p2
   */
  public final int getP2() {
      return p2;
  }

  /**
   * @return the t1
   */
  public final int getT1() {
      return t1;
  }

  /**
   * @return the t2
   */
  public final int getT2() {
      return t2;
  }
}
