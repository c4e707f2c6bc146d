package unnamed;

/**
 * The mail folder a MessageAddress belongs to. The messages hold it and call nothing on it.
 */
public abstract class MailFolder {
}
