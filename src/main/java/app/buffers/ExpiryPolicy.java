/*
 * Upload gate with a byte budget and a time interval. An expired policy may upload whenever
 * currentBytes is within limitBytes, whatever the enabled flag says. Otherwise the policy must be
 * enabled, under the limit, and at least intervalMillis past the last allowed check.
 */
package app.buffers;

public final class ExpiryPolicy extends UploadPolicy {
	public boolean enabled = false;
	public boolean expired = false;
	public int intervalMillis;
	public long lastCheckTime;
	public int limitBytes = 10000000;
	public long currentBytes = 0;

	public ExpiryPolicy(boolean enabled, UploadPolicy policy, long currentBytes,
									   int bytesLimit) {
		super(policy);
		this.enabled = enabled;
		intervalMillis = 600000; // 10 min
		this.currentBytes = currentBytes;
		limitBytes = bytesLimit;
	}

	@Override
	public final int getMaxBytes() {
		return 320000;
	}

	@Override
	public final boolean canUpload() {
		if (expired && currentBytes <= limitBytes)
			return true;
		if (!enabled) return false;
		if (currentBytes >= limitBytes)
			return false;
		// lastCheckTime starts at 0, so the first enabled call within budget passes. It is updated
		// only when true is returned, so a second call 5 minutes later gets false against the
		// 600000 ms interval.
		final long curTimeMillis = System.currentTimeMillis();
		if (curTimeMillis - lastCheckTime < intervalMillis)
			return false;
		lastCheckTime = curTimeMillis;
		return true;
	}
}
