/*
 * Builds the title screen background and routes the six main menu buttons to other views.
 * createScene paints a gradient, a tiled strip and three logos into a full-size bitmap, choosing
 * between two layouts by screen size; TeamMenu reuses it as its own backdrop. buildScreen caches
 * that bitmap until it is forced to rebuild, and createLayout applies the same size test to pick
 * button alignment and offset.
 */
package it.ap.poolball.menu;

import it.ap.layer.platform.graphics.CanvasPainter;
import it.ap.layer.platform.graphics.LinearGradientFill;
import it.ap.layer.platform.graphics.SolidColor;
import it.ap.layer.platform.graphics.image.BitmapImage;
import it.ap.layer.platform.graphics.geom.RectShape;
import it.ap.physics.audio.EngineHolder;
import it.ap.poolball.log.ErrorLogger;
import it.ap.poolball.view.BaseView;
import it.ap.poolball.view.Images;
import it.ap.poolball.hud.Scoreboard;

public class MainMenu extends MenuScreen {
	public static BitmapImage createScene(BaseView parentView) {
		BitmapImage img;
		// Large screens use fixed offsets around the centre, clamped to the edges. Otherwise the
		// logos are centred on a quarter of the width.
		if (BaseView.isLargeScreen(parentView)) {
			img = new BitmapImage(parentView.getWidth(), parentView.getHeight(),
					1);
			CanvasPainter g = img.getPainter();
			g.setAntiAlias(1);
			RectShape bounds = new RectShape(0, 0, parentView.getWidth(),
					parentView.getHeight());
			// Vertical gradient over the full height between two fixed colours.
			g.setPaintStyle(new LinearGradientFill(0, 0, new SolidColor(
					10000639), 0, parentView.getHeight(), new SolidColor(
					16745347)));
			g.fillShape(bounds);
			// The strip's left edge is the larger of width/2 + 320 and width - 80: at width 1200
			// that is 1120, and at width 800 both give 720.
			RectShape badge = new RectShape((parentView.getWidth() / 2 + 320) < parentView.getWidth() - 80 ? parentView.getWidth() - 80 : (parentView.getWidth() / 2 + 320), 0, 25, parentView.getHeight());
			g.setPaintStyle(Images.createTilePaint(Images.loadMenuBar()));
			g.fillShape(badge);
			// Left logo at width/2 - 390 but never left of 10, e.g. width 700 gives 10.
			int x = (parentView.getWidth() / 2 - 390) < 10 ? 10 : (parentView.getWidth() / 2 - 390);
			g.drawBitmap(Images.loadPoolball(), x, 10);
			g.drawBitmap(Images.loadPresby(),
					parentView.getWidth() / 2 - 76, 68);
			// Right logo at the smaller of width/2 + 190 and width - 210: width 1000 gives 690.
			g.drawBitmap(Images.loadAp(),
					(parentView.getWidth() / 2 + 190) > parentView.getWidth() - 210 ? parentView.getWidth() - 210 : (parentView.getWidth() / 2 + 190), 10);
		} else {
			img = new BitmapImage(parentView.getWidth(), parentView.getHeight(),
					1);
			CanvasPainter g = img.getPainter();
			g.setAntiAlias(1);
			RectShape bounds = new RectShape(0, 0, parentView.getWidth(),
					parentView.getHeight());
			g.setPaintStyle(new LinearGradientFill(0, 0, new SolidColor(
					10000639), 0, parentView.getHeight(), new SolidColor(
					16745347)));
			g.fillShape(bounds);
			RectShape badge = new RectShape((parentView.getWidth() / 2 + 320) < parentView.getWidth() - 80 ? parentView.getWidth() - 80 : (parentView.getWidth() / 2 + 320), 0, 25, parentView.getHeight());
			g.setPaintStyle(Images.createTilePaint(Images.loadMenuBar()));
			g.fillShape(badge);
			int centerX = parentView.getWidth() / 4;
			BitmapImage img1 = Images.loadPoolballLogo();
			g.drawBitmap(img1, centerX - img1.getWidth() / 2, 10);
			img1 = Images.loadPresbyLogo();
			g.drawBitmap(img1, centerX - img1.getWidth() / 2, 130);
			img1 = Images.loadApLogo();
			g.drawBitmap(img1, centerX - img1.getWidth() / 2, 190);
		}
		return img;
	}

	@Override
	protected final void activate(int index) {
		// Index follows the label order set in refreshItems; any index outside 0 to 5 only plays
		// the button sound, which also plays after quit.
		switch(index) {
		case 0:
			this.context.showView(BaseView.instantiate(TeamMenu.class.getName(),this.context, this.layer), false);
			break;
		case 1:
			this.context.showView(BaseView.instantiate(CampaignMenu.class.getName(),this.context,this.layer), false);
			break;
		case 2:
		    this.context.showView(BaseView.instantiate(Scoreboard.class.getName(),this.context,this.layer), false);
			break;
		case 3:
			ErrorLogger.openHelp();
			break;
		case 4:
			this.context.showView(BaseView.instantiate(OptionsMenu.class.getName(),this.context,this.layer),false);
			break;
		case 5:
			this.context.quit();
		}
		EngineHolder.getCurrent().playButton();
	}

	@Override
	public final void keyPressed(int index) {
		super.keyPressed(index);
		switch(index) {
		// Key codes 9 and 14 quit after the base class has handled the key.
		case 9:
		case 14:
		    this.context.quit();
		}
	}

	@Override
	public final void refreshItems() {
		// The position of each label is the index activate receives, so the two must be changed
		// together.
		this.labels = new String[]{"Single match", "Campaign", "Tutorial", "Open manual", "Options", "Quit"};
		this.selectedIndex = -1;
	}

	@Override
	public final BitmapImage buildScreen() {
		// Rebuilds only when nothing is cached or wasForced() reports true; otherwise the same
		// bitmap is returned.
		if(this.cachedScreen == null || this.wasForced()) {
			this.cachedScreen = createScene(this);
		}
		return this.cachedScreen;
	}

	@Override
	protected final ButtonLayout createLayout() {
		ButtonLayout layout;
		// Besides returning the layout, sets alignment: large screens get alignment 0 with a
		// 100-pixel offset, others alignment 2 with 20.
		if (BaseView.isLargeScreen(this)) {
			this.alignment = 0;
			layout = new ButtonLayout(100);
		} else {
			this.alignment = 2;
			layout = new ButtonLayout(20);
		}
		return layout;
	}
	
}
