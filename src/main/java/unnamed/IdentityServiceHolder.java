/*
 * Holds an IdentityService field marked with a ServiceKey annotation; this class only reads it and
 * never assigns it.
 */
package unnamed;

final class IdentityServiceHolder {
   @ServiceKey("IdentityProviderService")
   private IdentityService identityService;

   public IdentityServiceHolder() {
   }

   public IdentityService getIdentityService() {
      return this.identityService;
   }
}
