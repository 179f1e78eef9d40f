/*
 * A single class used in several roles, depending on which constructor built it. The Graphics
 * constructor forwards drawing and clip calls to that Graphics. The image and charset constructors
 * make a bitmap font, where the image is a horizontal strip of equal-width glyphs in charset
 * order, loaded lazily from a file when needed. The (fileName, Engine) constructor loads stored
 * image bytes or queues a download, and saveImage stores the fetched bytes. The url constructor
 * opens an HttpConnection that the setHeader, stream and response methods then use. The (midlet,
 * dialog) constructor builds an update or message dialog from a server record in read, and its
 * commands are handled in commandAction.
 */
package unnamed;

import com.google.googlenav.GoogleNav;

import java.io.DataInput;
import java.io.DataInputStream;
import java.io.DataOutput;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Date;

import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class WebImage implements CommandListener, Renderable, Persistable, LowMemoryListener, Renderer, ElementFactory {
	private Graphics graphics;
	public Image image;
	private String fileName;
	/**
	 * The lock and nextRequestTime are shared by all instances, so connection opens are serialized
	 * and throttled across the program.
	 */
	private static final Object lock = new Object();
	private HttpConnection connection;
	private static long nextRequestTime;
	public GoogleNav midlet;
	public NavigationCanvas alertScreen;
	private Command okCommand;
	private Command cancelCommand;
	private String charset;

	public WebImage(Image image, char c) {
		this(image, String.valueOf(c));
	}

	public WebImage(Graphics g) {
		this.graphics = g;
	}

	public WebImage(String fileName, char c) {
		this(fileName, String.valueOf(c));
	}

	public void setHeader(String name, String value) throws IOException {
		this.connection.setRequestProperty(name, value);
	}

	public String getContentType() throws IOException {
		return this.connection.getHeaderField("Content-Type");
	}

	public long getContentLength() {
		return this.connection.getLength();
	}

	public DataInputStream openInput() throws IOException {
		return this.connection.openDataInputStream();
	}

	public DataOutputStream openOutput() throws IOException {
		return this.connection.openDataOutputStream();
	}

	public int getResponseCode() throws IOException {
		return this.connection.getResponseCode();
	}

	public void close() throws IOException {
		this.connection.close();
	}

	public void reset() {
		this.image = null;
	}

	public WebImage() {
		this.charset = "";
	}

	/**
	 * OK hands the charset string, which read fills with the server-supplied value, to
	 * platformRequest and then dismisses the dialog. If the platform cannot handle that string, an
	 * error dialog is shown instead. Cancel re-shows alertScreen, and any other command dismisses
	 * it.
	 */
	public void commandAction(Command command, Displayable displayable) {
		if (command == this.okCommand) {
			try {
				this.midlet.platformRequest(this.charset);
                Thread.yield();
				this.alertScreen.dismiss();
			}
			catch (ConnectionNotFoundException connectionNotFoundException) {
				this.alertScreen.show(ListItem.getString(80),
						ListItem.getString(159), true, null, this);
			}
		}
		else if (command == this.cancelCommand) {
			Display.getDisplay(this.midlet).setCurrent(this.alertScreen);
		}
		else {
			this.alertScreen.dismiss();
		}
	}

	public WebImage(GoogleNav midlet, NavigationCanvas dialog) {
		this.midlet = midlet;
		this.alertScreen = dialog;
		this.okCommand = new Command(ListItem.getString(165), Command.OK, 1);
		this.cancelCommand = new Command(ListItem.getString(17), Command.CANCEL, 2);
	}

	/**
	 * Registers with Util only when the image must be loaded lazily from fileName.
	 */
	private WebImage(String fileName, Image image, String charset) {
		this.image = image;
		this.fileName = fileName;
		this.charset = charset;
		if (image == null && fileName != null) {
		    Util.addListener(this);
        }
	}

	/**
	 * Loads the image from fileName on first use and wraps a load failure in an unchecked
	 * exception, so the font methods need no throws clause.
	 */
	private Image ensureImage() {
		if (this.image == null && this.fileName != null) {
			try {
				this.image = ListItem.createImage(this.fileName);
			}
			catch (IOException e) {
				throw new RuntimeException(e.toString());
			}
		}
		return this.image;
	}

	public void render(int[] rgbData, int offset, int scanlength, int cx, int cy, int cw, int ch) {
		this.image.getRGB(rgbData, offset, scanlength, cx, cy, cw, ch);
	}

	public final void drawTo(Renderer renderer, int x, int y) {
		// The renderer is cast to WebImage, so it must be a WebImage that holds a loaded image.
		this.graphics.drawImage(((WebImage)renderer).image, x, y, Graphics.TOP | Graphics.LEFT);
	}

	public final void fillRect(int x, int y, int width, int height) {
		this.graphics.fillRect(x, y, width, height);
	}

	public final void setColor(int color) {
		this.graphics.setColor(color);
	}

	public void write(DataOutput out) throws IOException {
		out.writeUTF(midlet.getPlatformId());
		out.writeUTF(GoogleNav.getVersion());
	}

	/**
	 * Reports whether c appears in charset, which decides whether the font strip contains a glyph
	 * for it.
	 */
	public boolean hasFeature(char c) {
		if (this.charset.indexOf(c) < 0) {
			return false;
		}
		return true;
	}

	private static String encodeName(String fileName) {
		return new StringBuffer().append("").append(fileName).toString();
	}

	public static Image loadImage(String fileName) {
		byte[] data = StyleHolder.getCompactStyle().readStored(encodeName(fileName));
		if (data != null) {
			return Image.createImage(data, 0, data.length);
		}
		return null;
	}

	public void saveImage(String fileName, byte[] bytes) {
		if (bytes != null) {
			StyleHolder.getCompactStyle().storeData(encodeName(fileName), bytes);
			this.image = Image.createImage(bytes, 0, bytes.length);
		}
	}

	/**
	 * Uses stored bytes for names of at most 30 characters. If nothing is stored, it enqueues a
	 * KeyedBlob request carrying this object, which leaves image null for now.
	 */
	public WebImage(String fileName, Engine requestManager) {
		if (fileName.length() <= 30) {
			byte[] data = StyleHolder.getCompactStyle().readStored(encodeName(fileName));
			if (data != null) {
				this.image = Image.createImage(data, 0, data.length);
			} else {
				requestManager.enqueue(new KeyedBlob(fileName, this));
			}
		} else {
			throw new IllegalArgumentException("Filename can only be 24 characters");
		}
	}

	private WebImage(String url,
			boolean post) throws IOException {
		synchronized (lock) {
			// Sleeps until nextRequestTime has passed. An interrupt just loops back and checks the
			// time again.
			while (System.currentTimeMillis() < nextRequestTime) {
				try {
					Thread.sleep(WebImage.nextRequestTime - System.currentTimeMillis());
				} catch (InterruptedException interruptedException) {
				}
			}
			long time = System.currentTimeMillis();
			
			this.connection = (HttpConnection) Connector.open(url, Connector.READ_WRITE, true);
			// a slow open delays the next one by four seconds
			if (System.currentTimeMillis() - time > 250) {
				nextRequestTime = System.currentTimeMillis() + 4000;
			}
		}
		this.connection.setRequestMethod(post ? "POST" : "GET");
	}

	/**
	 * The record begins with an unsigned kind byte: 0 shows nothing, 3 shows a plain message, and
	 * any other value shows an update notice, with kind 2 also carrying a deadline as epoch
	 * milliseconds. It always returns true.
	 */
	public boolean read(DataInput dataInput) throws IOException {
		int kind = dataInput.readUnsignedByte();
		Date date = null;
		if (kind == 2) {
			date =  new Date(dataInput.readLong());
		}
		if (kind == 3) {
			String title = dataInput.readUTF();
			String message = dataInput.readUTF();
			// When killParent is false the dialog gets only the cancel command; when true it gets
			// no commands.
			boolean killParent = dataInput.readBoolean();
			Command[] commands = null;
			if (!killParent) {
				commands = new Command[1];
				commands[0] = this.cancelCommand;
			}
			// An empty message shows no dialog, although all three fields are still read from the
			// stream.
			if (0 < message.length()) {
				this.alertScreen.show(title, message, true,
						commands, this);
			}
		} else if (kind != 0) {
			String heading = ListItem.getString(162);
			boolean killParent = false;
			if (kind == 2) {
				heading = new StringBuffer().append(ListItem.getString(163))
						.append(date).toString();
				// Once the deadline has passed, the dialog is shown with killParent set and the
				// cancel command is left out.
				if (new Date().getTime() >= date.getTime()) {
					killParent = true;
				}
			}
			String latestVersion = dataInput.readUTF();
			String notes = dataInput.readUTF();
			// The third string replaces charset. If it is non-empty, OK is offered and passes this
			// string to platformRequest; if empty, no commands are offered and the text ends with
			// a different localized line.
			this.charset = dataInput.readUTF();
			Command[] dialogCommands = null;
			if (this.charset.length() > 0) {
				if (!killParent) {
					dialogCommands = new Command[] { this.okCommand,
							this.cancelCommand };
				} else {
					dialogCommands = new Command[] { this.okCommand };
				}
			}
			String dialogMessage = new StringBuffer()
					.append(ListItem.getString(161)).append(heading)
					.append("\n").append(ListItem.getString(160))
					.append(GoogleNav.getVersion()).append("\n")
					.append(ListItem.getString(167)).append(latestVersion)
					.append("\n").append(notes).toString();
			if (this.charset.length() > 0) {
				dialogMessage = new StringBuffer().append(dialogMessage)
						.append("\n").append(ListItem.getString(164))
						.append(ListItem.getString(165)).toString();
			} else {
				dialogMessage = new StringBuffer().append(dialogMessage)
						.append("\n").append(ListItem.getString(157))
						.toString();
			}
			this.alertScreen.show(ListItem.getString(166), dialogMessage,
					killParent, dialogCommands, this);
		}
		return true;
	}

	/**
	 * Draws glyph c from the strip by offsetting the whole image left by index times glyph width
	 * and clipping to one glyph cell. With charset "0123456789" on a 100-pixel-wide strip, each
	 * glyph is 10 wide, and '3' is drawn at x-30 inside a clip of 10 by the strip height. It
	 * returns false for characters not in charset.
	 */
	public boolean drawChar(char c, Graphics g, int x, int y, int anchor) {
		int charWidth = getCharWidth(c);
		int charHeight = getCharHeight(c);
		int indexOfChar = this.charset.indexOf(c);
		int scrollX = indexOfChar * charWidth;
		if (indexOfChar >= 0) {
			Image img = ensureImage();
			// Only the horizontal and vertical centre, right and bottom anchors move the cell; any
			// other anchor bit leaves x and y as top-left.
			if ((anchor & Graphics.HCENTER) != 0) {
				x -= charWidth / 2;
			} else if ((anchor & Graphics.RIGHT) != 0) {
				x -= charWidth;
			}
			if ((anchor & Graphics.VCENTER) != 0) {
				y -= charHeight / 2;
			} else if ((anchor & Graphics.BOTTOM) != 0) {
				y -= charHeight;
			}
			if (this.charset.length() == 1) {
				ListItem.drawImage(g, img, x, y);
			} else {
				// The translation is folded into x and y and removed while clipping, then restored
				// afterward. This keeps the clip rectangle and the draw position in the same
				// absolute coordinates.
				int gfxX = g.getTranslateX();
				int gfxY = g.getTranslateY();
				if (gfxX != 0 || gfxY != 0) {
					x += gfxX;
					y += gfxY;
					g.translate(-gfxX, -gfxY);
				}
				ClipState clipState = ClipState.save(g);
				
				g.clipRect(x, y, charWidth, charHeight);
				ListItem.drawImage(g, img, x - scrollX, y);
				ClipState.restore(g, clipState);
				if (gfxX != 0 || gfxY != 0) {
					g.translate(gfxX, gfxY);
				}
			}
			return true;
		}
		return false;
	}

	/**
	 * Returns -1 for characters not in charset. Because this calls ensureImage, it may load the
	 * image.
	 */
	public int getCharWidth(char c) {
		Image img = ensureImage();
		if (hasFeature(c)) {
			return img.getWidth() / this.charset.length();
		}
		return -1;
	}

	public int getCharHeight(char c) {
		Image img = ensureImage();
		if (hasFeature(c)) {
			return img.getHeight();
		}
		return -1;
	}

	public int getHeight() {
		if (this.image != null) {
			return this.image.getHeight();
		}
		return -1;
	}

	public final int getClipX() {
		return this.graphics.getClipX();
	}

	public final int getClipWidth() {
		return this.graphics.getClipWidth();
	}

	public int getLength() {
		if (this.image != null) {
			return this.image.getWidth();
		}
		return -1;
	}

	public final int getClipY() {
		return this.graphics.getClipY();
	}

	public final int getClipHeight() {
		return this.graphics.getClipHeight();
	}

	public int getTypeId() {
		return 4;
	}

	public boolean isPersistent() {
		return false;
	}

	private WebImage(Image image, String charset) {
		this(null, image, charset);
	}

	public WebImage(String fileName, String charset) {
		this(fileName, null, charset);
	}

	public WebImage(String url, boolean post, WebImage unused) throws IOException {
		this(url, post);
	}
}
