package unnamed;

/**
 * The settings a notification service is given by whoever starts it (BaseNotificationService
 * keeps them; no service reads any yet).
 */
public class ServiceSettings {
}
