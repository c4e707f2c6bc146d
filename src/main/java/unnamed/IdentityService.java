package unnamed;

/**
 * The identity provider service.
 */
public interface IdentityService {
}
