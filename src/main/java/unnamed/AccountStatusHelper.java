//SKEL
package unnamed;
public class AccountStatusHelper {}
