package unnamed;

import com.google.googlenav.GoogleNav;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public final class MemoryStatsScreen extends Page {
    private final ScrollableList menu;
    private final ListItem memoryLabel;
    private final ListItem freeLabel;
    private final ListItem totalLabel;
    private final ListItem usedLabel;
    private final ListItem countLabel;
    private final ListItem percentLabel;
    private final Engine memoryStats;
    private final Engine cacheStats;
    private boolean firstTime = true;
    private long nextRefresh;

    public final void paint(final Graphics graphics) {
        if (this.nextRefresh < System.currentTimeMillis()) {
            final Runtime runtime = Runtime.getRuntime();
            this.memoryLabel.setText(new StringBuffer().append((runtime.freeMemory() + 512L) / 1024L).append(ListItem.getString(88)).append(Engine.formatBytes(runtime.totalMemory())).toString());
            final ListItem stats = ListItem.getMemoryStats();
            this.freeLabel.setText(Engine.formatBytes(stats.freeBase + this.memoryStats.extraFree));
            this.totalLabel.setText(Engine.formatBytes(stats.totalBase + this.memoryStats.extraTotal));
            this.usedLabel.setText(Engine.formatBytes(this.cacheStats.getSize()));
            final int usedCount = stats.usedCount;
            final int freeCount = stats.freeCount;
            int percent;
            if (usedCount != 0) {
                percent = usedCount * 100 / (usedCount + freeCount);
            } else {
                percent = 0;
            }
            this.countLabel.setText(String.valueOf(this.cacheStats.getCount()));
            this.percentLabel.setText(new StringBuffer().append(percent).append(ListItem.getString(93)).toString());
            this.nextRefresh = System.currentTimeMillis() + 5000L;
        }
        ListPainter.paint(graphics, this.menu, false);
    }

    public MemoryStatsScreen(final ListItem style, final String platformId, final Engine memoryStats, final Engine cacheStats) {
        super(null, null, style);
        this.memoryStats = memoryStats;
        this.cacheStats = cacheStats;
        this.menu = style.createList(false);
        final Font font = ScrollableList.getFont(18);
        this.menu.addItemAligned(ListItem.createItem("", font), 'c');
        this.createLabel(ListItem.getString(135)).setFont(font);
        this.createLabel(GoogleNav.copyrightLine);
        this.menu.markSeparatorNext();
        if (ScrollableList.getFactory().hasFeature('V')) {
            final ListItem brandItem = ListItem.createItem(new StringBuffer().append(GoogleNav.brandPrefix).append('\u0001').append("").toString(), ScrollableList.getFont(11));
            this.menu.addItemAligned(brandItem, 'l');
        }
        this.createLabel(GoogleNav.mapAttribution);
        this.createLabel(GoogleNav.imageAttribution);
        this.createLabel(ListItem.getString(146));
        this.menu.markSeparatorNext();
        this.createLabel(new StringBuffer().append(ListItem.getString(170)).append(GoogleNav.getVersion()).append(" (#").append("1021").append(")").toString());
        this.createLabel(new StringBuffer().append(ListItem.getString(99)).append(platformId).toString());
        this.menu.markSeparatorNext();
        this.freeLabel = this.createLabel(ListItem.getString(148));
        this.totalLabel = this.createLabel(ListItem.getString(147));
        this.menu.markSeparatorNext();
        this.memoryLabel = this.createLabel(ListItem.getString(39));
        this.usedLabel = this.createLabel(ListItem.getString(101));
        this.countLabel = this.createLabel(ListItem.getString(36));
        this.percentLabel = this.createLabel(ListItem.getString(37));
    }

    @Override
    public final int handleKeyAction(final int keyCode, final int action) {
        this.menu.handleKey(keyCode, action);
        if (!this.firstTime) {
            if (keyCode != ListItem.keyUp && keyCode != ListItem.keyDown && action != Canvas.FIRE) {
                return 3;
            }
        } else {
            this.firstTime = false;
            if (action == Canvas.UP || action == Canvas.DOWN) {
                return 3;
            }
        }
        return 2;
    }

    @Override
    public final boolean isRefreshDue(final boolean shown) {
        return this.nextRefresh < System.currentTimeMillis();
    }

    @Override
    public final Command getLeftCommand() {
        return SoftKeys.leftCommand;
    }

    @Override
    public final Command getRightCommand() {
        return SoftKeys.closeCommand;
    }

    private ListItem createLabel(final String text) {
        final ListItem item = ListItem.createItem(text, ScrollableList.getFont(11));
        this.menu.addItem(item);
        return item;
    }

    @Override
    public final void onHide() {
        this.menu.selectFirst();
    }
}
