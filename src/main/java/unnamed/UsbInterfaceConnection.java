package unnamed;

import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbInterface;
import com.yubico.yubikit.core.YubiKeyConnection;

/**
 * A base class that encapsulates a connection to a particular USB interface.
 * Exposes a {@link UsbDeviceConnection} and {@link UsbInterface} for interacting
 * with the interface directly over USB.
 */
public abstract class UsbInterfaceConnection implements YubiKeyConnection {
	public UsbInterfaceConnection(UsbDeviceConnection connection, UsbInterface usbInterface) {
		this.connection = connection;
		this.usbInterface = usbInterface;
		// Logging this calls toString from the constructor, before any subclass fields are
		// assigned.
		LOGGER.debug("USB connection opened: {}", this);
	}

	/**
	 * Release this USB interface and close the connection.
	 */
	@Override
	public void close() {
		// The interface is released while the connection is still open. Closing first would leave
		// no connection to release it through.
		connection.releaseInterface(usbInterface);
		connection.close();
		LOGGER.debug("USB connection closed: {}", this);
	}

  public static final Logger4 LOGGER = LoggerFactory2.getLogger(UsbInterfaceConnection.class);
	public final UsbDeviceConnection connection;
	public final UsbInterface usbInterface;
}
