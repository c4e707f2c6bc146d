package unnamed;

/**
 * A permission asked for from the "what's new" screens, as the packet the permission screen
 * takes.
 */
public class PermissionRequest {

    public final TransferPacket packet;

    public PermissionRequest(TransferPacket packet) {
        this.packet = packet;
    }

    public static byte[] getPermissionData(PermissionRequest request) throws java.io.IOException {
        return TransferPacket.serialize(request.packet);
    }
}
