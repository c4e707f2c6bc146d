package unnamed;

/**
 * Declares nothing itself; every member comes from MailSettingsBase.
 */
public interface MailConfig extends MailSettingsBase {}
