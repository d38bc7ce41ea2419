/*
 * Routes log calls into the LogStore for the SDK info. Level 0 entries are built with
 * LogEntry.create, and every other level becomes a type 2 entry. flush uploads type 2 before type
 * 1 when anything is pending, and it swallows every error.
 */
package app.buffers;

public final class LogAdapter implements LogHandler {
	public LogAdapter() {}

	@Override
	public final void log(int level, String tag, String msg) {
		LogStore store;
		if(level == 0) {
			store = LogStore.getInstance(MapUtils.getSdkInfo());
			store.add(LogEntry.create(tag, msg));
		} else {
			store = LogStore.getInstance(MapUtils.getSdkInfo());
			store.add(new LogEntry(2, tag, msg));
		}
	}

	@Override
	public final void flush() {
		try {
			final LogStore store = LogStore.getInstance(MapUtils.getSdkInfo());
			if(store.hasPending()) {
				store.upload(2);
				store.upload(1);
			}
		} catch (Throwable e) {}
	}
}
