package unnamed;

import java.util.TimerTask;

public final class DelayedTask extends TimerTask {
    private final RequestManager manager;

    public DelayedTask(RequestManager manager, WebImage unused) {
        this(manager);
    }

    private DelayedTask(RequestManager manager) {
        this.manager = manager;
    }

    public final void run() {
        RequestManager.flush(this.manager);
    }
}
