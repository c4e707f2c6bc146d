/*
 * Stands in for the agent SDK's activation request (see SdkClient): dispatched through AccountAuthStore to ask the
 * agent to activate this app.
 */
package unnamed;

public class InitSdkEvent {
}
