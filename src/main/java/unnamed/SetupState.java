//SKEL
package unnamed;
public class SetupState {}
