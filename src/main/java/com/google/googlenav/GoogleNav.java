/*
 * Runs the application lifecycle. startApp shows a startup form with a progress gauge and starts a
 * low-priority thread whose run method builds the engine, location manager and navigation canvas,
 * then switches the display to the canvas. Later startApp calls only resume the canvas and engine.
 * The same run method is also the worker for deferred url handling: openUrl and dialOrOpen set
 * pendingAction and requestState before starting a new thread, and run branches on pendingAction
 * to wait on waitLock. Every exit path goes through teardown, which releases state under stateLock
 * and uses exiting to decide whether viewport state is kept.
 */
package com.google.googlenav;

import java.io.IOException;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Gauge;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.ImageItem;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.StringItem;
import javax.microedition.midlet.MIDlet;

import unnamed.Engine;
import unnamed.GpsData;
import unnamed.LocationManager;
import unnamed.LatLng;
import unnamed.ListItem;
import unnamed.Util;
import unnamed.WebImage;
import unnamed.MapState;
import unnamed.PendingRequest;
import unnamed.Common;
import unnamed.NavigationCanvas;

public class GoogleNav extends MIDlet
implements Runnable {

  /**
   * Both locks are final and created here: stateLock serializes teardown, and waitLock is handed
   * to the pending request and waited on in run.
   */
  public GoogleNav() {
    stateLock = new Object();
    waitLock = new Object();
  }

  /**
   * Shuts down the midlet, marking that the user is exiting.
   */
  public final void quit() {
    // Must be set before shutdown so teardown skips saving viewport state and shows a message
    // instead of clearing the store.
    exiting = true;
    shutdown(true);
  }

  public final void exit() {
    shutdown(true);
  }

  /**
   * Opens a "tel:" or "http" url. When the canvas allows it, a background
   * thread first waits for the pending request before the url is opened.
   */
  public final void openUrl(String url) {
    // Only tel: and http-prefixed urls can take the deferred path, each gated by its own canvas
    // permission check; any other url, or a refused check, goes straight to dialOrOpen.
    boolean startConversation = false;
    if (!url.startsWith("tel:")) {
      if (url.startsWith("http")) {
        startConversation = canvas.checkPermission((short) 32);
      }
    } else {
      startConversation = canvas.checkPermission((short) 30);
    }

    if (startConversation) {
      // The request is bound to waitLock so run can wait for it to be sent; action 1 tells run to
      // open pendingUrl afterwards.
      requestState = Engine.newRequest(true, waitLock);
      pendingAction = 1;
      pendingUrl = url;
      new Thread(this).start();
    } else {
      dialOrOpen(url);
    }
  }

  /**
   * Creates (if necessary) and launches Google NavigationCanvas.
   */
  public void startApp() {
    // started becomes true only when run finishes setup, so until then a relaunch rebuilds the
    // form, and after it a relaunch just resumes the canvas and engine.
    if (!started) {
      String initLabel = ListItem.getString(135);

      mainForm = new Form(initLabel);
      // The marker line also appears when ServerAddress is missing, since the default value itself
      // contains the searched substring.
      if (getSetting("ServerAddress", "amp.google").indexOf("amp.google") !=
          -1) {
        mainForm.append("TEST VERSION - DO NOT DISTRIBUTE");
      }
      try {
        Image gogleLogo = ListItem.createImage("/google_maps_logo.png");
        mainForm.append(new ImageItem("", gogleLogo, ImageItem.LAYOUT_CENTER, initLabel));

      } catch (IOException ex) {
        /* This shouldn't fail, but if it does, the app will still recover */
      }
      // The gauge runs from 1 up to 10; run calls incrementGauge five times, so a complete start
      // leaves it at 6.
      loadGauge = new Gauge(ListItem.getString(67), false, 10, 1);
      loadGauge.setLayout(Item.LAYOUT_EXPAND);
      mainForm.append(loadGauge);
      appendInfo(copyrightLine);
      Image im = null;
      appendInfo(ListItem.getString(27));

      String cobrandingAltText = getSetting("CobrandingAltText", null);
      String cobrandingImageURL = getSetting("CobrandingImage", null);

      // If the image loads, the prefix is shown above it with the alt text as its label; if
      // loadImage returns null, the alt text follows the prefix on one line, and with no alt text
      // nothing is added.
      if (cobrandingImageURL != null) {
        im = WebImage.loadImage(cobrandingImageURL);
      }

      if (im == null) {
        if (cobrandingAltText != null) {
          appendInfo(brandPrefix + " " + cobrandingAltText);
        }
      } else {
        appendInfo(brandPrefix);
        mainForm.append(new ImageItem("", im, ImageItem.LAYOUT_DEFAULT,
            cobrandingAltText));
      }

      appendInfo(mapAttribution);
      appendInfo(imageAttribution);
      appendInfo(ListItem.getString(146));

      Display display = Display.getDisplay(this);
      display.setCurrent(mainForm);
      // Setup runs off the UI thread so the form stays visible; priority is one above minimum but
      // capped at normal.
      Thread thread = new Thread(this);
      thread.setPriority(Math.min(Thread.MIN_PRIORITY + 1,
          Thread.NORM_PRIORITY));
      thread.start();
    } else {
      canvas.resume();
      engine.start();
    }
  }

  /**
   * Performs startup processing, creating the engine, the location manager
   * and the NavigationCanvas; when an action is pending, finishes it instead.
   * @see #startApp
   */
  public void run() {
    // A nonzero pendingAction means openUrl or dialOrOpen started this thread, not startApp.
    if (pendingAction != 0) {
      // Wait a bounded time for the request to be sent or received.
      int action = pendingAction;
      synchronized(waitLock) {
        // && binds tighter than ||, so each action checks only its own flag; the wait is skipped
        // if that flag is already set and is capped at 3.5 seconds so a missed notify cannot hang
        // the thread.
        if ((action == 1) && !requestState.sent
            || ((action == 2) && !requestState.received)) {
          try {
            waitLock.wait(3500);
          } catch (InterruptedException ex) {
          }
        }
      }
      // Action 2 destroys the midlet once the reply arrives or the wait times out; action 1 pauses
      // one more second and then opens the saved url.
      if (action != 1) {
        shutdown(true);
      } else {
        try {
          Thread.sleep(1000);
        } catch (InterruptedException ex) {
        }
        dialOrOpen(pendingUrl);
        pendingUrl = null;
      }
    } else {
      try {
        incrementGauge();

        version = Common.readSetting(this, "MIDlet-Version");

        useAnimation = Common.readBoolean(this, "UseAnimation", true);
        nextPreviousForSearch =
            Common.readBoolean(this, "UseNextPreviousForSearch", false);
        // Wrapping in commas gives every tag a comma on both sides; GPS is later appended with its
        // own trailing comma to keep that shape.
        helpTags = ',' + getSetting("HelpTags", "") + ',';

        Common.loadSettings(this);

        incrementGauge();

        // Set defaults
        int maxFlashSize = Common.readInt(this, "MaxFlashSize", -1);
        int maxFlashRecordStores =
            Common.readInt(this, "MaxFlashRecordStores", 32);
        int maxCacheDataSize =
            Common.readInt(this, "MaxCacheDataSize", 120 * 1000);

        incrementGauge();
        // The first engine is made active and given an unlocked request before the location
        // manager and data engine are built on top of it.
        engine = new Engine(
            getSetting("ServerAddress", "http://NoServerAddress"),
            getPlatformId(), getVersion(), Common.getStoreKey());
        Engine.setActive(engine);
        Engine.newRequest(false, null);

        boolean gpsEnabled = Common.readBoolean(this, "GpsEnabled", false);
        locationManager = Common.createLocationManager(gpsEnabled, engine,
            getSetting("LocationProviderAddress", null));

        locationManager.setListener(new MapState(engine));

        if (gpsEnabled) {
          helpTags += "GPS,";
        }

        GpsData gpsData = new GpsData(engine, locationManager);

        // The second Engine wraps the first with the cache limit and with flash size and store
        // count reduced by 2048 and 1 from the configured values.
        Engine engineData = new Engine(
            engine, gpsData, maxCacheDataSize, -1, maxFlashSize - 2048,
            getDefaultLatLng(), getDefaultZoom(), maxFlashRecordStores - 1);

        incrementGauge();
        canvas = new NavigationCanvas(this, engineData, gpsData,
            locationManager, engine);
        incrementGauge();
        Engine.setCanvas(canvas);
        Display ui = Display.getDisplay(this);
        ui.setCurrent(canvas);
        engine.start();
        // The flag is set only once the canvas is current and the engine is running, which is what
        // lets startApp take the resume branch.
        started = true;

        // Clearing the static form and gauge stops incrementGauge updates and keeps the catch
        // block below from writing to a form that is no longer shown.
        loadGauge = null;
        mainForm = null;

        new Common(canvas, this);

        // wait until the canvas is ready
        while(!canvas.isReady()){
          try {
            Thread.sleep(200);
          } catch (InterruptedException ex) {
          }
        }

      } catch (RuntimeException e) {
        // Failures after the form was cleared skip this; otherwise the form is replaced by the
        // message, class name and gauge value, and the gauge value shows how many stages finished.
        if (mainForm != null) {
          mainForm.deleteAll();
          appendInfo("Error:");
          appendInfo(e.getMessage());
          appendInfo("Exception:");
          appendInfo(e.getClass().toString());
          if (loadGauge != null) {
            appendInfo("Init Stage: " + loadGauge.getValue());
          }
        }
        // Only RuntimeException is caught here, and the error is shown on the startup form while
        // it is still there.
        Engine.logError("GNav", e);
        Common activeScreen = Common.getInstance();
        if (activeScreen != null) {
          activeScreen.showMessage("");
        }
      }
    }
  }

  /**
   * Passes true, so the engine is paused and released as well; the platform is not notified from
   * here.
   */
  public void destroyApp(boolean unconditional) {
    teardown(true);
  }

  /**
   * Tears down the app state and, if destroy is set, notifies the platform
   * that the midlet is done.
   */
  private void shutdown(boolean destroy) {
    teardown(destroy);
    if (destroy) {
      notifyDestroyed();
    }
  }

  /**
   * @see #openUrl
   */
  private void dialOrOpen(String url) {
    try {
      if (url.startsWith("tel:")) {
        url.substring("tel:".length());
      }
      // A true result means the midlet must close before the url is handled. With no pending
      // request it closes at once; otherwise it tears down without destroying, and the action-2
      // thread destroys after the reply or the timeout.
      boolean doClose = platformRequest(url);
      if (doClose) {
        if (requestState == null) {
          shutdown(true);
          return;
        }
        pendingAction = 2;
        new Thread(this).start();
        shutdown(false);
      } else {
        // The platform handled the url in place, so the pending request is dropped.
        requestState = null;
      }
    } catch (Exception e) {
      Engine.logError("Exception", e);
    }
  }

  /**
   * @see #incrementGauge
   */
  private static void appendInfo(String s) {
    // The leading newline puts each entry on its own line; mainForm is non-null only during
    // startup, so calls are valid only then.
    mainForm.append(new StringItem(null, "\n" + s));
  }

  public static void incrementGauge() {
    // Does nothing once setup has cleared the gauge, so later calls from elsewhere are harmless.
    if (loadGauge != null) {
      loadGauge.setValue(loadGauge.getValue() + 1);
    }
  }

  /**
   * Notification to silently terminate any actions.
   * @see javax.microedition.midlet.MIDlet#pauseApp
   */
  public void pauseApp() {
    // The null checks cover a pause that arrives before setup creates these or after teardown
    // clears them.
    if (canvas != null) {
      canvas.pause();
    }
    if (engine != null) {
      engine.pause();
    }
  }

  /**
   * Gets the string property from the jad file.
   *
   * @param name property name
   */
  public final String getSetting(String name, String defaultValue) {
    String res = Common.readSetting(this, name);
    return res != null ? res : defaultValue;
  }

  /**
   * Internal method that reads the default zoom level configured in the jad.
   *
   * @return default zoom setting
   */
  private MapState getDefaultZoom() {
    String setting = Common.readSetting(this, "DefaultZoom");
    // An unparsable DefaultZoom is logged and falls back to the locale rule: for example
    // DefaultZoom=abc under locale en gives zoom 3, and under de gives 5.
    if (setting != null) {
      try {
        return MapState.of(Integer.parseInt(setting));
      } catch (NumberFormatException nfe) {
        Engine.logWarning("GN", nfe);
      }
    }

    String locale = Common.getLocale();

    if (locale.equals("en") || locale.equals("fr_CA")) {
      return MapState.of(3);
    }
    return MapState.of(5);
  }

  /**
   * Returns the platform id configured in the jad.
   */
  public final String getPlatformId() {
    return Common.readSetting(this, "PlatformID");
  }

  /**
   * Internal method that reads the default lat/lon setting from the jad; if
   * that is unavailable, makes a guess based on the locale.
   *
   * @return the default lat/lon
   */
  private LatLng getDefaultLatLng() {
    String defaultLatLon = Common.readSetting(this, "DefaultLatLon");
    if (defaultLatLon != null) {
      // The value must split into exactly two integers in the units LatLng takes; anything else
      // falls to the locale table, whose last return covers every unlisted locale.
      String[] s = Util.split(defaultLatLon, ',');
      if (s.length == 2) {
        try {
          return new LatLng(Integer.parseInt(s[0]),
              Integer.parseInt(s[1]));
        } catch (NumberFormatException e) {
          Engine.logWarning("GN", e);
        }
      }
    }

    String locale = Common.getLocale();

    if (locale.equals("en_GB")) {
      return new LatLng(51500208, -126729);
    }
    if (locale.equals("it")) {
      return new LatLng(41889998, 12500162);
    }
    if (locale.equals("es")) {
      return new LatLng(40420006, -3709924);
    }
    if (locale.equals("fr")) {
      return new LatLng(48859972, 2340260);
    }
    if (locale.equals("de")) {
      return new LatLng(52372026, 9735672);
    }
    if (locale.equals("fr_CA")) {
      return new LatLng(49875832, -97150726);
    }
    if (locale.equals("nl")) {
      return new LatLng(52369914, 4890246);
    }

    return new LatLng(36149777, -95993398);
  }

  /**
   * Closes and cleans up all app state. Will not save state if "exiting" is
   * true.
   */
  private void teardown(boolean destroy) {
    // stateLock stops two teardowns, for example destroyApp and the action-2 thread, from
    // releasing the same fields at once.
    synchronized(stateLock) {
      if (canvas != null) {
        try {
          // don't store viewport information if we are exiting
          canvas.setSaveState(!exiting);
          if (locationManager != null) {
            locationManager.stop();
          }
          if (engine != null) {
            Engine.setActive(null);
            // Save off the session and cookie
            Common settingsCache =
                Common.getInstance();
            // Session and cookie are copied out before the engine reference can be released below.
            settingsCache.setSession(engine.session);
            settingsCache.setCookie(engine.cookie);
          }

          Common screen = Common.getInstance();

          if (!exiting) {
            Common.clearStore();
            screen.release();
          } else {
            screen.showMessage("");
          }
        } finally {
          // The finally block clears these even if saving throws, so a second teardown skips this
          // whole block.
          locationManager = null;
          canvas = null;
        }
      }

      // With destroy false, as dialOrOpen passes, the engine stays alive for the pending request.
      if ((engine != null) && destroy) {
        engine.pause();
        engine = null;
      }
    }
  }

  // basic application state
  private final Object stateLock;
  private final Object waitLock;
  private NavigationCanvas canvas;
  private LocationManager locationManager;
  private boolean started = false;
  private boolean exiting = false;
  private static String version;
  private static boolean useAnimation;
  private static String helpTags;
  /**
   * Static so the static incrementGauge and appendInfo can reach them; both are non-null only
   * during startup.
   */
  private static Gauge loadGauge;
  private static Form mainForm;
  private static boolean nextPreviousForSearch;

  // engine
  private Engine engine;

  // pending action
  private int pendingAction = 0;
  /**
   * Set by openUrl and null when there is no deferred request; dialOrOpen checks it to choose
   * between closing at once and starting action 2.
   */
  private PendingRequest requestState;
  private String pendingUrl;

  public static String getVersion() {
    return version;
  }

  public static String getHelpTags() {
    return helpTags;
  }

  public static boolean isUseAnimation() {
    return useAnimation;
  }

  public static boolean isNextPreviousForSearch() {
    return nextPreviousForSearch;
  }

  /**
   * The attribution strings below are built from this value once, at class load.
   */
  public static String copyrightYear = "\u00a92007";
  public static String copyrightLine = copyrightYear + " Google Inc.";
  public static String brandPrefix = ListItem.getString(16);
  public static String mapAttribution = ListItem.getString(18) + copyrightYear +
      " NAVTEQ (tm), " + copyrightYear + " TeleAtlas (tm), " + copyrightYear +
      " MapData Sciences Pty Ltd, PSMA";
  public static String imageAttribution = ListItem.getString(64) + copyrightYear +
      " DigitalGlobe, NASA, EarthSat, Sanborn, NYGIS, " +
      "Commonwealth of Massachusetts EOEA, TerraMetrics";

}
