/*
 * Connection object holding a USB device connection, its interface and two endpoints. The
 * connection and interface go to the base class, and the endpoints are stored in final fields.
 */
package unnamed;

import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;
import com.yubico.yubikit.core.YubiKeyConnection;

/**
 * UsbEndpointHolder holds UsbDeviceConnection, UsbInterface and UsbEndpoints.
 */
public class UsbEndpointHolder extends UsbInterfaceConnection implements YubiKeyConnection {
    /**
     * Also passed to the base constructor; it is kept here as well so this class can use it
     * directly.
     */
    public final UsbDeviceConnection connection;
    public final UsbEndpoint primaryEndpoint;
    public final UsbEndpoint secondaryEndpoint;

    public UsbEndpointHolder(UsbDeviceConnection connection, UsbInterface usbInterface, UsbEndpoint primaryEndpoint, UsbEndpoint secondaryEndpoint) {
        super(connection, usbInterface);
        this.connection = connection;
        this.primaryEndpoint = primaryEndpoint;
        this.secondaryEndpoint = secondaryEndpoint;
    }
}
