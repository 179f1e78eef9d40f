package unnamed;

import java.util.Timer;
import java.util.TimerTask;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

import com.google.googlenav.GoogleNav;

/**
 * The main screen: the map centre and zoom, the GPS fix and a status line,
 * or the page opened over them, and the messages shown over it.
 */
public final class NavigationCanvas extends Canvas implements CommandListener {
	/** Period of the check whether the page wants a repaint. */
	private static final long REFRESH_PERIOD = 1000;

	private final GoogleNav midlet;
	/** the map data: centre and zoom */
	public final Engine mapData;
	public final GpsData gps;
	private final Engine engine;
	private final ListItem style = StyleHolder.getDefaultStyle();

	/** the page shown in place of the map, null for none */
	public Page page;
	/** the status line */
	public String status = "";
	private Command leftCommand;
	private Command rightCommand;
	private boolean ready;
	private boolean saveState = true;
	private boolean killParent;
	private Timer timer;

	public NavigationCanvas(GoogleNav midlet, Engine mapData, GpsData gps, LocationManager locationManager,
			Engine engine) {
		this.midlet = midlet;
		this.mapData = mapData;
		this.gps = gps;
		this.engine = engine;
		ScrollableList.setFactory(new MapSymbol());
		Fonts.updateScale(getHeight());
		addCommand(SoftKeys.infoCommand);
		setCommandListener(this);
		setSoftKeys(SoftKeys.ofDefault());
		engine.enqueue(new WebImage(midlet, this));
		String cobranding = midlet.getSetting("CobrandingImage", null);
		if (cobranding != null) {
			new WebImage(cobranding, engine);
		}
	}

	/** True once the screen has been painted. */
	public final boolean isReady() {
		return this.ready;
	}

	/** True while the engine runs with a server session. */
	public final boolean checkPermission(short permission) {
		return this.engine.isRunning() && this.engine.session != 0;
	}

	public final void pause() {
		stopTimer();
	}

	public final void resume() {
		if (this.page != null) {
			startTimer();
		}
		repaint();
	}

	/** Whether release saves the viewport. */
	public final void setSaveState(boolean save) {
		this.saveState = save;
	}

	public final void setStatus(String message) {
		this.status = message;
		repaint();
	}

	/** Lets go of the page and timer, and saves the viewport when the save state is on. */
	public final void release() {
		if (this.page != null) {
			this.page.onHide();
			this.page = null;
		}
		stopTimer();
		if (this.saveState) {
			this.mapData.saveViewport();
		}
	}

	/**
	 * Shows a message over the screen with the commands, or with one that
	 * dismisses it when there are none.
	 */
	public final void show(String title, String text, boolean killParent, Command[] commands,
			CommandListener listener) {
		this.killParent = killParent;
		Alert alert = new Alert(title, text, null, AlertType.INFO);
		alert.setTimeout(Alert.FOREVER);
		if (commands == null || commands.length == 0) {
			alert.addCommand(SoftKeys.closeCommand);
		} else {
			for (int i = 0; i < commands.length; i++) {
				alert.addCommand(commands[i]);
			}
		}
		alert.setCommandListener(listener);
		Display.getDisplay(this.midlet).setCurrent(alert);
	}

	/** Goes back from a message to the screen; a message that kills its parent quits. */
	public final void dismiss() {
		Display.getDisplay(this.midlet).setCurrent(this);
		if (this.killParent) {
			this.midlet.quit();
		}
	}

	protected final void paint(Graphics g) {
		int w = getWidth();
		int h = getHeight();
		g.setColor(0xFFFFFF);
		g.fillRect(0, 0, w, h);
		if (this.page != null) {
			this.page.paint(g);
		} else {
			Font font = Fonts.getRegularFont();
			g.setFont(font);
			g.setColor(0);
			g.drawString(this.mapData.centre.toString(), 2, 2, Graphics.TOP | Graphics.LEFT);
			g.drawString("z" + this.mapData.zoom.level.index, 2, 2 + font.getHeight(), Graphics.TOP | Graphics.LEFT);
			LatLng fix = this.gps.getFix();
			if (fix != null) {
				g.drawString(fix.toString(), 2, 2 + 2 * font.getHeight(), Graphics.TOP | Graphics.LEFT);
			}
			ScrollableList.getFactory().drawChar('/', g, w / 2, h / 2, 0);
			g.setColor(0);
			g.drawString(this.status, 2, h - 2, Graphics.BOTTOM | Graphics.LEFT);
		}
		this.ready = true;
	}

	/** A page that took a query while its text box was shown gives it now. */
	protected final void showNotify() {
		if (this.page instanceof SearchScreen && ((SearchScreen) this.page).isHotkeyMode()) {
			takeResult();
		}
	}

	protected final void keyPressed(int keyCode) {
		int action = 0;
		try {
			action = getGameAction(keyCode);
		} catch (IllegalArgumentException e) {
			// not a game key
		}
		if (this.page == null) {
			if (action == FIRE) {
				ListItem point = new ListItem();
				point.encodedItems = Waypoint.create(this.mapData.centre).description;
				openPage(new ItemListScreen(point, this.style));
			}
			return;
		}
		int result = this.page.handleKeyAction(keyCode, action);
		if (result == 2) {
			closePage();
		} else if (result == 1) {
			takeResult();
		}
		repaint();
	}

	public final void commandAction(Command command, Displayable displayable) {
		if (command == SoftKeys.infoCommand) {
			this.midlet.quit();
		} else if (this.page == null) {
			if (command == this.leftCommand) {
				openPage(new MemoryStatsScreen(this.style, this.midlet.getPlatformId(), this.mapData, this.engine));
			} else if (command == this.rightCommand) {
				openPage(new SearchScreen(this.style, Display.getDisplay(this.midlet), this, "search", null, null,
						ListItem.getString(131), "", ListItem.getString(57), ListItem.getString(58), true));
			}
		} else if (command == this.leftCommand) {
			closePage();
		} else if (command == this.rightCommand) {
			keyPressed(ListItem.KEY_FIRE);
		}
	}

	private void openPage(Page newPage) {
		this.page = newPage;
		setSoftKeys(SoftKeys.ofDelegate(newPage));
		startTimer();
		repaint();
	}

	private void closePage() {
		this.page.onHide();
		this.page = null;
		stopTimer();
		setSoftKeys(SoftKeys.ofDefault());
		repaint();
	}

	/** Closes the page and hands on its result. */
	private void takeResult() {
		Page done = this.page;
		closePage();
		String result = null;
		if (done instanceof SearchScreen) {
			result = ((SearchScreen) done).text;
		} else if (done instanceof ItemListScreen) {
			result = ((ItemListScreen) done).title;
			if (result.startsWith("tel:") || result.startsWith("http")) {
				this.midlet.openUrl(result);
				return;
			}
		}
		setStatus(result);
	}

	private void setSoftKeys(SoftKeys keys) {
		if (this.leftCommand != null) {
			removeCommand(this.leftCommand);
		}
		if (this.rightCommand != null) {
			removeCommand(this.rightCommand);
		}
		this.leftCommand = keys.getLeftCommand();
		this.rightCommand = keys.getRightCommand();
		if (this.leftCommand != null) {
			addCommand(this.leftCommand);
		}
		if (this.rightCommand != null) {
			addCommand(this.rightCommand);
		}
	}

	private synchronized void startTimer() {
		if (this.timer == null) {
			this.timer = new Timer();
			this.timer.schedule(new TimerTask() {
				public void run() {
					Page shown = page;
					if (shown != null && shown.isRefreshDue(isShown())) {
						repaint();
					}
				}
			}, REFRESH_PERIOD, REFRESH_PERIOD);
		}
	}

	private synchronized void stopTimer() {
		if (this.timer != null) {
			this.timer.cancel();
			this.timer = null;
		}
	}
}
