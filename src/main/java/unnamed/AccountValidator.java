//SKEL
package unnamed;
public class AccountValidator {}
