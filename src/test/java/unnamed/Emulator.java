package unnamed;

import java.io.File;
import java.io.FileOutputStream;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

import com.google.googlenav.GoogleNav;

/** Starts GoogleNav in MicroEmulator, in the test's JVM, with the JAD settings given. */
public final class Emulator {

	/** Starts the MIDlet with the JAD lines ("Name: value") and waits for the main screen. */
	public static GoogleNav start(String jad) throws Exception {
		File file = File.createTempFile("nav", ".jad");
		file.deleteOnExit();
		FileOutputStream out = new FileOutputStream(file);
		out.write(("MIDlet-Name: Navigator\nMIDlet-Version: 1.0.0\n" + jad).getBytes("UTF-8"));
		out.close();
		Object before = MIDletBridge.getCurrentMIDlet();
		// A new process would start with no record store open.
		Common.clearStore();
		Headless.main(new String[] { "--rms", "file", "--appclassloader", "system", GoogleNav.class.getName(), "--propertiesjad",
				file.getAbsolutePath() });
		for (int i = 0; i < 100 && MIDletBridge.getCurrentMIDlet() == before; i++) {
			Thread.sleep(50);
		}
		return (GoogleNav) MIDletBridge.getCurrentMIDlet();
	}

	/** Deletes every record store, as on a device the MIDlet was never run on. */
	public static void deleteStores() {
		File[] suites = new File(System.getProperty("user.home"), ".microemulator").listFiles();
		for (int i = 0; suites != null && i < suites.length; i++) {
			File[] stores = suites[i].listFiles();
			for (int j = 0; stores != null && j < stores.length; j++) {
				stores[j].delete();
			}
		}
	}

	/** Waits until the display shows a screen of the type, and returns it. */
	public static Displayable waitFor(GoogleNav midlet, Class type) throws InterruptedException {
		for (int i = 0; i < 200; i++) {
			Displayable current = Display.getDisplay(midlet).getCurrent();
			if (type.isInstance(current)) {
				return current;
			}
			Thread.sleep(25);
		}
		throw new AssertionError("not shown: " + type.getName() + ", shown: " + Display.getDisplay(midlet).getCurrent());
	}
}
