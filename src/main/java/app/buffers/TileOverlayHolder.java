/*
 * Holds a map delegate and lazily adds tile overlays backed by a MapTileProvider built from the
 * delegate's map config. A single options object serves both primaryOverlay and secondaryOverlay.
 */
package app.buffers;

import android.os.RemoteException;

import com.amap.api.maps.model.TileOverlay;
import com.amap.api.maps.model.TileOverlayOptions;
import com.autonavi.base.amap.api.mapcore.IAMapDelegate;

public final class TileOverlayHolder {
	public final IAMapDelegate delegate;
	public boolean visible = false;
	public TileOverlay primaryOverlay;
	public TileOverlay secondaryOverlay;
	public boolean overlaysAdded = false;

	public TileOverlayHolder(IAMapDelegate amap) {
		this.delegate = amap;
	}

	public final void addOverlays() {
		// Once primaryOverlay is set, repeated calls do nothing. If the first addTileOverlay
		// throws RemoteException, both overlays stay null and a later call tries again.
		if (primaryOverlay == null) {
			MapTileProvider overlayProvider =
					new MapTileProvider(
							delegate.getMapConfig(),
							false);
			TileOverlayOptions options = new TileOverlayOptions()
					.tileProvider(overlayProvider);
			// Cache sizes are 10 × 1024 × 1024 = 10,485,760 for memory and 20 × 1024 = 20,480 for
			// disk.
			options.memCacheSize(10 * 1024 * 1024);
			options.diskCacheSize(20 * 1024);
			// Visibility is read from the field when the overlays are created. Changing visible
			// afterwards leaves overlays already added untouched.
			options.visible(visible);
			try {
				primaryOverlay = delegate
						.addTileOverlay(options);
				secondaryOverlay = delegate
						.addTileOverlay(options);
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
	}
}
